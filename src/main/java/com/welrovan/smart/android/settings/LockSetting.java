package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's persisted settings. init may be called any number of times (each reloads
 * the same preferences).
 */
public class LockSetting {
    private static LockSetting instance;
    private final SharedPreferences prefs;

    private LockSetting(Context context) {
        prefs = context.getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new LockSetting(context.getApplicationContext());
    }

    public static LockSetting get() {
        return instance;
    }

    public boolean isLockScreenEnable() {
        return prefs.getBoolean("lock_screen_enable", false);
    }
}
