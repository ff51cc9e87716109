/*
 * Shows the plain setting layout inside a LocalizationActivity, which applies the app's chosen
 * language to the screen.
 */
package com.welrovan.smart.android.weather;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import android.os.Bundle;

import com.welrovan.smart.android.R;

/**
 * The weather screen opened from the settings list.
 */
public class WeatherActivity extends LocalizationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_plain_setting);
    }
}
