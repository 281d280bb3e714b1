/*
 * Fluent PATCH builder contract: choose the target by class or by name plus an id, and give the
 * changes as JSON.
 */
package com.elrirel.portal.data.cache.patch;

import com.elrirel.portal.data.cache.CloudDataMethod;

import org.json.JSONObject;

public interface PatchMethod extends CloudDataMethod {

	PatchMethod update(JSONObject json);

	PatchMethod patch(Class type, String id);

	PatchMethod patch(String resource, String id);
}
