/*
 * Robolectric tests for theme notifications: the reminder alarm set by ThemeNotificationReceiver,
 * the recommendation posted by ThemeNotificationService, and the push notifications built by
 * MyFirebaseMessagingService. Each test starts with StoreFixture reset. Results are read through
 * Robolectric shadows of the alarm and notification managers, with the main looper run while
 * background work posts. reminder() checks the alarm's type, exactness and hour window.
 * recommended() decodes the theme that a notification's tap intent carries.
 */
package com.welrovan.smart.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.settings.ui.ThemeDetailActivity;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.StoreFixture;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThemeNotificationsTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    /** The singletons outlive Robolectric's per-test app files: start each test from nothing. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Shadow of the alarm manager, so tests can list and fire scheduled alarms.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StoreFixture.reset();
    }

    /** Runs the main looper until notification {@code id} is posted, and returns it. */
    private Notification awaitNotification(int id) throws InterruptedException {
        // A 20-second wall-clock deadline, since the notification is posted only after work on
        // other threads. Each pass idles the main looper so the steps posted to it run.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(notifications).getNotification(id) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Notification posted = shadowOf(notifications).getNotification(id);
        assertNotNull("no notification " + id, posted);
        // Cancelled after reading, so a later wait on the same id cannot return this older
        // notification.
        notifications.cancel(id);
        return posted;
    }

    /** One run of the recommendation service; returns its notification. */
    private Notification recommend() throws InterruptedException {
        // onHandleIntent is called directly, so the service's work starts on the test thread
        // instead of a worker.
        ThemeNotificationService service = Robolectric.buildService(ThemeNotificationService.class).create().get();
        service.onHandleIntent(new Intent(app, ThemeNotificationService.class));
        // The recommendation's notification id. A large icon is required on every recommendation
        // this helper returns.
        Notification posted = awaitNotification(109);
        assertNotNull(posted.getLargeIcon());
        return posted;
    }

    private static String recommended(Notification posted) throws Exception {
        // The tap intent carries the theme as a serialized ThemeEntity string under THEME.
        return ThemeEntity.fromString(shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("THEME")).getPackageName();
    }

    /** The one reminder alarm: exact, wakes the device, inside 9:00-21:59, and {@code hours} out when that hour is in the window. */
    private ShadowAlarmManager.ScheduledAlarm reminder(int hours) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly one alarm, so rescheduling must replace the earlier one, not add another.
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A zero window length means an exact alarm.
        assertEquals(0, alarm.getWindowLengthMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 9 && at.get(Calendar.HOUR_OF_DAY) <= 21);
        Calendar wanted = Calendar.getInstance();
        wanted.add(Calendar.HOUR_OF_DAY, hours);
        // The exact time is compared, within one minute, only when now plus hours falls inside the
        // window; otherwise only the window check above applies. For example, at 20:00 with hours
        // 5 the target is 01:00, outside the window, so the exact comparison is skipped.
        if (wanted.get(Calendar.HOUR_OF_DAY) >= 9 && wanted.get(Calendar.HOUR_OF_DAY) <= 21) {
            assertEquals(wanted.getTimeInMillis(), alarm.getTriggerAtMs(), 60000);
        }
        return alarm;
    }

    @Test
    public void reminderSetAtStartKeptAndRescheduledByItsBroadcast() throws Exception {
        // The application's start already asked for the reminder (delay 0: first one 5 h out).
        long first = reminder(5).getTriggerAtMs();
        // Asking again with delay 0 leaves the trigger time as it was.
        ThemeNotificationReceiver.initNotification(app, 0);
        assertEquals(first, reminder(5).getTriggerAtMs());

        // Firing delivers the receiver's broadcast, which starts the service and replaces the
        // alarm with one 8 hours out.
        alarms.fireAlarm(reminder(5));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ThemeNotificationService.class.getName(), started.getComponent().getClassName());
        reminder(8);

        // With the store offline, the broadcast starts no service and sets the next reminder 2
        // hours out.
        StoreFixture.setOnline(false);
        alarms.fireAlarm(reminder(8));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        reminder(2);
    }

    @Test
    public void recommendationOffersEachRecomThemeOnce() throws Exception {
        Notification posted = recommend();
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("com.welrovan.smart.android.intent.action.APPLY_THEME", tap.getAction());
        assertEquals("NOTIFICATION", tap.getStringExtra("FROM"));
        assertEquals(ThemeDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        assertEquals("com.example.theme.aurora", recommended(posted));
        // Dismissing it puts the next reminder 7 hours out.
        posted.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        reminder(7);

        // The second run offers a different theme, since aurora has already been offered.
        assertEquals("com.example.theme.forest", recommended(recommend()));
    }

    @Test
    public void recommendationSkipsInstalledThemes() throws Exception {
        PackageInfo aurora = new PackageInfo();
        aurora.packageName = "com.example.theme.aurora";
        // Once the aurora package is installed, the recommendation moves on to the next theme.
        shadowOf(app.getPackageManager()).installPackage(aurora);
        assertEquals("com.example.theme.forest", recommended(recommend()));
    }

    /**
     * Built on the first push and reused, so successive pushes in one test share the service's
     * state.
     */
    private MyFirebaseMessagingService messaging;

    /** Hands the message to this test's one messaging service, as FCM does with a running one. */
    private Notification push(Map<String, String> data) throws InterruptedException {
        if (messaging == null) messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("New theme", "Have a look")));
        // Pushes are posted under notification id 1.
        Notification posted = awaitNotification(1);
        assertEquals("New theme", shadowOf(posted).getContentTitle().toString());
        assertEquals("Have a look", shadowOf(posted).getContentText().toString());
        return posted;
    }

    @Test
    public void pushOpensTheStoreOnItsThemeOrTheLauncher() throws Exception {
        Intent tap = shadowOf(push(Collections.singletonMap("theme_package", "com.example.theme.aurora")).contentIntent).getSavedIntent();
        assertEquals(ThemesActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("PROMO_NOTIFICATION", tap.getStringExtra("FROM"));
        assertEquals("com.example.theme.aurora", ThemeEntity.fromString(tap.getStringExtra("THEME")).getPackageName());

        // A message with no theme_package opens the launcher instead.
        tap = shadowOf(push(new HashMap<>()).contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());

        // A separate service instance, whose new token is stored in the preferences file under
        // token.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("t-1");
        assertEquals("t-1", app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void pushWithoutImagesShowsNoneOfTheLastOnes() throws Exception {
        String images = StoreFixture.start().baseUrl() + "/images/";
        Notification first = push(Map.of("imgurl", images + "promo.png", "imgicon", images + "icon.png"));
        // Both images come from the fixture server's images path and end up as the big picture and
        // the large icon.
        assertNotNull(first.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(first.getLargeIcon());

        // The plain push goes to the same service, so this checks that images from the earlier
        // message are not shown again.
        Notification plain = push(new HashMap<>());
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        assertNull(plain.getLargeIcon());
    }

    @Test
    public void pushTapOpensTheNewestMessagesTheme() throws Exception {
        push(Collections.singletonMap("theme_package", "com.example.theme.aurora"));
        // Both pushes use id 1, and the tap target follows the later message.
        Notification newest = push(Collections.singletonMap("theme_package", "com.example.theme.forest"));
        assertEquals("com.example.theme.forest", recommended(newest));
    }
}
