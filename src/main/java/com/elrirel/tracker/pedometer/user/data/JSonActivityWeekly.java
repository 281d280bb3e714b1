/*
 * Same shape as the single activity record, except that its time is kept as text.
 */
package com.elrirel.tracker.pedometer.user.data;

public class JSonActivityWeekly {
	private String time;
	private JSonActivityItemData data;
	public String getTime() {
		return time;
	}
	public JSonActivityItemData getData() {
		return data;
	}
}
