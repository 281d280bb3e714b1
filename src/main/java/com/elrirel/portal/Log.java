/*
 * Static front end for android.util.Log that tags each message with the calling file's name and
 * the caller's line number, read from a fresh stack trace. One static switch silences every method
 * here. openLog and closeLog mirror that switch into LogUtils, and the switch also picks the
 * Retrofit log level.
 */
package com.elrirel.portal;

import com.elrirel.tracker.pedometer.common.LogUtils;

import retrofit.RestAdapter;

public class Log {
	
	private static boolean sCloseLog =false;

	/**
	 * Also closes LogUtils, so both loggers stay in step until openLog is called.
	 */
	public static void closeLog() {
		sCloseLog = true;
		LogUtils.closeLog();
	}

	public static void d() {
		if (!sCloseLog)
			android.util.Log.d(getClassName(), "@line:" + getLineNumber() + "\t" + getMethodName());
	}

	public static void d(Object message) {
		if (!sCloseLog)
			android.util.Log.d(getClassName(), "@line:" + getLineNumber() + "\t" + message);
	}

	public static void e() {
		if (!sCloseLog)
			android.util.Log.e(getClassName(), "@line:" + getLineNumber() + "\t" + getMethodName());
	}

	public static void e(Object message) {
		if (!sCloseLog)
			android.util.Log.e(getClassName(), "@line:" + getLineNumber() + "\t" + message);
	}

	/**
	 * Stack index 2 is the code that called d, e, i, v or w, because index 0 is this helper and
	 * index 1 is the public log method. The file name is cut at its first dot, so Foo.java gives
	 * the tag Foo.
	 */
	private static String getClassName() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		String className = stack[2].getFileName();
		return className.substring(0, className.indexOf('.'));
	}

	private static String getLineNumber() {
		// Uses the same index 2 as getClassName, so it must be called directly from a public log
		// method and not through another helper.
		return String.valueOf(new Throwable().getStackTrace()[2].getLineNumber());
	}

	public static RestAdapter.LogLevel getLogLevel(){
		return sCloseLog ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.FULL;
	}

	/**
	 * Used by the no-argument methods so the log line names the calling method.
	 */
	private static String getMethodName() {
		return new Throwable().getStackTrace()[2].getMethodName();
	}

	public static void i() {
		if (!sCloseLog)
			android.util.Log.i(getClassName(), "@line:" + getLineNumber() + "\t" + getMethodName());
	}

	public static void i(Object message) {
		if (!sCloseLog)
			android.util.Log.i(getClassName(), "@line:" + getLineNumber() + "\t" + message);
	}

	public static void openLog() {
		sCloseLog = false;
		LogUtils.openLog();
	}

	public static void v() {
		if (!sCloseLog)
			android.util.Log.w(getClassName(), "@line:" + getLineNumber() + "\t" + getMethodName());
	}

	public static void v(Object message) {
		if (!sCloseLog)
			android.util.Log.w(getClassName(), "@line:" + getLineNumber() + "\t" + message);
	}

	public static void w() {
		if (!sCloseLog)
			android.util.Log.w(getClassName(), "@line:" + getLineNumber() + "\t" + getMethodName());
	}

	public static void w(Object message) {
		if (!sCloseLog)
			android.util.Log.w(getClassName(), "@line:" + getLineNumber() + "\t" + message);
	}
}
