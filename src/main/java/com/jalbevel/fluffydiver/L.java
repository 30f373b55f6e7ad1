/*
 * Wraps android.util.Log with error, warn and debug calls. The one-argument forms use DEFAULT_TAG,
 * and every call returns before logging while DEBUG is false.
 */
package com.jalbevel.fluffydiver;

import android.util.Log;

public class L {
    private static final String DEFAULT_TAG = "Fluffy_xplay";

    /**
     * As a compile-time false constant, this makes every method below a no-op.
     */
    private static final boolean DEBUG = false;

    public static void e(String msg) {
        if (!DEBUG)
            return;

        Log.e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (!DEBUG)
            return;

        Log.e(tag, msg);
    }

    public static void w(String msg) {
        if (!DEBUG)
            return;

        Log.w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (!DEBUG)
            return;

        Log.w(tag, msg);
    }

    public static void d(String msg) {
        if (!DEBUG)
            return;

        Log.d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (!DEBUG)
            return;

        Log.d(tag, msg);
    }
}
