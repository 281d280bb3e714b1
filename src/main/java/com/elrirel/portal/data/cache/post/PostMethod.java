/*
 * Chained builder operations for a POST request: choose the path from a class, a CloudData or a
 * raw string, set a relation, and attach the body.
 */
package com.elrirel.portal.data.cache.post;

import com.elrirel.portal.data.cache.CloudDataMethod;
import com.elrirel.portal.data.cache.DataMethod;
import com.elrirel.portal.data.cache.data.CloudData;

public interface PostMethod extends CloudDataMethod {

    PostMethod post(CloudData data);

    PostMethod post(Class type, String id);

    PostMethod post(String path, String id);

    CloudDataMethod relation(DataMethod.Relation relation);

    PostMethod value(Object value);

}
