// Stand-in for the IronSource SDK's IronSource (rewarded video only). No video is ever available
// unless a test sets fill; then a show opens, rewards and closes on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class IronSource {
    public enum AD_UNIT {REWARDED_VIDEO}

    /** Set by a test: a video is available and a show grants the reward. */
    public static boolean fill;

    private static LevelPlayRewardedVideoListener listener;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener l) {
        listener = l;
    }

    public static boolean isRewardedVideoAvailable() {
        return fill;
    }

    public static void loadRewardedVideo() {
        post(() -> {
            if (fill) listener.onAdAvailable(new AdInfo());
            else listener.onAdUnavailable();
        });
    }

    public static void showRewardedVideo(String placementName) {
        post(() -> {
            if (!fill) {
                listener.onAdShowFailed(new IronSourceError(509, "No fill"), new AdInfo());
                return;
            }
            AdInfo info = new AdInfo();
            listener.onAdOpened(info);
            // The callbacks always come opened, rewarded, then closed here; the real SDK does not
            // guarantee that rewarded comes before closed.
            listener.onAdRewarded(new Placement(placementName), info);
            listener.onAdClosed(info);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) r.run();
        });
    }
}
