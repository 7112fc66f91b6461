/*
 * Static log helpers; d and e write at debug and error level.
 */
package com.soltato.magic_mvaccine;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
final class Logger {
    private static final String TAG = "MagicmVaccine";

    private Logger() {
    }

    static void d(String msg) {
        Log.d(TAG, msg);
    }

    static void e(String msg) {
        // String.valueOf turns a null message, such as a missing exception message, into the text
        // null.
        Log.e(TAG, String.valueOf(msg));
    }

    static boolean isDebuggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
