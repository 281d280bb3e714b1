/*
 * An empty marker type. Because it extends Throwable directly rather than RuntimeException,
 * callers must catch or declare it.
 */
package com.elrirel.tracker.pedometer.ble;

public class UnsupportedBleException extends Throwable {
}
