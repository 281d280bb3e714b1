/*
 * A compound row that shows a title and either a detail text or a male/female radio group, chosen
 * by a boolean style attribute. The constructor inflates the layout through initView and then
 * applies sizes, texts, color and the gender flag from styled attributes. The selected gender is
 * kept in mGender. It is updated both when the user checks a radio button and when setGender is
 * called, and getGender returns it.
 */
package com.elrirel.tracker.pedometer.user.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Persons;

public class PersonInfoView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

	private TextView mTextViewTitle; // title of this customview
	private TextView mTextViewDetail; // detail
	private RadioGroup mRadioGroupGender; // radiogoup when choose the gender
	private RadioButton mRadioButtonMale, mRadioButtonFemale;
	/**
	 * Stays FEMALE until a button is checked or setGender runs.
	 */
	private int mGender = Persons.Gender.FEMALE; // 0 for male, 1 for female
	public PersonInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView must run first so the views exist before the attributes are applied to them.
		initView(context);
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.person_info);
		// Indices 1 to 6 are positions in R.styleable.person_info, so they must match its order.
		// The sizes are in pixels; absent, they are 20 and 25 sp.
		final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		final float titleTextSizeInPixel = arr.getDimension(1, 20 * scaledDensity);
		final float detailTextSizeInPixel = arr.getDimension(2, 25 * scaledDensity);
		final String titleText = Utils.getResourceString(context, arr, 3);
		final String detailText = Utils.getResourceString(context, arr, 4);
		// The detail text is white when no color attribute is given.
		final int detailTextColor = arr.getColor(5, Color.WHITE);
		// Off by default, so the detail text shows and the radio group is hidden unless the
		// attribute is true.
		final boolean isGenderChoice = arr.getBoolean(6,false);
		if(isGenderChoice){
			mRadioGroupGender.setVisibility(View.VISIBLE);
			mTextViewDetail.setVisibility(View.GONE);
		}else{
			mRadioGroupGender.setVisibility(View.GONE);
			mTextViewDetail.setVisibility(View.VISIBLE);
		}
		// The sizes are already in pixels, so COMPLEX_UNIT_PX keeps them from being scaled a
		// second time.
		mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSizeInPixel);
		mTextViewTitle.setText(titleText);
		mTextViewDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTextSizeInPixel);
		mTextViewDetail.setText(detailText);
		mTextViewDetail.setTextColor(detailTextColor);
	}
	
	/**
	 * Reads no attributes, so the layout's own sizes, texts and visibility stay in effect.
	 */
	public PersonInfoView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		inflate(context, R.layout.customview_person_info, this);
		mTextViewTitle = (TextView) findViewById(R.id.textview_person_info_title);
		mTextViewDetail = (TextView) findViewById(R.id.textview_person_info_detail);
		mRadioGroupGender = (RadioGroup) findViewById(R.id.radiogroup_gender);
		// With the listener in place, each later setChecked call in setGender also passes through
		// onCheckedChanged.
		mRadioGroupGender.setOnCheckedChangeListener(this);
		mRadioButtonMale = (RadioButton) findViewById(R.id.radiobutton_male);
		mRadioButtonFemale = (RadioButton) findViewById(R.id.radiobutton_female);
	}
	
	public int getGender(){
		return mGender;
	}
	
	public TextView getTextViewDetail(){
		return mTextViewDetail;
	}
	
	public TextView getTextViewTitle(){
		return mTextViewTitle;
	}
	
	public void setTextViewTitle(int pResId){
		mTextViewTitle.setText(pResId);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switches on the group's current checked id rather than checkedId; any other id,
		// including no selection, leaves mGender unchanged.
		switch(group.getCheckedRadioButtonId()){
		case R.id.radiobutton_male:
			mGender = Persons.Gender.MALE;
			break;
		case R.id.radiobutton_female:
			mGender = Persons.Gender.FEMALE;
			break;
		}
	}
	
	public void setGender(int gender){
		// Values other than MALE or FEMALE are ignored and leave both mGender and the buttons as
		// they were. Setting both buttons keeps the group consistent, and checking one calls
		// onCheckedChanged, which stores the same value again.
		switch(gender){
		case Persons.Gender.MALE:
			mGender = Persons.Gender.MALE;
			mRadioButtonMale.setChecked(true);
			mRadioButtonFemale.setChecked(false);
			break;			
		case Persons.Gender.FEMALE:
			mGender = Persons.Gender.FEMALE;
			mRadioButtonMale.setChecked(false);
			mRadioButtonFemale.setChecked(true);
			break;
		}
	}
}
