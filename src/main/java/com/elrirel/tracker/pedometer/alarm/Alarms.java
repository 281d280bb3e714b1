package com.elrirel.tracker.pedometer.alarm;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's alarms, as last read from the band.
 */
public class Alarms {

	private static final List<Alarm> sAlarms = new ArrayList<Alarm>();

	/**
	 * @return the system's 24-hour setting
	 */
	public static boolean get24HourMode(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	public static void cleanAlarmList() {
		sAlarms.clear();
	}

	public static void addAlarm(Alarm alarm) {
		sAlarms.add(alarm);
	}

	public static List<Alarm> getAlarms() {
		return sAlarms;
	}
}
