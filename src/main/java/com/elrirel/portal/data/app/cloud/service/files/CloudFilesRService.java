/*
 * Retrofit interface for listing and deleting files under /portal/api/cloud/files/{type}. The type
 * and id are inserted without URL-encoding, so they go into the path exactly as given.
 * CloudFilesService reuses PREFIX to build upload and download URLs by hand.
 */
package com.elrirel.portal.data.app.cloud.service.files;

import com.elrirel.portal.data.app.cloud.domain.CloudFiles;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * <p/>
 * 云上文件管理
 */
public interface CloudFilesRService<T> {

    static final String PREFIX = "/portal/api/cloud/files/{type}";

    @GET(PREFIX + ".json")
    void getFileList(@EncodedPath("type") String type, @Path("callback") Callback<CloudFiles> callback);

    //删除文件
    @DELETE(PREFIX + "/{id}.json")
    void deleteFile(@EncodedPath("type") String type, @EncodedPath("id") String id, @Path("callback") Callback<CloudFiles> callback);
}
