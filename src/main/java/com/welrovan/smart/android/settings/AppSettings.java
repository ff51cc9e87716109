/*
 * Persists the launcher's settings in the private "app_settings" preferences file, with one getter
 * and setter per key. init builds the single instance from the application context and get hands
 * it out, so get returns null until init has run, and a later init replaces the instance. Every
 * setter goes through put, which picks the typed editor call from the value's runtime class.
 * Getters read back with a fixed default when the key was never written.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's persisted settings. LauncherApplication calls init before any activity, so get()
 * is ready everywhere.
 */
public class AppSettings {
    private static AppSettings instance;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings get() {
        return instance;
    }

    /**
     * Dispatches on the runtime type: Boolean, Integer and Long get their typed calls, and
     * everything else is cast to String. A null value therefore lands in putString, while any
     * other type, such as a Float, fails the cast with ClassCastException before apply runs, so
     * nothing is saved.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply returns at once and writes to disk in the background, and a read right after the
        // set already sees the new value in memory.
        editor.apply();
    }

    /** The package whose icons, colours and wallpaper the launcher shows; null until one is set. */
    public String getIconPack() {
        return prefs.getString("icon_pack", null);
    }

    public void setIconPack(String iconPack) {
        put("icon_pack", iconPack);
    }

    public boolean isAppFirstLaunch() {
        // Defaults to true, so a fresh install reads as a first launch until
        // setAppFirstLaunch(false) is stored.
        return prefs.getBoolean("app_first_launch", true);
    }

    public void setAppFirstLaunch(boolean firstLaunch) {
        put("app_first_launch", firstLaunch);
    }

    public long getLastThemeChange() {
        // Reads 0 while no theme change has been recorded.
        return prefs.getLong("last_theme_change", 0);
    }

    public void setLastThemeChange(long time) {
        put("last_theme_change", time);
    }

    public void setDesktopEffect(String effect) {
        put("desktop_effect", effect);
    }

    /** The home screen's transition effect (a transition_effect_values name); "none" by default. */
    public String getDesktopEffect() {
        return prefs.getString("desktop_effect", "none");
    }

    public void setPagerScreenTransition(String effect) {
        put("pager_screen_transition", effect);
    }

    /**
     * Analytics and crash reporting both default to on until a false is stored.
     */
    public boolean getAnalytics() {
        return prefs.getBoolean("analytics", true);
    }

    public void setAnalytics(boolean analytics) {
        put("analytics", analytics);
    }

    public boolean getCrash() {
        return prefs.getBoolean("crash", true);
    }

    /** "" while no recovery passcode is set. */
    public String getRecoveryPasscode() {
        return prefs.getString("recovery_passcode", "");
    }

    /** "" while no recovery pattern is set. */
    public String getRecoveryPattern() {
        return prefs.getString("recovery_pattern", "");
    }

    public void setRecoveryPasscode(String passcode) {
        put("recovery_passcode", passcode);
    }

    public void setRecoveryPattern(String pattern) {
        put("recovery_pattern", pattern);
    }

    public boolean isGestureFeedback() {
        return prefs.getBoolean("gesture_feedback", true);
    }

    public void setGestureFeedback(boolean feedback) {
        put("gesture_feedback", feedback);
    }

    /**
     * Each gesture slot stores an int action code and reads 0 until one is set; the swipe keys
     * ending in 2 are slots separate from the plain swipe keys.
     */
    public int getGestureDoubleTap() {
        return prefs.getInt("gesture_double_tap", 0);
    }

    public void setGestureDoubleTap(int action) {
        put("gesture_double_tap", action);
    }

    public int getGesturePinch() {
        return prefs.getInt("gesture_pinch", 0);
    }

    public void setGesturePinch(int action) {
        put("gesture_pinch", action);
    }

    public int getGestureUnpinch() {
        return prefs.getInt("gesture_unpinch", 0);
    }

    public void setGestureUnpinch(int action) {
        put("gesture_unpinch", action);
    }

    public int getGestureSwipeUp() {
        return prefs.getInt("gesture_swipe_up", 0);
    }

    public void setGestureSwipeUp(int action) {
        put("gesture_swipe_up", action);
    }

    public int getGestureSwipeDown() {
        return prefs.getInt("gesture_swipe_down", 0);
    }

    public void setGestureSwipeDown(int action) {
        put("gesture_swipe_down", action);
    }

    public int getGestureSwipeUp2() {
        return prefs.getInt("gesture_swipe_up2", 0);
    }

    public void setGestureSwipeUp2(int action) {
        put("gesture_swipe_up2", action);
    }

    public int getGestureSwipeDown2() {
        return prefs.getInt("gesture_swipe_down2", 0);
    }

    public void setGestureSwipeDown2(int action) {
        put("gesture_swipe_down2", action);
    }

    public void setCrash(boolean crash) {
        put("crash", crash);
    }
}
