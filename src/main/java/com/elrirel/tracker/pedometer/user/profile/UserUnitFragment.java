/*
 * Shows a settings screen of four checkboxes (mile unit, screen resume, week date menu, disconnect
 * vibrate), each with a hint line that follows its checked state, filled from the stored person
 * record. onCreateView first loads that record into mPerson, which also decides mCurrentType and
 * so whether the title bar offers a back button. It then sets the boxes and only afterwards
 * attaches their listeners. The title bar's right button copies the box states back into mPerson,
 * saves it and pushes UserEditFragment. Keyboard hiding depends on the input manager that
 * onCreateView assigns.
 */
package com.elrirel.tracker.pedometer.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.database.BandBean;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

/**
 * 修改用户单位
 */
public class UserUnitFragment extends BaseStackFragment implements View.OnClickListener{
	
    private final static String TAG = LogUtils.makeLogTag(UserUnitFragment.class); 
	private TitleBarView mTitleBarView;
	private int mCurrentType;
	private LinearLayout mA3app_switch_layout;
	private CheckBox hourBox,mileBox,screenResumeBox, weekDateMenuBox,disconnectVirbriateBox;
	private TextView  tvDisconnectVirbriateHint, tvScreenResumeHint, tvWeekDateMenuHint, textViewHint;
	/**
	 * Starts as a fresh Persons so the boxes and the save path still work when the database
	 * returns no person; initViewWithPersonInfo swaps in the stored record when there is one.
	 */
	private Persons mPerson = new Persons();
	private static final int REQUEST_PIC_CROP =0x007b;

	private static final int MSG_BACK = 0x10010;
	private static final int MSG_NETWORK_ERROR = 0x10011;
	
	private InputMethodManager mInputMethodManager;
	private Handler mHandler;
	
	public UserUnitFragment(){
		
	}
	
	/**
	 * The type stored here does not survive view creation: onCreateView calls
	 * initViewWithPersonInfo, which always overwrites mCurrentType from the database.
	 */
	public UserUnitFragment(int type){
        mCurrentType = type;
    }
	
