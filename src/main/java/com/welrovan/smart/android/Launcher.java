/*
 * Runs the home screen: a first launch is sent on to the splash, otherwise the wallpaper, the
 * paged workspace with its three shortcut cells and the news panel are set up and receivers for
 * wallpaper and badge updates are registered. Static flags set from other screens are consumed in
 * onResume, which also reloads the themes strip and refreshes the news. Taps, gestures and the
 * effect strip call back into this activity: boost stops background processes, gesture codes map
 * to lock, search or settings, and back only hides the effect strip. onDestroy unregisters what
 * setupHome registered.
 */
package com.welrovan.smart.android;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.backup.Crash;
import com.welrovan.smart.android.backup.GameZopUtils;
import com.welrovan.smart.android.blur.BlurLayout;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.IOnNewsLayoutListener;
import com.welrovan.smart.android.news.NewsLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LauncherAction;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.BrowserActivity;
import com.welrovan.smart.android.utils.PermisssionUtils;
import com.welrovan.smart.android.widget.ThemesLayout;
import com.welrovan.smart.android.wizard.CleanWizard;
import com.welrovan.smart.android.wizard.DialogUtils;
import com.welrovan.smart.android.wizard.WelcomeWizard;

/**
 * The home screen (HOME activity). It shows the current theme's wallpaper and hosts the home
 * screen's parts.
 */
public class Launcher extends LocalizationActivity implements IOnNewsLayoutListener {
    /**
     * Static so other screens can set them without a Launcher instance; onResume reads and clears
     * them.
     */
    public static boolean mIsWallpaperChanged;
    public static boolean mShouldReloadSearch;
    public static boolean mShouldRestart;

    private Workspace mWorkspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's icon opens the home screen; its first launch goes through the splash
        // (agreement, consent, permissions, queued theme), which marks it done.
        if (AppSettings.get().isAppFirstLaunch()) {
            // The splash replaces this activity, so setupHome and createNews are skipped on this
            // path.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // What the splash started on each start: the country (looked up once) and the games feed.
        Crash.checkCountry(getApplicationContext());
        // The layout must be set before the wallpaper background and setupHome look up its views.
        setContentView(R.layout.launcher);
        findViewById(R.id.launcher_root).setBackground(
                new BitmapDrawable(getResources(), ThemeHelper.get().getThemeWallpaper()));
        setupHome();
        createNews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings that only take effect on a fresh home screen (language, stats) ask for this.
        if (mShouldRestart) {
            // Cleared before recreate so the new instance does not recreate again.
            mShouldRestart = false;
            recreate();
            return;
        }
        if (mIsWallpaperChanged) {
            // Cleared here so a later resume does not refresh the blur a second time.
            mIsWallpaperChanged = false;
            mBlurLayout.updateBitmap();
        }
        ((ThemesLayout) findViewById(R.id.themes_layout)).reload();
        showNews();
    }

    /** The paged home screen. */
    public Workspace getWorkspace() {
        return mWorkspace;
    }

    /** Sent by BlurImageTask once the blurred wallpaper is saved. */
    public static final String ACTION_WALLPAPER_CHANGED = "com.welrovan.smart.android.action.THEME_WALLPAPER_CHANGED";

