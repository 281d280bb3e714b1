/*
 * Formats epoch milliseconds by a SimpleDateFormat pattern in the default zone and locale.
 */
package com.elrirel.android.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting.
 */
public class DateUtil {

	public static String long2String(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
