/*
 * Manifest configuration error whose message asks for the permission to be declared, naming the
 * permission when one is given.
 */
package com.elrirel.android.Exception;

public class PermissionDeniedException extends MissingManifestConfigException{

	public PermissionDeniedException() {
		super("Request Permission: make sure permission has request in AndroidManifest");
	}

	public PermissionDeniedException(String string) {
		super("Request Permission: make sure "+string+" has request in AndroidManifest");
	}

}
