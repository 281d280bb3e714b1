/*
 * Callbacks for a failed data request, reporting either an error status and message or an
 * exception.
 */
package com.elrirel.portal.data;

import com.elrirel.portal.data.Exception.DataException;

public interface BaseDataListener{
	public void onError(int status,String error);
	public void onException(DataException e);
}
