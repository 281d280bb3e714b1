/*
 * UUID constants for the pedometer's GATT service and characteristics. Each one places a 16-bit
 * short id into the standard Bluetooth base UUID, 0000xxxx-0000-1000-8000-00805f9b34fb. The names
 * are kept exactly as written.
 */
package com.elrirel.tracker.pedometer.ble;

public class UUidConfig {
	
	public final static java.util.UUID main_service_UUID = java.util.UUID
			.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
	
	public final static java.util.UUID device_versions_UUID = java.util.UUID
			.fromString("0000f302-0000-1000-8000-00805f9b34fb");
	
	public final static java.util.UUID personal_UUID = java.util.UUID
			.fromString("0000f303-0000-1000-8000-00805f9b34fb");
	
	public final static java.util.UUID movementData_UUID = java.util.UUID
			.fromString("0000f304-0000-1000-8000-00805f9b34fb");
	
	public final static java.util.UUID date_UUID = java.util.UUID
			.fromString("0000f306-0000-1000-8000-00805f9b34fb");
	
	public final static java.util.UUID clock_UUID = java.util.UUID
			.fromString("0000f307-0000-1000-8000-00805f9b34fb");
	
	public final static java.util.UUID Alarm_UUID = java.util.UUID
			.fromString("0000f308-0000-1000-8000-00805f9b34fb");
	
	public final static java.util.UUID movementData_current_UUID = java.util.UUID
			.fromString("0000f309-0000-1000-8000-00805f9b34fb");
	
	public final static java.util.UUID jz_UUID = java.util.UUID
			.fromString("0000f01b-0000-1000-8000-00805f9b34fb");
	

	public final static java.util.UUID sleep_UUID = java.util.UUID
			.fromString("0000f01c-0000-1000-8000-00805f9b34fb");

	public final static java.util.UUID wr_UUID = java.util.UUID
			.fromString("0000f01d-0000-1000-8000-00805f9b34fb");

	/**
	 * These two use the standard Bluetooth SIG ids for the Battery Service and its Battery Level
	 * characteristic, unlike the vendor-specific ids above.
	 */
	public final static java.util.UUID battery_service_UUID = java.util.UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public final static java.util.UUID battery_level_UUID = java.util.UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
