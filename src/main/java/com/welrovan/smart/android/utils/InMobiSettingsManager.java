/*
 * Manages a second InMobi interstitial for the BuildConfig.PLACEMENT_ID_SETTING placement, loading
 * it in advance and showing it on demand while its last load is under 10 minutes old. init and
 * show both route to loadAd, which requires an initialized SDK, rebuilds the interstitial when it
 * is absent or stale, and then loads it. The listener keeps isInMobiLoaded and lastLoadTime
 * current. show reads and writes SettingsActivity.lastInterstitialTime, so any interstitial
 * recorded there holds this one back for 30 seconds.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.settings.ui.SettingsActivity;

public class InMobiSettingsManager {

    /**
     * Single eager instance; instance() is the only access because the constructor is private.
     */
    static final InMobiSettingsManager _inmobi = new InMobiSettingsManager();
    private InMobiInterstitial inMobiInterstitial;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean isInMobiLoaded = false;
    private long lastLoadTime = 0;

    private InMobiSettingsManager() {
    }

    public static InMobiSettingsManager instance() {
        return _inmobi;
    }

    public void init(Activity activity) {
        if (inMobiInterstitial != null) {
            if (isInMobiLoaded) {
                // Returns early only for an existing, loaded interstitial whose last load is under
                // 10 minutes old; every other case reloads.
                if (System.currentTimeMillis() - lastLoadTime < 10 * 60 * 1000) {
                    return;
                }
            }
        }
        loadAd(activity.getApplicationContext());
    }

    public static boolean isInMobiLoaded() {
        // True when the SDK is initialized and nothing has been created yet, or when over 10
        // minutes have passed since the last successful load, counting lastLoadTime 0 as stale.
        if (InMobiSdk.isSDKInitialized() && _inmobi.inMobiInterstitial == null)
            return true;
        return (System.currentTimeMillis() - _inmobi.lastLoadTime) > 10 * 60 * 1000;
    }

    private void runOnUiThread(Runnable action) {
        main.post(action);
    }

    private void loadAd(Context context) {

        if (!InMobiSdk.isSDKInitialized())
            return;

        // A missing or stale interstitial is replaced with a new listener; a fresh one is kept and
        // simply loaded again below.
        if (inMobiInterstitial == null || System.currentTimeMillis() - lastLoadTime > 10 * 60 * 1000) {
            inMobiInterstitial = new InMobiInterstitial(context, BuildConfig.PLACEMENT_ID_SETTING, new InterstitialAdEventListener() {
                @Override
                public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                    super.onAdLoadFailed(ad, status);
                    isInMobiLoaded = false;
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                    super.onAdLoadSucceeded(ad, info);
                    isInMobiLoaded = true;
                    lastLoadTime = System.currentTimeMillis();
                }

                @Override
                public void onAdDismissed(InMobiInterstitial ad) {
                    super.onAdDismissed(ad);
                    // Runs on the main thread through the Handler, marking the ad unloaded and
                    // reloading the same interstitial after it is dismissed.
                    runOnUiThread(() -> {
                        isInMobiLoaded = false;
                        ad.load();
                    });
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial ad) {
                    super.onAdDisplayFailed(ad);
                }
            });
        }

        inMobiInterstitial.load();
    }

    public boolean show(Activity activity) {
        if (!InMobiSdk.isSDKInitialized())
            return false;
        if (inMobiInterstitial != null) {
            if (isInMobiLoaded) {
                if (System.currentTimeMillis() - lastLoadTime <= 10 * 60 * 1000) {
                    // Example: if the last interstitial was recorded 20 seconds ago this fails; at
                    // 31 seconds it shows, provided the SDK reports the ad ready.
                    if (System.currentTimeMillis() - SettingsActivity.lastInterstitialTime > 30 * 1000 && isInMobiLoaded) {
                        if (inMobiInterstitial != null && inMobiInterstitial.isReady()) {
                            inMobiInterstitial.show();
                            SettingsActivity.lastInterstitialTime = System.currentTimeMillis();
                            return true;
                        }
                    }
                    // A fresh ad that is blocked by the gap or not yet ready returns false here
                    // without reloading.
                    return false;
                }
            }
            loadAd(activity.getApplicationContext());
        } else {
            loadAd(activity.getApplicationContext());
        }
        return false;
    }

}
