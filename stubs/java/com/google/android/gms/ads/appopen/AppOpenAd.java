// Stand-in for the Google Mobile Ads SDK's AppOpenAd. A load answers "no fill" on the main thread
// unless a test sets fill; a filled ad shows nothing and is dismissed at once.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    /** Set by a test: loads are filled. */
    public static boolean fill;

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                loadCallback.onAdLoaded(new AppOpenAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError("No fill"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        // Nothing appears; showed and dismissed both arrive in one posted task.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
