/*
 * Thin static wrappers over android.util.Log, one for each level, and for warn and error one that
 * also logs a throwable.
 */
package com.ralnevan.android.ad.util;

import android.util.Log;

/**
 * The ad SDK's log output, through android.util.Log.
 */
public final class AdLogger {
    private AdLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Does the same as error: error level, no throwable.
     */
    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logException(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
