/*
 * Builds and sends a GET request: get(...) sets the path, heads and where add headers and a JSON
 * query, and execute sends the request with a CloudGetDataCallback that decodes replies into
 * mType. The decode type comes from expect(Class) if it was called, otherwise from the last
 * get(Class, ...) call, so expect wins in either call order. When neither set a type, for example
 * after only get(String, String), both execute methods throw CloudDataIllegalOperationException.
 */
package com.elrirel.portal.data.cache.get;

import com.elrirel.portal.data.cache.BaseCloudDataMethodImp;
import com.elrirel.portal.data.cache.CloudDataMethod;
import com.elrirel.portal.data.cache.CloudDataQueryMethod;
import com.elrirel.portal.data.cache.Exception.CloudDataIllegalOperationException;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class Get extends BaseCloudDataMethodImp implements GetMethod {

	private final HashMap<Class, List<DataObserver>> mObserverMap;

	private Class mType;

	/**
	 * Set once expect has been called, so that later get(Class, ...) calls cannot replace the
	 * decode type.
	 */
	private boolean mHasExpect;

	public Get(String baseURL, HashMap<Class, List<DataObserver>> map) {
		super(baseURL, RESTMethod.GET);
		mObserverMap = map;
	}

	@Override
	public CloudDataMethod expect(Class c) {
		mHasExpect = true;
		mType = c;
		return this;
	}

	@Override
	public GetMethod get(Class c, String id) {
		if (!mHasExpect) {
			mType = c;
		}
		// The path uses c and not mType, so after expect(Detail.class).get(Main.class, id) the URL
		// names main while the replies decode as Detail.
		addPath(c.getSimpleName().toLowerCase(), id);// not mType, in case of
														// expect before
														// get(main layer class)
		return this;
	}

	@Override
	public GetMethod get(Class c) {
		return get(c, null);
	}

	@Override
	public GetMethod get(String resource, String id) {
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
	public CloudDataQueryMethod where(JSONObject json) {
		addQuery(JSON, json.toString());
		return this;
	}

	@Override
	public void execute() {
		// This check runs before the callback is built, so a request with no decode type is never
		// sent.
		if (mType == null) {
			throw new CloudDataIllegalOperationException("expect convert type");
		}
		setDataCallback(new CloudGetDataCallback(mType, mObserverMap));
		super.execute();
	}

	@Override
	public <T extends CloudData> void execute(DataObserver<T> observer) {
		if (mType == null) {
			throw new CloudDataIllegalOperationException("expect convert type");
		}
		HashMap<Class, List<DataObserver>> observerMap = new HashMap<Class, List<DataObserver>>();
		List<DataObserver> observers = new ArrayList<DataObserver>();
		observers.add(observer);
		// The single observer is keyed by mType, so the callback's lookup by the same type finds
		// it.
		observerMap.put(mType, observers);
		setDataCallback(new CloudGetDataCallback(mType, observerMap));
		super.execute();
	}

}
