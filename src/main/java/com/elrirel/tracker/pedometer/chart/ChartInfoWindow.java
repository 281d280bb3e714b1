/*
 * A popup window whose content view holds three text views, which the constructor looks up once.
 * setOverViewDate fills them from an Activities record: the step count, the distance divided by
 * 1000, and calories computed from the stored person's weight and the distance.
 */
package com.elrirel.tracker.pedometer.chart;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;

public class ChartInfoWindow extends PopupWindow{
	private View mRootView;
	protected TextView mTextViewTotalSteps;
	protected TextView mTextViewTotalCalories;
	protected TextView mTextViewTotalMiles;
	private final Context mContext;
	
	public ChartInfoWindow(Context context,View contentView, int width, int height) {
		super(contentView, width, height);
		mRootView = contentView;
		mContext = context;
		setContentView(mRootView);
		setFocusable(true); 
		setOutsideTouchable(false); 
		// PopupWindow only handles dismissal by back key or outside touch when a background is
		// set, so an empty drawable is supplied.
		setBackgroundDrawable(new BitmapDrawable());
		
		mTextViewTotalSteps = (TextView)mRootView.findViewById(R.id.textview_total_step);
		mTextViewTotalCalories = (TextView)mRootView.findViewById(R.id.textview_total_calories);
		mTextViewTotalMiles = (TextView)mRootView.findViewById(R.id.textview_total_miles);
	}

	public void setOverViewDate(Activities activity){
		// getString does the step formatting itself, so the outer String.format receives no
		// arguments.
		mTextViewTotalSteps.setText(String.format(mContext.getString(R.string.steps,String.valueOf(activity.getSteps()))));
	
		int distance = activity.getDistance();
		// Distance is divided by 1000.0 before rounding, so a stored 2500 becomes 2.5.
		mTextViewTotalMiles.setText(String.format(mContext.getString(R.string.distance),String.valueOf(
				Utils.getDecimalDouble(distance/1000.0,2,4))));
		
		// Calories are recomputed on every call from the person read from the database, not taken
		// from the record.
		Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
		double total_calo = Utils.getCalorie(person.getWeight(), distance);
		mTextViewTotalCalories.setText(String.format(mContext.getString(R.string.calories),String.valueOf(Utils.getDecimalDouble(total_calo, 1, 4))));
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}
}
