/*
 * Sets a new password using the reset code from step one. The e-mail comes from the constructor
 * and is never shown on screen. Tapping the right button checks only the new password, shows the
 * loading dialog and calls AuthenticationHelper with the e-mail, password, app key, secret and
 * code. Success shows a toast and pops two fragments; failure shows a toast.
 */
package com.elrirel.tracker.pedometer.user.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.elrirel.android.Authentication.AuthenticationHelper;
import com.elrirel.android.Authentication.AuthenticationListener;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.ErrorCode;
import com.elrirel.tracker.pedometer.common.LoadingDialog;
import com.elrirel.tracker.pedometer.database.Accounts;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

/**
 * Second step of a forgotten password: sets the new password with the code the server sent.
 */
public class UserResetPasswordFragmentStep2 extends BaseStackFragment {

	/**
	 * Fixed when step one creates this fragment; every reset request made here uses this address.
	 */
	private final String mEmail;
	private EditText mEditTextCode;
	private EditText mEditTextPassword;
	private Accounts mAccount;

	public UserResetPasswordFragmentStep2(String email) {
		mEmail = email;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_reset_password_step2, null);
		mEditTextCode = (EditText) view.findViewById(R.id.edittext_reset_password_code);
		mEditTextPassword = (EditText) view.findViewById(R.id.edittext_reset_password_new);
		mAccount = new Accounts(mActivity.getApplication());
		TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_reset_password_step2);
		titleBarView.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {
			public void onLeftButtonClick(View v) {
				mActivity.popFragments();
			}
		});
		titleBarView.setOnRightButtonClickListener(new TitleBarView.onRightButtonClickListener() {
			public void onRightButtonClick(View v) {
				resetPassword();
			}
		});
		return view;
	}

	private void resetPassword() {
		// Only the password is checked here; the code is sent as typed, even when it is empty.
		if (!mAccount.isAccountPasswordValid(mEditTextPassword)) {
			return;
		}
		mActivity.showTheDialog(LoadingDialog.getInstance());
		AuthenticationHelper.getInstance(mActivity).resetPassword(mEmail, mEditTextPassword.getText().toString(),
				mAccount.getAppKey(), mAccount.getAppSecrect(), mEditTextCode.getText().toString(),
				new AuthenticationListener() {
					@Override
					public void succeed(int status) {
						mActivity.dismissTheDialog(LoadingDialog.getInstance());
						Toast.makeText(mActivity, R.string.success_reset_password, Toast.LENGTH_SHORT).show();
						// The first pop removes this step and the second removes step one, which
						// pushed it.
						mActivity.popFragments();
						mActivity.popFragments();
					}

					@Override
					public void failure(int errorCode, String exception) {
						mActivity.dismissTheDialog(LoadingDialog.getInstance());
						// Only TIME_OUT is shown as a network error; every other error code is
						// shown as a wrong reset code.
						Toast.makeText(mActivity, errorCode == ErrorCode.TIME_OUT ? R.string.network_error
								: R.string.error_reset_code, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
