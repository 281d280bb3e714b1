/*
 * Identifies which BLE stack an IBleApis implementation wraps; SamsungBleApis reports Samsung.
 */
package com.elrirel.tracker.pedometer.ble;

public enum BluetoothSdk {
	Google,
	Samsung;
}
