/*
 * Static helpers that turn epoch milliseconds into text, and text back into dates, mostly with
 * Locale.CHINA patterns. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads. msgDateDisplayed builds a chat-style label from long2DateStr, long2hhmm and
 * daysBetween.
 */
package com.lanravan.xzh.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 系统时间工具类
 */
public final class DateUtil {

    private DateUtil() {

    }

    public static String getSystemTimestamp() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        String fileNewName = sDateFormat.format(date);
        return fileNewName;
    }

    /**
     * Produces exactly the same seconds-precision text as getSystemTimestamp.
     */
    public static String getSystemTimesMillionSecond() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        String fileNewName = sDateFormat.format(date);
        return fileNewName;
    }

    public static long getNow() {
        return new Date().getTime();
    }

    public static String long2DateStr(long time) {
        return long2DateStr(time, "yyyy-MM-dd");
    }

    /**
     * Formats a time as yyyyMMddHHmmss, the timestamp format of the SGW web interfaces.
     */
    public static String long2yyyyMMddHHmmss(long time) {
        return long2DateStr(time, "yyyyMMddHHmmss");
    }

    /**
     * Parses a yyyyMMddHHmmss timestamp; null, empty or unparsable text gives 0.
     */
    public static long yyyyMMddHHmmss2Long(String time) {
        if (time == null || time.length() == 0) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The "a" pattern letter adds the locale's AM/PM marker, giving for example "下午 03:05" in the
     * Chinese locale.
     */
    public static String long2hhmm(long time) {
        return long2DateStr(time, "a hh:mm");
    }

    public static String long2DateStr(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        Date d = new Date();
        d.setTime(time);
        return sdf.format(d);
    }

    /**
     * A time on today's date shows as the clock time, one calendar day earlier shows as "昨天"
     * (yesterday), and anything else, including future dates, shows as yyyy-MM-dd.
     */
    public static String msgDateDisplayed(long time) {
        String sTime = long2DateStr(time);
        String cTime = long2DateStr(getNow());
        int days = daysBetween(sTime, cTime);
        return sTime.equals(cTime) ? long2hhmm(time) : days == 1 ? "昨天" : sTime;
    }

    /**
     * Both strings parse to midnight, and their difference is divided by 86,400,000 ms and
     * truncated toward zero. A string that fails to parse leaves its time at 0.
     */
    public static int daysBetween(String smdate, String bdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long time1 = 0;
        long time2 = 0;
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(sdf.parse(smdate));
            time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            time2 = cal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * If parsing fails, the Date created before the try is returned, which holds the current time.
     * This method and dateToStrLong use the default locale.
     */
    public static Date string2Date(String ymd) {
        Date d = new Date();
        try {
            d = new SimpleDateFormat("yyyy-MM-dd").parse(ymd);
        } catch (Exception e) {
            System.out.println(e);
        }
        return d;
    }

    public static String dateToStrLong(java.util.Date dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(dateDate);
        return dateString;
    }
}
