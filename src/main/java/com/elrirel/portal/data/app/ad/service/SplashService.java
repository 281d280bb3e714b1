/*
 * Builds a Retrofit client for SplashRService on the given server with the shared logger and the
 * app log level, and forwards splash requests to it.
 */
package com.elrirel.portal.data.app.ad.service;

import com.elrirel.portal.Log;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.ad.domain.Splash;
import com.elrirel.portal.data.utils.RetrofitLog;

import retrofit.RestAdapter;

public class SplashService {
	private final SplashRService mSplashRService;
	
	public SplashService(String server){
		mSplashRService = new RestAdapter.Builder()      
		.setLog(RetrofitLog.getInstance())
		.setLogLevel(Log.getLogLevel())                
		.setServer(server)
		.build()        
		.create(SplashRService.class);
	}
	
	public void getSplash(String appkey
            ,int width
            ,int height
			, String deviceName
            ,Splash splash
            ,RetrofitCallback callback){
		// Reorders the arguments into the interface's order, putting deviceName before appkey,
		// width and height.
		mSplashRService.getSplash(deviceName, appkey, width, height, splash,
				callback);
	}
}
