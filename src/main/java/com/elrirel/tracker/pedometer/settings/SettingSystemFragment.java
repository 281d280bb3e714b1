/*
 * Builds the system settings screen and routes each row tap through one click handler. On view
 * creation it fills rows for the stored person profile, the pedometer binding state, the
 * sleeping-time window, an introduction page, feedback and the app version. Tapping the person,
 * pedometer or introduction row pushes a new fragment onto the host activity's stack, and the
 * title bar's left button pops this one. The sleeping window is held in four hour/minute fields:
 * they are loaded from shared preferences, edited in a two-picker dialog, written back as
 * "hour:minute" strings and shown through one formatting method.
 */
package com.elrirel.tracker.pedometer.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.alarm.Alarms;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.user.UrlImageView;
import com.umeng.fb.FeedbackAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

public class SettingSystemFragment extends BaseStackFragment implements
        View.OnClickListener, TitleBarView.onLeftButtonClickListener {

    private TitleBarView mTitleBarView;
    private RelativeLayout mRelativePersonInfo;
    private RelativeLayout mRelativePedometerInfo;
    private RelativeLayout mRelativeSleeptime;
    private RelativeLayout mRelativeIntroduction;
    private RelativeLayout mRelativeFeedback;
    private UrlImageView mImageViewPersonProfile;
    private TextView mTextViewPedometerInfo;
    private TextView mTextViewPersonName;
    private TextView mTextViewAccountName;
    private TextView mTextViewSleepingTime;
    private TextView mTextViewVersinInfo;

    /**
     * Person read from the local database; null when none is stored, and then the name, avatar and
     * account rows are left unfilled.
     */
    private Persons mPerson;

    /**
     * Start and end of the sleeping window; these defaults are replaced by stored values in
     * initSleepingTimeParameter and by the dialog's OK button.
     */
    private int mStartHour = Constant.defaultStartHour;
    private int mStartMin = Constant.defaultStartMin;
    private int mEndHour = Constant.defaultEndHour;
    private int mEndMin = Constant.defaultEndMin;
    

    /**
     * Assigned in onCreateView, so the feedback row's click handler relies on the view having been
     * built first.
     */
    private FeedbackAgent mFeedbackAgent;

    /**
     * The checks run in order. Missing BLE support wins over everything and also makes the row
     * unclickable. Next comes a bound pedometer name of a registered brand, then a live
     * connection. The unbound text is shown only when all of these fail.
     */
    private void setPedometerInfoView(View view) {
        mRelativePedometerInfo = (RelativeLayout) view
                .findViewById(R.id.relative_setting_pedometer);
        mRelativePedometerInfo.setOnClickListener(this);
        mTextViewPedometerInfo = (TextView) view
                .findViewById(R.id.textview_setting_pedometer_info);
        if (PedometerManager.isBleSupport == false) {
            mTextViewPedometerInfo.setText(R.string.not_support_ble);
            mRelativePedometerInfo.setClickable(false);

        } else if (Constant.isRegisteredBrand(DatabaseHelper.getInstance()
                .getBindPedometerName())) {
            mTextViewPedometerInfo.setText(R.string.pedometer_binded);
        } else if (PedometerManager.getPedometerManager().isConnected()) {
            mTextViewPedometerInfo.setText(R.string.pedometer_binded);
        } else {
            mTextViewPedometerInfo.setText(R.string.pedometer_unbinded);
        }
    }

    private void setPersonInfoView(View view) {
        mRelativePersonInfo = (RelativeLayout) view
                .findViewById(R.id.relative_setting_person);
        mRelativePersonInfo.setOnClickListener(this);

        mImageViewPersonProfile = (UrlImageView) view
                .findViewById(R.id.imageview_setting_person_profile);
        mTextViewPersonName = (TextView) view
                .findViewById(R.id.textview_person_name);
        mTextViewAccountName = (TextView) view
                .findViewById(R.id.textview_account_name);
        mPerson = DatabaseHelper.getInstance().getPersonFromDataBase();
        if (mPerson != null) {
            mTextViewPersonName
                    .setText(Utils.formatString(mPerson.getNickName()));
            String urlAvatar = mPerson.getPhotoUrl();
            String pathItem = PedometerApplication
                    .getLocalAvatarFilePath(mActivity, urlAvatar);
            // The URL and a local file path derived from it are passed together, and the default
            // avatar is given for both fallback drawables.
            mImageViewPersonProfile.setRoundStyle(true);
            mImageViewPersonProfile.setImageUrl(urlAvatar, pathItem,
                    R.drawable.bg_default_avatar,
                    R.drawable.bg_default_avatar,
                    1);
        }
        // The account name is only shown when a person is stored, matching the guard above.
        if (mPerson != null) {
            mTextViewAccountName.setText(Persons.getPersonAccount(mActivity)
                    .getAccountName());
        }

    }

    @Override
    public void onClick(View view) {
        // Each row id maps to one action; any other id falls through to default and does nothing.
        switch (view.getId()) {
        case R.id.relative_setting_person:
            mActivity.pushFragments(new SettingPersonFragment(), true);
            break;
        case R.id.relative_setting_pedometer:
            mActivity.pushFragments(new SettingPedometerFragment(), true);
            break;
        case R.id.relative_setting_sleeptime:
            showCustomTimerPicker();
            break;
        case R.id.relative_setting_introduction:
            mActivity.pushFragments(new IntroductionFragment(), true);
            break;
        case R.id.relative_setting_feedback:
            mFeedbackAgent.startFeedbackActivity();
            break;

        default:
            break;
        }

    }

    /**
     * Both pickers start from the current fields and use the same 24-hour setting as the displayed
     * text. The fields, the text and the preferences change only when OK is pressed, so Cancel
     * leaves all of them unchanged.
     */
    public void showCustomTimerPicker() {
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	View customView = inflater.inflate(R.layout.custom_time_picker, null, false);
    	
    	final TimePicker startTimer = (TimePicker) customView.findViewById(R.id.sleepStartDate);
    	final TimePicker endTimer = (TimePicker) customView.findViewById(R.id.sleepEndDate);
    	boolean is24HourFormat = Alarms.get24HourMode(mActivity);

    	startTimer.setIs24HourView(is24HourFormat);    	
    	startTimer.setCurrentHour(mStartHour);
		startTimer.setCurrentMinute(mStartMin);
		
    	endTimer.setIs24HourView(is24HourFormat);    	
		endTimer.setCurrentHour(mEndHour);
		endTimer.setCurrentMinute(mEndMin);
    	
        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(customView);
        builder.setTitle(getResources().getString(R.string.setting_title_sleep_time));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	mStartHour = startTimer.getCurrentHour();
            	mStartMin = startTimer.getCurrentMinute();
            	
				mEndHour = endTimer.getCurrentHour();
				mEndMin = endTimer.getCurrentMinute();
            	setSleepingTimeText(mStartHour,mStartMin,mEndHour,mEndMin);
    		    
            	// Saved without zero padding: for example, 22 and 5 become "22:5", which
            	// initSleepingTimeParameter splits on ':' and parses back to 22 and 5.
            	SharedPreferencesManager.getInstance(mActivity).setSleepingStartTime(mStartHour+":"+mStartMin);
            	SharedPreferencesManager.getInstance(mActivity).setSleepingEndTime(mEndHour+":"+mEndMin);

            	dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    
    /**
     * Expects both stored strings in the hour:minute form the dialog writes. Each part goes
     * through Integer.valueOf, so a string with no ':' or with non-numeric parts throws here.
     */
    private void initSleepingTimeParameter(){
    
      	String strSleepingStart = SharedPreferencesManager.getInstance(mActivity).getSleepingStartTime();
    	String strSleepingEnd = SharedPreferencesManager.getInstance(mActivity).getSleepingEndTime();
    	
    	String[] startArray = strSleepingStart.split(":");
    	String[] endArray = strSleepingEnd.split(":");
    	
    	mStartHour = Integer.valueOf(startArray[0]);
    	mStartMin = Integer.valueOf(startArray[1]);
    	mEndHour = Integer.valueOf(endArray[0]);
    	mEndMin = Integer.valueOf(endArray[1]);
    }
    

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_of_system_setting,
                null);

        mTitleBarView = (TitleBarView) view
                .findViewById(R.id.titlebarview_setting);
        mTitleBarView.setOnLeftButtonClickListener(this);

        setPersonInfoView(view);
        setPedometerInfoView(view);
        
        mRelativeSleeptime = (RelativeLayout) view
                .findViewById(R.id.relative_setting_sleeptime);
        mRelativeSleeptime.setOnClickListener(this);
        
        // Must run before the setSleepingTimeText call below, so the text shows the stored window
        // rather than the field defaults.
        initSleepingTimeParameter();
        
        // Looked up inside the sleeping-time row, and assigned before the first
        // setSleepingTimeText call, which writes to it.
        mTextViewSleepingTime = (TextView) mRelativeSleeptime
                .findViewById(R.id.textview_sleeptime);
        setSleepingTimeText(mStartHour,mStartMin,mEndHour,mEndMin);
        
        mRelativeIntroduction = (RelativeLayout) view
                .findViewById(R.id.relative_setting_introduction);
        mRelativeIntroduction.setOnClickListener(this);
        
        mRelativeFeedback = (RelativeLayout) view
                .findViewById(R.id.relative_setting_feedback);
        mRelativeFeedback.setOnClickListener(this);

        mTextViewVersinInfo = (TextView) view
                .findViewById(R.id.textview_version);
        // Puts the value returned by Utils.getVersion into the placeholder of the localized
        // version format string.
        mTextViewVersinInfo.setText(String.format(
                mActivity.getString(R.string.text_version_info),
                Utils.getVersion(mActivity.getApplicationContext())));

        mFeedbackAgent = new FeedbackAgent(mActivity);
        mFeedbackAgent.sync();
        return view;
    }

    private String getTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(cal.getTime());
    }
    
    /**
     * The fixed date only carries the hour and minute for Joda formatting. In 24-hour mode, 22:05
     * renders as "22:05"; otherwise it renders as "10:05 PM" in an English locale. The two times
     * are joined with '~' and placed into the sleep-time format string.
     */
    private void setSleepingTimeText(int startHour,int startMin,int endHour,int endMin){
		DateTime dateTimeStart = new DateTime(2000, 1, 1,startHour, startMin);
		DateTime dateTimeEnd = new DateTime(2000, 1, 1,endHour, endMin);
		
		String startTime = null;
		String endTime = null;
        if (Alarms.get24HourMode(mActivity)) {   		
	        startTime = dateTimeStart.toString("HH:mm");
	        endTime = dateTimeEnd.toString("HH:mm");
        }else{
        	startTime = dateTimeStart.toString("hh:mm aa");
        	endTime = dateTimeEnd.toString("hh:mm aa");
        }
        
        String sleepingText = startTime + "~" + endTime;
        String sleepingTime = String.format(getResources().getString(R.string.setting_text_sleep_time), sleepingText);
        mTextViewSleepingTime.setText(sleepingTime);
    }

    @Override
    public void onLeftButtonClick(View view) {
        // The title bar's back button removes this fragment from the host activity's stack.
        mActivity.popFragments();
    }

}
