package com.welrovan.smart.android.settings.ui;

import com.welrovan.smart.android.R;

/**
 * Settings sub-screen opened from the settings list.
 */
public class AppDrawerFragment extends BaseSettingFragment {

    @Override
    protected int getTitle() {
        // Becomes the activity title each time this screen resumes.
        return R.string.setting_title_app_drawer;
    }
}
