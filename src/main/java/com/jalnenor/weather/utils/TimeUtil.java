package com.jalnenor.weather.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Formats epoch milliseconds with the given pattern in the default time zone, e.g. "HH:mm:ss".
     */
    public static String long2String(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
