/*
 * Retrofit request interceptor that adds a stored path, headers and query parameters to every
 * request it sees.
 */
package com.elrirel.portal.data;

import android.net.Uri;

import java.util.List;

import org.apache.http.NameValuePair;

import retrofit.RequestInterceptor;

public class BaseDataInterceptor implements RequestInterceptor {

    protected List<NameValuePair> mHeadList;
    protected List<String> mPathList;
    protected List<NameValuePair> mQueryList;

    /**
     * The lists are kept by reference, so later changes by the caller show up in later requests.
     * Any list may be null, which skips that part.
     */
    public BaseDataInterceptor(List<String> path, List<NameValuePair> head, List<NameValuePair> query) {
        mPathList = path;
        mHeadList = head;
        mQueryList = query;
    }

    @Override
    public void intercept(RequestFacade request) {
        // The path segments fill {path} of the service's url, each one encoded.
        if (mPathList != null) {
            StringBuilder path = new StringBuilder();
            for (int i = 0; i < mPathList.size(); i++) {
                // Each segment gets its own leading slash, so ["a", "b c"] becomes /a/b%20c.
                path.append('/').append(Uri.encode(mPathList.get(i)));
            }
            request.addEncodedPathParam("path", path.toString());
        }
        if (mHeadList != null) {
            for (NameValuePair item : mHeadList){
                request.addHeader(item.getName(), item.getValue());
            }
        }
        if (mQueryList != null) {
            for (NameValuePair item : mQueryList){
                request.addQueryParam(item.getName(), item.getValue());
            }
        }
    }
}
