/*
 * Shown when no band was found. The user can pop back to search again, or say they have no band
 * and go on to MainActivity without a search. Going on clears the stored has-pedometer flag and
 * passes SEARCH_PEDOMETER as false in the intent. The title's right button is shown disabled.
 */
package com.elrirel.tracker.pedometer.user.band;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

public class NoBandFragment extends BaseStackFragment implements View.OnClickListener,
		TitleBarView.onLeftButtonClickListener, TitleBarView.onRightButtonClickListener {
	private static final String TAG = LogUtils.makeLogTag(NoBandFragment.class);
	private TitleBarView mTitleBarView;

	/**
	 * With scan true no extra is put, so MainActivity uses its own default for SEARCH_PEDOMETER;
	 * with false it is told not to search. Either way this activity is finished right after the
	 * start.
	 */
	private void gotoMainActivity(boolean scan) {
		Intent intent = new Intent();
		if (!scan) {
			intent.putExtra(MainActivity.SEARCH_PEDOMETER, false);
		}
		intent.setClass(mActivity, MainActivity.class);
		startActivity(intent);
		mActivity.finish();
		mActivity.activityAnimLeftOutToRightIn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_has_no_pedoemter:
				// The flag is cleared before leaving, the reverse of what ConnectedBandFragment
				// sets once a band is bound.
				SharedPreferencesManager.getInstance(mActivity.getApplicationContext()).setHasPedometerAddress(false);
				gotoMainActivity(false);
				break;
			case R.id.button_research_pedoemter:
				mActivity.popFragments();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_no_band, null);
		view.findViewById(R.id.button_research_pedoemter).setOnClickListener(this);
		view.findViewById(R.id.button_has_no_pedoemter).setOnClickListener(this);
		mTitleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_bind_pedometer);
		mTitleBarView.setOnLeftButtonClickListener(this);
		mTitleBarView.setOnRightButtonClickListener(this);
		// The right button is greyed and made unclickable, while onRightButtonClick stays wired to
		// go on to MainActivity with a search.
		mTitleBarView.getRightButton().setClickable(false);
		mTitleBarView.getRightButton().setTextColor(getResources().getColor(R.color.button_disable));
		return view;
	}

	@Override
	public void onLeftButtonClick(View view) {
		mActivity.popFragments();
	}

	@Override
	public void onRightButtonClick(View view) {
		gotoMainActivity(true);
	}
}
