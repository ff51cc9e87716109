/*
 * Shows a Google Mobile Ads app-open ad on the third qualifying call from a ThemesActivity, and
 * only inside shouldShow's timing window. showOpenAd counts the calls and hands off to
 * showAdIfAvailable, which shows the cached ad or falls back to fetchAd. Dismissing an ad triggers
 * another fetchAd. The timestamps, call counter and showing flag are static and shared by all
 * instances, while the ad and the activity are held per instance.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.settings.ui.ThemesActivity;

public class AppOpenManager2 {
    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private final LauncherApplication myApplication;
    private static boolean isShowingAd = false;
    private static long lastShowTime = 0;
    private static long lastLoadTime = 0;
    private static long lastRequestTime = 0;
    private Activity currentActivity;
    /**
     * Counts qualifying calls; it resets only when a show is attempted, so calls refused by
     * shouldShow keep adding to it.
     */
    private static int lastSkipCount = 0;

    public AppOpenManager2(LauncherApplication myApplication) {
        this.myApplication = myApplication;
    }

    public void showOpenAd(OnAdDismissListener onAdDismissListener) {
        currentActivity = onAdDismissListener.getActivity();
        if (currentActivity instanceof ThemesActivity) {
            android.util.Log.d(LOG_TAG, "showOpenAd from ThemesActivity.");
            lastSkipCount++;
            // The third call is the first to pass (3 > 2). If shouldShow is false, the counter
            // stays above 2, so the next call inside an open window goes straight to showing.
            if (lastSkipCount > 2) {
                if (shouldShow()) {
                    lastSkipCount = 0;
                    showAdIfAvailable(onAdDismissListener);
                }
            }
        } else {
            android.util.Log.d(LOG_TAG, "showOpenAd currentActivity is not ThemesActivity.");
        }
    }

    public void showAdIfAvailable(OnAdDismissListener onAdDismissListener) {
        if (!isShowingAd && isAdAvailable()) {
            android.util.Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    if (onAdDismissListener != null) {
                        onAdDismissListener.onAdDismissed();
                    }
                    isShowingAd = false;
                    // Tries to preload the next ad, but shouldSkipToLoad blocks this when the
                    // previous request was under 30 minutes ago.
                    fetchAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A failed show discards the ad and still reports dismissal so the caller can
                    // continue; isShowingAd is set only in onAdShowedFullScreenContent.
                    appOpenAd = null;
                    if (onAdDismissListener != null) {
                        onAdDismissListener.onAdDismissed();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                    lastShowTime = System.currentTimeMillis();
                    // Clearing the load time switches shouldShow to its 10-minute window measured
                    // from this show.
                    lastLoadTime = 0;
                    if (onAdDismissListener != null) {
                        onAdDismissListener.adShowed(true);
                    }
                }
            };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            android.util.Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }
        if (shouldSkipToLoad()) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        // Only success is handled, so after a failed load lastRequestTime still holds the
        // 30-minute block in shouldSkipToLoad.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        lastLoadTime = System.currentTimeMillis();
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Check if LOAD TIME is less than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(int numHours) {
        long dateDifference = System.currentTimeMillis() - lastLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        // Four hours is 14,400,000 ms: an ad loaded 3.5 hours ago is available, and one loaded 4
        // hours ago is not.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void hideAd() {
        currentActivity = null;
    }

    static boolean shouldSkipToLoad() {
        // After any request, loads wait 30 minutes from that request. Before the first request the
        // window starts at the last show, and with lastShowTime still 0 nothing is skipped.
        if (lastRequestTime > 0) {
            return System.currentTimeMillis() - lastRequestTime < 30 * 60 * 1000;
        }
        return System.currentTimeMillis() - lastShowTime < 30 * 60 * 1000;
    }

    static boolean shouldShow() {
        // While an ad is loaded and not yet shown, showing waits 5 minutes after the load.
        // Example: loaded at minute 0, a call at minute 3 is refused and one at minute 6 passes.
        if (lastLoadTime > 0) {
            return System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000;
        }
        return System.currentTimeMillis() - lastShowTime > 10 * 60 * 1000; // not show 2 times in 10 minutes.
    }

    public interface OnAdDismissListener {
        void onAdDismissed();

        Activity getActivity();

        void adShowed(boolean isShown);
    }
}
