/*
 * Adds a chainable JSON filter step to cloud data requests.
 */
package com.elrirel.portal.data.cache;

import org.json.JSONObject;

public interface CloudDataQueryMethod extends CloudDataMethod {
    public CloudDataQueryMethod where(JSONObject filter);
}
