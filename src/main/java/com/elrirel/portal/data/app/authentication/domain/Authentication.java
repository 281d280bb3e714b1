/*
 * Carries request credentials filled through the Builder and reply tokens read through the
 * getters. Account, password, app key, app secret and auth code have no getter, so they only go
 * out. Grant type is set on the built object itself, not through the Builder.
 */
package com.elrirel.portal.data.app.authentication.domain;

import com.elrirel.portal.data.BaseData;

/**
 * Body and reply of the account endpoints. The JSON keys are the field names.
 */
public class Authentication extends BaseData {

    private String account;
    private String password;
    private String appKey;
    private String appSecret;
    private String grantType;
    private String accessToken;
    private String refreshToken;
    /**
     * Stays 0 on an object that no reply has filled.
     */
    private long expiresIn;
    private String authCode;
    private String id;

    /**
     * The only way to set grantType, since the Builder has no setter for it.
     */
    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getId() {
        return id;
    }

    /**
     * Fills one object in place; build hands back that same instance each time, so setters called
     * after build still change it.
     */
    public static class Builder {

        private final Authentication mAuthentication = new Authentication();

        public Builder setAccount(String account) {
            mAuthentication.account = account;
            return this;
        }

        public Builder setPassword(String password) {
            mAuthentication.password = password;
            return this;
        }

        public Builder setAppKey(String appKey) {
            mAuthentication.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            mAuthentication.appSecret = appSecret;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            mAuthentication.accessToken = accessToken;
            return this;
        }

        public Builder setRefreshToken(String refreshToken) {
            mAuthentication.refreshToken = refreshToken;
            return this;
        }

        public Builder setAuthCode(String authCode) {
            mAuthentication.authCode = authCode;
            return this;
        }

        public Authentication build() {
            return mAuthentication;
        }
    }
}
