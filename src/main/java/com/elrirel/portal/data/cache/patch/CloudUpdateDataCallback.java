/*
 * Turns a patch response into onPatch notifications for the observers of one data class, reading
 * only the status field of the JSONObject body.
 */
package com.elrirel.portal.data.cache.patch;

import com.elrirel.portal.data.cache.data.BaseCloudDataCallback;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit.client.Response;

public class CloudUpdateDataCallback extends BaseCloudDataCallback {

	public CloudUpdateDataCallback(Class c, HashMap<Class, List<DataObserver>> observerMap) {
		super(c, observerMap);
	}

	@Override
	public void success(Object result, Response response) {
		if (hasRegisterObserver) {
			JSONObject jsonObject = (JSONObject) result;
			for (DataObserver dataObserver : dataObserverList) {
				// A body without a status field is reported as STATUS_SUCCEED.
				dataObserver.onPatch(jsonObject.optInt(STATUS, STATUS_SUCCEED));
			}
		}
	}

}
