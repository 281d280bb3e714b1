/*
 * Manages server-side files of a given type. Listing and deleting go through the Retrofit
 * CloudFilesRService, while uploading bypasses Retrofit and posts a multipart request with Apache
 * HttpClient from an AsyncTask. Both paths share mHeaders: getFileList stores the caller's
 * headers, intercept adds them to every Retrofit request, and uploadFiles copies them onto the
 * POST, so each call sends whatever headers were last set. Upload replies are parsed into
 * CloudFiles on the UI thread and routed to success, error or exception on the RetrofitCallback.
 */
package com.elrirel.portal.data.app.cloud.service.files;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elrirel.portal.data.RestAdapterFactory;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.cloud.domain.CloudFiles;
import com.elrirel.portal.data.utils.RetrofitLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * <p/>
 * 云上文件管理
 */
public class CloudFilesService implements RequestInterceptor {

    /**
     * This is built once from an adapter that has this object as its request interceptor.
     */
    private final CloudFilesRService mService;
    /**
     * The base address is kept for the URLs this class builds outside Retrofit, for upload and
     * download.
     */
    private final String mAddress;

    /**
     * These headers are shared by intercept and uploadFiles, and null or empty means no extra
     * headers. setHeader replaces the list rather than merging it.
     */
    private List<NameValuePair> mHeaders;

    public CloudFilesService(String address) {
        mAddress = address;
        final RestAdapter restAdapter = RestAdapterFactory.createRestAdapter(address,
                RestAdapterFactory.RestAdapterConfig.DEBUG_DEFAULT, this);
        mService = restAdapter.create(CloudFilesRService.class);
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot or ending
     * in a dot comes back whole ("notes." stays "notes."), and null or "" is returned unchanged.
     */
    private final String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * This call sets no headers itself; it sends whatever the last getFileList or setHeader
     * stored.
     */
    public void deleteFile(String type, String id, RetrofitCallback<CloudFiles> retrofitCallback) {
        mService.deleteFile(type, id, retrofitCallback);
    }

    /**
     * Does a literal substitution of {type}. For example, type "images" and id "abc" give address
     * + "/portal/api/cloud/files/images/abc.json".
     */
    public String getDownLoadUrl(CloudFiles cloudFiles, String type) {
        final String prefix = CloudFilesRService.PREFIX.replace("{type}", type);
        return mAddress + prefix + "/" + cloudFiles.getId() + ".json";
    }

    public void getFileList(String type, List<NameValuePair> headers, RetrofitCallback<CloudFiles> retrofitCallback) {
        // The headers are stored before the call so intercept sees them when Retrofit builds the
        // request. They stay in place for later deletes and uploads.
        setHeader(headers);
        mService.getFileList(type, retrofitCallback);
    }



    /**
     * Runs for each request built by this service's adapter and copies every stored header onto
     * it.
     */
    @Override
    public void intercept(RequestInterceptor.RequestFacade request) {
        if ((mHeaders != null) && (!mHeaders.isEmpty())) {
            for (NameValuePair pair : mHeaders) {
                request.addHeader(pair.getName(), pair.getValue());
            }
        }
    }

    public void setHeader(List<NameValuePair> headers) {
        mHeaders = headers;
    }

    /**
     * Reverses getDownLoadUrl by taking the text between the last '/' and the first ".json", so
     * ".../files/images/abc.json" gives "abc". A URL without ".json" gives an end index of -1 and
     * throws StringIndexOutOfBoundsException.
     */
    public String toId(String url) {
        return url != null ? url.substring(url.lastIndexOf('/') + 1, url.indexOf(".json")) : null;
    }

    public void uploadFile(String type, File file, RetrofitCallback<CloudFiles> retrofitCallback) {
        final String prefix = CloudFilesRService.PREFIX.replace("{type}", type);
        final String url = mAddress + prefix + ".json";
        // Packs the URL and the file in the positional order that UploadTask.doInBackground reads
        // them. AsyncTask requires execute to be called from the UI thread.
        final Object[] objs = {url, file};
        final UploadTask task = new UploadTask(retrofitCallback);
        task.execute(objs);
    }

    /**
     * Blocks until the reply is read, so it runs only on UploadTask's background thread.
     */
    private String uploadFiles(String uploadURL, File file) throws IOException {
        //上传文件
        RetrofitLog.getInstance().log("start upload " + file + "\tto " + uploadURL);

        final HttpPost httpPost = new HttpPost(uploadURL);

        MultipartEntity multipartEntity = new MultipartEntity();
        multipartEntity.addPart("file", new FileBody(file));
        httpPost.setEntity(multipartEntity);

        // Copies the same headers intercept would add, because this request does not go through
        // Retrofit.
        if ((mHeaders != null) && (!mHeaders.isEmpty())) {
            for (NameValuePair pair : mHeaders) {
                httpPost.addHeader(pair.getName(), pair.getValue());
            }
        }

        // Connection and socket timeouts
        HttpParams basicHttpParams = new BasicHttpParams();
        // Sets 20 seconds, in milliseconds, both for opening the connection and for waiting on
        // socket data.
        HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20 * 1000);
        HttpConnectionParams.setSoTimeout(basicHttpParams, 20 * 1000);

        // Do http post
        final HttpResponse response = new DefaultHttpClient(basicHttpParams).execute(httpPost);
        final HttpEntity httpEntity = response.getEntity();

        // Reads the whole body as UTF-8 text whatever the HTTP status, so error bodies are also
        // returned for parsing.
        String body = EntityUtils.toString(httpEntity, HTTP.UTF_8);

        RetrofitLog.getInstance().log("upload result: " + body);

        return body;
    }

    /**
     * As an inner class it can call the outer service's uploadFiles, which reads that service's
     * mHeaders.
     */
    class UploadTask extends AsyncTask<Object, Void, String> {

        private final RetrofitCallback<CloudFiles> callback;

        public UploadTask(RetrofitCallback<CloudFiles> callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Object... params) {
            // Index 0 must be the URL String and index 1 the File, as uploadFile packs them;
            // anything else fails the casts.
            String url = (String) params[0];
            File file = (File) params[1];
            String result = null;
            try {
                result = uploadFiles(url, file);
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure the exception message stands in for the body and is passed to
                // onPostExecute.
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Runs on the UI thread. A status of 0 (none in the reply) or 200 counts as
                // success, while a status such as 500 goes to error. A null result parses to null
                // and a non-JSON message throws; both end in the catch and reach
                // callback.exception with the raw text.
                final CloudFiles cloudFiles = new Gson().fromJson(result, CloudFiles.class);
                if (cloudFiles.getStatus() == 0 || cloudFiles.getStatus() == HttpStatus.SC_OK) {
                    callback.success(cloudFiles);
                } else {
                    callback.error(cloudFiles);
                }
            } catch (Exception ex){
                ex.printStackTrace();
                callback.exception(result);
            }
        }
    }
}
