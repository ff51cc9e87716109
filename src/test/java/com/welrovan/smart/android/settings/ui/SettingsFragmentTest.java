/*
 * Robolectric tests of the main settings list. One test walks every row. The rows for sub-screens
 * push a fragment into content_settings under its own title and are left alternately by Up and by
 * Back. The other rows start activities or view intents, including AboutusActivity's links to
 * WebActivity. The home row's visibility follows whether this app is the default home, checked
 * before and after StandIns.installOtherHome. The second test shows that hidden apps open only
 * after PasscodeActivity returns RESULT_OK.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.StandIns;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.weather.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void eachRowOpensItsScreenOrPage() {
        // Row id 0 adds no EXTRA_ID, so the activity opens on the plain list.
        ActivityController<SettingsActivity> settings = SettingsScreens.open(0);
        SettingsActivity activity = settings.get();
        ShadowActivity shadow = shadowOf(activity);
        // This app is the only home app, so the default one: the home row offers nothing.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_set_home).getVisibility());
        activity.findViewById(R.id.lin_home).performClick();
        assertNull(shadow.getNextStartedActivity());

        // Sub-screens stack over the list under their own title; Back returns to the list.
        Object[][] screens = {
                {R.id.lin_display, DisplayFragment.class, "Display"},
                {R.id.lin_desktop, DesktopFragment.class, "Desktop"},
                {R.id.lin_app_drawer, AppDrawerFragment.class, "App drawer"},
                {R.id.lin_locker, LockSettingFragment.class, null},
                {R.id.lin_search, SearchFragment.class, "Search"},
                {R.id.lin_hideapps, HiddenAppsFragment.class, "Hidden apps"},
                {R.id.lin_gesture, GestureFragment.class, "Gestures"},
                {R.id.lin_iconsize, IconSizeFragment.class, "Icon size"},
                {R.id.lin_help, HelpFragment.class, "Help and language"},
        };
        // Flipped by the assignment in the if below before each row, so Display is left with Up,
        // Desktop with Back, and so on in turn.
        boolean up = false;
        // Each table entry is row id, expected fragment class and expected title; a null title, as
        // for the locker, is not checked.
        for (Object[] screen : screens) {
            activity.findViewById((Integer) screen[0]).performClick();
            SettingsScreens.idle();
            assertEquals(screen[1], activity.getSupportFragmentManager().findFragmentById(R.id.content_settings).getClass());
            // The list's home row is hidden while a sub-screen covers the list.
            assertFalse(activity.findViewById(R.id.lin_home).isShown());
            if (screen[2] != null) {
                assertEquals(screen[2], activity.getTitle().toString());
            }
            // Up and Back, in turn, leave it.
            if (up = !up) {
                // True means the activity handled the home item itself.
                assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            } else {
                activity.onBackPressed();
            }
            SettingsScreens.idle();
            // Each way out pops the fragment, restores the list's title and shows the list again,
            // so the next row starts from the same state.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals("Settings", activity.getTitle().toString());
            assertTrue(activity.findViewById(R.id.lin_home).isShown());
        }

        // Other activities and pages.
        activity.findViewById(R.id.lin_themes).performClick();
        assertEquals(ThemesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.lin_about).performClick();
        Intent about = shadow.getNextStartedActivity();
        assertEquals(AboutusActivity.class.getName(), about.getComponent().getClassName());
        // About lists the privacy policy, terms and licence, each opened in WebActivity.
        Activity aboutus = Robolectric.buildActivity(AboutusActivity.class, about).setup().get();
        aboutus.findViewById(R.id.about_terms_of_sevices).performClick();
        // Actions 1 and 2 are the terms and licence pages in WebActivity's table.
        assertEquals(1, shadowOf(aboutus).getNextStartedActivity().getIntExtra("action_", -1));
        aboutus.findViewById(R.id.about_licence).performClick();
        assertEquals(2, shadowOf(aboutus).getNextStartedActivity().getIntExtra("action_", -1));
        activity.findViewById(R.id.lin_weather).performClick();
        assertEquals(WeatherActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.lin_rate).performClick();
        // Rating opens the store page of this app's package, and the pro row opens the same page
        // for the pro package.
        assertEquals("market://details?id=com.welrovan.smart.android", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.lin_buy_pro).performClick();
        assertEquals("market://details?id=com.welrovan.smart.android.pro", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.lin_fblike).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.lin_share).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, carried in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Another home app is the default: the row shows and asks the system to choose this one.
        StandIns.installOtherHome(activity);
        // A pause and resume lets the screen read the new home state before the row is checked.
        settings.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_set_home).getVisibility());
        activity.findViewById(R.id.lin_home).performClick();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void hiddenAppsOpenOnlyAfterThePasscodeCheck() {
        // With passcode mode and a recovery passcode set, opening the hidden-apps row asks for the
        // passcode first.
        LockSetting.get().setLockMode(LockSetting.MODE_PASSCODE);
        AppSettings.get().setRecoveryPasscode("1234");
        SettingsActivity activity = SettingsScreens.open(R.id.lin_hideapps).get();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasscodeActivity.class.getName(), check.intent.getComponent().getClassName());
        // No fragment is pushed while the check is pending.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Delivering RESULT_OK for the recorded request lets the screen push the hidden-apps
        // fragment.
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);
        SettingsScreens.idle();
        assertEquals(HiddenAppsFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.content_settings).getClass());
    }
}
