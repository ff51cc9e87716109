package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welrovan.smart.android.R;

/**
 * Base of the settings screens hosted by SettingsActivity. A screen without its own layout shows
 * an empty page that covers the list beneath it, under the title from getTitle().
 */
public class BaseSettingFragment extends Fragment {

    /** Title shown while this screen is on top; 0 leaves the title to the subclass. */
    protected int getTitle() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_plain_setting, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is null once the fragment is detached. A title of 0 keeps whatever title is
        // showing.
        if (getTitle() != 0 && getActivity() != null) {
            getActivity().setTitle(getTitle());
        }
    }
}
