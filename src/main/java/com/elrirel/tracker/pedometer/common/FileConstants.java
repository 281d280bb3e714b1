package com.elrirel.tracker.pedometer.common;

import android.content.Context;

import java.io.File;

/**
 * Folders the app keeps its files in.
 */
public class FileConstants {

	/**
	 * @return the image folder, ending in a separator
	 */
	public static String getImageDirPath(Context context) {
		File dir = new File(context.getExternalFilesDir(null), "images");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
