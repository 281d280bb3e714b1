package com.elrirel.android.Utils;

import java.io.File;
import java.io.IOException;

import com.elrirel.portal.Log;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Creates the parent folders and an empty file when it is not there yet.
	 */
	public static File createFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		} catch (IOException e) {
			Log.e("createFile " + path + "\t" + e.getMessage());
		}
		return file;
	}

	public static boolean mkdirs(String dir) {
		return new File(dir).mkdirs();
	}
}
