/*
 * Stand-in for the Samsung BLE SDK's BluetoothGattCallback (a library no registry serves):
 * callbacks with empty bodies for the app to override.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

/**
 * GATT events. Every method does nothing unless overridden.
 */
public class BluetoothGattCallback {

    public BluetoothGattCallback() {
    }

    public void onAppRegistered(int status) {
    }

    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
    }

    public void onServicesDiscovered(BluetoothDevice device, int status) {
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
    }

    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
