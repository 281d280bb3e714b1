/*
 * Shows a popup with one numeric wheel for choosing a weight and reports the chosen number as a
 * string through an OnUserInfoPickerListener. The constructor wires the cancel and OK buttons,
 * fills the wheel with the numbers from min to max, and stores min so that updateStatus can turn
 * the wheel's zero-based index back into a value. OK reports the value and then dismisses the
 * popup; cancel only dismisses it.
 */
package com.elrirel.tracker.pedometer.wheel;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.PopupWindow;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.user.profile.OnUserInfoPickerListener;

public class UserWeightPickerWindow extends PopupWindow implements View.OnClickListener {
	private View mRootView;
	private OnUserInfoPickerListener mUserInfoListener;

	private int min_start = 0;

	public UserWeightPickerWindow(int min, int max, int value, int unit, View contentView) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView = contentView;
		// Kept because the wheel's first item has index 0 whatever min is, so updateStatus must
		// add this offset back to get the real number.
		min_start = min;
		mRootView.findViewById(R.id.button_picker_cancel).setOnClickListener(this);
		mRootView.findViewById(R.id.button_picker_ok).setOnClickListener(this);
		initWheelByType(min, max, value, 0, 9, unit);
		// This call runs while mUserInfoListener is still null, so nothing is reported yet; a
		// listener can only be attached after construction.
		updateStatus();

		this.setContentView(mRootView);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A non-null background lets the PopupWindow close on outside touches and the back key on
		// Android versions that require one.
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	private WheelView getWheel(int id) {
		return (WheelView) mRootView.findViewById(id);
	}

	private void initArrayWheel(int id, int start, String[] arrayTable, boolean isCyclic) {
		WheelView wheelView = getWheel(id);
		ViewGroup.LayoutParams params = wheelView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wheelView.setLayoutParams(params);

		wheelView.setAdapter(new ArrayWheelAdapter<String>(arrayTable));
		wheelView.setCurrentItem(start);
		wheelView.addChangingListener(changedListener);
		wheelView.addScrollingListener(scrolledListener);
		wheelView.setCyclic(isCyclic);
		wheelView.setInterpolator(new AnticipateOvershootInterpolator());
	}

	private void initNumberwheel(int id, int start, int minNum, int maxNum, boolean isCyclic) {
		WheelView wheelView = getWheel(id);
		wheelView.setAdapter(new NumericWheelAdapter(minNum, maxNum));
		wheelView.setCurrentItem(start);
		wheelView.addChangingListener(changedListener);
		wheelView.addScrollingListener(scrolledListener);
		wheelView.setCyclic(isCyclic);
		wheelView.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * Only wheel_number1 is set up, numbered min through max, and value is passed straight through
	 * as the item index.
	 */
	private void initWheelByType(int min, int max, int value, int min1, int max1, int unit) {
		initNumberwheel(R.id.wheel_number1, value, min, max, false);
	}

	private void updateStatus() {
		int i = getWheel(R.id.wheel_number1).getCurrentItem();
		// With min_start 30 and item 40 selected, the string "70" is sent with type 0.
		String str = "" + (min_start + i);
		if (mUserInfoListener != null) {
			mUserInfoListener.onDataPickFinish(0, str);
		}
	}

	/**
	 * Set while a drag is in progress so that changedListener can tell scroll-driven changes from
	 * other changes.
	 */
	private boolean wheelScrolled = false;
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_picker_cancel:
			dismiss();
			break;
		case R.id.button_picker_ok:
			// The value is reported at this point and on no wheel change, so the listener hears
			// only a confirmed pick.
			updateStatus();
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Must be called before OK is tapped, or the pick reaches nobody.
	 */
	public void setOnDataPickerListener(OnUserInfoPickerListener listener) {
		mUserInfoListener = listener;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);

	}

}
