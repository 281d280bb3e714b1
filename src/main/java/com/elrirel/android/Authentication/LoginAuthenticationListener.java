package com.elrirel.android.Authentication;

/**
 * The interface used to callback after login
 */
public interface LoginAuthenticationListener {
    void succeed(String userId);
    void failure(int errorCode, String exception);
}
