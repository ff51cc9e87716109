package com.welrovan.smart.android.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.welrovan.smart.android.Launcher;

/**
 * Whether this app is the default home app, and clearing that choice.
 */
public class HomeUtils {

    public static boolean isDefaultSet(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // With no default chosen the system resolver answers, whose package differs, so the result
        // is false.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** Clears this app's preferred-activity choices, so the next home press asks again. */
    public static void cleanHome(Launcher launcher) {
        launcher.getPackageManager().clearPackagePreferredActivities(launcher.getPackageName());
    }

    /**
     * Opens the system's default-home choice so the user can pick this app; where the device has
     * no such screen, the home chooser. The caller's screen (settingsClass) stays under it.
     */
    public static void selectHome(Activity activity, Class<?> settingsClass) {
        // Some devices have no handler for ACTION_HOME_SETTINGS; startActivity then throws and the
        // home chooser opens instead.
        try {
            activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
        } catch (Exception e) {
            activity.startActivity(Intent.createChooser(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), null));
        }
    }
}
