/*
 * Stand-in for the Samsung BLE SDK's BluetoothGattService (a library no registry serves): a
 * GATT service with no characteristics.
 */
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

/**
 * A GATT service.
 */
public class BluetoothGattService {

    /**
     * Always returns null.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return null;
    }
}