    private final IconCache mIconCache = new IconCache();
    private EffectLayoutContainer mEffectLayout;
    private BlurLayout mBlurLayout;
    /** Since Android 8 the system's WALLPAPER_CHANGED reaches only receivers registered at run time. */
    private final BroadcastReceiver mWallpaperChangedReceiver = new WallpaperChangedReceiver();
    /** ThemeUtils.setLocalBadge: the unread number for the cell of the named component. */
    private final BroadcastReceiver mBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras come from ThemeUtils.setLocalBadge; only the settings and themes classes
            // map to a cell.
            ComponentName component = intent.getParcelableExtra("component_name");
            int cell = SettingsActivity.class.getName().equals(component.getClassName()) ? R.id.settings_view
                    : ThemesActivity.class.getName().equals(component.getClassName()) ? R.id.theme_view : 0;
            // 0 means the component has no cell here, and the broadcast is dropped.
            if (cell != 0) {
                ((BubbleTextView) findViewById(cell)).setUnread(intent.getIntExtra("unread_number", 0));
            }
        }
    };
    private final BroadcastReceiver mWallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The blur is refreshed now, so the flag is cleared to keep onResume from doing it
            // again.
            mIsWallpaperChanged = false;
            mBlurLayout.updateBitmap();
        }
    };

    private void setupHome() {
        mWorkspace = findViewById(R.id.workspace);
        mBlurLayout = findViewById(R.id.blur_layout);
        mEffectLayout = findViewById(R.id.effect_layout);
        // The effect name is set on the workspace before the effect strip reads it in initEffect.
        PagedView.setFromString(mWorkspace, AppSettings.get().getDesktopEffect());
        mEffectLayout.initEffect(mWorkspace);
        // A long press on the workspace opens overview mode with the effect strip.
        mWorkspace.setOnLongClickListener(v -> {
            showEffects(true);
            return true;
        });
        addCell(R.id.theme_view, R.string.home_themes, R.drawable.ic_home_themes).setOnClickListener(v -> {
            // Resets the welcome wizard's state before the themes screen opens.
            WelcomeWizard.resetState(mWorkspace, mIconCache);
            startActivity(new Intent(this, ThemesActivity.class));
        });
        addCell(R.id.boost_view, R.string.home_boost, R.drawable.ic_home_boost).setOnClickListener(this::onBoost);
        addCell(R.id.settings_view, R.string.settings_title, R.drawable.ic_home_settings).setOnClickListener(v ->
                startActivity(new Intent(this, SettingsActivity.class)));
        // The app's own blur-done broadcast is local; the system's wallpaper change needs a
        // context receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWallpaperReceiver,
                new IntentFilter(ACTION_WALLPAPER_CHANGED));
        registerReceiver(mWallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        registerReceiver(mBadgeReceiver, new IntentFilter("com.welrovan.smart.android.action.UNREAD_CHANGED"));
        // The starting intent may already carry the set-default flag.
        readSetDefault(getIntent());
        // Posted on the workspace so the wizard runs after onCreate returns, once the view is
        // attached.
        mWorkspace.post(() -> {
            WelcomeWizard.onLoadComplete(this);
            WelcomeWizard.showNotification(this);
        });
    }

    /**
     * The cell must already be in the layout under this id; the title and icon are read from
     * resources and bound through a fresh ShortcutInfo.
     */
    private BubbleTextView addCell(int id, int title, int icon) {
        ShortcutInfo info = new ShortcutInfo();
        info.title = getString(title);
        info.icon = getDrawable(icon);
        BubbleTextView cell = findViewById(id);
        cell.applyFromShortcutInfo(info, mIconCache);
        return cell;
    }

    /** The set-default reminder (WelcomeWizard.showNotification) opens the home with "setDefault". */
    private void readSetDefault(Intent intent) {
        if (intent != null && intent.getIntExtra("setDefault", 0) == 1) {
            // Removed so a later read of this same intent does not show the dialog again.
            intent.removeExtra("setDefault");
            DialogUtils.showDefaultDialog(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns the latest intent rather than the first.
        setIntent(intent);
        readSetDefault(intent);
    }

    /** Shows or hides the effect strip (overview mode), with the blurred wallpaper behind it. */
    public void showEffects(boolean show) {
        mEffectLayout.showEffectLayout(this, show);
        mBlurLayout.setEnableBlur(show);
    }

    /** The effect strip's Wallpapers button. */
    public void onWallpapers(View view) {
        startActivity(new Intent(this, WallpapersActivity.class));
    }

    /** Stops other apps' background processes and reports the memory that came free. */
    void onBoost(View view) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(before);
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            if (!app.packageName.equals(getPackageName())) {
                am.killBackgroundProcesses(app.packageName);
            }
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(after);
        // Free memory is sampled before and after the loop; 500 MB free before and 620 MB after
        // gives 120. A drop is clamped to 0 before the integer division to megabytes.
        long freedMb = Math.max(0, after.availMem - before.availMem) / (1024 * 1024);
        String text = getString(R.string.boost_result, freedMb);
        // Called before choosing the display, since its result decides whether the result view
        // offers rating.
        boolean showRate = CleanWizard.onCleanCompleted(this, freedMb, true);
        // Any freed memory shows the full result, otherwise only the ripple with the text.
        if (freedMb > 0) {
            CleanWizard.showBoostResult(this, text, showRate, view);
        } else {
            CleanWizard.showBoostRipple(this, text, view);
        }
    }

    /** Performs a gesture's stored action (GestureFragment, array action_gestures). */
    void onGesture(int action) {
        // Code 0 means no gesture action: no haptic feedback and none of the branches below runs.
        if (action != 0 && AppSettings.get().isGestureFeedback()) {
            mWorkspace.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        // Lock needs device admin; without it code 1 matches no branch and nothing happens.
        if (action == 1 && LauncherAction.isDeviceAdminEnabled(this)) {
            ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
        } else if (action == 2) {
            onSearchClicked();
        } else if (action == 3) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the home screen; it only closes a visible
        // effect strip.
        if (mEffectLayout.getVisibility() == View.VISIBLE) {
            showEffects(false);
        }
    }

    @Override
    protected void onDestroy() {
        // When onCreate went to the splash, createNews never ran and nothing was registered, so
        // the null layout skips the unregistering.
        if (mNewsLayout != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mWallpaperReceiver);
            unregisterReceiver(mWallpaperChangedReceiver);
            unregisterReceiver(mBadgeReceiver);
            mNewsLayout.destroy();
        }
        super.onDestroy();
    }

    // News panel: created with the home screen, refreshed each time it shows.
    private NewsLayout mNewsLayout;

    private void createNews() {
        // Taboola is initialized before the news layout is created.
        NewsLayout.initTaboola();
        mNewsLayout = findViewById(R.id.news_layout);
        // Passes this activity as the listener, so the panel's search, game and pro checks call
        // back into the methods below.
        mNewsLayout.create(this, this);
        mNewsLayout.findViewById(R.id.fab_gamezop_banner).setOnClickListener(v -> onSwithToGameClicked());
    }

    private void showNews() {
        // The game banners load in the callback onShow runs, into the two buttons of the news
        // panel.
        mNewsLayout.onShow(() -> GameZopUtils.loadBanners(mNewsLayout.findViewById(R.id.fab_to_game),
                mNewsLayout.findViewById(R.id.fab_gamezop_banner)));
    }

    @Override
    public boolean isProInstalled() {
        return LauncherApplication.isProInstalled;
    }

    @Override
    public void onSearchSetting() {
        startActivity(new Intent(this, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_search));
    }

    @Override
    public void onSwithToGameClicked() {
        FullNewsActivity.openGameZop(this);
    }

    @Override
    public void onSearchClicked() {
        // When showSearch is true the search permission request is shown instead of the browser.
        if (PermisssionUtils.showSearch(this)) {
            PermisssionUtils.onSearchPermissionRequest(this);
        } else {
            startActivity(new Intent(this, BrowserActivity.class));
        }
    }
}
