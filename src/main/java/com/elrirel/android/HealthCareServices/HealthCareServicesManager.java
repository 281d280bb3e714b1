/*
 * Builds a HealthCareService from the server address and app key in the app's manifest metadata
 * and the access token held by the shared authentication helper, so callers pass only a Context.
 */
package com.elrirel.android.HealthCareServices;

import android.content.Context;

import com.elrirel.android.Authentication.AuthenticationHelper;
import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.portal.data.app.service.retrofitService.HealthCareService;

public class HealthCareServicesManager extends HealthCareService {

	public HealthCareServicesManager(Context context) {
		super(ManifestMetadata.getServerIp(context), ManifestMetadata
				.getAppKey(context), AuthenticationHelper.getInstance(context)
				.getAccessToken());
	}

}
