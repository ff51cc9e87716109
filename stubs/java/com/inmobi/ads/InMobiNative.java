// Stand-in for the InMobi SDK's InMobiNative: a load answers "no fill" on the main thread unless a
// test sets fill; a filled ad has empty texts and no image or primary view.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {
    /** Set by a test: loads are filled. */
    public static boolean fill;

    private NativeAdEventListener listener;
    private boolean ready;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            ready = fill;
            if (fill) listener.onAdLoadSucceeded(this, new AdMetaInfo());
            else listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public float getAdRating() {
        return 0;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdDescription() {
        return "";
    }

    public String getAdCtaText() {
        return "";
    }

    public String getAdIconUrl() {
        return null;
    }

    /**
     * Always null here, even after a fill; the SDK returns the ad's view.
     */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        return null;
    }

    public void reportAdClickAndOpenLandingPage() {
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
