// Stand-in for the Taboola SDK's TBLSdkDetailsHelper: the display height in pixels.
package com.taboola.android.utils;

import android.content.Context;

public class TBLSdkDetailsHelper {
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
