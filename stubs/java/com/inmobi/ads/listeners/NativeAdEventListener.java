// Stand-in for the InMobi SDK's NativeAdEventListener.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

/**
 * Only load callbacks exist here; the InMobi SDK's listener also has click and impression
 * callbacks.
 */
public abstract class NativeAdEventListener {
    public void onAdLoadSucceeded(InMobiNative nativeAd, AdMetaInfo info) {
    }

    public void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status) {
    }
}
