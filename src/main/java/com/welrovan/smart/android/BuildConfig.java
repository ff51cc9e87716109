package com.welrovan.smart.android;

/**
 * InMobi placement ids (placeholders: the ad stand-ins fill nothing).
 */
public final class BuildConfig {
    public static final long PLACEMENT_ID = 1000000000001L;
    public static final long PLACEMENT_ID_SETTING = 1000000000002L;
    public static final long PLACEMENT_ID_NATIVE = 1000000000003L;
    public static final long PLACEMENT_ID_BANNER = 1000000000004L;
}
