/*
 * Formats server timestamps, given as decimal seconds in a string, with Chinese-locale patterns in
 * the device's time zone. Every public method goes through toDate, which trims the text, parses it
 * and scales seconds to milliseconds.
 */
package com.galdator.noahdream.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's times (Unix seconds as text) into the forms the screens show.
 */
public class TimeUtils {

    private static String format(String pattern, String seconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(toDate(seconds));
    }

    private static Date toDate(String seconds) {
        // Throws NumberFormatException for text that isn't a whole number; "1000" becomes
        // 1,000,000 ms.
        return new Date(Long.parseLong(seconds.trim()) * 1000L);
    }

    /** 日期和时间, e.g. 2016-05-04 13:20 */
    public static String timed(String seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    /** 年月日, e.g. 2016-05-04 */
    public static String timedY(String seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    /** 月日和时间, e.g. 05-04 13:20 */
    public static String timeS(String seconds) {
        return format("MM-dd HH:mm", seconds);
    }

    /**
     * 聊天式时间: 今天 "13:20", 昨天 "昨天 13:20", 今年 "05-04 13:20", 更早 "2015-05-04 13:20".
     */
    public static String timestampToStringChatActivity(String seconds) {
        Calendar then = Calendar.getInstance();
        then.setTime(toDate(seconds));
        Calendar today = Calendar.getInstance();
        int days = today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        // The year is checked first because days compares only the day of the year: 1 January
        // against 31 December of the year before differs in year and gets the full date.
        if (today.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", seconds);
        } else if (days == 0) {
            return format("HH:mm", seconds);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", seconds);
        }
        return format("MM-dd HH:mm", seconds);
    }
}
