/*
 * Polls a condition while draining the Robolectric main looper, so callbacks that worker threads
 * post there get run, and fails the test once 15 seconds pass without the condition holding.
 */
package com.elrirel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for replies that arrive from other threads. */
public final class Await {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
