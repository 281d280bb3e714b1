/*
 * Only wraps an inner record type whose time is a string rather than a number.
 */
package com.elrirel.tracker.pedometer.user.data;

public class JSonActivityWeeklyItem {
	
	/**
	 * Non-static inner class, so each instance needs an enclosing JSonActivityWeeklyItem.
	 */
	public class JSonActivityItem{
		private String time;
		private JSonActivityItemData data;
		
		public String getTime() {
			return time;
		}
		public JSonActivityItemData getData() {
			return data;
		}
	}

}
