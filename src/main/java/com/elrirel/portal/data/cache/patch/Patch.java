/*
 * Builds and sends a PATCH request: patch(...) sets the resource path, update and heads add the
 * JSON changes as a query and add headers, and execute sends the request with a
 * CloudUpdateDataCallback. Observers come from the shared map given at construction or from the
 * single observer passed to execute. That observer is wrapped in a one-entry map keyed by the
 * type. Only patch(Class, String) records the type.
 */
package com.elrirel.portal.data.cache.patch;

import com.elrirel.portal.data.cache.BaseCloudDataMethodImp;
import com.elrirel.portal.data.cache.CloudDataMethod;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class Patch extends BaseCloudDataMethodImp implements PatchMethod {

	private static final String METHOD = "method";

	private final HashMap<Class, List<DataObserver>> mObserverMap;
	private Class mType;

	public Patch(String baseURL, HashMap<Class, List<DataObserver>> map) {
		super(baseURL, RESTMethod.PATCH);
		mObserverMap = map;
	}

	@Override
	public CloudDataMethod expect(Class c) {
		// The class is ignored here, because patch(Class, String) supplies the type.
		return this;
	}

	@Override
	public PatchMethod patch(Class type, String id) {
		mType = type;
		addPath(type.getSimpleName().toLowerCase(), id);
		return this;
	}

	@Override
	public PatchMethod patch(String resource, String id) {
		addPath(resource, id);
		return this;
	}

	@Override
	public CloudDataMethod heads(List<NameValuePair> headList) {
		for (NameValuePair pair : headList) {
			addHeader(pair.getName(), pair.getValue());
		}
		return this;
	}

	@Override
	public PatchMethod update(JSONObject json) {
		// The changes are sent as a query parameter holding the JSON text, the same way where
		// sends its filter in Get and Delete.
		addQuery(JSON, json.toString());
		return this;
	}

	@Override
	public void execute() {
		setDataCallback(new CloudUpdateDataCallback(mType, mObserverMap));
		super.execute();
	}

	@Override
	public <T extends CloudData> void execute(DataObserver<T> observer) {
		HashMap<Class, List<DataObserver>> observerMap = new HashMap<Class, List<DataObserver>>();
		List<DataObserver> observers = new ArrayList<DataObserver>();
		observers.add(observer);
		// The observer is keyed by mType so that the callback's lookup by the same type finds it.
		observerMap.put(mType, observers);
		setDataCallback(new CloudUpdateDataCallback(mType, observerMap));
		super.execute();
	}
}
