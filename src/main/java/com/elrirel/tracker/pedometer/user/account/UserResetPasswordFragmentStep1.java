/*
 * Asks for a password reset code for an e-mail address. The e-mail field is prefilled from the
 * constructor argument, which is empty by default. Tapping the right button checks the address and
 * shows the loading dialog. It then calls AuthenticationHelper with the app key and secret from
 * Accounts. Success pushes step two with the same address, and failure shows a toast.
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
 * First step of a forgotten password: asks the server for a reset code sent to the e-mail.
 */
public class UserResetPasswordFragmentStep1 extends BaseStackFragment {

	/**
	 * Used only to prefill the field; the address actually sent is read from the field when the
	 * button is tapped.
	 */
	private String mEmail;
	private EditText mEditTextEmail;
	private Accounts mAccount;

	public UserResetPasswordFragmentStep1() {
		this("");
	}

	public UserResetPasswordFragmentStep1(String email) {
		mEmail = email;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_reset_password_step1, null);
		mEditTextEmail = (EditText) view.findViewById(R.id.edittext_reset_password_email);
		mEditTextEmail.setText(mEmail);
		mAccount = new Accounts(mActivity.getApplication());
		TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_reset_password_step1);
		titleBarView.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {
			public void onLeftButtonClick(View v) {
				mActivity.popFragments();
			}
		});
		titleBarView.setOnRightButtonClickListener(new TitleBarView.onRightButtonClickListener() {
			public void onRightButtonClick(View v) {
				requestAuthCode();
			}
		});
		return view;
	}

	private void requestAuthCode() {
		if (!mAccount.isAccountNameValid(mEditTextEmail)) {
			return;
		}
		// Captured as final so step two gets exactly the address that was sent, even if the field
		// changes later.
		final String email = mEditTextEmail.getText().toString();
		mActivity.showTheDialog(LoadingDialog.getInstance());
		AuthenticationHelper.getInstance(mActivity).getRestPasswordAuthCode(email, mAccount.getAppKey(),
				mAccount.getAppSecrect(), new AuthenticationListener() {
					@Override
					public void succeed(int status) {
						mActivity.dismissTheDialog(LoadingDialog.getInstance());
						mActivity.pushFragments(new UserResetPasswordFragmentStep2(email), true);
					}

					@Override
					public void failure(int errorCode, String exception) {
						mActivity.dismissTheDialog(LoadingDialog.getInstance());
						// Only USER_NOT_EXIST gets its own message; every other error code is
						// shown as a network error.
						Toast.makeText(mActivity, errorCode == ErrorCode.USER_NOT_EXIST ? R.string.error_account_not_exist
								: R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
