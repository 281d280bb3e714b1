/*
 * Stand-in for the Samsung BLE SDK's BluetoothGattCharacteristic (a library no registry
 * serves): holds the value it is given and has no permissions or descriptors.
 */
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

/**
 * A GATT characteristic.
 */
public class BluetoothGattCharacteristic {

    private byte[] value;

    public byte[] getValue() {
        return value;
    }

    /**
     * Stores the value locally; returns true.
     */
    public boolean setValue(byte[] value) {
        this.value = value;
        return true;
    }

    public int getPermissions() {
        return 0;
    }

    /**
     * Always returns null.
     */
    public BluetoothGattDescriptor getDescriptor(UUID uuid) {
        return null;
    }
}
