package com.welrovan.smart.android.settings;

import com.welrovan.smart.android.diy.ThemeHelper;

/**
 * Colours of the home screen's own controls, taken from the current theme (ThemeHelper) with the
 * launcher's defaults.
 */
public class ThemeSettings {
    private static final ThemeSettings INSTANCE = new ThemeSettings();

    public static ThemeSettings get() {
        return INSTANCE;
    }

    /** Tint over the selected transition-effect thumbnail. */
    public int effectSelectColor() {
        // The fallback 0x9933B5E5 is ARGB: alpha 0x99 (153/255, about 60%) over the colour
        // 0x33B5E5.
        return ThemeHelper.get().getTheme().getColor("effect_select_color", 0x9933B5E5);
    }
}
