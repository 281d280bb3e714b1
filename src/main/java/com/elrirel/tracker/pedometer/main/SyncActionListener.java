/*
 * Callbacks for the start and the end of a sync.
 */
package com.elrirel.tracker.pedometer.main;

public interface SyncActionListener {
	void onSyncStart();
	void onSyncFinish();
}
