// Stand-in for the Appnext SDK's NativeAdRequest: carries its two choices only.
package com.appnext.nativeads;

public class NativeAdRequest {
    public enum CachingPolicy { STATIC_ONLY, ALL }

    public enum CreativeType { STATIC_ONLY, ALL }

    /**
     * Ignored; the choice is not kept.
     */
    public NativeAdRequest setCachingPolicy(CachingPolicy policy) {
        return this;
    }

    public NativeAdRequest setCreativeType(CreativeType type) {
        return this;
    }
}
