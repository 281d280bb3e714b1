/*
 * Callback that receives the new access token once it is stored successfully.
 */
package com.elrirel.android.Authentication;

public interface TokenObserver {
    void notifyAccessTokenChange(String token);
}
