package com.bravolin.callrecord.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the call records (epoch milliseconds) as the lists show them.
 */
public class DateUtils {

    /** Time of day of one call, e.g. "14:05". */
    public static String formatTime3(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** A call's length given in milliseconds, e.g. "45s", "2m 05s", "1h 02m 05s". */
    public static String formateTime(long duration) {
        long seconds = duration / 1000;
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds < 3600) {
            return String.format(Locale.US, "%dm %02ds", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%dh %02dm %02ds", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * The list's time of a call: the time of day for today, "Yesterday", the weekday within the
     * last week, else the date.
     */
    public static String toMessageTime(long time, Context context) {
        int days = daysAgo(time);
        if (days == 0) {
            return android.text.format.DateUtils.formatDateTime(context, time, android.text.format.DateUtils.FORMAT_SHOW_TIME);
        } else if (days == 1) {
            return "Yesterday";
        } else if (days > 1 && days < 7) {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(time));
    }

    /** The detail screen's date of the day's calls, e.g. "Mon, 2024/03/04". */
    public static String toMessageTime2(long time) {
        return new SimpleDateFormat("EEE, yyyy/MM/dd", Locale.getDefault()).format(new Date(time));
    }

    /** Calendar days between the day of time and today (0 today, 1 yesterday, -1 a later day). */
    private static int daysAgo(long time) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        if (time >= start) {
            return time < start + 86400000L ? 0 : -1;
        }
        return (int) ((start - time - 1) / 86400000L) + 1;
    }
}
