package com.welrovan.smart.android.settings.ui;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;

/**
 * The settings screen.
 */
public class SettingsActivity extends LocalizationFragmentActivity {
}
