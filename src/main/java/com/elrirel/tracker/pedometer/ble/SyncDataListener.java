/*
 * Callback told, as a boolean, whether a data sync succeeded.
 */
package com.elrirel.tracker.pedometer.ble;

public interface SyncDataListener {
	public void syncDataFinish(boolean isSuccess);
}
