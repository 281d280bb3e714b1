/*
 * Builds and sends a DELETE request through a fluent chain: delete(...) sets the resource path,
 * heads and where add headers and a JSON query, and execute sends the request with a
 * CloudDeleteDataCallback. Observers come either from the shared map passed in at construction or
 * from a single observer given to execute. That observer is wrapped in a one-entry map keyed by
 * the type. Only delete(Class, String) records the type, so the string overload leaves it unset.
 */
package com.elrirel.portal.data.cache.delete;

import com.elrirel.portal.data.cache.BaseCloudDataMethodImp;
import com.elrirel.portal.data.cache.CloudDataMethod;
import com.elrirel.portal.data.cache.CloudDataQueryMethod;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class Delete extends BaseCloudDataMethodImp implements DeleteMethod {

	private final HashMap<Class, List<DataObserver>> mObserverMap;
	private Class mType;

	public Delete(String baseURL, HashMap<Class, List<DataObserver>> map) {
		super(baseURL, RESTMethod.DELETE);
		mObserverMap = map;
	}

	@Override
	public DeleteMethod delete(Class type, String id) {
		mType = type;
		// The path segment is the class's simple name in lower case; for example, a class
		// UserProfile becomes userprofile.
		addPath(type.getSimpleName().toLowerCase(), id);
		return this;
	}

	@Override
	public DeleteMethod delete(String resource, String id) {
		addPath(resource, id);
		return this;
	}

	@Override
	public CloudDataMethod expect(Class c) {
		// The class is ignored here, because the type comes from delete(Class, String) instead.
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
	public CloudDataQueryMethod where(JSONObject json) {
		addQuery(JSON, json.toString());
		return this;
	}

	@Override
	public void execute() {
		setDataCallback(new CloudDeleteDataCallback(mType, mObserverMap));
		super.execute();
	}

	@Override
	public <T extends CloudData> void execute(DataObserver<T> observer) {
		HashMap<Class, List<DataObserver>> observerMap = new HashMap<Class, List<DataObserver>>();
		List<DataObserver> observers = new ArrayList<DataObserver>();
		observers.add(observer);
		observerMap.put(mType, observers);
		// The one-entry map is keyed by mType, the same key the callback looks up, so the callback
		// finds the observer even when mType is null, since HashMap accepts a null key.
		setDataCallback(new CloudDeleteDataCallback(mType, observerMap));
		super.execute();
	};

}
