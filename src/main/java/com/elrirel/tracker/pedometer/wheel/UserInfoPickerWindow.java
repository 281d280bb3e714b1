/*
 * Pops up a titled picker with one or two wheels, chosen by the type constant, and reports the
 * choice to OnUserInfoPickerListener when OK is tapped. The number and subitem types show a
 * numeric first wheel from start to end, and the array type shows the given strings. The subitem
 * type adds a cyclic second wheel of 0 to 11 and reports a feet-and-inches string. The start value
 * is kept so that a first-wheel index can be turned back into the value shown.
 */
package com.elrirel.tracker.pedometer.wheel;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.user.profile.OnUserInfoPickerListener;

/**
 * 更新用户信息弹窗
 */
public class UserInfoPickerWindow extends PopupWindow implements View.OnClickListener{
	public static final int PICKER_TYPE_NUMBER = 1;
	public static final int PICKER_TYPE_ARRAY = 2;
	public static final int PICKER_TYPE_SUBITEM = 3;
	
	private OnUserInfoPickerListener mUserInfoListener;
	private TextView mTextViewTitle;
	private View mRootView;
	private int mPickerType; 
	/**
	 * Added back to the first wheel's index in updateStatus; for the numeric types it equals the
	 * adapter's minimum.
	 */
	private int mStart = 0;
	private int mStartSubvalue = 0;
	/**
	 * current and currentSub are wheel indices, not values. With start 100 and a wanted value of
	 * 170, current must be 70. The updateStatus call below reports nothing, since the listener is
	 * only set after construction.
	 */
	public UserInfoPickerWindow(int title, int type,int start,int end,
			String[] strArray,int current,int currentSub,View contentView){
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView = contentView;
		mPickerType = type;
		mStart = start;
		mStartSubvalue = currentSub;
		mTextViewTitle = (TextView)mRootView.findViewById(R.id.textview_picker_title);
		mTextViewTitle.setText(title);
		this.mRootView.findViewById(R.id.button_picker_cancel).setOnClickListener(this);
		this.mRootView.findViewById(R.id.button_picker_ok).setOnClickListener(this);
		initWheelByType(mStart,end,current,strArray);
        updateStatus();
        setContentView(mRootView);
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());
        
	}
	
    private WheelView getWheel(int id) {
        return (WheelView)mRootView.findViewById(id);
    }

	
	private void initArrayWheel(int id, int start, String[] strArray, boolean cycle){
        final WheelView wheel = getWheel(id);
        ViewGroup.LayoutParams layoutParams =  wheel.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wheel.setLayoutParams(layoutParams);
        wheel.setAdapter(new ArrayWheelAdapter<String>(strArray));
        wheel.setCurrentItem(start);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(cycle);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

	private void initNumberwheel(int id, int start,int min, int max, boolean cycle){
        final WheelView wheel = getWheel(id);
        wheel.setAdapter(new NumericWheelAdapter(min, max));
        wheel.setCurrentItem(start);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(cycle);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
	
	/**
	 * min and max are used only by the numeric types, and strArray only by the array type. A type
	 * matching no constant leaves both wheels without adapters.
	 */
	private void initWheelByType(int min, int max, int current, String[] strArray){
		switch (mPickerType) {
			case PICKER_TYPE_ARRAY:
				initArrayWheel(R.id.wheel_number1,current, strArray, false);
				break;
			case PICKER_TYPE_NUMBER:
				initNumberwheel(R.id.wheel_number1,current, min, max, false);
				break;
			case PICKER_TYPE_SUBITEM:
				initNumberwheel(R.id.wheel_number1, current, min, max, false);
				// The second wheel is cyclic, so scrolling past 11 wraps to 0.
				initNumberwheel(R.id.wheel_number2, mStartSubvalue,0, 11, true);
				break;
		}
	}
	
    // Wheel scrolled flag
    private boolean wheelScrolled = false;

                
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
        }
    };
	
    // Wheel changed listener
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
            }
        }
    };
    
	
    /**
     * Nothing is reported until setOnDataPickerListener has been called. For the subitem type, a
     * first-wheel index of 2 with start 4 and a second-wheel index of 7 gives the string 6'7". The
     * other types pass the first wheel's index plus start.
     */
    private void updateStatus() {
    	if (mUserInfoListener != null) {
    		if (PICKER_TYPE_SUBITEM == mPickerType) {
    			int feet = getWheel(R.id.wheel_number1).getCurrentItem() + mStart;
    			int inch = getWheel(R.id.wheel_number2).getCurrentItem();
    			String result = feet + "'" + inch + "\"";
    			mUserInfoListener.onDataPickFinish(mPickerType, result);
    		} else {
    			int result = getWheel(R.id.wheel_number1).getCurrentItem() + mStart;
    			mUserInfoListener.onDataPickFinish(result, "0.0");
    		}
    		
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_picker_cancel:
				this.dismiss();
				break;
			case R.id.button_picker_ok:
				updateStatus();
				this.dismiss();
				break;
		}
	}

	public void setOnDataPickerListener(OnUserInfoPickerListener onUserInfoPickerListener) {
		this.mUserInfoListener = onUserInfoPickerListener;
	}

	
	@Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

	
}
