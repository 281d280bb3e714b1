/*
 * Hosts the band binding screens: it sets the layout, registers itself with the application
 * instance and pushes SearchBandFragment as the first screen, then removes itself from the
 * application instance when destroyed.
 */
package com.elrirel.tracker.pedometer.user.band;

import android.os.Bundle;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.user.BaseStackFragmentActivity;

public class UserBondActivity extends BaseStackFragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// Paired with removeActivity in onDestroy, so the application instance does not keep this
		// activity after it is destroyed.
		PedometerApplication.getInstance().addAcitivity(this);
		pushFragments(new SearchBandFragment(), true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		PedometerApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
