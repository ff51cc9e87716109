package com.welrovan.smart.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeNotificationsTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        setOnline(true);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /** The one reminder alarm: exact, wakes the device, inside 9:00-21:59, and {@code hours} out when that hour is in the window. */
    private ShadowAlarmManager.ScheduledAlarm reminder(int hours) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(0, alarm.getWindowLengthMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 9 && at.get(Calendar.HOUR_OF_DAY) <= 21);
        Calendar wanted = Calendar.getInstance();
        wanted.add(Calendar.HOUR_OF_DAY, hours);
        if (wanted.get(Calendar.HOUR_OF_DAY) >= 9 && wanted.get(Calendar.HOUR_OF_DAY) <= 21) {
            assertEquals(wanted.getTimeInMillis(), alarm.getTriggerAtMs(), 60000);
        }
        return alarm;
    }

    @Test
    public void reminderSetAtStartKeptAndRescheduledByItsBroadcast() throws Exception {
        // The application's start already asked for the reminder (delay 0: first one 5 h out).
        long first = reminder(5).getTriggerAtMs();
        ThemeNotificationReceiver.initNotification(app, 0);
        assertEquals(first, reminder(5).getTriggerAtMs());

        alarms.fireAlarm(reminder(5));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ThemeNotificationService.class.getName(), started.getComponent().getClassName());
        reminder(8);

        setOnline(false);
        alarms.fireAlarm(reminder(8));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        reminder(2);
    }
}
