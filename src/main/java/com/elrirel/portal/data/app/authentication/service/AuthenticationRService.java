/*
 * Declares the Retrofit interface for the account endpoints. Each method posts an Authentication
 * as the JSON body and gets an Authentication back asynchronously through the callback, so every
 * method returns void. AuthenticationService builds its implementation with restAdapter.create and
 * forwards its own calls here.
 */
package com.elrirel.portal.data.app.authentication.service;

import com.elrirel.portal.data.app.authentication.domain.Authentication;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Login posts to /passport/login, outside the /portal/api/cloud prefix that the other four calls
 * share.
 */
public interface AuthenticationRService {

    //登录
    @POST("/passport/login")
    void login(@Body Authentication authentication, @Path("callback") Callback<Authentication> callback);

    //刷新令牌
    @POST("/portal/api/cloud/authentication.json")
    void refreshToken(@Body Authentication authentication, @Path("callback") Callback<Authentication> callback);

    //注册
    @POST("/portal/api/cloud/accounts/register.json")
    void register(@Body Authentication authentication, @Path("callback") Callback<Authentication> callback);


    //重置密码
    @POST("/portal/api/cloud/accounts/resetpassword.json")
    void resetPassword(@Body Authentication authentication, @Path("callback") Callback<Authentication> callback);
    
    //获取重置密码授权
    @POST("/portal/api/cloud/accounts/authcode.json")
    void getResetPasswordAuthCode(@Body Authentication authentication, @Path("callback") Callback<Authentication> callback);
}
