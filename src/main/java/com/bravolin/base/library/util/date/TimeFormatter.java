/*
 * Converts between formatted timestamp strings, epoch-millisecond strings and Date objects, and
 * renders message times for display. Each formatter is built on first use, then kept in a static
 * field and shared by every later caller. The overloads that take no format use the "yyyy-MM-dd
 * HH:mm:ss" pattern. toMessageDate tries three patterns in turn. toMessageTime uses it, then
 * compares calendar midnights to choose a time-only, "昨天"-prefixed or full-date rendering. Parse
 * failures are printed, not thrown, and become null or a fallback value.
 */
package com.bravolin.base.library.util.date;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Desc:时间工具类
 */
public class TimeFormatter {
    /**
     * Separates milliseconds with a colon, unlike FORMAT_TIME_MSG's dot, so toMessageDate accepts
     * either separator.
     */
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss:SSS";
    private static final String FORMAT_TIME_DATE = "yyyy-MM-dd";
    private static final String FORMAT_TIME_MSG = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String FORMAT_TIME_EVENT = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_TIME_TODAY = "HH:mm";
    private static final String FORMAT_TIME_LONG_AGO = "yyyy/MM/dd HH:mm";

    /**
     * Each formatter field stays null until its getter first builds it.
     */
    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat msgTimeFormat;
    private static SimpleDateFormat eventTimeFormat;
    private static SimpleDateFormat todayTimeFormat;
    private static SimpleDateFormat longAgoTimeFormat;
    private static SimpleDateFormat dateForamt;

    /**
     * 消息时间转成Date
     *
     * @param time 消息时间
     * @return 消息时间
     */
    public static Date toMessageDate(String time) {
        Date dateTime = null;
        try {
            // Patterns are tried in order: dot-milliseconds, then colon-milliseconds, then seconds
            // only. The first that parses wins.
            dateTime = getMsgTimeFormat().parse(time);
        } catch (Exception e) {
            try {
                dateTime = getTimeFormat().parse(time);
            } catch (Exception i) {
                try {
                    dateTime = getEventTimeFormat().parse(time);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Null when none of the three patterns could parse the input.
        return dateTime;
    }

    /**
     * 消息时间转字符串格式
     *
     * @param time 消息时间
     * @return 今天显示时分，昨天显示"昨天 时分"，更早显示完整日期
     */
    public static String toMessageTime(String time) {
        String result = "";
        Date dateTime = toMessageDate(time);
        if (null == dateTime) {
            // Input that cannot be parsed is returned as given instead of a formatted time.
            return time;
        }
        // ydtCalendar becomes midnight of the day after the message. Comparing it with today's
        // midnight classifies the message by calendar day, not by elapsed hours.
        Calendar ydtCalendar = Calendar.getInstance();
        ydtCalendar.setTime(dateTime);
        ydtCalendar.set(Calendar.HOUR_OF_DAY, 0);
        ydtCalendar.set(Calendar.MINUTE, 0);
        ydtCalendar.set(Calendar.SECOND, 0);
        ydtCalendar.set(Calendar.MILLISECOND, 0);
        // Example: a message on the 2nd at 23:50 gives ydt = 3rd 00:00. If today is the 2nd, now <
        // ydt and the result is "23:50". On the 3rd they are equal and the result is "昨天 23:50".
        // From the 4th on, the result is "yyyy/MM/dd HH:mm". Future-dated messages also compare
        // lower and show the time only.
        ydtCalendar.add(Calendar.DAY_OF_YEAR, 1);
        Calendar nowCalendar = Calendar.getInstance();
        // Today's date is kept but truncated to midnight, so only the day counts in the
        // comparison.
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
        int compareResult = nowCalendar.compareTo(ydtCalendar);
        if (compareResult < 0) {
            result = getTodayTimeFormat().format(dateTime);
        } else if (compareResult == 0) {
            result = String.format("%s %s", "昨天", getTodayTimeFormat().format(dateTime));
        } else {
            result = getLongAgoTimeFormat().format(dateTime);
        }

        return result;
    }

    public static String stringToDateStr(String dateStr) {
        return stringToDateStr(dateStr, getEventTimeFormat());
    }

    public static String stringToDateStr(String dateStr, SimpleDateFormat format) {
        // dateStr must be decimal epoch milliseconds. Long.valueOf throws NumberFormatException
        // for non-numeric or null input, and nothing here catches it.
        return format.format(new Date(Long.valueOf(dateStr)));
    }


    public static String DateStrToString(String dateStr) {
        return DateStrToString(dateStr, getEventTimeFormat());
    }


    public static String DateStrToString(String dateStr, SimpleDateFormat format) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        // Starts at the current time, so when parsing fails the returned milliseconds are "now"
        // rather than null.
        Date date = new Date();
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Epoch milliseconds as a decimal string, the reverse of stringToDateStr.
        return String.valueOf(date.getTime());
    }

    public static Date stringToDate(String dateStr) {
        return stringToDate(dateStr, getEventTimeFormat());
    }

    public static Date stringToDate(String dateStr, SimpleDateFormat format) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        // Stays null when parsing fails, so callers get null for both empty and unparseable input.
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String dateToString(Date date) {
        return dateToString(date, getEventTimeFormat());
    }

    public static String dateToString(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    public static String getCurrentTime(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static String getCurrentTime() {
        return getCurrentTime(getEventTimeFormat());
    }

    public static Date getCurrentDate(SimpleDateFormat format) {
        // Formatting and then re-parsing drops any precision the pattern lacks. With the default
        // pattern, 10:11:12.345 comes back as 10:11:12.000.
        String date = getCurrentTime(format);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only if the just-formatted string fails to parse back.
        return null;
    }

    public static Date getCurrentDate() {
        return getCurrentDate(getEventTimeFormat());
    }

    public static SimpleDateFormat getMsgTimeFormat() {
        if (msgTimeFormat == null)
            msgTimeFormat = new SimpleDateFormat(FORMAT_TIME_MSG);
        return msgTimeFormat;
    }

    public static SimpleDateFormat getTimeFormat() {
        if (timeFormat == null)
            timeFormat = new SimpleDateFormat(FORMAT_TIME);
        return timeFormat;
    }

    public static SimpleDateFormat getEventTimeFormat() {
        if (eventTimeFormat == null)
            eventTimeFormat = new SimpleDateFormat(FORMAT_TIME_EVENT);
        return eventTimeFormat;
    }

    public static SimpleDateFormat getTodayTimeFormat() {
        if (todayTimeFormat == null)
            todayTimeFormat = new SimpleDateFormat(FORMAT_TIME_TODAY);
        return todayTimeFormat;
    }

    public static SimpleDateFormat getLongAgoTimeFormat() {
        if (longAgoTimeFormat == null)
            longAgoTimeFormat = new SimpleDateFormat(FORMAT_TIME_LONG_AGO);
        return longAgoTimeFormat;
    }

    public static SimpleDateFormat getDateFormat() {
        if (dateForamt == null) {
            dateForamt = new SimpleDateFormat(FORMAT_TIME_DATE);
        }
        return dateForamt;
    }
}
