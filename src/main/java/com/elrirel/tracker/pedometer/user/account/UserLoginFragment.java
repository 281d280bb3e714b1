/*
 * Signs a user in and sends them to the main screen or to profile setup. The title bar's right
 * button runs startToLogin_elrirel, which checks the email and connectivity and then posts email
 * and password as a form on a worker thread in httpPostLogin. The parsed reply comes back through
 * mHandler as a message, and a success message makes startToLoginOffline_succeed store the account
 * id, preferences and a Persons record before opening MainActivity. A second path sends
 * credentials through AuthenticationHelper; its listener stores the id and asks DataManager for
 * the account's Persons, which PersonsObserver handles.
 */
package com.elrirel.tracker.pedometer.user.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrirel.android.Authentication.AuthenticationHelper;
import com.elrirel.android.Authentication.LoginAuthenticationListener;
import com.elrirel.android.Data.DataManager;
import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.ErrorCode;
import com.elrirel.tracker.pedometer.common.LoadingDialog;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.NetStatus;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.Accounts;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.user.data.JSonDataLogin;
import com.elrirel.tracker.pedometer.user.profile.UserProfileActivity;
import com.elrirel.tracker.pedometer.common.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
 * HandlerLeak is suppressed for mHandler, an anonymous Handler subclass that holds a reference to
 * this fragment.
 */
