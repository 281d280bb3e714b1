/*
 * Shared base for the Retrofit callbacks of each REST verb. At construction it looks up the
 * observers registered for one data class, and it reports a failure to all of them, leaving the
 * parsing of a success to subclasses. Subclasses must check hasRegisterObserver before they
 * iterate dataObserverList, because the list is null when no observer is registered for the type.
 */
package com.elrirel.portal.data.cache.data;

import com.elrirel.portal.data.cache.Exception.CloudDataException;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class BaseCloudDataCallback implements Callback {

	protected final List<DataObserver> dataObserverList;
	protected final CloudData data;
	protected final Class type;
	protected final boolean hasRegisterObserver;

	public BaseCloudDataCallback(Class c, HashMap<Class, List<DataObserver>> observerMap) {
		this(null, c, observerMap);
	}

	/**
	 * @param data
	 *            the data wanted to update
	 */
	public BaseCloudDataCallback(CloudData data, Class c, HashMap<Class, List<DataObserver>> observerMap) {
		type = c;
		this.dataObserverList = observerMap.get(type);
		this.data = data;
		// True only when the map holds a non-null list for this type, so an empty map or an absent
		// key turns every notification into a no-op.
		hasRegisterObserver = observerMap != null && !observerMap.isEmpty() && observerMap.get(type) != null;
	}

	@Override
	public void failure(RetrofitError error) {
		if (hasRegisterObserver) {
			for (DataObserver dataObserver : dataObserverList) {
				// The Retrofit error is reduced to its message, and its cause is not carried into
				// the exception.
				dataObserver.onException(new CloudDataException(error.getMessage()));
			}
		}
	}

	public static final String LIST = "list";
	public static final String ID = "id";
	public static final String STATUS = "status";
	public static final int STATUS_SUCCEED = 200;

}
