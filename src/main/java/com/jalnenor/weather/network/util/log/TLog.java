/*
 * Each level method passes the same tag to the matching android.util.Log call. throwable logs the
 * full stack trace at error level.
 */
package com.jalnenor.weather.network.util.log;

import android.util.Log;

/**
 * Log wrapper: the message parts are joined with a space.
 */
public class TLog {

    public static void i(String tag, String... msg) {
        Log.i(tag, join(msg));
    }

    public static void d(String tag, String... msg) {
        Log.d(tag, join(msg));
    }

    public static void w(String tag, String... msg) {
        Log.w(tag, join(msg));
    }

    public static void e(String tag, String... msg) {
        Log.e(tag, join(msg));
    }

    public static void throwable(String tag, Throwable throwable) {
        Log.e(tag, Log.getStackTraceString(throwable));
    }

    /**
     * A null varargs array yields "null", and null elements print as "null". For example ("a",
     * "b") yields "a b", and no arguments yield "".
     */
    private static String join(String... msg) {
        if (msg == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            // Spaces go only between parts, never at the start or end.
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(msg[i]);
        }
        return builder.toString();
    }
}
