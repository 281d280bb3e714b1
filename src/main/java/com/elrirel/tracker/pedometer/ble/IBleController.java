/*
 * The callback side of a BLE backend. The backend reads the context and the service, receive and
 * write UUIDs from it, and reports scan results, write outcomes and received data back through it.
 * SamsungBleApis uses the three UUID getters to find its characteristics and passes each
 * notification value to onReceiveData(byte[]).
 */
package com.elrirel.tracker.pedometer.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.UUID;

/**
 * 为不同封装的蓝牙提供统一的接口，
 * 避免不同的SDK间功能调用代码的差异影响程序更改
 */
public interface IBleController {
    public abstract Context getContext();

    public abstract void setSyncDataStateListener(SyncDataListener syncDataListener);

    public abstract void disconnect();

    public abstract void close();

    public abstract void stopScan();

    public abstract void onLeScanListener(BluetoothDevice device, int rssi, byte[] scanRecord);

    public abstract void onWriteData(String subKey, int retCode);

    public abstract void onReceiveData(byte[] value);

    public abstract void onReceiveData(String subKey, Object value);

    public abstract UUID getServiceUUID();

    public abstract UUID getClientCharacteristicConnfig();

    public abstract UUID getReceiveCharUUID();

    public abstract UUID getWriteUUID();
    
    boolean isBluetoothOn();
}
