// Stand-in for the Chromium custom-tabs client sample's CustomTabsHelper: finds the browser
// package that serves Custom Tabs (the default browser first) and tells whether Chrome is there.
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

public class CustomTabsHelper {
    private static final String CHROME = "com.android.chrome";

    /** A package that serves Custom Tabs, or null when none does. */
    public static String getPackageNameToUse(Context context) {
        // Unlike the sample, only stable Chrome is preferred and the result is not cached.
        PackageManager pm = context.getPackageManager();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo preferred = pm.resolveActivity(view, 0);
        String found = null;
        for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
            String pkg = info.activityInfo.packageName;
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(pkg);
            if (pm.resolveService(service, 0) == null) continue;
            if (preferred != null && preferred.activityInfo != null
                    && pkg.equals(preferred.activityInfo.packageName)) return pkg;
            if (found == null || pkg.equals(CHROME)) found = pkg;
        }
        return found;
    }

    public static boolean isChromeInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CHROME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
