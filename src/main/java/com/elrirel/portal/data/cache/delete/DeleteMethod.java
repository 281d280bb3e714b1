/*
 * Fluent DELETE builder contract that targets a resource, by class or by name, plus an id.
 */
package com.elrirel.portal.data.cache.delete;

import com.elrirel.portal.data.cache.CloudDataQueryMethod;

public interface DeleteMethod extends CloudDataQueryMethod {

	DeleteMethod delete(Class type, String id);

	DeleteMethod delete(String resource, String id);

}
