/*
 * Gives activities one pair of show and dismiss helpers for the loading dialog. Below Honeycomb
 * they use the activity's managed dialog with id DIALOG_LOADING_CANCELABLE and ignore the
 * argument; otherwise they show or dismiss the given LoadingDialog fragment with an empty tag, and
 * any exception is only logged.
 */
package com.elrirel.tracker.pedometer.common;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class BaseActivity extends FragmentActivity{
	public static final int DIALOG_LOADING_CANCELABLE = 101;
	public static final int DIALOG_LOADING_UNCANCELABLE = 102;
	
	public void dismissTheDialog(LoadingDialog dialog) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				dismissDialog(DIALOG_LOADING_CANCELABLE);
			else {
				if (dialog != null) {
					dialog.dismissDialog();
				}
			}
		} catch (Exception e) {
			Log.e("Dialog dismiss", "No Dialog showing now!");
		}
	}
	
	public void showTheDialog(LoadingDialog dialog) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				showDialog(DIALOG_LOADING_CANCELABLE);
			else {
				if (dialog != null) {
					dialog.showDialog(getSupportFragmentManager(), "");
				}
			}
		} catch (Exception e) {
			Log.e("Dialog show", " Dialog showing now!");
		}
	}
}
