/*
 * Stand-in for Crashlytics (a library no registry serves): crash reporting is never started.
 */
package com.crashlytics.android;

import android.content.Context;

/**
 * Crash reporting entry point.
 */
public final class Crashlytics {

    private Crashlytics() {
    }

    /**
     * Does nothing.
     */
    public static void start(Context context) {
    }
}
