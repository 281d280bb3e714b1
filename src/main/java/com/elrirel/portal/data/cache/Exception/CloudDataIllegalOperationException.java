/*
 * Unchecked error thrown when a request is executed before its convert type is known.
 */
package com.elrirel.portal.data.cache.Exception;

public class CloudDataIllegalOperationException extends IllegalArgumentException {

	public CloudDataIllegalOperationException(String detailMessage) {
		super(detailMessage);
	}

}
