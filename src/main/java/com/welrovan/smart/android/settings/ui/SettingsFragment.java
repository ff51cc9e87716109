/*
 * Presents the launcher's main settings menu and routes each row tap to a destination. The rows in
 * the inflated layout all use this fragment as their click listener, and onClick dispatches on the
 * view id. A tap either pushes a sub-settings fragment through showFragment, starts another
 * activity, or opens a store, share or social action. The hidden-apps row may first start a
 * passcode or pattern verification activity for a result, and onActivityResult opens the
 * hidden-apps screen only when that returns RESULT_OK. onViewCreated can replay a click for a row
 * id carried in the host intent, and the restart row clears search and theme state before killing
 * the process.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.config.HomeUtils;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.InMobiSettingsManager;
import com.welrovan.smart.android.weather.WeatherActivity;
import com.welrovan.smart.android.wizard.CustomToast;

import java.security.SecureRandom;

/**
 * A single click listener serves every menu row, so a row id with no case in onClick does nothing
 * when tapped.
 */
public class SettingsFragment extends BaseSettingFragment implements View.OnClickListener {


    /**
     * These tags are passed to showFragment for the screens it opens; TAG_SETTINGS is instead the
     * back-stack name that every showFragment transaction is added under.
     */
    public static final String TAG_SETTINGS = "tag_main";
    public static final String TAG_DRAWER = "tag_drawer";
    public static final String TAG_DESKTOP = "tag_desktop";
    public static final String TAG_DISPLAY = "tag_display";
    public static final String TAG_LOCKER = "tag_lockscreen";
    public static final String TAG_SEARCH = "tag_search";
    public static final String TAG_HIDDENAPPS = "tag_hiddenapps";
    public static final String TAG_ICONSIZE = "tag_iconsize";
    public static final String TAG_ABOUT = "tag_about";
    public static final String TAG_HELP = "tag_help";
    public static final String TAG_HIDEAPPS = "tag_hideapps";
    public static final String TAG_HIDENLOC = "tag_hiddenlock";
    public static final String TAG_GESTURE = "tag_gesture";
    public static final String TAG_EFFECT = "tag_effects";

