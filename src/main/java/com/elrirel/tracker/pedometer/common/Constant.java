/*
 * Holds app-wide constants: server endpoint builders, the default sleep window, fixed account
 * values and a device-name filter that recognises supported pedometers. Every URL method reads the
 * server prefix through getServerIp on each call and appends a fixed path. Both brand checks split
 * device_brand on commas and test the name for a prefix.
 */
package com.elrirel.tracker.pedometer.common;

import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;

public class Constant {
	public static final String ACTION_PERSONPROFILE_UPDATE = "com.elrirel.tracker.action_personprofile_update."
			+ "action_personprofile_update";

	public static final int TYPE_NEW_USER = 0x10001;
	public static final int TYPE_EDIT_USER = 0x10000;
	public static final String USER_TYPE = "user_types";

	static final private String device_brand = "APEXTO,Glamor,Vidonn";
	/**
	 * The server address: the manifest setting that the SDK reads too.
	 */
	static public String getServerIp() {
		return ManifestMetadata.getServerIp(PedometerApplication.getInstance());
	}

	/**
	 * Every path begins with '/', so a server prefix that already ends in '/' would produce a
	 * doubled slash.
	 */
	static public String urlRegister() {
		return getServerIp() + "/passport/register";
	}

	static public String urlLogin() {
		return getServerIp() + "/passport/login";
	}

	static public String urlProfile() {
		return getServerIp() + "/user/profile";
	}

	static public String urlAvatar() {
		return getServerIp() + "/user/avatar";
	}

	static public String urlAdd() {
		return getServerIp() + "/data/add";
	}

	static public String urlGetDay() {
		return getServerIp() + "/data/list/day";
	}

	static public String urlGetWeek() {
		return getServerIp() + "/data/list/week";
	}

	static public String urlGetMonth() {
		return getServerIp() + "/data/list/month";
	}

	static public String urlGetYear() {
		return getServerIp() + "/data/list/year";
	}

	/**
	 * The default sleep window runs from 23:00 to 07:00, crossing midnight;
	 * SharedPreferencesManager formats these values when no times are saved.
	 */
	static final public int defaultStartHour = 23;
	static final public int defaultStartMin = 0;
	static final public int defaultEndHour = 7;
	static final public int defaultEndMin = 0;

	static final public String FAKE_accountId = "5359d7200cf2c6b884f79fc3";
	static final public String FAKE_serverId = "5359f0850cf207ff53aae5ba";
	static final public String FAKE_password = "PASSWORD_PLACEHOLDER";
	final static public String FAKE_username = "tester@mail.example";
	final static public String FAKE_email = "tester@mail.example";
	final static public String FAKE_path = "/passport/login";

	public static String[] getMatchBrands() {
		return device_brand.split(",");
	}

	/**
	 * Matching is a case-sensitive prefix test, so "Vidonn X" matches while "vidonn X" or "My
	 * Vidonn" does not; null gives false.
	 */
	static public boolean isRegisteredBrand(String deviceName) {
		if (deviceName == null)
			return false;

		String[] brands = getMatchBrands();
		for (int i = 0; i < brands.length; ++i) {
			if (deviceName.startsWith(brands[i]))
				return true;
		}

		return false;
	}

	/**
	 * Applies the same prefix test to the name of the bound pedometer held by DatabaseHelper.
	 */
	public static boolean isPedometerBinded() {
		String name = DatabaseHelper.getInstance().getBindPedometerName();
		String[] brands = getMatchBrands();
		for (int i = 0; i < brands.length; ++i) {
			if (name.startsWith(brands[i]))
				return true;
		}

		return false;
	}
}
