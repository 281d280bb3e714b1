/*
 * Callback that receives a picked number together with a string form of that value.
 */
package com.elrirel.tracker.pedometer.user.profile;

public interface OnUserInfoPickerListener {
	public void onDataPickFinish(int thisNumber,String valueInString);
}
