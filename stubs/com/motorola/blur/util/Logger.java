/*
 * Stand-in for the platform's com.motorola.blur.util.Logger: a thin wrapper over android.util.Log.
 * The parts of a message are concatenated; a Throwable among them is logged with its stack trace.
 */
package com.motorola.blur.util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(shorten(tag), level);
    }

    public static void v(String tag, Object... parts) {
        log(Log.VERBOSE, tag, null, parts);
    }

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, null, parts);
    }

    public static void i(String tag, Object... parts) {
        log(Log.INFO, tag, null, parts);
    }

    public static void w(String tag, Object... parts) {
        log(Log.WARN, tag, null, parts);
    }

    public static void w(String tag, Throwable t, Object... parts) {
        log(Log.WARN, tag, t, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, null, parts);
    }

    private static void log(int level, String tag, Throwable t, Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part instanceof Throwable && t == null) {
                    t = (Throwable) part;
                } else {
                    sb.append(part);
                }
            }
        }
        if (t != null) {
            sb.append('\n').append(Log.getStackTraceString(t));
        }
        Log.println(level, shorten(tag), sb.toString());
    }

    private static String shorten(String tag) {
        if (tag == null) {
            return "Logger";
        }
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }
}
