package com.welrovan.smart.android.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.welrovan.smart.android.Launcher;

/**
 * Whether this app is the default home app, and clearing that choice.
 */
public class HomeUtils {

    public static boolean isDefaultSet(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** Clears this app's preferred-activity choices, so the next home press asks again. */
    public static void cleanHome(Launcher launcher) {
        launcher.getPackageManager().clearPackagePreferredActivities(launcher.getPackageName());
    }
}