@SuppressLint("HandlerLeak")
public class UserLoginFragment extends BaseStackFragment implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(UserLoginFragment.class);

    private static final int MSG_LOGIN_SUCCEED = 1; /* login elrirel succeed,  and got data from server */
    private static final int MSG_NETWORK_ERROR = 2; /* if something error from server */
    private static final int MSG_LOGIN_ERROR = 3; /* the password not match , and return error code and msg from the server*/

    private EditText mEditTextAccountEmail;/* The user account which shown in the login frame*/
    private EditText mEditTextAccountPassword;/* The user password wich shown in the login frame*/
    private TextView mTextViewResetPassword;/*According to email to reset password*/

    private InputMethodManager mInputMethodManager;

    private AuthenticationHelper mAuthenticationHelper;
    /**
     * Built in onCreateView from the application. Both login methods copy the typed email and
     * password into it, and a successful login sets its id and saves it.
     */
    private Accounts mAccount;
    
    /**
     * Callback for AuthenticationHelper.login. On success the loading dialog stays up until
     * PersonsObserver reports; on failure it is dismissed at once.
     */
    private LoginAuthenticationListener mAuthenticationListener = new LoginAuthenticationListener() {
	
	@Override
	public void succeed(String userAccountId) {
	    LogUtils.LOGD(TAG, "login success " + userAccountId);
	    mAccount.setId(userAccountId);
	    mAccount.save();

	    SharedPreferencesManager.getInstance(mActivity).setUserAccountId(userAccountId);
	    SharedPreferencesManager.getInstance(mActivity).saveUserAccount(mEditTextAccountEmail.getText().toString());

	    DataManager manager = new DataManager(mActivity.getApplicationContext());
	    manager.registerObserver(new PersonsObserver(mActivity.getApplicationContext()), Persons.class);
	    manager.getSubData(Accounts.class, userAccountId, Persons.class).execute();
	}

	@Override
	public void failure(int code, String response) {
	    LogUtils.LOGE(TAG, "login fail error code" + code);
	    mActivity.dismissTheDialog(LoadingDialog.getInstance());
	    switch (code) {
	    // A 404 opens UserEntranceActivity with a slide animation instead of showing a message;
	    // the current activity is not finished here.
	    case 404:/* if can not find the id. it resend register */
		
		Intent intent = new Intent();
		intent.setClass(mActivity, UserEntranceActivity.class);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_from_left);
		
		break;
	    case ErrorCode.USER_NOT_EXIST:
		    Toast.makeText(mActivity, R.string.error_account_not_exist, Toast.LENGTH_SHORT).show();
		break;
	    case ErrorCode.PASSWORD_ERROR:/* password invalide */
		mEditTextAccountPassword.requestFocus();
		mEditTextAccountPassword.selectAll();
		Toast.makeText(mActivity, R.string.error_password_invalide,  Toast.LENGTH_SHORT).show();
		break;
	    case ErrorCode.TIME_OUT:
		Toast.makeText(mActivity, R.string.error_request_time_out, Toast.LENGTH_SHORT).show();
		break;
	    // Any other code only logs and closes the dialog, with no message to the user.
	    default:
		break;
	    }
	}
    };

    private void dismissSoftKeyboard() {
	// mActivity may be null when this runs from onStop or onDestroy, and with no focused view
	// there is no window token to hide the keyboard from.
	if (mActivity != null && mActivity.getCurrentFocus() != null) {
	    mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
    }

    private void loginAccount(Accounts account) {

	// Sends the stored name, password, app key and secret; the outcome is reported to
	// mAuthenticationListener.
	mAuthenticationHelper.login(account.getAccountName(), account.getAccountPassword(), account.getAppKey(), account.getAppSecrect(), mAuthenticationListener);
	
    }
    
    /** 
     * 新建一个httppost请求 返回用户信息字符串
     * @param account 用户账号数据库
     * @return String 用户信息
     */
    public String httpPostLogin(Accounts account) {
		
		// Blocking network call, so it must run off the main thread, as startToLogin_elrirel does;
		// results reach the UI only through mHandler messages.
		String url = Constant.urlLogin();
		String account_name = account.getAccountName();
		String account_password = account.getAccountPassword();
		String result= null;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", account_name));
		nameValuePairs.add(new BasicNameValuePair("password", account_password));
		HttpPost httpPost = new HttpPost(url);
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// On a protocol or I/O failure httpResponse stays null, so the status check below
			// throws and the catch-all turns that into MSG_NETWORK_ERROR.
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// There are two levels of status: the HTTP status must be 200, and the JSON body's own
			// code field must be the string "200". Any other HTTP status only logs, sends no
			// message and leaves result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
			    result = EntityUtils.toString(httpResponse.getEntity());
			    JSONObject jsonResult = new JSONObject(result);
			    // For example, a body with code "200" and a data object is mapped by Gson onto
			    // JSonDataLogin and sent as MSG_LOGIN_SUCCEED. Code "500" sends the app's
			    // password-mismatch string as MSG_LOGIN_ERROR after 200 ms. Any other code sends
			    // nothing.
			    if(jsonResult.getString("code").equals("200")){
					
				JSONObject jsonData = jsonResult.getJSONObject("data");
					
				Gson gson = new GsonBuilder().create();
				JSonDataLogin mJSonDataLogin = gson.fromJson(jsonData.toString(), JSonDataLogin.class);
				Message msg = Message.obtain();
				msg.obj = mJSonDataLogin;
				msg.what = MSG_LOGIN_SUCCEED;
				mHandler.sendMessage(msg);
				
				LogUtils.LOGD(TAG, "httpPostLogin() --- login success ");
				
			    }else if(jsonResult.getString("code").equals("500")){ 
			    	
					jsonResult.getString("msg");
					
					String error = getString(R.string.error_password_no_match);
					Message msg2 = Message.obtain();
					msg2.obj = error;
					msg2.what = MSG_LOGIN_ERROR;
					mHandler.sendMessageDelayed(msg2,200);
			    }
				
			}else{
				LogUtils.LOGD(TAG, "httpPostLogin() --- login failed ");
			    
			}
		} catch (Exception e) {
		    e.printStackTrace();
		    // Any parse failure, including a missing code or data field, reaches the user as a
		    // network-error toast after 500 ms.
		    mHandler.sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500);
		}
		// Holds the raw body only when the HTTP status was 200; otherwise it is null.
		return result;
    }
    
    /**
     * Validation runs in order. An invalid name stops here with no request. An invalid password
     * refocuses and selects the password field. Only when both pass is the dialog shown and the
     * login sent.
     */
    private void startToLogin() {
	
	getView().clearFocus();
	if (mAccount.isAccountNameValid(mEditTextAccountEmail)) {
	    if (!mAccount.isAccountPasswordValid(mEditTextAccountPassword)) {
		mEditTextAccountPassword.requestFocus();
		mEditTextAccountPassword.selectAll();
		return;
	    }
	    mAccount.setAccountName(mEditTextAccountEmail.getText().toString());/* load the accout from Edittext */
	    mAccount.setAccountPassword(mEditTextAccountPassword.getText().toString());/* load the password from Edittext */
	    mActivity.showTheDialog(LoadingDialog.getInstance());
	    loginAccount(mAccount);
	}
    }

    /**
     * Entry used by the title bar's right button. It checks connectivity first and uses the HTTP
     * form login rather than AuthenticationHelper.
     */
    public void startToLogin_elrirel() {
	
	getView().clearFocus();
	if (mAccount.isAccountNameValid(mEditTextAccountEmail)) {
	    // When offline, nothing is sent and the dialog is never shown; a network-error toast
	    // appears after 500 ms.
	    if (NetStatus.isNetConnected(mActivity)){
		/* load the accout from Edittext */
		 mAccount.setAccountName(mEditTextAccountEmail.getText().toString());
		/* load the password from Edittext */
		 mAccount.setAccountPassword(mEditTextAccountPassword.getText().toString());
		 mActivity.showTheDialog(LoadingDialog.getInstance());
		
		 /*得到返回的数据*/
		 new Thread(new Runnable() {
			@Override
			public void run() {
				httpPostLogin(mAccount);
				// The dialog is dismissed on the UI thread, which shows it.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mActivity.dismissTheDialog(LoadingDialog.getInstance());
					}
				});
				
		    }
		}).start();
	    }
	    else{
		mHandler.sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500);
	    }
	}
    }
    
    /*保存服务器返回的用户信息，然后启动主界面*/
    private void startToLoginOffline_succeed(JSonDataLogin mJSonDataLogin) {
    	// Runs on mHandler's thread after MSG_LOGIN_SUCCEED. The numeric server id becomes the
    	// string account id used for the account, the preferences and the Persons record; for
    	// example, id 42 is stored as "42".
    	LogUtils.LOGD(TAG, "login success " + mJSonDataLogin.id);
    	
	    mAccount.setId(String.valueOf(mJSonDataLogin.id));
	    mAccount.save();

	    SharedPreferencesManager.getInstance(mActivity).setUserAccountId(String.valueOf(mJSonDataLogin.id));
	    SharedPreferencesManager.getInstance(mActivity).saveUserAccount(mEditTextAccountEmail.getText().toString());

	    mActivity.dismissTheDialog(LoadingDialog.getInstance());
	    
	    // Copies the login payload field by field into a new Persons record. The statistics object
	    // must be present in the reply, since its steps, distance and calorie are read directly.
	    // Several settings flags are each derived from the sex field through Persons helpers.
	    Persons mPersons = new Persons();	    
	    mPersons.setGoal(mJSonDataLogin.goal);
	    mPersons.setAccountId(String.valueOf(mJSonDataLogin.id));
	    mPersons.setNickName(mJSonDataLogin.username);
	    mPersons.setHeight(mJSonDataLogin.height);
	    mPersons.setWeight(mJSonDataLogin.weight);
	    mPersons.setGender(Persons.isGenderFemale(mJSonDataLogin.sex));
	    mPersons.setMileUnit(Persons.isGenderMileUnit(mJSonDataLogin.sex));
	    mPersons.setScreenResume(Persons.isGenderScreenResume(mJSonDataLogin.sex));
	    mPersons.setWeekDateMenu(Persons.isGWeekDateMenu(mJSonDataLogin.sex));
	    mPersons.setDisconnectVirbriate(Persons.isDisconnectVirbriate(mJSonDataLogin.sex));
	    mPersons.setHour24Unit(mActivity,Persons.isGenderHour24Unit(mJSonDataLogin.sex));
	    mPersons.setBirthDate(mJSonDataLogin.birthday);
	    mPersons.setServerId(mJSonDataLogin.token);
	    mPersons.setPhotoUrl(mJSonDataLogin.avatar);
	    mPersons.setstatisticsSteps(mJSonDataLogin.statistics.steps);
	    mPersons.setStatisticsDistance(mJSonDataLogin.statistics.distance);
	    mPersons.setStatisticsCalorie(mJSonDataLogin.statistics.calorie);
	    // Saved locally, then handed to DatabaseHelper before MainActivity starts, the same order
	    // PersonsObserver uses.
	    mPersons.save();
	    
	    DatabaseHelper.getInstance().updateDatabasePerson(mPersons);
	    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), MainActivity.class));
	    mActivity.finish();
	    mActivity.activityAnimLeftOutToRightIn();
    }
    
    

    @Override
    public void onClick(View v) {
	
	switch (v.getId()) {
	
	case R.id.textview_reset_password:
	    /* Reset user password*/	    
	    mActivity.pushFragments(new UserResetPasswordFragmentStep1(mEditTextAccountEmail.getText()
			.toString()), true);
	    
	    break;
	default:
	    break;
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_user_login, null);
	mEditTextAccountEmail = (EditText) view.findViewById(R.id.edittext_account_login_email);
	mEditTextAccountPassword = (EditText) view.findViewById(R.id.edittext_account_login_password);
	mTextViewResetPassword = (TextView) view.findViewById(R.id.textview_reset_password);

	mEditTextAccountEmail.setText(SharedPreferencesManager.getInstance(mActivity).getUserAccount());
	mTextViewResetPassword.setOnClickListener(this);
	// Both login paths read the helper and the account, and they are first set here, so no login
	// can start before the view is created.
	mAuthenticationHelper = AuthenticationHelper.getInstance(mActivity);
	mAccount = new Accounts(mActivity.getApplication());
	/*左键即是取消登录取消注册*/
	TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_login);
	titleBarView.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {
		public void onLeftButtonClick(View v) {
		    mActivity.popFragments();
		}
	    });
	/*右键即是登录*/
	titleBarView.setOnRightButtonClickListener(new TitleBarView.onRightButtonClickListener() {
		public void onRightButtonClick(View v) {
		    startToLogin_elrirel();
		}
	    });
	mEditTextAccountPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    // Consuming IME_ACTION_DONE marks the action handled, so the keyboard's Done key
		    // neither submits a login nor triggers the TextView's default handling.
		    if (actionId == EditorInfo.IME_ACTION_DONE) {
			return true;
		    }
		    return false;
		}
	    });

	mInputMethodManager = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	return view;
    }
    
    
    /**
     * Receives the Persons list requested after an AuthenticationHelper login and decides which
     * screen comes next; only the get and exception callbacks act.
     */
    private class PersonsObserver implements DataObserver<Persons> {

	private Context mContext;

	public PersonsObserver(Context context) {
	    mContext = context;
	}

	@Override
	public void onGet(int server_code, List<Persons> persons) {
	    mActivity.dismissTheDialog(LoadingDialog.getInstance());
	    // On 200, only the first returned Persons entry is written to the database.
	    if (server_code == 200) {
		DatabaseHelper.getInstance().updateDatabasePerson(persons.get(0));
		mActivity.startActivity(new Intent(mActivity.getApplicationContext(),MainActivity.class));
		mActivity.finish();
		mActivity.activityAnimLeftOutToRightIn();
	    } else if (server_code == ErrorCode.PERSON_NOT_CREATE && persons.size() == 0) {
		/* If user click login in at entrance, and the account is not finish the profile , so go to fill in the
		 * profile*/ 
		Intent intent = new Intent(mActivity.getApplicationContext(), UserProfileActivity.class);
		// Opens the profile screen as a new-user flow, because the account exists but has no
		// person yet.
		intent.putExtra(Constant.USER_TYPE, Constant.TYPE_NEW_USER);
		mActivity.startActivity(intent);
		mActivity.finish();
		mActivity.activityAnimLeftOutToRightIn();
	    }
	}

	@Override
	public void onException(CloudDataException exception) {
	    // Returns early when the activity is finishing, so no dialog or toast appears over a
	    // closing screen.
	    if (mActivity.isFinishing()) {
		return;
	    }
	    mActivity.dismissTheDialog(LoadingDialog.getInstance());
	    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPost(int server_code, Persons arg1) {

	}

	@Override
	public void onDelete(int server_code) {

	}

	@Override
	public void onPatch(int server_code) {

	}
    }


    @Override
    public void onDestroy() {
	super.onDestroy();
	dismissSoftKeyboard();
    }
    @Override
    public void onStop() {
	super.onStop();
	dismissSoftKeyboard();
    }
    
    /**
     * Bound to the looper of the thread that constructs the fragment. httpPostLogin posts to it
     * from the worker thread, so view and toast work happens on that looper's thread.
     */
    private Handler mHandler = new Handler() {
	@Override
        public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    
	    // MSG_LOGIN_SUCCEED carries a JSonDataLogin, MSG_LOGIN_ERROR carries a String ready to
	    // show, and MSG_NETWORK_ERROR carries no payload.
	    if (msg.what == MSG_LOGIN_SUCCEED){
		
		JSonDataLogin mJSonDataLogin = (JSonDataLogin)msg.obj;
		startToLoginOffline_succeed(mJSonDataLogin);
	    }else if (msg.what == MSG_NETWORK_ERROR){
		Toast.makeText(mActivity, R.string.network_error,  Toast.LENGTH_SHORT).show();
	    }else if (msg.what == MSG_LOGIN_ERROR){
	    	String msg1 =(String)msg.obj;
		 Toast.makeText(mActivity, msg1,  Toast.LENGTH_SHORT).show();
	    }
	}
    };


}
