/*
 * Wraps android.util.Log with tag builders and a hex dump helper. Debug messages pass through
 * Log.isLoggable, which reports false for DEBUG unless the tag's level has been lowered, so LOGD
 * is normally silent. Verbose calls are dropped, and the DEBUG flag set by openLog and closeLog
 * only gates SystemPrint.
 */
package com.elrirel.tracker.pedometer.common;

import android.util.Log;

/**
 * 
 *Log Tool
 * 
 */
public class LogUtils {
	private static boolean DEBUG = true;

	// Generated tags are truncated so that prefix and name stay within
	// the 23-character tag limit.
	private static final String LOG_PREFIX = "loglecool_";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static void LOGD(final String tag, String message) {
		if (Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, message);
		}
	}

	public static void LOGD(final String tag, String message, Throwable cause) {
		if (Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, message, cause);
		}
	}

	public static void LOGE(final String tag, String message) {
		Log.e(tag, message);
	}

	public static void LOGE(final String tag, String message, Throwable cause) {
		Log.e(tag, message, cause);
	}

	public static void LOGI(final String tag, String message) {
		Log.i(tag, message);
	}

	public static void LOGI(final String tag, String message, Throwable cause) {
		Log.i(tag, message, cause);
	}

	public static void LOGV(final String tag, String message) {
	}

	public static void LOGV(final String tag, String message, Throwable cause) {
	}

	public static void LOGW(final String tag, String message) {
		Log.w(tag, message);
	}

	public static void LOGW(final String tag, String message, Throwable cause) {
		Log.w(tag, message, cause);
	}

	/**
	 * translate byte array into string
	 * 
	 * @param array
	 *            byte array
	 * @return a string of the byte array
	 */
	public static String getByteArrayString(byte[] array) {
		StringBuilder sb = new StringBuilder();
		for (byte b : array) {
			// Masking with 0xFF turns the signed byte into 0..255, so -1 prints as "ff ". Every
			// byte gets a trailing space, and an empty array gives "".
			sb.append(String.format("%02x ", b & 0xFF));
		}
		return sb.toString();
	}

	public static String makeLogTag(Class clasz) {
		return makeLogTag(clasz.getSimpleName());
	}

	public static String makeLogTag(String str) {
		// With the 10-character prefix, names of up to 13 characters are kept whole and longer
		// ones keep their first 12. For example, MetaDataManager (15 characters) becomes
		// loglecool_MetaDataMana, which is 22 characters.
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX
					+ str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}

		return LOG_PREFIX + str;
	}

	public static void SystemPrint(String str) {
		if (DEBUG)
			System.out.println(str);
	}

	public static void closeLog() {
		DEBUG = false;
	}

	public static void openLog() {
		DEBUG = true;
	}
}
