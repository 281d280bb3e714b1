/*
 * Registers a new account when the title bar's right button is tapped. It checks the e-mail and
 * password through Accounts, checks the network and shows the loading dialog. It then posts the
 * form on a worker thread, and the reply comes back as a message to mHandler. On success it stores
 * the account id, e-mail and server token locally. It then starts the profile activity as a new
 * user and finishes the current activity.
 */
package com.elrirel.tracker.pedometer.user.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.LoadingDialog;
import com.elrirel.tracker.pedometer.common.NetStatus;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.Accounts;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.user.data.JSonDataRegister;
import com.elrirel.tracker.pedometer.user.profile.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Registers an account with an e-mail and a password, then opens the profile setup as a new user.
 */
@SuppressLint("HandlerLeak")
public class UserRegisterFragment extends BaseStackFragment {

	/**
	 * Message codes for mHandler; it dismisses the loading dialog before acting on any of them.
	 */
	private static final int MSG_REGISTER_SUCCEED = 1;
	private static final int MSG_NETWORK_ERROR = 2;
	private static final int MSG_REGISTER_ERROR = 3;

	private EditText mEditTextAccountEmail;
	private EditText mEditTextAccountPassword;
	private Accounts mAccount;

	/**
	 * Built without a Looper, so it runs handleMessage on the thread that created the fragment;
	 * the worker thread posts to it rather than touching views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mActivity.dismissTheDialog(LoadingDialog.getInstance());
			if (msg.what == MSG_REGISTER_SUCCEED) {
				registerSucceed((JSonDataRegister) msg.obj);
			} else if (msg.what == MSG_NETWORK_ERROR) {
				Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				// For MSG_REGISTER_ERROR the text is the server's "msg" field, which is an empty
				// string when that field is absent.
				Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_register, null);
		mEditTextAccountEmail = (EditText) view.findViewById(R.id.edittext_account_register_email);
		mEditTextAccountPassword = (EditText) view.findViewById(R.id.edittext_account_register_password);
		mAccount = new Accounts(mActivity.getApplication());
		TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_register);
		titleBarView.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {
			public void onLeftButtonClick(View v) {
				mActivity.popFragments();
			}
		});
		titleBarView.setOnRightButtonClickListener(new TitleBarView.onRightButtonClickListener() {
			public void onRightButtonClick(View v) {
				startToRegister();
			}
		});
		return view;
	}

	private void startToRegister() {
		// Returns without any request when either field fails the Accounts check.
		if (!mAccount.isAccountNameValid(mEditTextAccountEmail) || !mAccount.isAccountPasswordValid(mEditTextAccountPassword)) {
			return;
		}
		if (!NetStatus.isNetConnected(mActivity)) {
			// An offline device is reported through the handler, so it shows the same toast as a
			// failed request.
			mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			return;
		}
		// The name and password are copied into mAccount before the thread starts, because the
		// worker reads them from there and not from the views.
		mAccount.setAccountName(mEditTextAccountEmail.getText().toString());
		mAccount.setAccountPassword(mEditTextAccountPassword.getText().toString());
		mActivity.showTheDialog(LoadingDialog.getInstance());
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpPostRegister(mAccount);
			}
		}).start();
	}

	/**
	 * Posts the form to the server and hands its reply to the handler.
	 */
	private void httpPostRegister(Accounts account) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", account.getAccountName()));
		nameValuePairs.add(new BasicNameValuePair("password", account.getAccountPassword()));
		HttpPost httpPost = new HttpPost(Constant.urlRegister());
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			JSONObject jsonResult = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
			// Succeeds only when "code" is the string "200"; if "code" is missing, getString
			// throws, and that becomes a network error below.
			if (jsonResult.getString("code").equals("200")) {
				// The reply's "data" object is mapped by Gson onto JSonDataRegister, whose id and
				// token are used in registerSucceed.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_REGISTER_SUCCEED,
						new Gson().fromJson(jsonResult.getJSONObject("data").toString(), JSonDataRegister.class)));
			} else {
				mHandler.sendMessage(Message.obtain(mHandler, MSG_REGISTER_ERROR, jsonResult.optString("msg")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
		}
	}

	/**
	 * Keeps the account and its person, as the login does, then opens the profile setup.
	 */
	private void registerSucceed(JSonDataRegister data) {
		// The server's numeric id becomes the string account id used by the local record, the
		// preferences and the person row.
		String accountId = String.valueOf(data.id);
		mAccount.setId(accountId);
		mAccount.save();
		SharedPreferencesManager.getInstance(mActivity).setUserAccountId(accountId);
		SharedPreferencesManager.getInstance(mActivity).saveUserAccount(mAccount.getAccountName());

		Persons person = new Persons();
		person.setAccountId(accountId);
		// The server token is stored as the person's server id.
		person.setServerId(data.token);
		DatabaseHelper.getInstance().updateDatabasePerson(person);

		Intent intent = new Intent(mActivity, UserProfileActivity.class);
		intent.putExtra(Constant.USER_TYPE, Constant.TYPE_NEW_USER);
		startActivity(intent);
		// Finishing the activity takes it off the back stack, so Back from the profile screen does
		// not return to registration.
		mActivity.finish();
		mActivity.activityAnimLeftOutToRightIn();
	}
}
