/*
 * Holds a scanned device's name, address and BluetoothDevice; each field is set once in the
 * constructor and only read back through the getters.
 */
package com.elrirel.tracker.pedometer.scan;

import android.bluetooth.BluetoothDevice;

/**
 * One scanned Bluetooth device in the device list.
 */
public class ListItem {
	private final String mName;
	private final String mAddress;
	private final BluetoothDevice mBluetoothDevice;

	public ListItem(String name, String address, BluetoothDevice device) {
		mName = name;
		mAddress = address;
		mBluetoothDevice = device;
	}

	public BluetoothDevice getBluetoothDevice() {
		return mBluetoothDevice;
	}

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}
}
