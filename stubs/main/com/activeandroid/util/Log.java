package com.activeandroid.util;

/**
 * Stand-in for ActiveAndroid's Log, which no registry serves: writes to Android's log.
 */
public final class Log {

    private static final String TAG = "ActiveAndroid";

    public static int d(String msg) {
        return android.util.Log.d(TAG, msg);
    }

    public static int e(String msg) {
        return android.util.Log.e(TAG, msg);
    }
}
