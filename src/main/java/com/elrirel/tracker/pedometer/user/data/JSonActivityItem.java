/*
 * Carries one activity record: a numeric time plus its totals, exposed only through getters.
 */
package com.elrirel.tracker.pedometer.user.data;

//{"time":1389016800,"data":{"distance":0,"steps":0,"calorie":0}}
public class JSonActivityItem {
	private long time;
	private JSonActivityItemData data;
	
	public long getTime() {
		return time;
	}
	public JSonActivityItemData getData() {
		return data;
	}
}
