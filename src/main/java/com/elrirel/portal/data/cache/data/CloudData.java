package com.elrirel.portal.data.cache.data;

/**
 * Model type filled in by Gson from a response. The id is set separately through setId after
 * parsing.
 */
public interface CloudData<T> {

	/**
	 * @return the type of the CloudData
	 */
	Class<T> getClassType();

	/**
	 * @param data
	 *            the data from cloud
	 */
	void setData(T data);

	/** 
	 * set the id of the object <br>
	 * @param id the cloud id of the object
	 */
	void setId(String id);

}
