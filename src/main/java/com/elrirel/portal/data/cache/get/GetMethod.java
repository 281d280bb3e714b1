/*
 * Fluent GET builder contract that targets a resource by class or by name, with an optional id.
 */
package com.elrirel.portal.data.cache.get;

import com.elrirel.portal.data.cache.CloudDataQueryMethod;

public interface GetMethod extends CloudDataQueryMethod {

	GetMethod get(Class type, String id);

	GetMethod get(String type, String id);

	GetMethod get(Class type);

}
