/*
 * Hosts a hand-kept stack of fragments and shows one at a time by replacing whatever fills the
 * content area. pushFragments shows a fragment and may push it. popFragments drops the top and
 * shows the one below it. The back key first asks the top fragment's onBackPressed. Results from
 * started activities go only to the top fragment. Loading dialogs use the old activity dialog API
 * below Honeycomb and the given LoadingDialog otherwise.
 */
package com.elrirel.tracker.pedometer.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.LoadingDialog;

import java.util.Stack;

public class BaseStackFragmentActivity extends FragmentActivity {

	/**
	 * Created in onCreate, so every other method must run after it. Element 0 is the root, and the
	 * last element is the top that back and results act on.
	 */
	private Stack<Fragment> mStacks;
	public static final int DIALOG_LOADING_CANCELABLE = 101;
	public static final int DIALOG_LOADING_UNCANCELABLE = 102;

	public void activityAnimLeftInToRightOut() {
		overridePendingTransition(R.anim.activity_in_from_left,
				R.anim.activity_out_from_right);
	}

	public void activityAnimLeftOutToRightIn() {
		overridePendingTransition(R.anim.activity_in_from_right,
				R.anim.activity_out_from_left);
	}

	/**
	 * Pops all but the root, puts the root back in the content area, and then finishes the
	 * activity whatever the stack size. With three fragments n is 2, so two pops leave only
	 * element 0.
	 */
	public void backToFirstFragment() {

		if (mStacks.size() > 1) {
			int n = mStacks.size() - 1;
			for (int i = 1; i < n + 1; i++) {
				mStacks.pop();
			}
			Fragment nextfragment = mStacks.elementAt(0);

			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(android.R.id.content, nextfragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
		finish();
	}
	
	public void dismissTheDialog(LoadingDialog myDialog) {
		try {
			// Below Honeycomb the managed dialog with id DIALOG_LOADING_CANCELABLE is dismissed
			// and myDialog is ignored. Any exception, such as when no dialog is showing, is only
			// logged.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				dismissDialog(DIALOG_LOADING_CANCELABLE);
			}else {
				if (myDialog != null) {
					myDialog.dismissDialog();
				}
			}
		} catch (Exception e) {
			Log.e("Dialog dismiss", "No Dialog showing now!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An empty stack drops the result. Otherwise only the top fragment gets it, not the
		// fragments below it.
		if (mStacks.size() != 0) {
			mStacks.lastElement().onActivityResult(requestCode, resultCode,
					data);
		}
	}

	@Override
	public void onBackPressed() {

		// The top fragment gets first say, and true means it handled the key. The cast needs every
		// stacked fragment to be a BaseStackFragment, and lastElement throws on an empty stack.
		if (!((BaseStackFragment) mStacks.lastElement()).onBackPressed()) {
			if (mStacks.size() == 1) {
				super.onBackPressed();
			}
			popFragments(); // Remove fragment from stack and display previous          
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		mStacks = new Stack<Fragment>();

	}

	public void popFragments() {
		/*   Select the second last fragment in the stack, which will be shown after the fragment transaction.   */
		if (mStacks.size() == 1) {
			super.onBackPressed();
		} else {
			// The fragment below the top is read before the pop. With [A, B, C] it takes B, pops C
			// and shows B sliding in from the left.
			Fragment nextfragment = mStacks.elementAt(mStacks.size() - 2);
			mStacks.pop();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.activity_in_from_left,
					R.anim.activity_out_from_right);
			fragmentTransaction.replace(android.R.id.content, nextfragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * With shouldAdd false the fragment is shown but not pushed, so back and popFragments still
	 * act on the old top.
	 */
	public void pushFragments(Fragment nextfragment, boolean shouldAdd) {
		if (shouldAdd)
			mStacks.push(nextfragment);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// The slide animation is skipped while the stack holds at most one fragment, so the first
		// screen appears without it.
		if(mStacks.size() > 1) {
			fragmentTransaction.setCustomAnimations(R.anim.activity_in_from_right,
					R.anim.activity_out_from_left);
		}

		fragmentTransaction.replace(android.R.id.content, nextfragment);
		// commitAllowingStateLoss lets the swap run even after the activity state is saved, and
		// that change may be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	public void showTheDialog(LoadingDialog myDialog) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				showDialog(DIALOG_LOADING_CANCELABLE);
			} else {
				// isAdded stops the same dialog fragment being added twice. An empty tag is
				// passed.
				if (myDialog != null && !myDialog.isAdded()) {
					myDialog.showDialog(getSupportFragmentManager(), "");
				}
			}
		} catch (Exception e) {
			Log.e("Dialog show", " Dialog showing now!");
		}
	}
}
