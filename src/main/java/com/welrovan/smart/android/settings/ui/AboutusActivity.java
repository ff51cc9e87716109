package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.os.Bundle;

import com.welrovan.smart.android.R;

/**
 * The about screen opened from the settings list.
 */
public class AboutusActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_plain_setting);
    }
}
