/*
 * Keeps one InMobi interstitial that is loaded ahead of time and shown on request while its last
 * load is under 10 minutes old. Both init and show fall back to loadAd, which needs an initialized
 * SDK, recreates the interstitial when it is missing or stale, and then loads it. The listener
 * callbacks maintain isInMobiLoaded and lastLoadTime. show also enforces a 30-second gap through
 * SettingsActivity.lastInterstitialTime, a timestamp shared with other callers.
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

public class InMobiManager {

    /**
     * Created eagerly; the private constructor leaves instance() as the only way to reach it.
     */
    static final InMobiManager _inmobi = new InMobiManager();
    private boolean isInMobiLoaded = false;
    private InMobiInterstitial inMobiInterstitial;
    private final Handler main = new Handler(Looper.getMainLooper());
    private long lastLoadTime = 0;

    private InMobiManager() {
    }

    public static InMobiManager instance() {
        return _inmobi;
    }

    public void init(Activity activity) {

        if (inMobiInterstitial != null) {
            if (isInMobiLoaded) {
                // Skips reloading only when an interstitial exists, has loaded, and loaded under
                // 10 minutes ago.
                if (System.currentTimeMillis() - lastLoadTime < 10 * 60 * 1000) {
                    return;
                }
            }
        }
        loadAd(activity.getApplicationContext());
    }

    public static boolean isInMobiLoaded() {
        // Returns true when the SDK is up but no interstitial exists yet. Otherwise it returns
        // true when the last successful load is over 10 minutes old, which includes never having
        // loaded (lastLoadTime 0).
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

        // Because lastLoadTime stays 0 until a load succeeds, every call rebuilds the interstitial
        // until then.
        if (inMobiInterstitial == null || System.currentTimeMillis() - lastLoadTime > 10 * 60 * 1000) {
            inMobiInterstitial = new InMobiInterstitial(context, BuildConfig.PLACEMENT_ID, new InterstitialAdEventListener() {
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
                    // Posted to the main looper, so the flag change and the reload of the same
                    // interstitial both run on the main thread.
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
                // Example: loaded at minute 0 and asked at minute 11, 660,000 ms exceeds 600,000,
                // so this branch is skipped and loadAd rebuilds the ad.
                if (System.currentTimeMillis() - lastLoadTime <= 10 * 60 * 1000) {
                    if (System.currentTimeMillis() - SettingsActivity.lastInterstitialTime > 30 * 1000 && isInMobiLoaded) {
                        if (inMobiInterstitial != null && inMobiInterstitial.isReady()) {
                            inMobiInterstitial.show();
                            SettingsActivity.lastInterstitialTime = System.currentTimeMillis();
                            return true;
                        }
                    }
                    // A fresh ad that is inside the 30-second gap, or not yet ready, returns false
                    // without triggering a reload.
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
