package com.elrirel.tracker.pedometer.common;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;

/**
 * The application: sets up the database when the app starts.
 */
public class PedometerApplication extends Application {

	private static PedometerApplication sInstance;

	public static PedometerApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		ActiveAndroid.initialize(this);
		DatabaseHelper.getInstance().init(this);
	}
}
