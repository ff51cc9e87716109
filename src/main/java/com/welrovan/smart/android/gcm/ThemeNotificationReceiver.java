/*
 * Self-rescheduling alarm that drives theme reminders. Each broadcast either starts
 * ThemeNotificationService, when the network is up, and re-arms 8 hours ahead, or re-arms sooner:
 * 2 hours offline, 4 after an exception, 7 after a reminder is dismissed. initNotification
 * computes the trigger with findNextTime, which keeps it inside the 9 to 21 o'clock hours, stores
 * it in the "_theme_reminder" preferences and replaces any earlier alarm with one exact wake-up
 * alarm.
 */
package com.welrovan.smart.android.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.welrovan.smart.android.theme.api.RequestServiceImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ThemeNotificationReceiver extends BroadcastReceiver {

    private static int counter = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The onReset extra comes from the reminder's delete intent: a dismissal only re-arms the
        // alarm and starts no service.
        if (intent != null && intent.getExtras() != null && intent.hasExtra("onReset")) {
            initNotification(context, 7);// 7 hour delay after dismissal.
        } else {
            try {
                if (RequestServiceImpl.isNetworkAvailable(context)) {
                    Intent thermIntent = new Intent(context, ThemeNotificationService.class);
                    context.startService(thermIntent);
                    initNotification(context, 8);
                } else {
                    initNotification(context, 2);//2 hour delay
                }
            } catch (Exception e) {
                initNotification(context, 4);//4 hour delay for exception
            }
        }
    }

    /**
     * Synchronized so that two callers cannot interleave the preference read and write. A delay of
     * 0 keeps a stored future time once a first alarm exists; the very first call with 0 uses 5
     * hours instead, e.g. a first launch at 10:00 schedules 15:00.
     */
    public static synchronized void initNotification(Context context, int delay) {
        try {
            SharedPreferences mPreferences = context.getSharedPreferences("_theme_reminder", Context.MODE_PRIVATE);
            long time;
            System.out.println("initNotification called:" + delay);
            if (delay == 0 && mPreferences.getBoolean("first_is_scheduled", false)) {
                time = findNextTime(mPreferences, delay);
            } else {
                // Every positive delay lands here, so the stored scheduledTime always reflects the
                // latest alarm.
                time = findNextTime(mPreferences, (delay == 0) ? 5 : delay);
                mPreferences.edit().putBoolean("first_is_scheduled", true).putLong("scheduledTime", time).apply();
            }
            counter = 0;
            // The same component and request code 2 make this the one reminder alarm: the earlier
            // pending intent is cancelled and its alarm removed before arming.
            Intent intent = new Intent(context, ThemeNotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    2,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            // From KitKat, set() may be batched and delivered late, so setExact is used there to
            // fire at the computed time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The stored time is kept only when delay is 0 and it is nonzero and still in the future.
     * Otherwise it returns now plus delay, keeping the current minutes, if that lands in hours 9
     * to 21; if not, it adds a random 4 to 15 hours instead, e.g. at 20:00 with delay 8 the 04:00
     * result is rejected and 13 hours gives 09:00.
     */
    private static long findNextTime(SharedPreferences mPreferences, int delay) {
        long time;
        time = mPreferences.getLong("scheduledTime", 0);
        if (time == 0 || delay > 0 || time < System.currentTimeMillis()) {
            Date mDate = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(mDate);
            Calendar delayCal = Calendar.getInstance();
            delayCal.setTime(mDate);//set calender with delay
            delayCal.add(Calendar.HOUR_OF_DAY, delay);
            int hour = delayCal.get(Calendar.HOUR_OF_DAY);
            // only schedule between 9:00 and 21:59, otherwise pick a random later hour
            if (hour < 22 && hour > 8) {
                cal.add(Calendar.HOUR_OF_DAY, delay);
            } else {
                delay = getNextScheduleHour();
                cal.add(Calendar.HOUR_OF_DAY, delay);
            }
            time = cal.getTimeInMillis();// get time in milis
        }
        return time;
    }

    private static int getRandomHour() {
        int hours;
        // Draws 12 to 23 hours and retries until the resulting clock hour is 9 to 21; any 12
        // consecutive hours include one such hour, so a draw eventually succeeds.
        hours = new Random().nextInt(12) + 12;//minimum 12 hour for next alarm manager
        Calendar delayCal = Calendar.getInstance();
        delayCal.setTime(new Date());//set calender with delay
        delayCal.add(Calendar.HOUR_OF_DAY, hours);
        int nHour = delayCal.get(Calendar.HOUR_OF_DAY);
        if (nHour < 22 && nHour > 8) {
            return hours;
        }
        return getRandomHour();
    }

    private static int getNextScheduleHour() {
        int hours;
        // Same retry as getRandomHour over 4 to 15 hours ahead, again 12 consecutive clock hours,
        // so at least one value lands in the 9 to 21 window.
        hours = new Random().nextInt(12) + 4;
        Calendar delayCal = Calendar.getInstance();
        delayCal.setTime(new Date());//set calender with delay
        delayCal.add(Calendar.HOUR_OF_DAY, hours);
        int nHour = delayCal.get(Calendar.HOUR_OF_DAY);
        if (nHour < 22 && nHour > 8) {
            return hours;
        }
        return getNextScheduleHour();
    }

}
