package com.elrirel.android.Utils;

import android.os.Environment;

/**
 * The external storage ("SD card") and its state.
 */
public class SDCardUtil {

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return the root of the external storage, or "" when it is not mounted
	 */
	public static String getPath() {
		return checkSDCard() ? Environment.getExternalStorageDirectory().getPath() : "";
	}
}
