package com.welrovan.smart.android.settings.ui;

import androidx.fragment.app.Fragment;

import com.welrovan.smart.android.R;

/**
 * Settings sub-screen of the hidden apps, opened from the settings list after the lock check.
 */
public class HiddenAppsFragment extends BaseSettingFragment {

    public static Fragment getInstance() {
        // A new instance each call, with no arguments.
        return new HiddenAppsFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.setting_title_hidden_apps;
    }
}
