/*
 * Lets the user pick a daily step goal with a seek bar, where each progress step adds 500 steps to
 * a base of 5000, and shows the matching distance, calorie estimate and suggestion text as the bar
 * moves. onResume loads the person's stored goal into the bar. The title bar's right button writes
 * the chosen goal into the person, saves it locally, posts the profile to the server on a worker
 * thread and, when a band is connected, sends the person to it. Results from the worker thread
 * reach mHandler as messages, which show a toast or finish the activity. A cloud data observer
 * handles post and patch results by saving and moving on to the main or band binding screen.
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrirel.android.Data.DataManager;
import com.elrirel.portal.data.cache.CloudDataManager;
import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.LoadingDialog;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.NetStatus;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Accounts;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.user.band.UserBondActivity;
import com.elrirel.tracker.pedometer.common.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 设置每日目标界面
 */
public class UserSetGoalFragment extends BaseStackFragment 
		implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
		TitleBarView.onLeftButtonClickListener,
		TitleBarView.onRightButtonClickListener {
	private static final String TAG = LogUtils.makeLogTag(UserSetGoalFragment.class);
	
	/**
	 * Message codes for mHandler: the first three are sent after the server request or the network
	 * check, while EDIT_PERSON and EDIT_GOAL chain the two writes to the band.
	 */
	private static final int EDIT_PROFILE_SUCCESS = 65500;
	private static final int MSG_NETMANAGER_ERROR = 65501;
	private static final int MSG_NETMANAGER_NO_NETWORK = 65502;
	private static final int EDIT_PERSON = 65544;
	private static final int EDIT_GOAL = 65545;
	
    /** Title bar. */
    private TitleBarView mTitleBarView;
    private SeekBar mSeekBar;
    private TextView mTextViewGoal;
    private TextView mTextViewMiles;
    private TextView mTextViewMilesUnit;   
    private TextView mTextViewCalories;
    private TextView mTextViewGoalSuggest;
    
    /**
     * The seek bar progress maps to a step goal as STEP_START + progress * STEPS_PER_PROGRESS, so
     * progress 0 is 5000 steps and progress 10 is 10000.
     */
    private static final int STEP_START = 5000;
    private static final long STEPS_PER_PROGRESS = 500;
    /**
     * A fixed length is used for the on-screen distance and calories; the person's own step length
     * is only sent to the server.
     */
    private static final int PERSON_STEP_LENGTH  = 80; //步长，单位厘米

    private CloudDataManager mManager;
    private Persons mPerson;
    /**
     * Selects post or patch in the cloud branch of onRightButtonClick; the default -1 matches
     * neither, so that branch then only shows the loading dialog.
     */
    private int mCurrentType = -1;

    /** For the system, which recreates the fragment; the activity then starts over at its first step. */
    public UserSetGoalFragment() {
        mPerson = new Persons();
    }

    /**
     * currentType is expected to be Constant.TYPE_NEW_USER or Constant.TYPE_EDIT_USER.
     */
    public UserSetGoalFragment(Persons person, int currentType) {
        mPerson = person;
        mCurrentType = currentType;
    }
    
    //发送个人资料改变通知
    private void notifyPersonProfileChanged(Context context) {
    	Intent intent = new Intent(Constant.ACTION_PERSONPROFILE_UPDATE);
    	context.sendBroadcast(intent);
    }
    
  //获取指定条件下的卡路里数
  	private String getCalories(int progress) {
       double calories=0;
  		
  		// Converts steps to kilometres (steps * 80 cm / 100 / 1000), then scales by the person's
  		// weight; for progress 10 that is 10000 steps and 8 km, so a 60 kg person gets 0.62267681
  		// * 8 * 60, about 298.9, before rounding.
  		calories=0.62267681 * ((progress*STEPS_PER_PROGRESS+STEP_START) * PERSON_STEP_LENGTH / 100.0 / 1000.0 / 1.0) * mPerson.getWeight();
  		calories = Utils.getDecimalDouble(calories, 1, 4);
  	
  		return String.valueOf(calories);
  	}
  	
  	//获取指定条件下的距离数
  	private String getDistance(int progress) {
  		// The unit preference is read from the stored person, not from mPerson.
  		Persons person=DatabaseHelper.getInstance().getPersonFromDataBase();
  		String string_miles=null;
  		
  		double distances = 0;
	       // 获取距离
  		distances = Utils.getDecimalDouble(((progress*STEPS_PER_PROGRESS+STEP_START) * PERSON_STEP_LENGTH / 100.0 / 1000), 1, 4);
  		//是否使用英里单位
	    if (person.getMileUnit()) {
	    	// Kilometres to miles: 8 km gives 1000 * 8 / 1609.3, about 4.97, which is then rounded
	    	// again to two places.
	    	distances=1000.0*distances/1609.3;
	    	// As a side effect, the unit label is switched to match the returned number; the null
	    	// check lets this run before the view is inflated, and the string is computed either
	    	// way.
	    	if(mTextViewMilesUnit!=null)
	    		mTextViewMilesUnit.setText(R.string.miles_unit_mile);
	    		string_miles=String.valueOf(Utils.getDecimalDouble(distances, 2, 4));
	    } else {
	    	if(mTextViewMilesUnit!=null)
	    		mTextViewMilesUnit.setText(R.string.miles_unit);
	    		string_miles=String.valueOf(distances);
	    }

  	  return string_miles;
  	}

  //进度转成步数
  	private String getGoalString(int progress) {
		    
  			// Integer arithmetic is widened to long by STEPS_PER_PROGRESS; progress 30 gives 5000
  			// + 15000 = 20000.
  			return String.valueOf(STEP_START+progress*STEPS_PER_PROGRESS);
  	
  	}
  	
    private void gotoBindPedometerActivity(){
        // Finishing the activity here marks it as finishing, which onRightButtonClick checks so it
        // does not also open the main screen.
        Intent intent = new Intent(mActivity, UserBondActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
        mActivity.activityAnimLeftOutToRightIn();
    }
    
    // 进主页
    private void gotoMainActivity() {
    	Intent intent = new Intent();
    	intent.setClass(mActivity, MainActivity.class);
    	mActivity.startActivity(intent);
    	mActivity.finish();
    	mActivity.activityAnimLeftOutToRightIn();
    }
    private void setTargetInfo(int progress){
    	mTextViewGoalSuggest.setText(mActivity.getResources()
    			.getString(R.string.text_set_goal_suggest,(int)Float.parseFloat(getCalories(progress))/142));
    	mTextViewGoal.setText(getGoalString(progress));
        mTextViewMiles.setText(getDistance(progress));
        mTextViewCalories.setText(getCalories(progress));
    }
    
    /** Implements OnSeekBarChangeListener */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// Called both for user drags and for setProgress calls from code, so the texts always
    	// follow the bar.
    	setTargetInfo(progress);
       
    }

    /** Implements OnSeekBarChangeListener */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /** Implements OnSeekBarChangeListener */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /** Implements onLeftButtonClickListener */
    @Override
    public void onLeftButtonClick(View v) {
    	mActivity.popFragments();
    }


    /** Implements onClickListener */
    @Override
    public void onClick(View v) {
        // Each preset first fills the texts, then moves the bar: easy is 5000 steps, recommended
        // 10000 and challenge 20000; setProgress fires onProgressChanged again only if the value
        // changes.
        switch (v.getId()) {
            case R.id.textview_goal_easy:
            	setTargetInfo(0);
                mSeekBar.setProgress(0);
                break;            
            case R.id.textview_goal_recommend:
            	setTargetInfo(10);
                mSeekBar.setProgress(10);
                break;           
            case R.id.textview_goal_chanllenge:
            	setTargetInfo(30);
                mSeekBar.setProgress(30);
                break;
            default:
                break;
        }
    }

    /** Implements Fragment */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_set_goal, null);
        mTitleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_set_goal);
        mTitleBarView.setOnLeftButtonClickListener(this);
        mTitleBarView.setOnRightButtonClickListener(this);

        mTextViewGoal = (TextView) view.findViewById(R.id.textview_goal);
        mTextViewCalories = (TextView) view.findViewById(R.id.textview_calories);
        mTextViewMiles = (TextView) view.findViewById(R.id.textview_miles);
        mTextViewMilesUnit = (TextView) view.findViewById(R.id.textview_miles_unit);
        mTextViewGoalSuggest = (TextView) view.findViewById(R.id.textview_goal_suggest);
        
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar_set_goal);
        mSeekBar.setOnSeekBarChangeListener(this);

        // The text views are found before these calls, so getDistance can also set the unit label
        // here.
        mTextViewGoal.setText(getGoalString(mSeekBar.getProgress()));
        // Initial texts for progress 150 (80000 steps); onResume replaces them with the stored
        // goal or the recommended preset.
        mTextViewGoal.setText(getGoalString(150));
        mTextViewMiles.setText(getDistance(150));
        mTextViewCalories.setText(getCalories(150));
        view.findViewById(R.id.textview_goal_easy).setOnClickListener(this);
        view.findViewById(R.id.textview_goal_recommend).setOnClickListener(this);
        view.findViewById(R.id.textview_goal_chanllenge).setOnClickListener(this);
        
        return view;
    }

    /** Implements Fragment */
    @Override
    public void onResume() {
        super.onResume();
        // A new manager and observer are made on every resume, so cloud results are delivered to a
        // PersonObserver bound to this fragment.
        mManager = new DataManager(mActivity.getApplicationContext());
        mManager.registerObserver(new PersonObserver(), Persons.class);
        mManager.setCompatibleMode(true);

        if (mPerson != null && mPerson.getGoal() != 0) {
            // Reverses the goal mapping with integer division, so 12000 gives 14 and 12300 also
            // gives 14 (7300 / 500 truncated).
            int progress = (mPerson.getGoal()-STEP_START)/(int)STEPS_PER_PROGRESS;
            mSeekBar.setProgress(progress);
            setTargetInfo(progress);
        } else {
        	// A goal of 0 means none is set, so the recommended 10000-step preset is shown.
        	setTargetInfo(10);
            mSeekBar.setProgress(10);
        }
    }

    /** Implements onRightButtonClickListener */
    @Override
    public void onRightButtonClick(View v) {
        final String userAccountId = SharedPreferencesManager.getInstance(
                mActivity.getApplicationContext()).getUserAccountId();
        
        // The goal comes from the bar's current position via the same mapping as the display, not
        // from the text view.
        mPerson.setGoal(Integer.parseInt(getGoalString(mSeekBar.getProgress())));
        mPerson.setAccountId(userAccountId);
        
        // Fixed to true, so the local save and direct HTTP path runs and the cloud manager branch
        // below is not reached.
        boolean isDemo = true;

        if (isDemo) {
            // Skip the cloud data manager's observer callback.
            mPerson.save();
            // The database copy must be updated before startToModifyProfile_elrirel, whose worker
            // thread reads the server id from it.
            DatabaseHelper.getInstance().updateDatabasePerson(mPerson);
            
            //调用接口，将改变的个人信息发送至服务器
            startToModifyProfile_elrirel();
            
            //如果已连接了手环，就将个人信息设置给手环
            if (PedometerManager.isBleSupport) {
            	// With BLE support but no connected band, the user is sent to bind one, which also
            	// finishes this activity.
            	if (PedometerManager.getPedometerManager().isConnected()) {
					PedometerManager.getPedometerManager().setPersons(mPerson);
				} else {
					// 还未绑定手环，进绑定界面
					gotoBindPedometerActivity();
				} 
    		} 
            // A new user (as the screen was opened) who is not sent to bind a band goes on to the
            // main screen.
            if (mActivity.getIntent().getIntExtra(Constant.USER_TYPE, Constant.TYPE_NEW_USER) == Constant.TYPE_NEW_USER
            		&& !mActivity.isFinishing()) {
            	gotoMainActivity();
            }
            
        } else {
            if (mCurrentType == Constant.TYPE_NEW_USER) {
                // A new user's person is posted under the account; an edited one is patched by its
                // server id, and PersonObserver handles either reply.
                mManager.postSubData(Accounts.class, userAccountId, mPerson).execute();
            } else if (mCurrentType == Constant.TYPE_EDIT_USER) {   
                mManager.patch(Persons.class, mPerson.getServerId())
                .update(mPerson.getUpdateJsonObject())
                .execute();
            }
            // The loading dialog stays up until PersonObserver dismisses it in onException or
            // onPatch.
            mActivity.showTheDialog(LoadingDialog.getInstance());
        }
    }
    
    // 服务端：修改个人资料
    public void startToModifyProfile_elrirel() {
    	// Without a connection no request is made, and after 500 ms mHandler shows a network error
    	// and finishes the activity.
    	if (NetStatus.isNetConnected(mActivity)) {
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
    				// The stored server id is sent as the request's token parameter.
    				String serverId = person.getServerId();
    				// Runs off the main thread, so the blocking HTTP call does not stall the UI;
    				// its return value is not used here.
    				httpPostModifyProfile(serverId);
    			}
    		}).start();
    	} else {
    		mHandler.sendEmptyMessageDelayed(MSG_NETMANAGER_NO_NETWORK, 500);
    	}
    }
    
    // 服务端：POST方式，修改个人资料
    public String httpPostModifyProfile(String token) {
    	String result = null;
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("token", token));
    	params.add(new BasicNameValuePair("name", mPerson.getNickName()));
    	// The profile fields come from mPerson, which onRightButtonClick has just updated with the
    	// new goal and account id.
    	params.add(new BasicNameValuePair("sex", String.valueOf(mPerson.getRichGender(mActivity))));
    	params.add(new BasicNameValuePair("birthday", mPerson.getBirthDate()));
    	params.add(new BasicNameValuePair("weight", String.valueOf(mPerson.getWeight())));
    	params.add(new BasicNameValuePair("height", String.valueOf(mPerson.getHeight())));
    	params.add(new BasicNameValuePair("goal", String.valueOf(mPerson.getGoal())));
    	params.add(new BasicNameValuePair("step_length", String.valueOf(mPerson.getStepLength())));
    	params.add(new BasicNameValuePair("avatar", ""));

    	HttpPost request = new HttpPost(Constant.urlProfile());
    	try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
    	HttpResponse response = null;
    	DefaultHttpClient client =new DefaultHttpClient();
    	
    	try {
			// If execute throws, response stays null, the status read below throws, and the catch
			// reports MSG_NETMANAGER_ERROR.
			response = client.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	try {
			// Any HTTP 200 counts as success; the JSON code field, whether 200 or 500, is only
			// logged, and a missing code field throws into the catch.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
				JSONObject json = new JSONObject(result);
				if (json.getString("code").equals("200")) {
					LogUtils.LOGD(TAG, "httpPostModifyProfile() --- success(200) " + json);
				} else if (json.getString("code").equals("500")) {
					LogUtils.LOGD(TAG, "httpPostModifyProfile() --- success(500) " + json);
				}
				Message message = Message.obtain();
				message.what = EDIT_PROFILE_SUCCESS;
				// The worker thread cannot touch views, so outcomes are handed to mHandler, which
				// runs them on its looper thread.
				mHandler.sendMessageDelayed(message, 200);				
			} else {
				LogUtils.LOGD(TAG, "httpPostModifyProfile() --- failed ");
				Message message = Message.obtain();
				message.what = MSG_NETMANAGER_ERROR;
				mHandler.sendMessageDelayed(message, 200);	
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = Message.obtain();
			message.what = MSG_NETMANAGER_ERROR;
			mHandler.sendMessageDelayed(message, 200);	
		}

		return result;
    }
    
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_PROFILE_SUCCESS: {
				// Broadcasts the profile update so other screens can refresh, then closes the
				// activity.
				notifyPersonProfileChanged(mActivity);
				mActivity.finish();
			}
				break;
			case MSG_NETMANAGER_ERROR: {
				Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}
				break;
			case MSG_NETMANAGER_NO_NETWORK: {
				Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}
				break;
			case EDIT_PERSON: {
				PedometerManager.getPedometerManager().setPersonInfoToPedometer(mPerson);
				// The goal is written to the band 500 ms after the person info, as a second step
				// instead of at the same time.
				mHandler.sendEmptyMessageDelayed(EDIT_GOAL, 500);
			}
				break;
			case EDIT_GOAL: {
				PedometerManager.getPedometerManager().setGoalToPedometer(mPerson.getGoal());
				Toast.makeText(mActivity, R.string.success_edit_user, Toast.LENGTH_SHORT).show();
				// Sends the user to the main screen only after both band writes are issued.
				gotoMainActivity();
			}
				break;
			}

		}
	};

    /**
     * Receives the cloud manager's results for Persons; only exception, patch and post results are
     * acted on.
     */
    private class PersonObserver implements DataObserver<Persons> {

        @Override
        public void onDelete(int code) {
        }

        @Override
        public void onException(CloudDataException exception) {
            // Skips the toast and dialog work when the activity is already closing.
            if (!mActivity.isFinishing()) {
                mActivity.dismissTheDialog(LoadingDialog.getInstance());
                Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onGet(int code, List<Persons> data) {

        }

        @Override
        public void onPatch(int code) {
            mActivity.dismissTheDialog(LoadingDialog.getInstance());
            // Non-200 codes only dismiss the dialog and keep the user on this screen.
            if (code == 200) {                
                mPerson.save();
                // After a successful patch, a connected band gets the person and goal through the
                // EDIT_PERSON then EDIT_GOAL chain before the main screen opens.
                if (!PedometerManager.getPedometerManager().isConnected()) {
                    gotoMainActivity();
                } else {
                    mHandler.sendEmptyMessage(EDIT_PERSON);
                }
            }
        }

        @Override
        public void onPost(int code, Persons person) {
            if (code == 200) {
                // The server id from the reply is copied onto the local person before saving, so
                // later patches can address it.
                mPerson.setServerId(person.getServerId());
                mPerson.save();
                // Without BLE support there is no band to bind, so a new user goes straight to the
                // main screen.
                if (!PedometerManager.isBleSupport) {
                    gotoMainActivity();
                } else {
                    gotoBindPedometerActivity();
                }
            }
        }
    }

}
