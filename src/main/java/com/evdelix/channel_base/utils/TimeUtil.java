package com.evdelix.channel_base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the device's time zone.
 */
public class TimeUtil {
    /** Epoch seconds as "yyyy-MM-dd HH:mm:ss". */
    public static String dateChange(int epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(epochSeconds * 1000L));
    }

    /** Today as "yyyy-MM-dd". */
    public static String nowDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
