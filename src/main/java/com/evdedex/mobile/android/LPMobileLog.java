/*
 * Sends every SDK message to android.util.Log under one tag, so all of it can be filtered
 * together; the Throwable form adds the stack trace.
 */
package com.evdedex.mobile.android;

import android.util.Log;

/**
 * The chat SDK's log, over android.util.Log under one tag.
 */
public class LPMobileLog {

    private static final String TAG = "LPMobileLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
