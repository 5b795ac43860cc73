/*
 * Logs an exception with its stack trace at error level under one app-wide tag. String.valueOf
 * logs a null message as the text "null".
 */
package com.zenmebex.android.util;

public class Log {
    private static final String TAG = "GatheringDigital";

    public static void printStackTrace(Throwable e) {
        android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
