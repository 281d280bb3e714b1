/*
 * Handles the server's reply to a POST by turning the JSON body into the expected CloudData
 * subtype. It then passes that object and the reply's status to every observer held by the base
 * callback. Nothing is parsed when no observer is registered.
 */
package com.elrirel.portal.data.cache.post;

import com.google.gson.Gson;
import com.elrirel.portal.data.cache.data.BaseCloudDataCallback;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit.client.Response;

public class CloudPostDataCallback extends BaseCloudDataCallback {

    public CloudPostDataCallback(Class type, HashMap<Class, List<DataObserver>> observer) {
        super(type, observer);
    }

    @Override
    public void success(Object o, Response response) {
        if (hasRegisterObserver) {
            JSONObject result = (JSONObject) o;
            // A response without a "status" field is reported to observers as STATUS_SUCCEED.
            int status = result.optInt(STATUS, STATUS_SUCCEED);
            String id = result.optString(ID);
            Gson gson = new Gson();
            // Gson maps the whole reply onto the class given at construction, so that class must
            // be a CloudData subtype. The id read just above is then set explicitly on the result.
            CloudData cloudData = (CloudData) gson.fromJson(result.toString(), type);
            cloudData.setId(id);
            for (DataObserver observer:dataObserverList) {
                observer.onPost(status, cloudData);
            }
        }
    }
}
