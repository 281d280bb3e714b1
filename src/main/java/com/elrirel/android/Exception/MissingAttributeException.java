/*
 * Runtime error for a required attribute that was left unset, with a default message.
 */
package com.elrirel.android.Exception;

public class MissingAttributeException extends SDKRuntimeException{

	public MissingAttributeException() {
		super("attribute must be set");
	}

	public MissingAttributeException(String string) {
		super(string);
	}

	
}
