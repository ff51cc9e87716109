/*
 * Hosts the theme catalogue as a four-page ViewPager of ThemeFragment pages, kept in step with a
 * bottom bar. A fresh start shows a loading view and calls RequestServiceImpl.loadThemes with this
 * activity as listener. setResult (or onError through it) then stores categories in a shared
 * static list and builds the pager, and after a delay a circular reveal hides the loading view.
 * The loading counter counts these two steps, and the back button is ignored until both are done.
 * Dark mode is read from shared preferences before the theme is set and changed by recreating the
 * activity. openThemeDetail either opens a theme directly or first shows a dialog that waits on
 * startWatch.
 */
package com.welrovan.smart.android.theme;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.welrovan.smart.android.theme.api.RequestService;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.lib.coverflow.core.Utils;
import me.ibrahimsn.lib.OnItemSelectedListener;
import me.ibrahimsn.lib.SmoothBottomBar;

public class ThemesCollectionActivity extends LocalizationFragmentActivity implements RequestService.IThemeSyncListener
{
    private ViewPager mViewPager;
    private SmoothBottomBar smoothBottomBar;
    /**
     * Static, so the categories are shared by all instances and survive activity recreation;
     * fragments read them through getCatItems.
     */
    private static final ArrayList<CatItem> catItems = new ArrayList<>();
    /**
     * Resolves a colour attribute from the current theme, returning 0 if it is not set, and
     * recycles the TypedArray afterwards.
     */
    public static int getAttrColor(Context context, int attributeId)
    {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attributeId});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    private View mContent, mLoading;

    protected void contentLoaded()
    {
        mContent.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
    }

    protected void onLoadCompleted(boolean appLoaded)
    {
        updateStatusColor();
    }

    public Intent getSearchIntent()
    {
        return new Intent(this, SearchThemeActivity.class);
    }

    /**
     * Read by ThemeFragment to place its switch, so it must be set in onCreate before any fragment
     * view is built.
     */
    public static boolean isDark = false;
    /**
     * Three cases: online and pro shows the watch dialog; offline and pro only shows a toast;
     * anything not pro opens the detail screen directly. The detail receives the entity as JSON
     * under "THEME" with request code 36.
     */
    public void openThemeDetail(ThemeEntity entity)
    {
        if (shouldShowWatchButton(entity))
        {
            final Dialog dialog = new Dialog(this);
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            final View layout = getLayoutInflater().inflate(R.layout.dialog_pro_theme, null);
            if (isDark)
            {
                layout.findViewById(R.id.root).setBackgroundResource(R.drawable.round_dialog_bg_dark);
            }
            dialog.setContentView(layout);
            final View progressBar = layout.findViewById(R.id.dialog_progress);
            layout.findViewById(R.id.dialog_negative).setOnClickListener(view1 ->
            {
                cancelRewardCallback();
                dialog.dismiss();
            });
            final View button = layout.findViewById(R.id.dialog_positive);
            button.setOnClickListener(view1 ->
            {
                progressBar.setVisibility(View.VISIBLE);
                // Disabling the button stops a second watch request while one is pending; the
                // callback enables it again.
                button.setEnabled(false);
                startWatch(b ->
                {
                    try
                    {
                        progressBar.setVisibility(View.INVISIBLE);
                        button.setEnabled(true);
                        dialog.dismiss();
                        // Only a true result records the open time and launches the detail; false
                        // just closes the dialog.
                        if (b)
                        {
                            entity.setLastOpenTime(System.currentTimeMillis());
                            startActivityForResult(BaseThemeDetailActivity
                                    .getLaunchIntent(this)
                                    .putExtra("THEME", entity.toJSonString()), 36);
                        }
                    } catch (Exception ignored)
                    {
                    }
                });
            });
            dialog.show();
        } else
        {
            if (!RequestServiceImpl.isNetworkAvailable(getApplicationContext()) && entity.isPro())
            {
                Toast.makeText(this, "No Internet connected", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivityForResult(BaseThemeDetailActivity
                    .getLaunchIntent(this)
                    .putExtra("THEME", entity.toJSonString()), 36);
        }
    }

    public final boolean shouldShowWatchButton(ThemeEntity entity)
    {
        return RequestServiceImpl.isNetworkAvailable(getApplicationContext()) && entity.isPro();
    }

    /**
     * Empty hook, called when the dialog's negative button is pressed, before the dialog is
     * dismissed.
     */
    protected void cancelRewardCallback()
    {
    }

    protected void updateStatusColor()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int color = getAttrColor(this, R.attr.app_colorPrimary);
            getWindow().setStatusBarColor(color);
// In the light theme, the light status bar flag is added so the status bar icons stay readable
// against the primary colour.
if (!isDark)
{
    View decor = getWindow().getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
}
        }
    }

/**
 * Follows the system night-mode setting; it is used only as the default when no "dark" preference
 * has been saved.
 */
