// Stand-in for the InMobi SDK's InMobiSdk: initialisation only records that it ran.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    private static boolean initialized;

    public static void init(Context context, String accountId) {
        initialized = true;
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
