// Part of the stand-in for the HyData analytics SDK: formats a time for its properties.
package com.hydata.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HyDataUtils {

    /**
     * Formats millis with pattern, or with yyyy-MM-dd HH:mm:ss when pattern is null.
     */
    public static String getTimeFormate(long millis, String pattern) {
        String format = pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern;
        return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
    }
}
