/*
 * Extends the base request interceptor so that a relation marker is appended to the last entry of
 * the inherited path list. For example, segments [user, friends] with MANY_TO_MANY end in
 * "friends[m:n]". A relation therefore needs at least one segment.
 */
package com.elrirel.portal.data.cache;

import com.elrirel.portal.data.BaseDataInterceptor;

import java.util.List;

import org.apache.http.NameValuePair;

public class CloudDataInterceptor extends BaseDataInterceptor {
    public CloudDataInterceptor(List<String> path, List<NameValuePair> header, List<NameValuePair> query, DataMethod.Relation relation) {
        super(path, header, query);
        if (relation != null) {
            mPathList.add(mPathList.remove(mPathList.size() - 1) + relation.value());
        }
    }
}
