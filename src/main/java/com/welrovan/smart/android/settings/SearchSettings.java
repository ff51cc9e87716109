/*
 * Persists the search screen's settings in the private "search_settings" preferences file, behind
 * a single instance that init creates from the application context and get returns (null before
 * init). Besides its typed flags, it exposes the raw preferences, an editor and getBool, so other
 * code can read and write its own keys, such as the per-engine flags BrowserActivity looks up.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The search screen's persisted settings. LauncherApplication calls init before any activity.
 */
public class SearchSettings {
    private static SearchSettings instance;
    private final SharedPreferences prefs;

    private SearchSettings(Context context) {
        prefs = context.getSharedPreferences("search_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SearchSettings(context.getApplicationContext());
    }

    public static SearchSettings get() {
        return instance;
    }

    public SharedPreferences getDefaultPreferences() {
        return prefs;
    }

    public SharedPreferences.Editor getDefaultPreferencesEditor() {
        // Each call returns a new editor, and nothing is saved until the caller applies or commits
        // it.
        return prefs.edit();
    }

    public boolean getBool(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean displayKeyboardOnStart() {
        return prefs.getBoolean("display_keyboard_on_start", true);
    }

    public void setDisplayKeyboardOnStart(boolean display) {
        prefs.edit().putBoolean("display_keyboard_on_start", display).apply();
    }

    public boolean isEnabledKeyboardWorkaround() {
        return prefs.getBoolean("keyboard_workaround", false);
    }

    public void setIsEnabledKeyboardWorkaround(boolean enabled) {
        prefs.edit().putBoolean("keyboard_workaround", enabled).apply();
    }

    /** Replaces the apps left out of search (as their names); an empty list clears them all. */
    public void excludeAppInSearch(Context context, List<?> apps) {
        // The set drops duplicate names, and a null element is stored as the string "null".
        Set<String> names = new HashSet<>();
        for (Object app : apps) {
            names.add(String.valueOf(app));
        }
        prefs.edit().putStringSet("excluded_apps", names).apply();
    }
}
