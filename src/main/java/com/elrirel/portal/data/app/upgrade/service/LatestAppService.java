/*
 * Builds a LatestRService on the given address with the default debug configuration and no
 * interceptor, so no extra headers or query pairs are set here. It forwards upgrade queries to
 * that service.
 */
package com.elrirel.portal.data.app.upgrade.service;

import com.elrirel.portal.data.RestAdapterFactory;
import com.elrirel.portal.data.RestAdapterFactory.RestAdapterConfig;
import com.elrirel.portal.data.app.RetrofitCallback;

import retrofit.RestAdapter;

public class LatestAppService {

	private final LatestRService mLatestRService;

	public LatestAppService(String address) {
		RestAdapter restAdapter = RestAdapterFactory.createRestAdapter(
				address, RestAdapterConfig.DEBUG_DEFAULT);
		mLatestRService = restAdapter.create(LatestRService.class);
	}
	
	/**
	 * The raw callback is passed where LatestRService declares a Callback<LatestAppInfo>.
	 */
	public void getLatestAppInfo(String appkey, Long version, String hwsn, RetrofitCallback callback){
		mLatestRService.getLatestAppUrl(appkey, version, hwsn, callback);
	}

}
