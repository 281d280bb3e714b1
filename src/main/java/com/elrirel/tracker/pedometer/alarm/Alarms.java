package com.elrirel.tracker.pedometer.alarm;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * The band's alarms.
 */
public class Alarms {

	/**
	 * @return the system's 24-hour setting
	 */
	public static boolean get24HourMode(Context context) {
		return DateFormat.is24HourFormat(context);
	}
}
