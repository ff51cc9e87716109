package com.welrovan.smart.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Small helpers of the settings screens: the "new" badge and the app's Facebook page.
 */
public class Utilities {
    private static final String PREFS = "utilities";
    private static final String KEY_LAYOUT_ICON_READ = "layout_icon_read";

    /** The app's Facebook page (setting facebook.url). */
    static String facebookUrl() {
        // The system property facebook.url overrides the default page when it is set.
        return System.getProperty("facebook.url", "https://www.facebook.example/launcher");
    }

    /** Whether the "new" badge is still to be shown (until markReadLayoutIcon). */
    public static boolean newLayoutIcon(Context context) {
        // An unset key reads as false, so the badge shows until markReadLayoutIcon runs.
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_LAYOUT_ICON_READ, false);
    }

    public static void markReadLayoutIcon(Context context) {
        // apply() writes to disk in the background, but the next read already sees true.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_LAYOUT_ICON_READ, true).apply();
    }

    /** Opens the page in the Facebook app; the browser if the app cannot show it. */
    public static void openFacebookApp(Activity activity) {
        try {
            // With the package set, startActivity throws when the Facebook app is missing or
            // cannot handle the link, and the browser opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + facebookUrl()))
                    .setPackage("com.facebook.katana"));
        } catch (Exception e) {
            openFbInBrowser(activity);
        }
    }

    public static void openFbInBrowser(Activity activity) {
        try {
            // With no app to view the link, nothing opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl())));
        } catch (Exception ignore) {
        }
    }
}
