/*
 * Hosts the settings screens. On creation it registers itself with the application object and
 * shows the system settings fragment as the first entry on its fragment stack; it unregisters
 * itself when destroyed.
 */
package com.elrirel.tracker.pedometer.settings;

import android.os.Bundle;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.user.BaseStackFragmentActivity;

public class SettingsActivity extends BaseStackFragmentActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        PedometerApplication.getInstance().addAcitivity(this);
        pushFragments(new SettingSystemFragment(), true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
