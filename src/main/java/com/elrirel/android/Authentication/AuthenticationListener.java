/*
 * Receives a non-login authentication result: the success status, or a failure code and message.
 */
package com.elrirel.android.Authentication;

public interface AuthenticationListener {
    void succeed(int status);
    void failure(int errorCode, String exception);
}
