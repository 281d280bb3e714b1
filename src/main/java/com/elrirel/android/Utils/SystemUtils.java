package com.elrirel.android.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Paths on external storage and the app's version.
 */
public class SystemUtils {

	private static final String SDK_DIR = "/elrirel";

	/**
	 * @return the folder of one ad slot, named after its ETag
	 */
	public static String getExternalAdsPath(String scene, int location, String eTag) {
		return getExternalStorageDirectoryPath(SDK_DIR + "/ads/" + scene + "/" + location + "/" + eTag);
	}

	public static String getExternalStorageDirectoryPath(String relative) {
		return Environment.getExternalStorageDirectory().getPath() + relative;
	}

	public static long versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
