/*
 * Turns Unix timestamps in seconds, often paired with a UTC offset in seconds, into display
 * strings and day or hour checks. Each formatter builds a Calendar from ts * 1000. It then formats
 * in a fixed-offset SimpleTimeZone built from the offset or, where no zone is set, in the device's
 * default zone. The today, tomorrow and hour checks compare against the device clock in the
 * default zone and never use the offset. Because of this, getShortDate can pick its Today label by
 * device time but format other dates in the location's offset. No state is kept, and each call
 * makes its own Calendar and formatter.
 */
package com.welrovan.smart.android.weather.common

import android.content.Context
import com.welrovan.smart.android.weather.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

object CalendarUtils {

    /**
     * Builds an H:mm string by hand with an unpadded hour and a zero-padded minute. For example,
     * ts 3600 with timezone 7200 is 01:00 UTC shifted to 03:00, giving "3:00".
     */
    fun getTime(ts: Long, timezone: Int): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = ts * 1000
        // The offset is in seconds, so it is multiplied by 1000 for milliseconds. Setting the zone
        // after the instant keeps the instant and recomputes the hour and minute fields in that
        // offset.
        calendar.timeZone = SimpleTimeZone(timezone * 1000, "UTC")
        val minute = calendar.get(Calendar.MINUTE)
        return "${calendar.get(Calendar.HOUR_OF_DAY)}:${if (minute < 10) "0$minute" else "$minute"}"
    }

    fun getFullTime(ts: Long, timezone: Int): String {
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis = ts * 1000
        val sdf = SimpleDateFormat("d MMM, HH:mm", Locale.getDefault())
        sdf.timeZone = SimpleTimeZone(timezone * 1000, "UTC")
        return sdf.format(calendar.time)
    }

    /**
     * Formats the current moment rather than a given timestamp. The trailing space in the pattern
     * ends up in the returned string.
     */
    fun getFullTime(timezone: Int): String {
        val calendar = Calendar.getInstance(Locale.getDefault())
        val sdf = SimpleDateFormat("hh:mm a, EEE d MMM ", Locale.getDefault())
        sdf.timeZone = SimpleTimeZone(timezone * 1000, "UTC")
        return sdf.format(calendar.time)
    }

    /**
     * isToday runs first, so a timestamp with the same hour on another day returns false. Both
     * hours are read in the device's default zone.
     */
    fun isCurrentHr(ts: Long): Boolean {
        return if (isToday(ts)) {
            val tempCalendar: Calendar = Calendar.getInstance(Locale.getDefault())
            tempCalendar.timeInMillis = ts * 1000

            val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
            calendar.get(Calendar.HOUR_OF_DAY) == tempCalendar.get(Calendar.HOUR_OF_DAY)
        } else {
            false
        }
    }

    /**
     * Only the hour-of-day fields are compared, with no date check. After midnight, subtracting
     * one hour wraps to 23 of the previous day.
     */
    fun isPrevHour(ts: Long): Boolean {
        val currentCalendar: Calendar = Calendar.getInstance(Locale.getDefault())
        currentCalendar.add(Calendar.HOUR, -1)

        val tempCalendar: Calendar = Calendar.getInstance(Locale.getDefault())
        tempCalendar.timeInMillis = ts * 1000

        return currentCalendar.get(Calendar.HOUR_OF_DAY) == tempCalendar.get(Calendar.HOUR_OF_DAY)
    }

    fun isSameTimeZone(timezone: Int): Boolean {
        // getOffset returns milliseconds, including daylight saving at the current instant, so it
        // is divided by 1000 to match the seconds-based offset. A device at UTC+2 gives 7200.
        return timezone == TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
    }

    /**
     * Uses a zero-padded 12-hour clock and uppercases the marker. For example, ts 0 with timezone
     * 0 gives "12:00 AM" in an English locale.
     */
    fun getTimeHr(ts: Long, timezone: Int, locale: Locale = Locale.getDefault()): String {
        val calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000
        val sdf = SimpleDateFormat("hh:mm a", locale)
        sdf.timeZone = SimpleTimeZone(timezone * 1000, "UTC")
        return sdf.format(calendar.time).uppercase(locale)
    }

    fun getFormattedDate(ts: Long, locale: Locale = Locale.getDefault()): String {
        val calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000
        // No zone is set on the formatter, so the date is shown in the device's default zone.
        val sdf = SimpleDateFormat("EEEE, MMM d", locale)
        return sdf.format(calendar.time)
    }

    fun getShortDate(ts: Long, timezone: Int, locale: Locale = Locale.getDefault()): String {
        // The Today and Tomorrow checks use the device zone, while the fallback date uses the
        // passed offset.
        if (CalendarUtils.isToday(ts)) {
            return "Today"
        } else if (CalendarUtils.isTomorrow(ts)) {
            return "Tomorrow"
        }
        val calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000
        val sdf = SimpleDateFormat("d MMM", locale)
        sdf.timeZone = SimpleTimeZone(timezone * 1000, "UTC")
        return sdf.format(calendar.time)
    }

    fun getShortDate(
        context: Context,
        ts: Long,
        timezone: Int,
        locale: Locale = Locale.getDefault()
    ): String {
        // Same as the overload above, but the labels come from string resources, so they follow
        // the app's translations.
        if (CalendarUtils.isToday(ts)) {
            return context.getString(R.string.today)
        } else if (CalendarUtils.isTomorrow(ts)) {
            return context.getString(R.string.tomorrow)
        }
        val calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000
        val sdf = SimpleDateFormat("d MMM", locale)
        sdf.timeZone = SimpleTimeZone(timezone * 1000, "UTC")
        return sdf.format(calendar.time)
    }

    fun getShortDayOfWeek(ts: Long, timezone: Int, locale: Locale = Locale.getDefault()): String {
        val calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000
        // "EEEE" gives the full weekday name, such as Monday, in the given locale.
        val sdf = SimpleDateFormat("EEEE", locale)
        sdf.timeZone = SimpleTimeZone(timezone * 1000, "UTC")
        return sdf.format(calendar.time)
    }

    fun getNumericDate(ts: Long, locale: Locale = Locale.getDefault()): String {
        val calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000
        // Day without padding and month with padding, such as 5/03, in the device's default zone.
        val sdf = SimpleDateFormat("d/MM", locale)
        return sdf.format(calendar.time)
    }

    fun getFormattedHour(ts: Long, locale: Locale = Locale.getDefault()): String {
        val date = Date(ts * 1000)
        // The SHORT style lets the locale choose between a 12-hour and a 24-hour layout.
        val dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale)
        return dateFormat.format(date)
    }

    fun isToday(ts: Long, locale: Locale = Locale.getDefault()): Boolean {
        val current: Calendar = Calendar.getInstance(locale)

        val calendar: Calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000

        // The year is compared as well, because a day-of-year number repeats every year.
        return current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                current.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
    }

    fun isTomorrow(ts: Long, locale: Locale = Locale.getDefault()): Boolean {
        val current: Calendar = Calendar.getInstance(locale)
        // Move to the next day so month and year boundaries are handled by Calendar
        current.add(Calendar.DAY_OF_YEAR, 1)

        val calendar: Calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000

        // Matches when the timestamp falls on the calendar day after now, in the device's default
        // zone.
        return current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                current.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
    }

    fun isYesterday(ts: Long, locale: Locale = Locale.getDefault()): Boolean {
        val current: Calendar = Calendar.getInstance(locale)
        // Move to the previous day so month and year boundaries are handled by Calendar
        current.add(Calendar.DAY_OF_YEAR, -1)

        val calendar: Calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = ts * 1000

        // Matches when the timestamp falls on the calendar day before now, in the device's default
        // zone.
        return current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                current.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
    }
}
