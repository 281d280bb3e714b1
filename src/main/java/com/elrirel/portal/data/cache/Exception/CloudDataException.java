/*
 * Wraps a failed cloud request, given either as a message or as a cause, in the project's
 * DataException type.
 */
package com.elrirel.portal.data.cache.Exception;

import com.elrirel.portal.data.Exception.DataException;

public class CloudDataException extends DataException {

	public CloudDataException(String detailMessage) {
		super(detailMessage);
	}

	public CloudDataException(Throwable cause) {
		super(cause);
	}

}
