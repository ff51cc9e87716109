// Stand-in for the Appnext SDK's NativeAd: a load answers "no fill" on the main thread unless a
// test sets fill; a filled ad has empty texts and shows no image.
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

import java.util.List;

public class NativeAd {
    /** Set by a test: loads are filled. */
    public static boolean fill;

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setPrivacyPolicyColor(int color) {
    }

    public void setPrivacyPolicyPosition(int position) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (fill) listener.onAdLoaded(this, AppnextAdCreativeType.STATIC);
            else listener.onError(this, new AppnextError(AppnextError.NO_ADS));
        });
    }

    public String getStoreRating() {
        return "0";
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdDescription() {
        return "";
    }

    public String getCTAText() {
        return "";
    }

    public String getIconURL() {
        return null;
    }

    public void setMediaView(MediaView mediaView) {
    }

    /**
     * Never loads or shows the image.
     */
    public void downloadAndDisplayImage(Context context, ImageView imageView, String url) {
    }

    /**
     * Clicks on these views do nothing here, unlike the SDK.
     */
    public void registerClickableViews(List<View> views) {
    }

    public void setNativeAdView(NativeAdView view) {
    }

    public void destroy() {
        listener = null;
    }
}
