package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.welrovan.smart.android.R;

import java.util.List;

/**
 * The settings screen: hosts SettingsFragment in content_settings and stacks its sub-screens over
 * it. Up and Back leave a sub-screen; back on the list the title and the Up arrow are reset.
 */
public class SettingsActivity extends LocalizationFragmentActivity {
    /** Int extra: the view id of a settings row to click once the list first shows. */
    public static final String EXTRA_ID = "extra_id";
    /** When any interstitial was last shown; the ad managers keep 30 s between them. */
    public static long lastInterstitialTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // After a restore the fragment manager recreates the list itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            // commitNow adds the list synchronously, before onStart calls showTopScreen.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_settings, new SettingsFragment(), SettingsFragment.TAG_SETTINGS)
                    .commitNow();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            showTopScreen();
            // Sub-screens set their own titles in onResume, so the list's title is restored here
            // once the stack is empty.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setTitle(R.string.settings_title);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        showTopScreen();
    }

    /** Only the screen on top shows (the ones under it come back as it leaves); Up while on one. */
    private void showTopScreen() {
        // The Up arrow shows only while a sub-screen is stacked.
        getActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
        List<Fragment> screens = getSupportFragmentManager().getFragments();
        for (int i = 0; i < screens.size(); i++) {
            View view = screens.get(i).getView();
            if (view != null) {
                // The last fragment in getFragments() is treated as the top one. Fragments without
                // a view yet are skipped until the next stack change or onStart.
                view.setVisibility(i == screens.size() - 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves as Back: it pops one sub-screen, or leaves the settings from the list.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
