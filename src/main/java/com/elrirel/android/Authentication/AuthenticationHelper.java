package com.elrirel.android.Authentication;

import android.content.Context;

import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.portal.data.app.authentication.domain.Authentication;
import com.elrirel.portal.data.app.authentication.service.AuthenticationService;

/**
 * Wrap the AuthenticationService
 */
public class AuthenticationHelper {
    private static AuthenticationHelper sAuthenticationHelper;
    private static AuthenticationService sAuthenticationService;
    private final Context mContext;

    /**
     * Private constructor, only used by getInstance(Context) or getInstance(Context, String) method
     */
    private AuthenticationHelper(Context context) {
        mContext = context;
    }

    /**
     * @return AuthenticationHelper get the single instance of AuthenticationHelper, and read server address from manifest.xml
     */
    public static AuthenticationHelper getInstance(Context context) {
        if (sAuthenticationHelper == null) {
            sAuthenticationHelper = new AuthenticationHelper(context);
            if (sAuthenticationService == null) {
                sAuthenticationService = new AuthenticationService(ManifestMetadata.getServerIp(context));
            }
        }

        return sAuthenticationHelper;
    }

    /**
     * @param ip      the server address
     * @return AuthenticationHelper get the single instance of AuthenticationHelper with specific server address
     */
    public static AuthenticationHelper getInstance(Context context, String ip) {
        sAuthenticationService = new AuthenticationService(ip);
        return getInstance(context);
    }

    /**
     * @param accessToken save the accessToken
     */
    private void setAccessToken(String accessToken) {
        TokenManager.savedAccessToken(mContext, accessToken);
    }

    public boolean checkTokenIsAvailable() {
        return TokenManager.checkIsTokenAvailable(mContext);
    }

    public String getAccessToken() {
        return TokenManager.getAccessToken(mContext);
    }

    public String getRefreshToken() {
        return TokenManager.getRefreshToken(mContext);
    }

    public void getRestPasswordAuthCode(String account, String appKey, String appSecret, AuthenticationListener authenticationListener) {
        sAuthenticationService.resetPasswordAuthentication(
                new Authentication.Builder().setAccount(account).setAppKey(appKey).setAppSecret(appSecret).build(),
                new AuthenticationCallback(mContext, authenticationListener));
    }

    /**
     * issue a login action to authentication server
     *
     * @param account          the account used to login
     * @param password         the password need to be login
     * @param loginAuthenticationListener the listener used to wait for the result
     */
    public void login(String account, String password, String appKey, String appSecret, LoginAuthenticationListener loginAuthenticationListener) {
        sAuthenticationService.login(
                new Authentication.Builder().setAccount(account).setPassword(password).setAppKey(appKey).setAppSecret(appSecret).build(),
                new AuthenticationCallback(mContext, loginAuthenticationListener));
    }

    /**
     * need to refresh the accessToken and refreshToken if the refreshToken is expire
     *
     * @return true, need to refresh, false, no need to refresh
     */
    public boolean needToRefresh() {
        return TokenManager.getExpireIn(mContext) < System.currentTimeMillis() - 24 * 60 * 60 * 1000;
    }

    /**
     * refresh token to the latest
     */
    public void refreshToken(AuthenticationListener authenticationListener) {

        sAuthenticationService.refreshToken(new Authentication.Builder().setAccessToken(getAccessToken()).setRefreshToken(getRefreshToken()).build(), new AuthenticationCallback(mContext, authenticationListener));
    }

    /**
     * register a new user
     */
    public void register(String account, String password, String appKey, String appSecret, AuthenticationListener authenticationListener) {
        sAuthenticationService.register(new Authentication.Builder().setAccount(account).setPassword(password).setAppKey(appKey).setAppSecret(appSecret).build(), new AuthenticationCallback(mContext, authenticationListener));
    }

    public void registerTokenObserver(TokenObserver tokenObserver) {
        TokenManager.registerTokenObserver(tokenObserver);
    }

    /**
     * reset the password
     */
    public void resetPassword(String account, String password, String appKey, String appSecret, String authCode, AuthenticationListener authenticationListener) {
        sAuthenticationService.resetPassword(new Authentication.Builder().setAccount(account).setPassword(password).setAppKey(appKey).setAppSecret(appSecret).setAuthCode(authCode).build(), new AuthenticationCallback(mContext, authenticationListener));
    }
}