private boolean isSystemDark()
{
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
    {
        return false;
    } else
    {
        return (getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be chosen before super.onCreate so the views are inflated with it.
        isDark = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE).getBoolean("dark", isSystemDark());
        if (savedInstanceState == null){
            // Reset only on a fresh launch, not when the activity is recreated for a theme switch
            // or a configuration change.
            RequestServiceImpl._lastTimeLoaded = 0;
        }
        setTheme(isDark ? R.style.ThemeListLightMain : R.style.ThemeListLightMain_Light);
        super.onCreate(savedInstanceState);
    }

    /**
     * Counts finished load steps: setResult adds one and the end of the reveal adds one.
     * onBackPressed needs 2, and restored state sets it to 2 directly.
     */
    private int loading = 0;

    protected void init(Bundle savedInstanceState)
    {
        ThemeUtils.get().update(getApplicationContext());
        setContentView(R.layout.activity_themeslist);
        smoothBottomBar = findViewById(R.id.bottomBar);
        ViewCompat.setElevation(smoothBottomBar, Utils.dpToPx(getResources(), 3));
        ViewCompat.setTranslationZ(smoothBottomBar, Utils.dpToPx(getResources(), 6));
        mContent = findViewById(R.id.content_parent);
        mLoading = findViewById(R.id.loading_parent);
        mViewPager = findViewById(R.id.view_pager);
        // Restored state reuses the stored categories and fragments, skipping the loading view and
        // the network request.
        if (savedInstanceState != null)
        {
            mContent.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            updateStatusColor();
            setupAdapter();
            loading = 2;
        } else
        {
            loading = 0;
            RequestServiceImpl.get().loadThemes(this, this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Shrinks the loading view from its centre to radius 0 over 400 ms, starting from max(width,
     * height). If the view is already hidden, only the status colour is refreshed.
     */
    private void animate()
    {
        if (isFinishing() || isDestroyed())
        {
            return;
        }
        if (mLoading.getVisibility() != View.VISIBLE)
        {
            onLoadCompleted(true);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Animator anim = ViewAnimationUtils.createCircularReveal(mLoading,
                    mLoading.getWidth() / 2,
                    mLoading.getHeight() / 2,
                    Math.max(mLoading.getWidth(), mLoading.getHeight()),
                    0);
            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The animation can end after the activity is destroyed, so the views are not
                    // touched in that case.
                    if (isDestroyed())
                    {
                        return;
                    }
                    onLoadCompleted(true);
                    contentLoaded();
                    loading++;
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });
            anim.setDuration(400);
            anim.start();
        } else
        {
            contentLoaded();
            onLoadCompleted(true);
            loading++;
        }
    }

    @Override
    public void onBackPressed()
    {
        if (loading < 2)
        {
            return;
        }
        // Above Android 11, back closes every activity in this task instead of just this one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            finishAffinity();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onError(String error, List<ThemeEntity> cached)
    {
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        // Errors go through the normal result path with empty data, so the loading counter still
        // reaches 2 and back works.
        setResult(new AppModel(), new ArrayList<>(), false);
    }

    @Override
    public void setResult(AppModel mInstalledApps, ArrayList<CatItem> mCats, boolean fromCache)
    {
        // The reveal is delayed by a second and runs on the main thread. setResult's own increment
        // takes loading to 1, and the reveal's end takes it to 2.
        new Handler(Looper.getMainLooper()).postDelayed(this::animate, 1000);
        // Clearing first means a repeated result replaces the categories instead of appending to
        // them.
        catItems.clear();
        catItems.addAll(mCats);
        setupAdapter();
        loading++;
    }

    protected void setupAdapter()
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // An IllegalStateException from these calls is printed, and the rest of this block is
        // skipped.
        try
        {
        mViewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every page's fragment alive, so their scroll state
        // and loaded lists persist when switching.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                smoothBottomBar.setItemActiveIndex(position);
            }
        });
        smoothBottomBar.setOnItemSelectedListener((OnItemSelectedListener) position ->
        {
            mViewPager.setCurrentItem(position);
            return true;
        });
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    public ArrayList<CatItem> getCatItems()
    {
        // When the list is non-empty, callers get the shared static list itself, so they see later
        // setResult changes; otherwise they get a new empty list.
        return catItems.size() == 0 ? new ArrayList<>() : catItems;
    }

    public void switchTheme(boolean dark)
    {
        if (isDark != dark)
        {
            isDark = dark;
            // commit writes synchronously, so the new value is stored before recreate() rebuilds
            // the activity and onCreate reads it.
            getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE).edit().
                    putBoolean("dark", isDark).
                    commit();
            recreate();
        }
    }

    private static class ViewPagerAdapter extends FragmentPagerAdapter
    {

        public ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Only page 0 gets the categories flag. The count of 4 must match the four titles in
            // ThemeFragment.names.
            return position == 0 ? ThemeFragment.newInstance(position, true) : ThemeFragment.newInstance(position);
        }

        @Override
        public int getCount()
        {
            return 4;
        }
    }

    /**
     * Hook that receives the dialog's completion callback; the body here does nothing with it.
     */
    protected void startWatch(RewardAdCallback handler)
    {

    }

/**
 * onComplete(true) opens the theme detail; false only closes the dialog.
 */
public interface RewardAdCallback
{
    void onComplete(boolean b);
}
}
