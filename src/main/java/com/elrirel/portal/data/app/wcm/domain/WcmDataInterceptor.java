/*
 * A BaseDataInterceptor whose query list can be replaced after construction. ContentService
 * creates one with all lists null and calls setQueryList before each request.
 */
package com.elrirel.portal.data.app.wcm.domain;

import com.elrirel.portal.data.BaseDataInterceptor;

import java.util.List;

import org.apache.http.NameValuePair;

public class WcmDataInterceptor extends BaseDataInterceptor {
    
    public WcmDataInterceptor() {
        super(null, null, null);
    }
    
    public WcmDataInterceptor(List<String> templateList,
            List<NameValuePair> headerList, List<NameValuePair> queryList) {
        super(templateList, headerList, queryList);
    }
    
    /**
     * Overwrites the inherited mQueryList, so the new list applies to requests made after this
     * call.
     */
    public void setQueryList(List<NameValuePair> mQueryList) {
        this.mQueryList = mQueryList;
    }
    
}
