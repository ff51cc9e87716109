package com.welrovan.smart.android.screenlock.locker;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * The lock screen's notification list.
 */
public class NotificationViewController {

    /** True while this app has notification-listener access. */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
