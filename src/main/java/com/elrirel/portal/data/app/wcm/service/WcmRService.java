/*
 * Retrofit interface for the portal's WCM content API. Each method issues an asynchronous GET and
 * hands the converted response of type T to the supplied Callback. Searches and customized-content
 * lookups share fixed path prefixes, and each has an overload that adds a keywords query
 * parameter.
 */
package com.elrirel.portal.data.app.wcm.service;

import retrofit.Callback;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface WcmRService<T> {
    static final String PREFIX = "/portal/api/wcm", SEARCH_PREFIX = PREFIX + "/search/seecare.json", SPECIFY_PREFIX = PREFIX + "/v1/seecare";
    static final String WCM_RANDOM = "wcm-random", WCM_LANGUAGE = "wcm-lang", WCM_KEYWORDS = "wcm-keywords";

    /**
     * The resource value is inserted without URL-encoding, so "a/b.json" keeps its slash and the
     * request goes to /a/b.json.
     */
    @GET("/{resource}")
    public void getResource(@EncodedPath("resource") String resource,
                            @Path("callback") Callback<T> callback);

    /**
     * A call with true and "en" requests /portal/api/wcm/search/seecare.json with wcm-random=true
     * and wcm-lang=en as query parameters.
     */
    @GET(SEARCH_PREFIX)
    public void searchContent(@Query(WCM_RANDOM) boolean isGetRandom, @Query(WCM_LANGUAGE) String language, @Path("callback") Callback<T> callback);
    @GET(SEARCH_PREFIX)
    public void searchContent(@Query(WCM_RANDOM) boolean isGetRandom, @Query(WCM_LANGUAGE) String language, @Query(WCM_KEYWORDS) String keywords, @Path("callback") Callback<T> callback);
    
    /**
     * For content "news" and showType "list" this requests
     * /portal/api/wcm/v1/seecare/news/list.json.
     */
    @GET(SPECIFY_PREFIX + "/{content}/{showType}.json")
    public void getCustomizeContent(@Path("content") String content, @Path("showType") String showType, @Path("callback") Callback<T> callback);
    @GET(SPECIFY_PREFIX + "/{content}/{showType}.json")
    public void getCustomizeContent(@Path("content") String content, @Path("showType") String showType, @Query(WCM_KEYWORDS) String keywords,
                                    @Path("callback") Callback<T> callback);
}
