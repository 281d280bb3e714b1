/*
 * Stand-in for the Samsung BLE SDK's BluetoothGattAdapter (a library no registry serves): the
 * profile proxy is never available, so nothing BLE-related ever starts.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Entry point for getting the GATT profile proxy.
 */
public final class BluetoothGattAdapter {

    private BluetoothGattAdapter() {
    }

    /**
     * Always returns false; the listener is never called.
     */
    public static boolean getProfileProxy(Context context,
            BluetoothProfile.ServiceListener listener, int profile) {
        return false;
    }
}
