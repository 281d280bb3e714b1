/*
 * Declares a generic Retrofit interface whose methods all target the same
 * /portal/api/cloud/v1{path} template. They differ only in HTTP verb and in whether a body is
 * sent. patchCompatible sends its body as a POST rather than a PATCH.
 */
package com.elrirel.portal.data.app.cloud.service;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * <p/>
 * 云接口
 */
public interface CloudRService<T> {

    static final String NEW_PREFIX = "/portal/api/cloud/v1{path}";

    @GET(NEW_PREFIX)
    void get(@Path("callback") Callback<T> callback);

    @POST(NEW_PREFIX)
    void post(@Body Object body, @Path("callback") Callback<T> callback);

    @POST(NEW_PREFIX)
    void patchCompatible(@Body Object body, @Path("callback") Callback<T> callback);

    @DELETE(NEW_PREFIX)
    void delete(@Path("callback") Callback<T> callback);

    @PATCH(NEW_PREFIX)
    void patch(@Path("callback") Callback<T> callback);
}
