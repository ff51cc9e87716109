/*
 * Robolectric tests for three helpers: CalendarUtils' date and time strings, WeatherImageView's
 * icon for a weather code, and Log forwarding events to analytics, which the test reads back from
 * log lines tagged Analytics. The log test sets static LauncherApplication fields and puts the
 * send flag back to false at the end.
 */
package com.welrovan.smart.android;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrovan.smart.android.utils.Log;
import com.welrovan.smart.android.weather.common.CalendarUtils;
import com.welrovan.smart.android.widget.WeatherImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void calendarFormatsTodayTomorrowAndATimeInAZone() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarUtils cal = CalendarUtils.INSTANCE;
        long now = System.currentTimeMillis() / 1000;
        assertEquals("Today", cal.getShortDate(app, now, 0, Locale.US));
        // One day ahead formats as Tomorrow. Dates further out use day and short month, as in the
        // next line, where two days after the epoch is 3 Jan.
        assertEquals("Tomorrow", cal.getShortDate(app, now + 24 * 3600, 0, Locale.US));
        assertEquals("3 Jan", cal.getShortDate(app, 2 * 24 * 3600, 0, Locale.US));
        // The epoch at UTC+5:30.
        assertEquals("5:30", cal.getTime(0, 19800));
        // The same instant in 12-hour form, with a zero-padded hour and AM marker.
        assertEquals("05:30 AM", cal.getTimeHr(0, 19800, Locale.US));
        // At offset 19800 s, epoch 0 falls at 05:30 on Thursday 1 January 1970.
        assertEquals("Thursday", cal.getShortDayOfWeek(0, 19800, Locale.US));
    }

    @Test
    public void weatherImageShowsTheThemesIconForTheCodeAndKeepsItForAnUnknownOne() {
        WeatherImageView view = new WeatherImageView(RuntimeEnvironment.getApplication());
        view.loadData("01D");
        BitmapDrawable icon = (BitmapDrawable) view.getDrawable();
        // Samples one pixel of the loaded bitmap to tell which icon was drawn.
        assertEquals(0xFFFDD835, icon.getBitmap().getPixel(24, 24));
        view.loadData("no-such-code");
        // An unknown code leaves the previous drawable in place, as the same instance.
        assertSame(icon, view.getDrawable());
    }

    @Test
    public void logSendsEventsOnlyWhenStatsAreOn() {
        LauncherApplication.LAUNCHER_SEND_STATS = false;
        LauncherApplication.mFirebaseAnalytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        Log.e("Home", "tag", "off");
        // With stats off, nothing reaches the Analytics tag, even for an error call.
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());

        LauncherApplication.LAUNCHER_SEND_STATS = true;
        Log.i("Home", "tag", "info");
        Log.v("Home", "tag", "done");
        Log.d("Home", "tag", "debug");
        Log.e("tag", "failed", "details", new Exception("boom"));
        // Four calls produce three Analytics lines in the order INFO, SUCCESS, EXCEPTION, so the
        // test expects Log.d to add none.
        assertEquals(3, ShadowLog.getLogsForTag("Analytics").size());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("INFO"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(1).msg.startsWith("SUCCESS"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(2).msg.startsWith("EXCEPTION"));
        // Resets the static flag so later tests in the same process start with stats off.
        LauncherApplication.LAUNCHER_SEND_STATS = false;
    }
}
