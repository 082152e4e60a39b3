package com.cydanex.tscan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A time stamp for file names, down to the millisecond.
     */
    public static String currentTimeToYmd() {
        return format("yyyyMMddHHmmssSSS", System.currentTimeMillis());
    }

    /**
     * The date and time of a scan record.
     */
    public static String yearMonthDayMethod() {
        return format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
    }

    public static String yearMonthDaySpliteMethod(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /**
     * created is in unix seconds.
     */
    public static String yearMonthDayPointMethod(long created) {
        return format("yyyy.MM.dd HH:mm", created * 1000L);
    }
}
