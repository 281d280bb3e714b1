/*
 * Chainable request contract built on DataMethod: set the headers and the expected result class,
 * then execute with an observer for a CloudData type.
 */
package com.elrirel.portal.data.cache;

import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.List;

import org.apache.http.NameValuePair;

public interface CloudDataMethod extends DataMethod {

    public CloudDataMethod expect(Class clazz);

    public <T extends CloudData> void execute(DataObserver<T> dataObserver);

    public CloudDataMethod heads(List<NameValuePair> head);
}
