/*
 * Callback that receives a picked date both as a Date and as its text form.
 */
package com.elrirel.tracker.pedometer.user.profile;

import java.util.Date;

public interface OnDatePickerListener {
	public void onDatePickerFinish(Date pDate, String pDateInString);
}