    /**
     * Request code for the lock verification activities; onActivityResult acts only on results
     * that carry this code.
     */
    private static final int REQUEST_VERIFY_LOCK = 18;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.lin_home).setOnClickListener(this);
        view.findViewById(R.id.lin_display).setOnClickListener(this);
        view.findViewById(R.id.lin_desktop).setOnClickListener(this);
        view.findViewById(R.id.lin_app_drawer).setOnClickListener(this);
        view.findViewById(R.id.lin_locker).setOnClickListener(this);
        view.findViewById(R.id.lin_themes).setOnClickListener(this);
        view.findViewById(R.id.lin_search).setOnClickListener(this);
        view.findViewById(R.id.lin_hideapps).setOnClickListener(this);
        view.findViewById(R.id.lin_gesture).setOnClickListener(this);
        view.findViewById(R.id.lin_iconsize).setOnClickListener(this);
        view.findViewById(R.id.lin_about).setOnClickListener(this);
        view.findViewById(R.id.lin_rate).setOnClickListener(this);
        view.findViewById(R.id.lin_restart).setOnClickListener(this);
        view.findViewById(R.id.lin_share).setOnClickListener(this);
        // With the pro package installed, the buy row and its divider are hidden and get no
        // listener, so onClick's lin_buy_pro case can only be reached when it is not installed.
        if (LauncherApplication.isProInstalled) {
            view.findViewById(R.id.lin_buy_pro).setVisibility(View.GONE);
            view.findViewById(R.id.divider_buy_pro).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.lin_buy_pro).setOnClickListener(this);
        }
        view.findViewById(R.id.lin_fblike).setOnClickListener(this);
        view.findViewById(R.id.lin_help).setOnClickListener(this);
        view.findViewById(R.id.lin_weather).setOnClickListener(this);

        // The icon_change badge is shown only when Utilities.newLayoutIcon says so; tapping the
        // buy row hides it again.
        boolean isNew = Utilities.newLayoutIcon(getActivity());
        view.findViewById(R.id.icon_change).setVisibility(isNew ? View.VISIBLE : View.GONE);
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The requested row is clicked only on first creation, so a restore after rotation does
        // not open the sub-screen again on top of the restored back stack. For example, EXTRA_ID
        // set to R.id.lin_display leads to performClick, then onClick, then DisplayFragment being
        // shown.
        if (activity.getIntent().hasExtra(SettingsActivity.EXTRA_ID)
                && savedInstanceState == null) {
            int id = activity.getIntent().getIntExtra(SettingsActivity.EXTRA_ID, 0);
            // An id of 0 is the getIntExtra default and means that no row was requested.
            if (id != 0) {
                view.findViewById(id).performClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If verification is cancelled or fails, the user stays on the menu.
        if (requestCode == REQUEST_VERIFY_LOCK && Activity.RESULT_OK == resultCode) {
            showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // The default-home check runs on every resume, so the set-as-home row disappears once
            // the user comes back from picking this app in the system chooser.
            boolean isDefined = HomeUtils.isDefaultSet(getActivity());
            getView().findViewById(R.id.lin_set_home).setVisibility(isDefined ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_home:
                boolean isDefined = HomeUtils.isDefaultSet(getActivity());
                // When this app is already the default home, tapping the row has no effect.
                if (!isDefined)
                    HomeUtils.selectHome(getActivity(), SettingsActivity.class);
                break;

            case R.id.lin_display:
                showFragment(new DisplayFragment(), TAG_DISPLAY);
                break;

            case R.id.lin_desktop:
                showFragment(new DesktopFragment(), TAG_DESKTOP);
                break;

            case R.id.lin_app_drawer:
                showFragment(new AppDrawerFragment(), TAG_DRAWER);
                break;

            case R.id.lin_locker:
                // On devices whose Build.BRAND contains the checked string, a toast is shown
                // instead of the lock-screen settings.
                if (Build.BRAND.contains("Amazon")) {
                    new CustomToast.Builder(getActivity()).center().setMessage("Sorry!! Unfortunately We don't support lock screen on Amazon Devices due to their permission").show();
                } else
                    showFragment(new LockSettingFragment(), TAG_LOCKER);
                break;

            case R.id.lin_themes:
                startActivity(new Intent(getActivity(), ThemesActivity.class));
                break;

            case R.id.lin_search:
                showFragment(new SearchFragment(), TAG_SEARCH);
                break;

            case R.id.lin_hideapps:
                // 1 = passcode lock, 2 = pattern lock
                int lockMode = LockSetting.get().getLockMode();
                // Verification is required only when the chosen lock mode also has a stored
                // recovery value. For example, passcode mode with an empty recovery passcode falls
                // through and opens hidden apps directly. The return skips showFragment below; the
                // screen is opened later from onActivityResult.
                if (lockMode == LockSetting.MODE_PASSCODE && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
                    startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), REQUEST_VERIFY_LOCK);
                    return;
                } else if (lockMode == LockSetting.MODE_PATTERN && !AppSettings.get().getRecoveryPattern().isEmpty()) {
                    startActivityForResult(new Intent(getActivity(), PatternActivity.class), REQUEST_VERIFY_LOCK);
                    return;
                }
                showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);
                break;

            case R.id.lin_iconsize:
                showFragment(new IconSizeFragment(), TAG_ICONSIZE);
                break;
            case R.id.lin_about:
                startActivity(new Intent(getActivity(), AboutusActivity.class));
                break;
            case R.id.lin_rate:
                // Rating opens the store page for this app's own package, while the buy row opens
                // the pro package.
                ThemeUtils.openMarketPackage(getActivity(), "com.welrovan.smart.android");
                break;

            case R.id.lin_help:
                showFragment(new HelpFragment(), TAG_HELP);
                break;

            case R.id.lin_restart:
                restart();
                break;

            case R.id.lin_share:
                ThemeUtils.shareLauncher(getActivity());
                break;

            case R.id.lin_buy_pro:
                if (getView() != null) {
                    getView().findViewById(R.id.icon_change).setVisibility(View.GONE);
                }
                ThemeUtils.openMarketPackage(getActivity(), "com.welrovan.smart.android.pro");
                break;

            case R.id.lin_fblike:
                // If the checked package is installed, the page opens in that app; otherwise it
                // opens in a browser.
                boolean isFbInstalled = ThemeUtils.get().isInstalledPackage(getActivity(), "com.facebook.katana");
                if (isFbInstalled) {
                    Utilities.openFacebookApp(getActivity());
                } else {
                    Utilities.openFbInBrowser(getActivity());
                }
                break;

            case R.id.lin_gesture:
                showFragment(new GestureFragment(), TAG_GESTURE);
                break;
            case R.id.lin_weather:
                startActivity(new Intent(getActivity(), WeatherActivity.class));
                break;
        }
    }


    /**
     * Clears search data connections and theme state, tries to bring the home screen back up, then
     * kills the process.
     */
    private void restart() {
        try {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            DataHandler.get(activity.getApplicationContext()).disconnectAll();
            ThemeHelper.get().reset(activity.getApplicationContext());

            final Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
            // both are set to start home in a fresh task that replaces any existing one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // First targets this package's own home activity; if that start throws, falls back to
            // the explicit Launcher component. The activity is finished and the process killed either
            // way.
            try {
                i.setPackage(activity.getPackageName());
                startActivity(i);
            } catch (Exception e) {
                i.setComponent(new ComponentName(activity.getApplicationContext(), Launcher.class));
                startActivity(i);
            } finally {
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Adds the fragment on top of the menu in content_settings, rather than replacing it, under
     * the shared back-stack name, so Back pops it and the menu shows again.
     * commitAllowingStateLoss allows the commit after state is saved, as can happen when it is
     * called from onActivityResult.
     */
    public void showFragment(Fragment fragment, String tag) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager frm = activity.getSupportFragmentManager();
        FragmentTransaction trx = frm.beginTransaction();
        trx.add(R.id.content_settings, fragment, tag).addToBackStack(TAG_SETTINGS).commitAllowingStateLoss();
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        // nextBoolean gives roughly a one-in-two chance per opened screen that
        // InMobiSettingsManager.show is called.
        if (new SecureRandom().nextBoolean())
            InMobiSettingsManager.instance().show(activity);
    }
}
