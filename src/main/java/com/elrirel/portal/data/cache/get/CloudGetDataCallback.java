/*
 * Parses a GET response into instances of the callback's type and hands them to every registered
 * observer through onGet. When the body holds a list array, each element yields one object;
 * otherwise the whole body is parsed as a single object. After Gson decodes each object, its id is
 * set from the JSON id field.
 */
package com.elrirel.portal.data.cache.get;

import com.google.gson.Gson;
import com.elrirel.portal.data.cache.data.BaseCloudDataCallback;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.client.Response;

public class CloudGetDataCallback extends BaseCloudDataCallback {

	public CloudGetDataCallback(Class c, HashMap<Class, List<DataObserver>> observerMap) {
		super(c, observerMap);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void success(Object result, Response response) {
		if (hasRegisterObserver) {
			// get the JSON object
			Gson gson = new Gson();
			JSONObject jsonObject = (JSONObject) result;
			List<? extends CloudData> objects = new ArrayList<CloudData>();
			// A missing status counts as success; for any other status, observers receive that
			// status with an empty list.
			int status = jsonObject.optInt(STATUS, STATUS_SUCCEED);
			if (status == STATUS_SUCCEED) {
				JSONArray jsonArray = jsonObject.optJSONArray(LIST);
				if (jsonArray != null) {
					// generate the array of data according to type
					for (int i = 0; i < jsonArray.length(); i++) {
						String id = jsonArray.optJSONObject(i).optString(ID);
						CloudData data = (CloudData) gson.fromJson(jsonArray.optJSONObject(i).toString(), type);
						data.setId(id);
						((List<CloudData>) objects).add(data);
					}
				} else {
					// When the body has no id field, the id is null rather than an empty string.
					String id = jsonObject.optString(ID, null);
					CloudData data = (CloudData) gson.fromJson(jsonObject.toString(), type);
					// immediately update the id into the data instance
					data.setId(id);
					((List<CloudData>) objects).add(data);
				}
			}
			for (DataObserver dataObserver : dataObserverList) {
				dataObserver.onGet(status, (List<CloudData>) objects);
			}
		}
	}

}
