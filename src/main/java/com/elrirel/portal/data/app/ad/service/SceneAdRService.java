/*
 * Retrofit declaration of a POST that sends a SceneAds body to a path built from device name, app
 * key and version, with the reply typed as SceneAds.
 */
package com.elrirel.portal.data.app.ad.service;

import com.elrirel.portal.data.app.ad.domain.SceneAds;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface SceneAdRService {
	@POST("/portal/api/ad/v1/scene_ad_icon/{device_name}/{appkey}/{version}")
	public void getSceneAds(
            @Path("device_name") String deviceName
            ,@Path("appkey") String appkey
            ,@Path("version") Long version
		    ,@Body SceneAds sceneAds
		    ,@Path("callback") Callback<SceneAds> callback);
}
