/*
 * The contract one BLE backend fulfils, with getType telling callers which BluetoothSdk stack is
 * behind it. Its methods cover the radio and connection lifecycle (initialize, startScan, connect,
 * disconnect, close), state queries such as isConnected and isScanning, and pedometer commands
 * that read or write personal info, date, clock, versions, history, sleep and phone messages. In
 * SamsungBleApis, initialize must run before startScan, and a scan must have produced the GATT
 * proxy before connect.
 */
package com.elrirel.tracker.pedometer.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IBleApis {

	/**
	 * mode is one of PedometerApi's SCAN_PERIOD_* values; how it is used is left to the
	 * implementation. SamsungBleApis stops scanning after its own fixed period.
	 */
	public abstract void startScan(int mode);

	public abstract void stopScan();

	public abstract boolean connect(BluetoothDevice device);

	public abstract void disconnect();

	public abstract void close();

	public abstract int readRssiValue();

	public abstract void readBatteryValue();

	public abstract BluetoothSdk getType();

	void writeData(byte[] value);

	public void readCurrentValue();

	public void writePersonalInfo(String height, String weight, String richGender, String age,
			String goal);

	public void readPersonalInfo();

	public void writeDate(String year, String month, String day, String hour,
			String minute, String second);

	public void readDate();

	public void writeClock(List<String> clockList);

	public void readClock();

	public void readVersions();

	public void readHistoryValue();

	public void writePhoneMessage(int type);

	public void setStopReadhistoryValue(boolean isStop);

	public void setBlockReadhistoryValue(boolean isBlock);

	public boolean initialize();
	public void writeSleep(String sg, String tz);

	boolean isConnected();

	boolean isScanning();

	boolean isBluetoothOn();

	boolean isPedometerInitialized();

	boolean isBleCommandChannelNormal();
}
