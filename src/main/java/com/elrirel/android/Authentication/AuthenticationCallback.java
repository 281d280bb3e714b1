/*
 * Turns the result of an authentication request into a call on one of two listener kinds. On
 * success it stores whatever access token, refresh token and expiry the response carried through
 * TokenManager, then reports to the listener; on a server error or an exception it reports a
 * failure code and message. Each constructor sets one listener and leaves the other null, and when
 * both are checked the login listener is tried first.
 */
package com.elrirel.android.Authentication;

import android.content.Context;

import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.authentication.domain.Authentication;

class AuthenticationCallback extends RetrofitCallback<Authentication> {
    private AuthenticationListener mAuthenticationListener;
    private LoginAuthenticationListener mLoginAuthenticationListener;
    private Context mContext;

    public AuthenticationCallback(Context context,
                                  AuthenticationListener authenticationListener) {
        mContext = context;
        mAuthenticationListener = authenticationListener;
    }

    public AuthenticationCallback(Context context,
                                  LoginAuthenticationListener loginAuthenticationListener) {
        mContext = context;
        mLoginAuthenticationListener = loginAuthenticationListener;
    }

    /**
     * Sends a failure to whichever listener the constructor set; if that listener was passed as
     * null, the failure is silently dropped.
     */
    private void setFailure(int status, String error) {
        if (mLoginAuthenticationListener != null) {
            mLoginAuthenticationListener.failure(status, error);
        } else if (mAuthenticationListener != null) {
            mAuthenticationListener.failure(status, error);
        }
    }

    @Override
    public void error(Authentication authentication) {
        setFailure(authentication.getStatus(), authentication.getError());
    }

    @Override
    public void exception(String exception) {
        // An exception carries no server status, so the fixed code 600 is reported with the
        // exception text.
        setFailure(600, exception);
    }

    @Override
    public void success(Authentication authentication) {
        String accessToken = authentication.getAccessToken();
        String refreshToken = authentication.getRefreshToken();
        long expireIn = authentication.getExpiresIn();

        // A missing field is skipped, so the stored value survives; for example, a reply with only
        // an access token leaves the saved refresh token unchanged.
        if (accessToken != null) {
            TokenManager.savedAccessToken(mContext, accessToken);
        }

        if (refreshToken != null) {
            TokenManager.savedRefreshToken(mContext, refreshToken);
        }

        // An expiry of 0 is treated as absent and is not stored.
        if (expireIn != 0L) {
            TokenManager.savedExpireIn(mContext, expireIn);
        }

        // The tokens are stored before any listener runs, so a listener can read them at once.
        // Login callers get the user id, while other callers get the status.
        if (mLoginAuthenticationListener != null) {
            mLoginAuthenticationListener.succeed(authentication.getId());
        } else if (mAuthenticationListener != null) {
            mAuthenticationListener.succeed(authentication.getStatus());
        }
    }

}
