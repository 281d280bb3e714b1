/*
 * Hosts the user center. It sets its layout, registers itself in the application's activity list
 * and pushes a UserUnitFragment for the user type taken from the launching intent. It unregisters
 * itself when destroyed.
 */
package com.elrirel.tracker.pedometer.user.profile;

import android.content.Intent;
import android.os.Bundle;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.user.BaseStackFragmentActivity;

/**
 * Activity of user center
 * */
public class UserProfileActivity extends BaseStackFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		PedometerApplication.getInstance().addAcitivity(this);
		
		Intent intent = getIntent();
		// Without an intent or a USER_TYPE extra, TYPE_NEW_USER is used.
		int userTypes = intent != null ? intent.getIntExtra(Constant.USER_TYPE, Constant.TYPE_NEW_USER) : Constant.TYPE_NEW_USER;
		pushFragments(new UserUnitFragment(userTypes), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the add in onCreate so the application's list does not keep a destroyed
		// activity.
		PedometerApplication.getInstance().removeActivity(this);
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
