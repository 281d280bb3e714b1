/*
 * Pops up a year, month and day wheel picker seeded from a Date, and on OK reports the picked date
 * to OnDatePickerListener as both a Date and a yyyy-MM-dd string; Cancel only dismisses. Wheel
 * indices map to calendar fields by fixed offsets: the year index plus 1900, the month index as
 * Calendar's 0-based month, and the day index plus 1. When the year or month wheel stops
 * scrolling, the day wheel is rebuilt for that month's length and the selected day is clamped.
 */
package com.elrirel.tracker.pedometer.wheel;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.PopupWindow;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.user.profile.OnDatePickerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 更新生日弹窗
 */
public class DatePickerWindow extends PopupWindow implements View.OnClickListener{
	private SimpleDateFormat mSimpleDataFormat = new SimpleDateFormat("yyyy-MM-dd");
	private OnDatePickerListener onDatePickerListener;
	private View mRootView;
	
	/**
	 * A focusable, outside-touchable popup with a non-null background is dismissed by a touch
	 * outside it. The call to updateStatus below reports nothing, because no listener can be set
	 * before the constructor returns.
	 */
	public DatePickerWindow(Context context,Date date, View contentView){
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mRootView = contentView;
		this.mRootView.findViewById(R.id.button_picker_cancel).setOnClickListener(this);
		this.mRootView.findViewById(R.id.button_picker_ok).setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		initWheelByType(calendar);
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
    
    /**
     * The numeric adapter spans min to max and index start is selected, so the shown value is min
     * + start. Both shared listeners are attached to the wheel on each call.
     */
    private void initNumberwheel(int id, int start, int min, int max, boolean cycle){
        final WheelView wheel = getWheel(id);
        wheel.setAdapter(new NumericWheelAdapter(min, max));
        wheel.setCurrentItem(start);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(cycle);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }
	
	private void initWheelByType(Calendar calendar){
		// Worked example for a seed date of 15 March 1995: the year wheel gets index 95 and shows
		// 1995; Calendar.MONTH 2 becomes index 2, shown as 3 on the 1 to 12 wheel; the day wheel
		// gets index 14 and shows 15. The first day wheel spans the seed date's month.
		initNumberwheel(R.id.datepicker_year, calendar.get(Calendar.YEAR) - 1900, 1900, 2014, false);
		initNumberwheel(R.id.datepicker_month,calendar.get(Calendar.MONTH), 1, 12, false);
		initNumberwheel(R.id.datepicker_day,calendar.get(Calendar.DAY_OF_MONTH) - 1, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), false);
	}
	
    // Wheel scrolled flag
    private boolean wheelScrolled = false;

                
    /**
     * wheelScrolled is true only between the start and end of a wheel's scroll.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            // rebuild the day wheel for the length of the selected month in the selected year
            if(wheel.getId() == R.id.datepicker_month || wheel.getId() == R.id.datepicker_year){
            	Calendar calendar = Calendar.getInstance();
            	// The month wheel index is passed straight through as Calendar's 0-based month; the
            	// 1st keeps the month from rolling over.
            	calendar.set(getWheel(R.id.datepicker_year).getCurrentItem() + 1900,getWheel(R.id.datepicker_month).getCurrentItem(), 1);
            	int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
				int day = getWheel(R.id.datepicker_day).getCurrentItem();
            	// The day index is 0-based, so it stays valid while it is below maxDay. For
            	// example, index 30 (the 31st) with February 2013 (maxDay 28) fails the test and
            	// moves to index 27, the 28th. The rebuilt day wheel is cyclic, unlike the first
            	// one.
            	if(maxDay > day ){
            		initNumberwheel(R.id.datepicker_day,day, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), true);
            	} else {
            		initNumberwheel(R.id.datepicker_day,maxDay - 1, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), true);
            	}
            }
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
     * Reads the wheels back through the same offsets used at setup. calendar.set(year, month, day)
     * leaves the time-of-day fields from getInstance untouched, so the reported Date carries the
     * current clock time.
     */
    private void updateStatus() {
    	int month = getWheel(R.id.datepicker_month).getCurrentItem();
    	int year = getWheel(R.id.datepicker_year).getCurrentItem() + 1900;
    	int day = getWheel(R.id.datepicker_day).getCurrentItem() + 1;
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(year, month, day);
    	if (onDatePickerListener != null) {
    		onDatePickerListener.onDatePickerFinish(calendar.getTime(), mSimpleDataFormat.format(calendar.getTime()));
    	}
    }

	/**
	 * OK reports before dismissing; Cancel dismisses without calling the listener.
	 */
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

	public void setOnDatePickerListener(OnDatePickerListener onDatePickerListener) {
		this.onDatePickerListener = onDatePickerListener;
	}

	
	@Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

	
}
