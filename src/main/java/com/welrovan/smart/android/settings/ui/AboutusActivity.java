package com.welrovan.smart.android.settings.ui;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import android.os.Bundle;

import com.welrovan.smart.android.R;

/**
 * The about screen opened from the settings list.
 */
public class AboutusActivity extends LocalizationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_plain_setting);
    }
}
