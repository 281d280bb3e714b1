/*
 * Shows the first screen for a user without an account: a three-page welcome pager with a dot
 * indicator, plus register and login buttons that push the matching fragment onto the host's
 * stack. The pages are nested fragments held by this fragment's child manager, and onDetach clears
 * that manager so a later attach builds a fresh one. Back on this screen leaves the whole app
 * instead of popping a fragment.
 */
package com.elrirel.tracker.pedometer.user.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.indicator.CirclePageIndicator;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;

import java.lang.reflect.Field;

public class UserWelcomeFragment extends BaseStackFragment implements View.OnClickListener {
	private ViewPager mViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	@Override
	public boolean onBackPressed() {
		// Back here exits the app through the application singleton rather than returning to any
		// earlier fragment.
		PedometerApplication.getInstance().exitSoftWare();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_register:
				mActivity.pushFragments(new UserRegisterFragment(), true);
				break;
			case R.id.button_login:
				mActivity.pushFragments(new UserLoginFragment(), true);
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_of_user_welcome, null);
		view.findViewById(R.id.button_register).setOnClickListener(this);
		view.findViewById(R.id.button_login).setOnClickListener(this);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager_welcome);
		// The pages are nested fragments, so the adapter gets this fragment's child manager, not
		// the activity's.
		mViewPager.setAdapter(new WelcomePagerAdapter(getChildFragmentManager()));
		mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		mCirclePageIndicator.setRadius(9);
		mCirclePageIndicator.setFillColor(Color.DKGRAY);
		mCirclePageIndicator.setViewPager(mViewPager);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// set the mChildFragmentManager member field to null
		try {
			// The support Fragment creates its child manager only while this private field is
			// null, so clearing it keeps a re-attached fragment from reusing the manager bound to
			// the old host. If the support library has no field of this name, the exception is
			// rethrown unchecked here.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class WelcomePagerAdapter extends FragmentPagerAdapter {
		public WelcomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at three welcome pages, so positions 0 to 2 are the only ones passed to
			// WelcomeFragment.getInstance.
			return 3;
		}

		@Override
		public WelcomeFragment getItem(int index) {
			return WelcomeFragment.getInstance(index);
		}

	}
}
