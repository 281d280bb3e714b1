/*
 * Turns a delete response into onDelete notifications for the observers of one data class, reading
 * only the status field of the JSONObject body.
 */
package com.elrirel.portal.data.cache.delete;

import com.elrirel.portal.data.cache.data.BaseCloudDataCallback;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit.client.Response;

public class CloudDeleteDataCallback extends BaseCloudDataCallback {

	public CloudDeleteDataCallback(Class c, HashMap<Class, List<DataObserver>> observerMap) {
		super(c, observerMap);
	}

	@Override
	public void success(Object result, Response response) {
		if (hasRegisterObserver) {
			JSONObject jsonObject = (JSONObject) result;
			for (DataObserver dataObserver : dataObserverList) {
				// A body without a status field reads as 0 here, whereas the get and patch
				// callbacks default to STATUS_SUCCEED.
				dataObserver.onDelete(jsonObject.optInt(STATUS));
			}
		}
	}

}
