package com.welrovan.smart.android;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.welrovan.smart.android.diy.ThemeHelper;

/**
 * The home screen (HOME activity). It shows the current theme's wallpaper and hosts the home
 * screen's parts.
 */
public class Launcher extends Activity {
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings that only take effect on a fresh home screen (language, stats) ask for this.
        if (mShouldRestart) {
            mShouldRestart = false;
            recreate();
        }
    }

    /** The paged home screen; null until the home screen hosts one. */
    public Workspace getWorkspace() {
        return mWorkspace;
    }
}
