package com.welrovan.smart.android;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.gcm.ThemeNotificationReceiver;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.utils.AppOpenManager2;

/**
 * Sets up the settings singletons before any activity runs and holds the app-wide ad and stats
 * flags. The ad SDKs start only once consent allows it (ConsentHelper).
 */
public class LauncherApplication extends Application {
    public static boolean LAUNCHER_SEND_STATS;
    public static boolean LAUNCHER_SEND_CRASH;
    public static boolean isProInstalled;
    /** Kept whenever the app runs; utils/Log sends events only while LAUNCHER_SEND_STATS is on. */
    public static FirebaseAnalytics mFirebaseAnalytics;
    private static boolean mobileAdsInitialized;

    /** Ads are off while the pro app is installed. */
    public static boolean LAUNCHER_SHOW_ADS() {
        return !isProInstalled;
    }

    /** AdMob serves only once its SDK was started after consent. */
    public static boolean SHOW_ADMOB() {
        return LAUNCHER_SHOW_ADS() && mobileAdsInitialized;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The settings singletons must exist before the AppSettings.get() calls below and before
        // any activity starts.
        AppSettings.init(this);
        SearchSettings.init(this);
        LockSetting.init(this);
        ThemeHelper.init(this);
        // getPackageInfo throws when the pro app is not installed, and that turns the flag off.
        try {
            getPackageManager().getPackageInfo("com.welrovan.smart.android.pro", 0);
            isProInstalled = true;
        } catch (Exception e) {
            isProInstalled = false;
        }
        // Read once per process start; utils/Log checks this copy, not the stored setting.
        LAUNCHER_SEND_STATS = AppSettings.get().getAnalytics();
        LAUNCHER_SEND_CRASH = AppSettings.get().getCrash();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Delay 0: keeps a reminder already scheduled, else sets the first one.
        ThemeNotificationReceiver.initNotification(this, 0);
    }

    public void initializeMobileAdsSdk() {
        // Repeated consent callbacks start the SDKs only once; the flag is set before the calls.
        if (mobileAdsInitialized) {
            return;
        }
        mobileAdsInitialized = true;
        MobileAds.initialize(this);
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        getAppOpenManager().fetchAd();
    }

    // ---- App-open ad ----
    private AppOpenManager2 appOpenManager;

    /** Paces the app-open ad; its first ad loads once the ad SDK starts. */
    public AppOpenManager2 getAppOpenManager() {
        // Created on first use, from fetchAd or the first showOpenAd.
        if (appOpenManager == null) {
            appOpenManager = new AppOpenManager2(this);
        }
        return appOpenManager;
    }

    /** ThemesActivity asks for the app-open ad when it opens; none while ads are off. */
    public void showOpenAd(AppOpenManager2.OnAdDismissListener listener) {
        // While ads are off or the SDK has not started, nothing shows and the listener is not
        // called.
        if (SHOW_ADMOB()) {
            getAppOpenManager().showOpenAd(listener);
        }
    }
}
