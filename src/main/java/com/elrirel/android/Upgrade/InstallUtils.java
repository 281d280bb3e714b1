package com.elrirel.android.Upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elrirel.portal.Log;

import java.io.File;

/**
 * Installs a downloaded apk.
 */
public class InstallUtils {

	/**
	 * Hands the apk to the system installer.
	 */
	public static void installNormal(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Installs in the background with pm, which needs root or a system grant, then starts the
	 * given activity; without that it falls back to the system installer.
	 */
	public static boolean installSilent(Context context, String apkPath, Class<?> restartActivity) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "pm", "install", "-r", apkPath });
			if (process.waitFor() == 0) {
				context.startActivity(new Intent(context, restartActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		} catch (Exception e) {
			Log.e("installSilent: " + e.getMessage());
		}
		installNormal(context, apkPath);
		return false;
	}
}
