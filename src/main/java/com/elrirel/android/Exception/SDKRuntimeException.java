/*
 * Abstract base for the SDK's unchecked configuration errors; printToLog logs the concrete class
 * name, a tab and the message.
 */
package com.elrirel.android.Exception;

import com.elrirel.portal.Log;

public abstract class SDKRuntimeException extends RuntimeException{

	public SDKRuntimeException() {
		super("missing some configuration");
	}

	public SDKRuntimeException(String string) {
		super(string);
	}
	
	public void printToLog(){
		Log.e(getClass().getName()+":\t"+this.getMessage());
	}
}
