package com.jalvetix.app;

/**
 * All app logging uses the single JALVETIX tag, so one logcat filter catches it.
 */
public class Log {
    public static final String TAG = "JALVETIX";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable th) {
        android.util.Log.e(TAG, msg, th);
    }
}
