/*
 * Parses a float from text, returning the default when the format is invalid.
 */
package com.elrirel.tracker.pedometer.user;

public class Helpers {

	public static float TryParse(String value, float defaultVal) {
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException nfe) {
			return defaultVal;
		}
	}
}
