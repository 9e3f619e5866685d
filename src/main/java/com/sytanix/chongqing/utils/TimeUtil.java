package com.sytanix.chongqing.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the app and the server write them: "yyyy-MM-dd HH:mm:ss". */
public class TimeUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getNowTime() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /** Reads a full time, or a date alone ("yyyy-MM-dd"). */
    private static Date parse(String time) throws ParseException {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time);
        }
    }

    /** The time from start to end as "m分s秒", e.g. "3分05秒"; "0分00秒" when a time can't be read. */
    public static String getTimeDifference(String end, String start) {
        long seconds = 0;
        try {
            seconds = Math.max(0, (parse(end).getTime() - parse(start).getTime()) / 1000);
        } catch (Exception e) {
            LogUtils.e("TimeUtil", "" + e);
        }
        return String.format(Locale.CHINA, "%d分%02d秒", seconds / 60, seconds % 60);
    }

    /** Whole days from start to end (a day is 24 hours); a time that can't be read counts as long ago. */
    public static int daysBetween(String start, String end) {
        try {
            return (int) ((parse(end).getTime() - parse(start).getTime()) / (24L * 3600 * 1000));
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
