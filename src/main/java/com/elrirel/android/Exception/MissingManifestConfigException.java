/*
 * Runtime error for missing manifest configuration; PermissionDeniedException extends it for
 * permissions.
 */
package com.elrirel.android.Exception;

public class MissingManifestConfigException extends SDKRuntimeException{

	public MissingManifestConfigException() {
		super("Missing Manifest Config Exception");
	}

	public MissingManifestConfigException(String string) {
		super(string);
	}
	
}
