package com.elrirel.tracker.pedometer.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmptyString(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/**
	 * @return true when the UI language is Chinese
	 */
	public static boolean isLunarZHSetting() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * An attribute given either as a string reference or as literal text.
	 */
	public static String getResourceString(Context context, TypedArray typedArray, int index) {
		int id = typedArray.getResourceId(index, 0);
		return id != 0 ? context.getString(id) : typedArray.getString(index);
	}

	public static double getDecimalDouble(double value, int scale, int roundingMode) {
		return new BigDecimal(value).setScale(scale, roundingMode).doubleValue();
	}

	/**
	 * @return kcal burnt over the distance, the formula of the goal screen
	 */
	public static double getCalorie(float weightKg, int distanceM) {
		return 0.62267681 * (distanceM / 1000.0) * weightKg;
	}

	/**
	 * @return whole days between the two instants
	 */
	public static int dateInterval(long now, long last) {
		return (int) (Math.abs(getOneDayStartTime(new Date(now)).getTime() - getOneDayStartTime(new Date(last)).getTime())
				/ (24 * 60 * 60 * 1000L));
	}

	/**
	 * @return true when the instant falls on yesterday or today
	 */
	public static boolean isYestertoday(long ms) {
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(getOneDayStartTime(new Date()));
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return ms >= yesterday.getTimeInMillis();
	}

	public static String formatString(String text) {
		return text == null ? "" : text;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getDeviceScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * @return that day at 00:00:00.000 and at 23:59:59.999
	 */
	public static List<Date> getOneDayStartAndEndTime(Calendar day) {
		List<Date> range = new ArrayList<Date>();
		Date start = getOneDayStartTime(day.getTime());
		range.add(start);
		range.add(new Date(getNextDayStartTime(start).getTime() - 1));
		return range;
	}

	/**
	 * @return that day at 00:00:00.000, local time
	 */
	public static Date getOneDayStartTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private static Date getNextDayStartTime(Date dayStart) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dayStart);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}
}
