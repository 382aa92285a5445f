/*
 * Debug and error logging under one fixed tag; String.valueOf turns a null exception message into
 * the text null.
 */
package com.zennerel.sdk.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "ZennerelSDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
