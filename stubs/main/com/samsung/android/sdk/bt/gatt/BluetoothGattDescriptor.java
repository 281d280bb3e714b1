/*
 * Stand-in for the Samsung BLE SDK's BluetoothGattDescriptor (a library no registry serves):
 * the notification-enable value and a setter that does nothing.
 */
package com.samsung.android.sdk.bt.gatt;

/**
 * A GATT descriptor.
 */
public class BluetoothGattDescriptor {

    /** Client configuration value that turns notifications on. */
    public static final byte[] ENABLE_NOTIFICATION_VALUE = {0x01, 0x00};

    /**
     * Does nothing; returns false.
     */
    public boolean setValue(byte[] value) {
        return false;
    }
}
