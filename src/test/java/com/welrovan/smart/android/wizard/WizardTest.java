/*
 * Covers the launcher's welcome prompts and CleanWizard's clean statistics, rating prompt and
 * boost result. load marks the app as past its first launch, builds a Launcher and idles the main
 * looper so posted dialogs and notifications appear; dialogShown reads and clears the latest alert
 * dialog so each check sees only what the last load showed. backDate moves a stored millisecond
 * timestamp in SharedPreferences back by a Duration, so the 15-minute, 18-hour and one-hour pacing
 * windows pass without waiting.
 */
package com.welrovan.smart.android.wizard;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.StandIns;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private static final Intent HOME = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static Launcher load(Intent intent) {
        AppSettings.get().setAppFirstLaunch(false);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static CharSequence dialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        // Reset before returning, so the next call gives null unless a new dialog has appeared
        // since.
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    /** Moves a stored time back, as if that much time had passed since. */
    private void backDate(String prefs, String key, Duration by) {
        SharedPreferences pref = app.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        // Commits synchronously so the next load reads the shifted time; a missing key counts as
        // 0.
        pref.edit().putLong(key, pref.getLong(key, 0) - by.toMillis()).commit();
    }

    @Test
    public void welcomeAsksForDefaultHomeThenNotificationAccessAndRemindsUntilDefault() {
        // Another home app is installed, so this launcher is not the default.
        StandIns.installOtherHome(app);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        load(null);
        assertNull("no prompt on the first load", dialogShown());
        // Notification 234 is the reminder; its tap intent carries setDefault=1.
        Notification reminder = shadowOf(nm).getNotification(234);
        assertNotNull(reminder);
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(1, tap.getIntExtra("setDefault", 0));

        load(null);
        assertNull("not again within 15 minutes", dialogShown());
        // Sixteen minutes back passes the 15-minute window, so the default-home prompt shows.
        backDate("_welcome", "last_launch_time", Duration.ofMinutes(16));
        load(null);
        String askDefault = app.getString(R.string.dialog_setdefault_message);
        assertEquals(askDefault, dialogShown());
        // Loading with the reminder's own intent asks again at once, even right after a prompt.
        load(tap);
        assertEquals("the reminder's tap asks too", askDefault, dialogShown());

        // Now the default home, with the lock screen on and no notification access.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(HOME, "com.other.home");
        LockSetting.get().setLockScreenEnable(true);
        load(null);
        assertNull(shadowOf(nm).getNotification(234));
        String askAccess = app.getString(R.string.dialog_notification_message);
        assertEquals(askAccess, dialogShown());
        load(null);
        assertNull("at most once in 18 hours", dialogShown());
        // Nineteen hours back passes the 18-hour window for the access prompt.
        backDate("_welcome", "last_notification_time", Duration.ofHours(19));
        load(null);
        assertEquals(askAccess, dialogShown());
    }

    @Test
    public void cleanKeepsStatisticsAndAsksForRatingOnlyForBigAutomaticCleans() {
        SharedPreferences pref = app.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        // 100 automatic and 400 manual both return false; 200 automatic returns true. All three
        // count: 3 cleans, 100+400+200 = 700 in total, and the third clean's 200 is stored under
        // index 3.
        assertFalse(CleanWizard.onCleanCompleted(app, 100, true));
        assertFalse(CleanWizard.onCleanCompleted(app, 400, false));
        assertTrue(CleanWizard.onCleanCompleted(app, 200, true));
        assertEquals(3, pref.getLong("clean_count", 0));
        assertEquals(700, pref.getLong("clean_memory_total", 0));
        assertEquals(200, pref.getLong("clean_memory_index_3", 0));

        // An answer holds the prompt back for an hour, and a shown prompt for 5.
        CleanWizard.onRateUpdate(app, false);
        // Thirty minutes after a "no" answer the prompt stays held; another hour back, 90 minutes
        // in all, lets it through.
        backDate("_clean_pref", "rate_no_time", Duration.ofMinutes(30));
        assertFalse(CleanWizard.onCleanCompleted(app, 200, true));
        backDate("_clean_pref", "rate_no_time", Duration.ofHours(1));
        assertTrue(CleanWizard.onCleanCompleted(app, 200, true));
        pref.edit().putLong("last_time", System.currentTimeMillis()).commit();
        assertFalse(CleanWizard.onCleanCompleted(app, 200, true));
    }

    @Test
    public void boostResultShowsTheRatePromptOrAnAdThatFallsBackAndHides() {
        // Initialized so the boost result can request an InMobi ad.
        InMobiSdk.init(app, "test");
        Launcher launcher = load(null);
        View booster = launcher.findViewById(R.id.boost_view);
        View panel = launcher.findViewById(R.id.booster_result);
        View cancel = launcher.findViewById(R.id.booster_result_cancel);
        FrameLayout extra = launcher.findViewById(R.id.booster_result_extra);

        // A true flag puts the rate prompt in the extra area; "later" adds one to rate_count_no
        // and, once the looper runs, hides the panel.
        CleanWizard.showBoostResult(launcher, "200 MB freed", true, booster);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("200 MB freed", ((TextView) launcher.findViewById(R.id.boost_result)).getText().toString());
        extra.findViewById(R.id.btn_boost_rate_later).performClick();
        assertEquals(1, app.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE).getLong("rate_count_no", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());

        // No ad fills (Appnext or InMobi): the failure shows the close button and the panel hides.
        CleanWizard.showBoostResult(launcher, "300 MB freed", false, booster);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A false flag shows no rate button; the close button stays hidden until the failed ad
        // requests are handled on the looper, which then shows it and hides the panel.
        assertNull(extra.findViewById(R.id.btn_boost_rate));
        assertEquals(View.GONE, cancel.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        // The ripple variant reports the amount freed through a toast with a custom TextView.
        CleanWizard.showBoostRipple(launcher, "50 MB freed", booster);
        assertEquals("50 MB freed", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
