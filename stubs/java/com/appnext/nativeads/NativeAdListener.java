// Stand-in for the Appnext SDK's NativeAdListener.
package com.appnext.nativeads;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

public abstract class NativeAdListener {
    public void onError(NativeAd nativeAd, AppnextError error) {
    }

    public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType creativeType) {
    }
}
