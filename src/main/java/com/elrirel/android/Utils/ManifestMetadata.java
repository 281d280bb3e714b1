package com.elrirel.android.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elrirel.android.Exception.MissingManifestConfigException;

/**
 * Reads the SDK's settings from the application's meta-data in the manifest.
 */
public class ManifestMetadata {

	public static final String SERVER_IP = "server_ip";
	public static final String APP_KEY = "app_key";
	public static final String AD_UPDATE_TIME = "ad_update_time";

	private static Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new MissingManifestConfigException(e.getMessage());
		}
	}

	private static String getRequiredString(Context context, String key) {
		Object value = getMetaData(context).get(key);
		if (value == null) {
			throw new MissingManifestConfigException("Missing meta-data " + key);
		}
		return String.valueOf(value);
	}

	/**
	 * @return the server address with its scheme and without a trailing slash
	 */
	public static String getServerIp(Context context) {
		String serverIp = getRequiredString(context, SERVER_IP);
		return serverIp.endsWith("/") ? serverIp.substring(0, serverIp.length() - 1) : serverIp;
	}

	public static String getAppKey(Context context) {
		return getRequiredString(context, APP_KEY);
	}

	/**
	 * @return the scene ads' poll interval in ms, or -1 when none is set
	 */
	public static long getUpdateTime(Context context) {
		Object value = getMetaData(context).get(AD_UPDATE_TIME);
		return value instanceof Number ? ((Number) value).longValue() : -1;
	}
}
