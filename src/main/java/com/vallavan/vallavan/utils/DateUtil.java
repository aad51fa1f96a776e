/*
 * Converts between yyyy-MM-dd HH:mm:ss text and millisecond stamps, in the device's default time
 * zone.
 */
package com.vallavan.vallavan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒，无法解析时返回0
     */
    public static long dateToStamp(String time) {
        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe and a shared one
            // could mix up concurrent calls.
            return new SimpleDateFormat(PATTERN).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(PATTERN).format(new Date());
    }

    /**
     * 时间戳（毫秒）转时间
     */
    public static String stampToDate(String stamp) {
        // Text that is not a whole number throws NumberFormatException here.
        return new SimpleDateFormat(PATTERN).format(new Date(Long.parseLong(stamp)));
    }
}
