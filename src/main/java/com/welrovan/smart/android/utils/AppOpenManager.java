/*
 * Throttles loading and showing of a Google Mobile Ads app-open ad for a ThemesActivity supplied
 * by the listener. showOpenAd counts each call, then either shows a loaded ad through
 * showAdIfAvailable or requests one through fetchAd, both gated by static timing predicates. The
 * timestamps, skip counter and showing flag are static and shared by every instance, while the
 * loaded ad and the activity belong to each instance. SDK callbacks update the shared state later,
 * after the calls return.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.settings.ui.ThemesActivity;

public class AppOpenManager {
    private static final String LOG_TAG = "AppOpenManager";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private final LauncherApplication myApplication;
    private static boolean isShowingAd = false;
    private static long lastShowTime = 0;
    private static long lastLoadTime = 0;
    private static long lastRequestTime = 0;
    private Activity currentActivity;
    private static int skipCount = 0;

    public AppOpenManager(LauncherApplication myApplication) {
        this.myApplication = myApplication;
    }

    public void showOpenAd(OnAdDismissListener onAdDismissListener) {
        currentActivity = onAdDismissListener.getActivity();
        if (!(currentActivity instanceof ThemesActivity))
            return;
        // Counted before the checks, so a call that neither shows nor loads still moves shouldLoad
        // toward its skipCount > 1 case.
        skipCount++;
        // On the first call lastShowTime is 0, so shouldShow is true; with no ad yet,
        // showAdIfAvailable falls through to fetchAd, which starts the first load.
        if (shouldShow()) {
            showAdIfAvailable(onAdDismissListener);
        } else if (shouldLoad()) {
            fetchAd();
        }
    }

    private void showAdIfAvailable(OnAdDismissListener onAdDismissListener) {
        if (!isShowingAd && isAdAvailable()) {
            android.util.Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    onAdDismissListener.onAdDismissed();
                    isShowingAd = false;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Zeroing the load time makes isAdAvailable treat the ad as expired, because
                    // now minus 0 exceeds three hours.
                    lastLoadTime = 0;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                    lastShowTime = System.currentTimeMillis();
                    // Resetting the load time stops the same ad from counting as available again,
                    // and makes shouldLoad fall back to the time since this show.
                    lastLoadTime = 0;
                    onAdDismissListener.adShowed(true);
                    skipCount = 0;
                }
            };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            android.util.Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    private void fetchAd() {
        if (isAdAvailable()) {
            return;
        }
        if (shouldSkip()) {
            return;
        }
        // Stamped before the asynchronous load starts, so a repeat call while the load is pending
        // is throttled by shouldSkip.
        lastRequestTime = System.currentTimeMillis();
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        lastLoadTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        lastLoadTime = 0;
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean isAdAvailable() {
        // Three hours is 10,800,000 ms: an ad loaded 2 hours ago passes, and one loaded 3 hours
        // ago does not.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(3);
    }

    public void hideAd() {
        currentActivity = null;
    }

    private static boolean wasLoadTimeLessThanNHoursAgo(int numHours) {
        long dateDifference = System.currentTimeMillis() - lastLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    private static boolean shouldSkip() {
        // After any request, the 10-minute window is measured from that request. Before the first
        // request the load time is used instead, and with lastLoadTime still 0 the difference is
        // huge, so the first fetch is never skipped.
        if (lastRequestTime > 0) {
            return System.currentTimeMillis() - lastRequestTime < 10 * 60 * 1000;
        }
        return System.currentTimeMillis() - lastLoadTime < 10 * 60 * 1000;
    }

    private static boolean shouldLoad() {
        // Uses the first timestamp that is set: more than 12 minutes after a load, otherwise more
        // than 10 minutes after a show, otherwise at least two counted calls. Example: with no
        // load or show yet and skipCount 2, the result is true.
        if (lastLoadTime > 0) {
            return System.currentTimeMillis() - lastLoadTime > 12 * 60 * 1000;
        } else if (lastShowTime > 0) {
            return System.currentTimeMillis() - lastShowTime > 10 * 60 * 1000;
        }
        return skipCount > 1;
    }

    private static boolean shouldShow() {
        return System.currentTimeMillis() - lastShowTime > 15 * 60 * 1000; // not show more than 1 time in 15 min.
    }

    public interface OnAdDismissListener {
        void onAdDismissed();

        Activity getActivity();

        void adShowed(boolean isShowed);
    }
}
