/*
 * Shows a splash image, then decides where the user goes. With no stored account id it opens the
 * entrance screen; otherwise it fetches the account's person record and routes by the result. The
 * fetch starts in switchNextActivity and is answered through PersonsObserver, which onCreate
 * registered with the data manager. Every outcome ends in gotoActivity, which starts the target
 * screen and finishes the splash.
 */
package com.elrirel.tracker.pedometer.splash;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.elrirel.android.Advertisement.Splash.BaseSplashActivity;
import com.elrirel.android.Data.DataManager;
import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.ErrorCode;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.Accounts;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.user.account.UserEntranceActivity;
import com.elrirel.tracker.pedometer.user.profile.UserProfileActivity;

import java.util.List;

public class SplashActivity extends BaseSplashActivity {
	
	private static final String TAG = LogUtils.makeLogTag(SplashActivity.class);
	
    /**
     * Lets the routing decision and the fetch in switchNextActivity happen at most once, even if
     * it is called again.
     */
    private boolean hasStartActivity = false;
    private static final int SPLASH_DELAY = 1000;
    
    private DataManager mDataManager;
    
    /**
     * Callers pass in the intent so they can attach extras first; the target class is set here.
     * The splash finishes after starting the next screen, and the slide transition is applied
     * after that.
     */
    private void gotoActivity(Class<?> cls, Intent intent) {
        intent.setClass(SplashActivity.this, cls);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.activity_out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        setContentView(R.layout.activity_splash);   
        
        // The splash lasts SPLASH_DELAY milliseconds, which is one second.
        setSwitchTime(SPLASH_DELAY);
        setDefaultDrawable(R.drawable.ic_splash);
        setDeviceName("android_phone");
        
        mDataManager = new DataManager(this);
        mDataManager.registerObserver(new PersonsObserver(), Persons.class);

    }
    
    @Override
    public void onPause() {
        super.onPause();

    }
    
    @Override
    public void onResume() {
        super.onResume();

    }
    
    @Override
    public void switchNextActivity() {
    	if (!hasStartActivity) {
    		hasStartActivity = true;
	    	String accountId = SharedPreferencesManager.getInstance(this).getUserAccountId();
	        if ("".equals(accountId)) {
	            gotoActivity(UserEntranceActivity.class, new Intent());
	        } else {
	            // The result comes back in PersonsObserver.onGet or onException.
	            mDataManager.getSubData(Accounts.class, accountId, Persons.class).execute();
	        }
    	}
    }
    
    class PersonsObserver implements DataObserver<Persons>{
		
		@Override
		public void onGet(int code, List<Persons> obj) {
			// On success the list must hold at least one person. The first one is cached locally,
			// then the user is routed to the main screen, with SEARCH_PEDOMETER set to false when
			// no pedometer is recorded.
			if(code == 200){
				DatabaseHelper.getInstance().updateDatabasePerson(obj.get(0));
				SharedPreferencesManager spm = SharedPreferencesManager.getInstance(getApplicationContext());
				if(spm.getHasPedometer()){
					gotoActivity(MainActivity.class, new Intent());
				} else {
					Intent intent = new Intent();
					intent.putExtra(MainActivity.SEARCH_PEDOMETER, false);
					gotoActivity(MainActivity.class, intent);
				}
			}else if(code == ErrorCode.PERSON_NOT_CREATE && obj.size() ==0){
				Intent intent = new Intent();
				intent.putExtra(Constant.USER_TYPE, Constant.TYPE_NEW_USER);
				gotoActivity(UserProfileActivity.class, intent);
			}else{
				gotoActivity(UserEntranceActivity.class, new Intent());
				SplashActivity.this.finish();
			}
		}

		@Override
		public void onPost(int code, Persons obj) {
			
		}

		@Override
		public void onPatch(int code) {
			
		}

		@Override
		public void onDelete(int code) {
			
		}

		/**
		 * When the request fails, routing falls back to local data: the main screen opens only
		 * when both a stored account and a locally saved person exist.
		 */
		@Override
		public void onException(CloudDataException exception) {
			if("".equals(SharedPreferencesManager.getInstance(SplashActivity.this).getUserAccount()) || 
					DatabaseHelper.getInstance().getPersonFromDataBase() == null) {
				gotoActivity(UserEntranceActivity.class, new Intent());
			} else {
				gotoActivity(MainActivity.class, new Intent());
			}
		}
		
	}


}
