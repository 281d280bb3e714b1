/*
 * Builds a Retrofit client for SceneAdRService against the given server URL, using the shared
 * Retrofit logger and the app log level, and forwards scene ad requests to it.
 */
package com.elrirel.portal.data.app.ad.service;

import com.elrirel.portal.Log;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.ad.domain.SceneAds;
import com.elrirel.portal.data.utils.RetrofitLog;

import retrofit.RestAdapter;

public class SceneAdService {
    private final SceneAdRService mIconRService;
	
	public SceneAdService(String url){
		mIconRService = new RestAdapter.Builder()
                .setServer(url)
                .setLog(RetrofitLog.getInstance())
                .setLogLevel(Log.getLogLevel())
		            .build().create(SceneAdRService.class);
	}
	
	public void getSceneAds(
            String appKey
            ,Long version
            ,String deviceName
            ,SceneAds sceneAds
            ,RetrofitCallback retrofitCallback){
		// The argument order differs from the interface: deviceName goes first, then appKey and
		// version.
		mIconRService.getSceneAds(deviceName, appKey,version, sceneAds, retrofitCallback);
	}
}
