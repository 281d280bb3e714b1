/*
 * Stores account, pedometer, Bluetooth, sleep-window and sync values in the app's default
 * SharedPreferences behind one shared instance. getInstance replaces the static context on every
 * call, and each accessor fetches the preferences through it, so reads and writes go through
 * whichever context was passed last. Per-kind entries are keyed by appending
 * _LAST_UPDATE_TIME_INTERVAL or _LAST_ACTIVITY_INFO to the caller's kind string. The last-update
 * time is saved as JSON tied to the account id of the person in DatabaseHelper. Every write uses
 * commit, which writes synchronously.
 */
package com.elrirel.tracker.pedometer.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrirel.tracker.pedometer.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesManager {
	private static SharedPreferencesManager mNewPrefrenceManager = new SharedPreferencesManager();
	/**
	 * Overwritten by each getInstance call; the most recent caller's context is the one that all
	 * later reads and writes use.
	 */
	private static Context mContext;
	public static final String ACCOUNT_ID = "account_Id";
	public static final String ACCOUNT = "account";
	public static final String PEDOMETER_ADDRESS = "pedometer";
	public static final String HAS_PEDOMETER = "has_pedometer";
	public static final String BLUETOOTH_POWER_STATE = "power";
	public static final String LAST_UPDATATIME_JSON = "last_update_json";
	public static final String LAST_UPDATATIME = "last_update";
	public static final String LASTEST_ACTIVITY_DATA = "latest_activity_data";
	public static final String TIME_START_IN_SERVER = "beginDateInServer";
	public static final String TIME_END_IN_SERVER = "endDateInServer";

	public static SharedPreferencesManager getInstance(Context context) {
		mContext = context;
		return mNewPrefrenceManager;
	}

	public boolean getBluetoothPowerState() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(BLUETOOTH_POWER_STATE, false);
	}

	/**
	 * Reports true when the flag has never been written, whereas the Bluetooth state defaults to
	 * false.
	 */
	public boolean getHasPedometer() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(HAS_PEDOMETER, true);
	}

	/**
	 * get the update time interval of some kind data in last update
	 * 
	 * @param kindOfData
	 *            kind of datatype
	 * @return intervalList ArrayList<Date> the first value is start time,the
	 *         second is stop time in last update, if didn't have update before
	 *         return null
	 */
	public ArrayList<Date> getLastActivityUpdateTimeInterval(String kindOfData) {
		ArrayList<Date> intervalList = new ArrayList<Date>();

		try {
			// A missing entry yields the default "", which JSONObject rejects, so the method
			// returns null rather than an empty list; the same happens when either time field is
			// absent. For kindOfData "A" the key read is A_LAST_UPDATE_TIME_INTERVAL.
			JSONObject json = new JSONObject(
					PreferenceManager.getDefaultSharedPreferences(mContext)
							.getString(
									kindOfData + "_LAST_UPDATE_TIME_INTERVAL",
									""));
			// Both fields hold epoch milliseconds; index 0 of the result is the start and index 1
			// is the end.
			Date startTime = new Date(json.getLong(TIME_START_IN_SERVER));
			Date stopTime = new Date(json.getLong(TIME_END_IN_SERVER));
			intervalList.add(startTime);
			intervalList.add(stopTime);

		} catch (JSONException e) {
			e.printStackTrace();
			intervalList = null;
		}
		return intervalList;

	}

	public long getLastUpdateTime() {
		String lastUpdate = PreferenceManager.getDefaultSharedPreferences(
				mContext).getString(LAST_UPDATATIME_JSON, "");
		JSONObject json;
		long lastUpdateTime = 0;

		// Returns 0 when nothing is saved, when the JSON cannot be parsed, or when it was saved
		// for an account other than the person currently in DatabaseHelper, so a different account
		// reads 0.
		if (!"".equals(lastUpdate)) {
			try {
				json = new JSONObject(lastUpdate);
				if ((json.getString(ACCOUNT_ID)).equals((DatabaseHelper
						.getInstance()).getPersonFromDataBase().getAccountId())) {
					lastUpdateTime = json.getLong(LAST_UPDATATIME);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lastUpdateTime;
	}

	public String getLastestActivityData(String kindOfDate) {
		return PreferenceManager.getDefaultSharedPreferences(
				mContext).getString(
				kindOfDate + "_LAST_ACTIVITY_INFO", "");
	}

	public String getPedometerAddress() {
		return PreferenceManager.getDefaultSharedPreferences(
				mContext).getString(PEDOMETER_ADDRESS, "");
	}

	public void setSleepingStartTime(String hhmm) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor alarmEdit = prefs.edit();
		alarmEdit.putString("SleepingStartTime", hhmm);
		alarmEdit.commit();
	}

	public void setSleepingEndTime(String hhmm) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor alarmEdit = prefs.edit();

		alarmEdit.putString("SleepingEndTime", hhmm);
		alarmEdit.commit();
	}

	public String getSleepingStartTime() {
		// The default is built from Constant with zero-padded minutes, so 23 and 0 give "23:00"; a
		// saved value replaces it.
		String hhmm = Constant.defaultStartHour + ":"
				+ getMinuteString(Constant.defaultStartMin);
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			hhmm = prefs.getString("SleepingStartTime", hhmm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hhmm;
	}

	public String getSleepingEndTime() {
		// The hour is not padded, so the end default is "7:00" rather than "07:00".
		String hhmm = Constant.defaultEndHour + ":"
				+ getMinuteString(Constant.defaultEndMin);

		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			hhmm = prefs.getString("SleepingEndTime", hhmm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hhmm;
	}

	/**
	 * Pads only values below 10, so 5 gives "05" and 30 gives "30".
	 */
	public String getMinuteString(int minute) {
		String minString = "";
		if (minute < 10) {
			minString = "0" + minute;
		} else {
			minString = minute + "";
		}
		return minString;
	}

	public String getUserAccount() {
		return PreferenceManager.getDefaultSharedPreferences(
				mContext).getString(ACCOUNT, "");
	}

	public String getUserAccountId() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(ACCOUNT_ID, "");
	}

	/**
	 * Clears only the account id; the account name saved by saveUserAccount stays.
	 */
	public void removeAccountInfo() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.remove(ACCOUNT_ID);
		prefEditor.commit();
	}

	public void removePedometerAddress() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.remove(PEDOMETER_ADDRESS);
		prefEditor.commit();
	}

	/**
	 * Clears the account id, the pedometer address and the latest data for one kind. Other kinds,
	 * the update-time intervals and the last-update JSON are kept.
	 */
	public void removePersonBaseInfo(String kindOfdata) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.remove(ACCOUNT_ID);
		prefEditor.remove(PEDOMETER_ADDRESS);
		prefEditor.remove(kindOfdata + "_LAST_ACTIVITY_INFO");
		prefEditor.commit();
	}

	public void saveLastActivityUpdateTimeInterval(String kindOfData,
			String timeInterval) {
		SharedPreferences.Editor userEdit = PreferenceManager.getDefaultSharedPreferences(
				mContext).edit();
		// Stores the string verbatim, so callers must pass JSON with beginDateInServer and
		// endDateInServer in milliseconds, or getLastActivityUpdateTimeInterval will return null.
		userEdit.putString(kindOfData + "_LAST_UPDATE_TIME_INTERVAL",
				timeInterval).commit();
	}

	public void saveLatestActivityData(String kindOfData, String latestData) {
		PreferenceManager
				.getDefaultSharedPreferences(mContext)
				.edit()
				.putString(
						kindOfData + "_LAST_ACTIVITY_INFO", latestData).commit();
	}

	public void saveUserAccount(String account) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor userEdit = prefs.edit();
		userEdit.putString(ACCOUNT, account);
		userEdit.commit();
	}

	public void setBluetoothPowerState(boolean isOn) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor userEdit = prefs.edit();
		userEdit.putBoolean(BLUETOOTH_POWER_STATE, isOn);
		userEdit.commit();
	}

	/**
	 * Writes the HAS_PEDOMETER flag that getHasPedometer reads, not the address itself.
	 */
	public void setHasPedometerAddress(boolean isOn) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor userEdit = prefs.edit();
		userEdit.putBoolean(HAS_PEDOMETER, isOn);
		userEdit.commit();
	}

	public void setLastUpdatetime(long lastUpdate) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefEditor = prefs.edit();
		// The saved JSON carries the current person's account id next to the time so that
		// getLastUpdateTime can ignore values saved under another account. If building the JSON
		// fails, the empty editor is committed and the old value stays.
		JSONObject json = new JSONObject();
		try {
			json.put(ACCOUNT_ID, (DatabaseHelper.getInstance())
					.getPersonFromDataBase().getAccountId());
			json.put(LAST_UPDATATIME, lastUpdate);
			prefEditor.putString(LAST_UPDATATIME_JSON, json.toString());
			prefEditor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
			prefEditor.commit();
		}

	}

	public void setPedometerAddress(String address) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(PEDOMETER_ADDRESS, address);
		prefEditor.commit();
	}

	public void setUserAccountId(String accountId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(ACCOUNT_ID, accountId);
		prefEditor.commit();
	}
}
