/*
 * Robolectric test of the search settings screen, opened on its row through SettingsScreens. It
 * picks items in the engine and provider dialogs and reads the stored preferences directly. It
 * toggles the two keyboard options and checks the home screen's reload flag, then confirms the
 * reset of excluded apps through its dialog.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.SearchSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void enginesProvidersKeyboardAndResetOfExcludedApps() {
        SettingsActivity activity = SettingsScreens.open(R.id.lin_search).get();
        SharedPreferences prefs = SearchSettings.get().getDefaultPreferences();

        // Engines: Google is on until chosen; ticking Bing and unticking Google are stored.
        activity.findViewById(R.id.lin_search_search_name).performClick();
        SettingsScreens.choose(1);
        SettingsScreens.choose(3);
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check.
        assertTrue(prefs.getBoolean("searchenable-Bing", false));
        assertFalse(prefs.getBoolean("searchenable-Google", true));
        // Providers: all on until chosen; unticking the first is stored.
        activity.findViewById(R.id.lin_search_search_provider).performClick();
        SettingsScreens.choose(0);
        assertFalse(prefs.getBoolean("enable-app", true));

        // Keyboard options toggle and ask the home screen to reload search.
        Launcher.mShouldReloadSearch = false;
        activity.findViewById(R.id.lin_search_showhistory_keyboard).performClick();
        assertFalse(SearchSettings.get().displayKeyboardOnStart());
        activity.findViewById(R.id.lin_search_showhistory_keyboardfix).performClick();
        assertTrue(SearchSettings.get().isEnabledKeyboardWorkaround());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_search_keyboardfix)).isChecked());
        assertTrue(Launcher.mShouldReloadSearch);

        // Reset of excluded apps asks first.
        SearchSettings.get().excludeAppInSearch(activity, Arrays.asList("com.example.mail"));
        activity.findViewById(R.id.lin_search_showhistory_excludeapps_reset).performClick();
        SettingsScreens.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is showing but not yet answered, so the set still holds its one app.
        assertEquals(1, prefs.getStringSet("excluded_apps", null).size());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsScreens.idle();
        // After confirming, the stored set is empty rather than removed, since a missing key would
        // return the null default.
        assertEquals(Collections.emptySet(), prefs.getStringSet("excluded_apps", null));
    }
}
