/*
 * Stand-in for the Samsung BLE SDK's BluetoothGatt (a library no registry serves): a GATT
 * profile proxy whose every call does nothing and reports failure or no data.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * GATT client proxy. Never handed out, since {@link BluetoothGattAdapter#getProfileProxy} fails.
 */
public class BluetoothGatt implements BluetoothProfile {

    public boolean registerApp(BluetoothGattCallback callback) {
        return false;
    }

    public void unregisterApp() {
    }

    public boolean startScan() {
        return false;
    }

    public void stopScan() {
    }

    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        return false;
    }

    public void cancelConnection(BluetoothDevice device) {
    }

    public boolean discoverServices(BluetoothDevice device) {
        return false;
    }

    public List<BluetoothGattService> getServices(BluetoothDevice device) {
        return Collections.emptyList();
    }

    public BluetoothGattService getService(BluetoothDevice device, UUID uuid) {
        return null;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
            boolean enable) {
        return false;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return false;
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return Collections.emptyList();
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        return Collections.emptyList();
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        return STATE_DISCONNECTED;
    }

    // The three methods below are hidden (abstract in the platform's full class, absent from
    // the public SDK), so they carry no @Override.

    public void onServiceConnected(IBinder service) {
    }

    public void onServiceDisconnected() {
    }

    public BluetoothAdapter getAdapter() {
        return null;
    }
}
