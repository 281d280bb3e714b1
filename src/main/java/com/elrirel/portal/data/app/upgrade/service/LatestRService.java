/*
 * Declares the single upgrade query, which puts the app key, numeric version and hwsn into the
 * path and ends in "/url".
 */
package com.elrirel.portal.data.app.upgrade.service;

import com.elrirel.portal.data.app.upgrade.domain.LatestAppInfo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface LatestRService {
	
	/**
	 * The Long version is written into its path segment as decimal text.
	 */
	@GET(value="/upgrade/v1/latest_app/{appkey}/{version}/{hwsn}/url")
	public void getLatestAppUrl(@Path(value="appkey") String appkey,
								@Path(value="version") Long version,
								@Path(value="hwsn") String hwsn,
								@Path(value="callback") Callback<LatestAppInfo> callback);
}
