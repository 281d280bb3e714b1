/*
 * Retrofit declaration of a POST that sends a Splash body to a path built from device name, app
 * key and the screen resolution width and height, with the reply typed as Splash.
 */
package com.elrirel.portal.data.app.ad.service;

import com.elrirel.portal.data.app.ad.domain.Splash;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface SplashRService {
    @POST("/portal/api/ad/v1/splash/{device_name}/{appkey}/{resolution_width}/{resolution_height}")
    public void getSplash(
             @Path("device_name") String deviceName
            ,@Path("appkey") String appkey
            ,@Path("resolution_width") int width
            ,@Path("resolution_height") int height
            ,@Body Splash splash
            ,@Path("callback") Callback<Splash> callback);
}