	/**
	 * Hides the keyboard of whichever view holds focus, and does nothing when the activity is gone
	 * or nothing has focus. It relies on mInputMethodManager, which is assigned near the end of
	 * onCreateView.
	 */
	private void dismissSoftKeyboard() {
		if (mActivity != null && mActivity.getCurrentFocus() != null) {
			mInputMethodManager.hideSoftInputFromWindow(mActivity
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Runs after the right button has saved mPerson. Falls back to TYPE_NEW_USER when the activity
	 * has no intent or the intent carries no USER_TYPE extra.
	 */
	private void gotoUserEditFragment() {
		dismissSoftKeyboard();
		// user type passed to the edit screen, taken from the launching intent if present
		int type = Constant.TYPE_NEW_USER;
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			type = intent.getIntExtra(Constant.USER_TYPE,
					Constant.TYPE_NEW_USER);
		}
		UserEditFragment fragment = new UserEditFragment(type);
		mActivity.pushFragments(fragment, true);
	}

	
	/**
	 * Each of the four set...Hint methods swaps the hint under its box between an on and an off
	 * string resource. They are called once with the stored value and then from the box's change
	 * listener, so text and box stay in step.
	 */
	private void setMileCheckedHint(boolean isChecked){
		if (isChecked) {
			textViewHint.setText(R.string.text_mile_unit_hint);
		} else {
			textViewHint.setText(R.string.text_kilometre_unit_hint);
		}
	}
	
	private void setScreenResumeCheckedHint(boolean isChecked){
		if(isChecked){
			tvScreenResumeHint.setText(R.string.text_screen_resume_hint_on);
		}else{
			tvScreenResumeHint.setText(R.string.text_screen_resume_hint_off);
		}
	}
	
	private void setWeekDateMenuCheckedHint(boolean isChecked){
		if (isChecked) {
			tvWeekDateMenuHint.setText(R.string.text_week_date_menu_hint_on);
		} else {
			tvWeekDateMenuHint.setText(R.string.text_week_date_menu_hint_off);
		}
	}
	
	private void setDisconnectVirbriateCheckedHint(boolean isChecked){
		if (isChecked) {
			tvDisconnectVirbriateHint.setText(R.string.text_disconnect_virbrate_hint_on);
		} else {
			tvDisconnectVirbriateHint.setText(R.string.text_disconnect_virbrate_hint_off);
		}
	}
	
	/**
	 * Must run before the boxes are filled and before the title bar reads mCurrentType. With no
	 * stored person, mPerson keeps its fresh default values.
	 */
	private void initViewWithPersonInfo(){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		Persons persons = dbHelper.getPersonFromDataBase();
		// a stored person means an existing user; otherwise a new one
		if (persons != null) {
			mPerson = persons;
			mCurrentType = Constant.TYPE_EDIT_USER;
		} else {
			mCurrentType = Constant.TYPE_NEW_USER;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unit_profile, null);
		mTitleBarView = (TitleBarView) view
				.findViewById(R.id.titlebarview_person_info);
		hourBox = (CheckBox) view.findViewById(R.id.hour_option);
		mileBox = (CheckBox) view.findViewById(R.id.mile_option);
		textViewHint = (TextView) view.findViewById(R.id.textview_mile_hint);
		mA3app_switch_layout = (LinearLayout)view.findViewById(R.id.a3app_switch_layout);
		// The switch row is shown only when a band record exists and reports the A3 app switch
		// enabled. INVISIBLE rather than GONE keeps the row's space in the layout.
		BandBean bean = DatabaseHelper.getInstance().getBandBean();
		if(bean !=null){
			if(bean.isA3AppSwitchEnable()){
				mA3app_switch_layout.setVisibility(View.VISIBLE);
			}else{
				mA3app_switch_layout.setVisibility(View.INVISIBLE);
			}
		}else{
			mA3app_switch_layout.setVisibility(View.INVISIBLE);
		}
		
		screenResumeBox = (CheckBox) view.findViewById(R.id.screen_resume_option);
		tvScreenResumeHint = (TextView) view.findViewById(R.id.screen_resume_hint);
		
		weekDateMenuBox =(CheckBox) view.findViewById(R.id.week_date_menu_option);
		tvWeekDateMenuHint = (TextView)view.findViewById(R.id.week_date_menu_hint);
		
		disconnectVirbriateBox =  (CheckBox) view.findViewById(R.id.disconnect_virbriate_option);
		tvDisconnectVirbriateHint = (TextView)view.findViewById(R.id.disconnect_virbriate_hint);
		
		
		
		
		// The boxes are checked before any listener is attached, so these setChecked calls fire
		// nothing. That is why each hint is set by hand right after its box.
		initViewWithPersonInfo();
		mileBox.setChecked(mPerson.getMileUnit());
		setMileCheckedHint(mPerson.getMileUnit());
		screenResumeBox.setChecked(mPerson.getScreenResume());
		setScreenResumeCheckedHint(mPerson.getScreenResume());
		weekDateMenuBox.setChecked(mPerson.getWeekDateMenu());
		setWeekDateMenuCheckedHint(mPerson.getWeekDateMenu());
		disconnectVirbriateBox.setChecked(mPerson.getDisconnectVirbriate());
		setDisconnectVirbriateCheckedHint(mPerson.getDisconnectVirbriate());

		
		
		
		
		mileBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setMileCheckedHint(isChecked);
			}
		});
		
		screenResumeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setScreenResumeCheckedHint(isChecked);
			}
		});
		
		weekDateMenuBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setWeekDateMenuCheckedHint(isChecked);
			}
		});
		
		disconnectVirbriateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setDisconnectVirbriateCheckedHint(isChecked);
			}
		});

		// Only TYPE_EDIT_USER gets a back button that pops this screen; any other type hides it,
		// leaving the right button as the only way on.
		if (mCurrentType == Constant.TYPE_EDIT_USER) {
			mTitleBarView.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {
						@Override
						public void onLeftButtonClick(View v) {
							dismissSoftKeyboard();
							mActivity.popFragments();
						}

					});
		} else {
			mTitleBarView.setLeftButtonVisible(View.INVISIBLE);
		}
		
		// Reads every box at the moment of the click, not cached values, so the saved record
		// matches what is on screen, then leaves for the edit screen.
		mTitleBarView.setOnRightButtonClickListener(new TitleBarView.onRightButtonClickListener() {
					@Override
					public void onRightButtonClick(View v) {
						mPerson.setMileUnit(mileBox.isChecked());
						mPerson.setScreenResume(screenResumeBox.isChecked());
						mPerson.setWeekDateMenu(weekDateMenuBox.isChecked());
						mPerson.setDisconnectVirbriate(disconnectVirbriateBox.isChecked());
						mPerson.save();
						UserUnitFragment.this.gotoUserEditFragment();
					}
				});

		// Taken from the application context. It must be set before dismissSoftKeyboard can run
		// from the back button, onStop or onDestroy.
		mInputMethodManager = (InputMethodManager) mActivity.getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Only MSG_NETWORK_ERROR is acted on, with a short toast; any other code just reaches the
		// base handleMessage.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_NETWORK_ERROR) {
					Toast.makeText(mActivity, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		return view;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissSoftKeyboard();
	}

	@Override
	public void onStop() {
		// onStop and onDestroy both hide the keyboard so it does not stay up once the screen is
		// left.
		super.onStop();
		dismissSoftKeyboard();
	}

}
