package com.welrovan.smart.android.theme.utils;

import android.app.Activity;
import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Tells whether a Custom Tab can show a page: a browser serving Custom Tabs must be installed and
 * the page must be a web address.
 */
public class CustomTabActivityHelper {

    /** The default browser's package when it serves Custom Tabs, else null. */
    public static String getCustomTabsPackage(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }

    /**
     * The cheap prefix checks run first, so the package query happens only for http or https
     * addresses. A null url gives false.
     */
    public static boolean canChromeTabOpen(Activity activity, CustomTabsIntent intent, String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"))
                && getCustomTabsPackage(activity) != null;
    }
}
