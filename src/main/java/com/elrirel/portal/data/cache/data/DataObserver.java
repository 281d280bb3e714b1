package com.elrirel.portal.data.cache.data;

import com.elrirel.portal.data.cache.Exception.CloudDataException;

import java.util.List;

/**
 * Receives the result of one request kind. Observers are looked up by the class given to the
 * request as its type.
 */
public interface DataObserver<T extends CloudData> {

	/**
	 * status is STATUS_SUCCEED on success; objects holds the data read from
	 * the cloud, empty if nothing was read
	 */
	public void onGet(int status, List<T> objects);

	/**
	 * status is STATUS_SUCCEED on success
	 */
	public void onPost(int status, T object);

	/**
	 * status is STATUS_SUCCEED on success
	 */
	public void onPatch(int status);

	/**
	 * status is STATUS_SUCCEED on success
	 */
	public void onDelete(int status);

	/**
	 * called with the error message when the request fails
	 */
	public void onException(CloudDataException e);
}
