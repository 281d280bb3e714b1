package com.elrirel.tracker.pedometer.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.main.ActivityController;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the database and the pedometer when the app starts, and keeps the
 * app-wide activity list and the alarms read from the band.
 */
public class PedometerApplication extends Application {

	/** True after the app comes back from the background. */
	public static boolean wasInBackground;

	private static PedometerApplication sInstance;

	private final List<String> mAlarmList = new ArrayList<String>();

	public static PedometerApplication getInstance() {
		return sInstance;
	}

	/**
	 * @return the local cache file of the avatar at that url
	 */
	public static String getLocalAvatarFilePath(Context context, String url) {
		String name = url == null || url.length() == 0 ? "avatar" : "avatar_" + Integer.toHexString(url.hashCode());
		return new File(context.getCacheDir(), name + ".jpg").getPath();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		ActiveAndroid.initialize(this);
		DatabaseHelper.getInstance().init(this);
		PedometerManager.initManager(this);
	}

	public void addAcitivity(Activity activity) {
		ActivityController.getInstance().addActivity(activity);
	}

	public void removeActivity(Activity activity) {
		ActivityController.getInstance().removeActivity(activity);
	}

	public void clearActivityTask() {
		ActivityController.getInstance().clearActivityTask();
	}

	/**
	 * Finishes every screen and lets the band go.
	 */
	public void exitSoftWare() {
		clearActivityTask();
		if (PedometerManager.isBleSupport) {
			PedometerManager.getPedometerManager().disconnect();
			PedometerManager.getPedometerManager().close();
		}
	}

	public List<String> getAlarmList() {
		return mAlarmList;
	}
}
