package com.normezo.sdk;

import android.util.Log;

/**
 * Logging utility of the SDK.
 */
public final class NormeZoLogger {

    public static final char LOG_MSG_SEPARATOR = '-';
    private static final String TAG = "NormeZoLogger";


    private static void v(String msg) {
    }

    private static void v(String msg, Throwable tr) {
    }

    public static void d(String msg) {
    }

    public static void d(Throwable tr) {
    }

    public static void d(String msg, Throwable tr) {
    }


    /**
     * Use Level E ({@code Log.e}).
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Use Level E ({@code Log.e}).
     */
    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    /**
     * Records the error with the inner logger.
     */
    public static void innerErrorLog(Throwable tr) {
        innerErrorLog(null, tr);
    }

    /**
     * Records the message with the inner logger.
     */
    public static void innerErrorLog(String msg) {
        innerErrorLog(msg, null);
    }

    /**
     * A record is always built and handed to SdkContextHolder, whether msg, tr or both are null.
     */
    public static void innerErrorLog(String msg, Throwable tr) {
        ExceptionRecord record = new ExceptionRecord(msg, tr);

        if (tr == null) {
            v(msg);
        } else {
            v(msg, tr);
        }

        SdkContextHolder.getInstance().recordException(record);
    }

    static void logTime(String tag, long startTime) {
    }

    public static boolean enabled() {
        return false;
    }

    /**
     * Any Throwable, including one from reading the manager or its configuration, is swallowed
     * here. The message is then dropped and logging never throws to the caller.
     */
    static void publicLog(String msg) {
        try {
            boolean logPublishEnabled = SdkContextHolder.getInstance().getConfiguration().isLoggingEnabled();
            if (logPublishEnabled) {
                Log.v(TAG, msg);
            }
        } catch (Throwable ignored) {
        }
    }

}
