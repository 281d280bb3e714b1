/*
 * Hosts the account fragment stack. On creation it sets the user layout, registers itself with the
 * application's activity list and pushes the welcome fragment as the first entry.
 */
package com.elrirel.tracker.pedometer.user.account;

import android.os.Bundle;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.user.BaseStackFragmentActivity;

public class UserEntranceActivity extends BaseStackFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_user);
        PedometerApplication.getInstance().addAcitivity(this);
	pushFragments(new UserWelcomeFragment(), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered, so the application's list holds only live
        // activities.
        PedometerApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onPause() {
	super.onPause();
    }

    @Override
    public void onResume() {
	super.onResume();
    }
}
