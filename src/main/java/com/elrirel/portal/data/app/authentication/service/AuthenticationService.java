/*
 * Puts a per-address facade over AuthenticationRService. The constructor builds a Retrofit adapter
 * for the given base address with the default debug config and creates the interface
 * implementation once. Login and token refresh stamp a grant type onto the caller's Authentication
 * before sending it. Register and both password-reset calls pass the object through unchanged.
 * Results arrive asynchronously through the RetrofitCallback, which is handed to Retrofit as its
 * callback.
 */
package com.elrirel.portal.data.app.authentication.service;

import com.elrirel.portal.data.RestAdapterFactory;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.authentication.domain.Authentication;

import retrofit.RestAdapter;

public class AuthenticationService {

    /**
     * These are the grant type values written into the request body: "token" for a refresh and
     * "password" for a login.
     */
    private static final String TOKEN = "token";
    private static final String PASSWORD = "password";

    private final AuthenticationRService mAuthenticationRService;

    public AuthenticationService(String address) {
        final RestAdapter restAdapter = RestAdapterFactory.createRestAdapter(address,
                RestAdapterFactory.RestAdapterConfig.DEBUG_DEFAULT);
        mAuthenticationRService = restAdapter.create(AuthenticationRService.class);
    }

    public void login(Authentication authentication, RetrofitCallback<Authentication> retrofitCallback) {
        // This mutates the caller's object. An Authentication reused later for refreshToken is
        // switched to "token" there, and the reverse also holds.
        authentication.setGrantType(AuthenticationService.PASSWORD);
        mAuthenticationRService.login(authentication, retrofitCallback);
    }

    public void refreshToken(Authentication authentication,  RetrofitCallback<Authentication> retrofitCallback) {
        authentication.setGrantType(AuthenticationService.TOKEN);
        mAuthenticationRService.refreshToken(authentication, retrofitCallback);
    }

    public void register(Authentication authentication, RetrofitCallback<Authentication> retrofitCallback) {
        mAuthenticationRService.register(authentication, retrofitCallback);
    }

    public void resetPassword(Authentication authentication, RetrofitCallback<Authentication> retrofitCallback) {
        mAuthenticationRService.resetPassword(authentication, retrofitCallback);
    }

    public void resetPasswordAuthentication(Authentication authentication, RetrofitCallback<Authentication> retrofitCallback) {
        mAuthenticationRService.getResetPasswordAuthCode(authentication, retrofitCallback);
    }
}
