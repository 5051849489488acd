/*
 * Turns dates into text and back through SimpleDateFormat, in the device's default locale and time
 * zone.
 */
package com.bj.utls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化与解析
 */
public class DateHelper {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_PATTERN);
    }

    public static String formatDate(Date date, String pattern) {
        // Each call builds a new formatter, because SimpleDateFormat keeps state and cannot be
        // shared across threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Null when text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // Text left after a match is ignored, so it still parses.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
