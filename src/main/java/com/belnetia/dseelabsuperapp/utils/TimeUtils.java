/*
 * Converts between second or millisecond timestamps and formatted text in the device's default
 * time zone, and formats a duration in seconds as a clock.
 */
package com.belnetia.dseelabsuperapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。timestamp 开头的方法以秒为单位，millis 开头的以毫秒为单位。
 */
public class TimeUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 秒 → "yyyy-MM-dd HH:mm:ss"
     */
    public static String timestampToString(int seconds) {
        // Multiplying by 1000L makes the product a long, so large second counts do not overflow
        // int.
        return millis2String(seconds * 1000L, DEFAULT_FORMAT);
    }

    /**
     * 秒 → "yyyy-MM-dd"
     */
    public static String timestampToString2(int seconds) {
        return millis2String(seconds * 1000L, DATE_FORMAT);
    }

    /**
     * "yyyy-MM-dd"（后面的时间部分忽略）→ 秒；无法解析时为 0
     */
    public static long StringToTimestamp(String date) {
        try {
            // parse reads from the start and ignores trailing text, which is why a time after the
            // date is skipped. The result is the start of that day in the default time zone,
            // divided down to seconds.
            return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * 日期 → "yyyy-MM-dd"
     */
    public static String dateToDefaultFormat(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * 秒数 → "mm:ss"，满一小时为 "HH:mm:ss"
     */
    public static String getTime(int seconds) {
        // For example, 3665 gives h 1, m 1, s 5 and prints "01:01:05", while 125 gives h 0 and
        // prints "02:05".
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
    }
}
