/*
 * Runtime error for failed setup, with "Initial Error" as the default message.
 */
package com.elrirel.android.Exception;

public class InitialException extends SDKRuntimeException{

	public InitialException() {
		super("Initial Error");
	}

	public InitialException(String string) {
		super(string);
	}

}
