package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welrovan.smart.android.R;

/**
 * Settings sub-screen choosing apps to hide, or, from the search settings, apps to leave out of
 * search.
 */
public class HideAppsFragment extends BaseSettingFragment {
    private static final String ARG_SEARCH = "search";

    public static Fragment getInstance(boolean excludeFromSearch) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SEARCH, excludeFromSearch);
        Fragment fragment = new HideAppsFragment();
        // The flag goes in the arguments so it survives the fragment being recreated.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getTitle() {
        // requireArguments throws if the fragment was created without getInstance.
        return requireArguments().getBoolean(ARG_SEARCH) ? R.string.setting_title_exclude_apps
                : R.string.setting_title_hide_apps;
    }
}
