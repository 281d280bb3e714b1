package com.elrirel.android.Utils;

import java.util.TimeZone;

/**
 * Time zone helpers.
 */
public class TimeUtil {

	/**
	 * @return the default zone's offset now, daylight saving included, e.g. GMT+08:00
	 */
	public static String getTimeZoneGMT() {
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}
}
