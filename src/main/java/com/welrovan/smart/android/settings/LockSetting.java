package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lock-screen settings: whether the lock screen and its notifications are on, and the lock mode
 * (0 = none, 1 = passcode, 2 = pattern; the secrets are AppSettings' recovery passcode/pattern).
 */
public class LockSetting {
    /**
     * These values are also LockSettingFragment's request codes, which it stores back as the mode,
     * so they must stay distinct and non-negative.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_PASSCODE = 1;
    public static final int MODE_PATTERN = 2;

    private static LockSetting sInstance;
    private final SharedPreferences mPrefs;

    private LockSetting(Context context) {
        // Always uses the application context, so init may be handed an activity.
        mPrefs = context.getApplicationContext().getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
    }

    /**
     * May be called any number of times; each call reloads the same preferences.
     */
    public static void init(Context context) {
        sInstance = new LockSetting(context);
    }

    public static LockSetting get() {
        // Null until init has been called.
        return sInstance;
    }

    public boolean isLockScreenEnable() {
        return mPrefs.getBoolean("lock_screen_enable", false);
    }

    public void setLockScreenEnable(boolean enable) {
        mPrefs.edit().putBoolean("lock_screen_enable", enable).apply();
    }

    public boolean isNotificationEnabled() {
        return mPrefs.getBoolean("notification_enable", false);
    }

    public void setNotificationEnabled(boolean enable) {
        mPrefs.edit().putBoolean("notification_enable", enable).apply();
    }

    public int getLockMode() {
        // Reads MODE_NONE when unset. setLockMode stores any int as given, without a range check.
        return mPrefs.getInt("lock_mode", MODE_NONE);
    }

    public void setLockMode(int mode) {
        mPrefs.edit().putInt("lock_mode", mode).apply();
    }
}
