/*
 * Robolectric test of the help and language screen, opened on its row through SettingsScreens. The
 * analytics and send-report choices are toggled and must survive destroying and reopening the
 * screen, the FAQ row must start WebActivity, and picking a language or System Default in the
 * dialog must change the screen's texts. A Launcher kept stopped in the background shows whether
 * the home screen follows each change: homeThemesCell brings it forward, reads its Themes cell and
 * stops it again.
 */
package com.welrovan.smart.android.settings.ui;

import android.widget.CheckBox;
import android.widget.TextView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.StandIns;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void choicesAreKeptAndLanguageIsAppliedOrCleared() throws Exception {
        StandIns.start();
        ActivityController<SettingsActivity> controller = SettingsScreens.open(R.id.lin_help);
        SettingsActivity activity = controller.get();
        // Both choices start ticked, and a click on each row, not on the box itself, flips it.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb__analytics)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb__send_report)).isChecked());
        activity.findViewById(R.id.lin_analytics).performClick();
        activity.findViewById(R.id.lin_send_report).performClick();
        // Destroying the screen means the reopened one can only show the choices through what was
        // stored.
        controller.pause().stop().destroy();

        // Reopened, both choices are still off.
        controller = SettingsScreens.open(R.id.lin_help);
        activity = controller.get();
        assertFalse(((CheckBox) activity.findViewById(R.id.cb__analytics)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cb__send_report)).isChecked());
        assertEquals("System Default", ((TextView) activity.findViewById(R.id.txt_setting_language)).getText().toString());

        // The FAQ opens in WebActivity.
        activity.findViewById(R.id.lin_faq).performClick();
        // Action 3 is the FAQ page in WebActivity's table of pages.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("action_", 0));

        // A language is saved and the screen comes back in it; so does the home screen.
        AppSettings.get().setAppFirstLaunch(false);
        // Built and stopped before the language changes, so the home screen is an existing
        // background activity that has to notice the change when it returns.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup().pause().stop();
        activity.findViewById(R.id.lin_lang).performClick();
        SettingsScreens.choose(2);
        assertEquals("hi", LanguageSetting.getLanguage(activity).getLanguage());
        // The static flag is raised for the stopped home screen, and homeThemesCell checks that it
        // is cleared once that screen comes back.
        assertTrue(Launcher.mShouldRestart);
        // Read again from the controller so the checks below see the screen as it is after the
        // language change.
        activity = controller.get();
        assertEquals("हिन्दी", ((TextView) activity.findViewById(R.id.txt_setting_language)).getText().toString());
        assertEquals("सहायता और भाषा", activity.getTitle().toString());
        assertFalse(activity.findViewById(R.id.lin_home).isShown());
        assertEquals("थीम", homeThemesCell(home));

        // System Default clears it.
        activity.findViewById(R.id.lin_lang).performClick();
        SettingsScreens.choose(0);
        // Choosing System Default removes the stored language instead of saving one.
        assertNull(LanguageSetting.getLanguage(activity));
        activity = controller.get();
        assertEquals("System Default", ((TextView) activity.findViewById(R.id.txt_setting_language)).getText().toString());
        assertEquals("Themes", homeThemesCell(home));
    }

    /** The home screen comes back to the front (restarting if asked) and shows its Themes cell. */
    private static String homeThemesCell(ActivityController<Launcher> home) {
        // Restart and resume give the Launcher its chance to act on the flag, and idle runs
        // whatever it posted. Stopping it at the end leaves it in the background for the next
        // change.
        home.restart().resume();
        SettingsScreens.idle();
        assertFalse(Launcher.mShouldRestart);
        String text = ((TextView) home.get().findViewById(R.id.theme_view)).getText().toString();
        home.pause().stop();
        return text;
    }
}
