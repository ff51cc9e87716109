package com.welrovan.smart.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.welrovan.smart.android.backup.GameZopUtils;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.IOnNewsLayoutListener;
import com.welrovan.smart.android.news.NewsLayout;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.theme.BrowserActivity;
import com.welrovan.smart.android.utils.PermisssionUtils;

/**
 * The home screen (HOME activity). It shows the current theme's wallpaper and hosts the home
 * screen's parts.
 */
public class Launcher extends Activity implements IOnNewsLayoutListener {
    public static boolean mIsWallpaperChanged;
    public static boolean mShouldReloadSearch;
    public static boolean mShouldRestart;

    private Workspace mWorkspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        findViewById(R.id.launcher_root).setBackground(
                new BitmapDrawable(getResources(), ThemeHelper.get().getThemeWallpaper()));
        createNews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings that only take effect on a fresh home screen (language, stats) ask for this.
        if (mShouldRestart) {
            mShouldRestart = false;
            recreate();
        }
        showNews();
    }

    /** The paged home screen; null until the home screen hosts one. */
    public Workspace getWorkspace() {
        return mWorkspace;
    }

    // News panel: created with the home screen, refreshed each time it shows.
    private NewsLayout mNewsLayout;

    private void createNews() {
        NewsLayout.initTaboola();
        mNewsLayout = findViewById(R.id.news_layout);
        mNewsLayout.create(this, this);
        mNewsLayout.findViewById(R.id.fab_gamezop_banner).setOnClickListener(v -> onSwithToGameClicked());
    }

    private void showNews() {
        mNewsLayout.onShow(() -> GameZopUtils.loadBanners(mNewsLayout.findViewById(R.id.fab_to_game),
                mNewsLayout.findViewById(R.id.fab_gamezop_banner)));
    }

    @Override
    protected void onDestroy() {
        mNewsLayout.destroy();
        super.onDestroy();
    }

    @Override
    public boolean isProInstalled() {
        return LauncherApplication.isProInstalled;
    }

    @Override
    public void onSearchSetting() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onSwithToGameClicked() {
        FullNewsActivity.openGameZop(this);
    }

    @Override
    public void onSearchClicked() {
        if (PermisssionUtils.showSearch(this)) {
            PermisssionUtils.onSearchPermissionRequest(this);
        } else {
            startActivity(new Intent(this, BrowserActivity.class));
        }
    }
}
