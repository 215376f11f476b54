/*
 * Converts between epoch times and formatted text, always in the fixed GMT+08:00 zone with
 * Locale.CHINA, whatever the device's own zone is. Each call builds its own SimpleDateFormat.
 */
package com.gartavia.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具
 */
public class JuHeTimeTool {
    /**
     * 时间戳 转 时间
     *
     * @param time   传入的时间戳
     * @param format 时间格式
     * @return String
     */
    public static String timeStampToDate(long time, String format) {
        // A null or empty format falls back to the default pattern; for example, time 0 then gives
        // "1970-01-01 08:00:00".
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(new Date(time));
    }

    /**
     * 时间 转 时间戳（秒），解析失败返回 -1
     *
     * @param timeStr 时间字符串
     * @param pattern 时间格式
     * @return long
     */
    public static long convertToMillis(String timeStr, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        long seconds = -1;
        try {
            Date date = simpleDateFormat.parse(timeStr);
            // Returns seconds, not milliseconds. Parsing "1970-01-01 08:00:01" with "yyyy-MM-dd
            // HH:mm:ss" gives 1000 ms, so the result is 1. A ParseException leaves the result at
            // -1.
            seconds = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }
}
