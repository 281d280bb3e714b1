/*
 * Builds and sends one REST call to a cloud data server. Callers collect path segments, headers,
 * query pairs, a body and an optional relation. execute() then builds a Retrofit adapter whose
 * CloudDataInterceptor applies what was collected, and it dispatches on the HTTP method fixed at
 * construction. Compatible mode changes PATCH so the payload travels as a body with a "method"
 * header instead of as query pairs. If no callback was set, a callback that ignores the result and
 * any error is used.
 */
package com.elrirel.portal.data.cache;

import com.elrirel.portal.data.PortalDataConverter;
import com.elrirel.portal.data.RestAdapterFactory;
import com.elrirel.portal.data.app.cloud.service.CloudRService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseCloudDataMethodImp implements DataMethod {
    /**
     * getMethod() returns the lowercase verb, which execute() uses as the header value for a
     * compatible PATCH.
     */
    public enum RESTMethod {
        DELETE("delete"),
        GET("get"),
        PATCH("patch"),
        POST("post");

        private final String method;

        private RESTMethod(String method) {
            this.method = method;
        }

        public String getMethod() {
            return method;
        }

    }

    public static final String JSON = "json";
    protected final RESTMethod method;
    protected final String serverIp;
    protected List<NameValuePair> headList;
    protected List<String> pathList;
    protected List<NameValuePair> queryList;
    protected Object body;
    protected Relation relation;
    private boolean mIsCompatibleMode = false;
    private Callback mDataCallback;

    public BaseCloudDataMethodImp(String serverIp, RESTMethod restMethod) {
        this.serverIp = serverIp;
        this.method = restMethod;
        pathList = new ArrayList<String>();
        headList = new ArrayList<NameValuePair>();
        queryList = new ArrayList<NameValuePair>();
        relation = null;
        body = null;
    }

    @Override
    public void addHeader(String name, String value) {
        headList.add(new BasicNameValuePair(name, value));
    }

    @Override
    public void addPath(String pre, String next) {
        // Null arguments are skipped, so addPath("user", null) adds only one segment.
        if (pre != null) pathList.add(pre);
        if (next != null) pathList.add(next);
    }

    @Override
    public void addQuery(String key, String value) {
        // In compatible PATCH mode the key is dropped and the value replaces the body, so a later
        // addQuery overwrites an earlier one.
        if (mIsCompatibleMode && method.equals(RESTMethod.PATCH)) {
            setBody(value);
            return;
        }

        // Double quotes become single quotes, so {"a":1} is sent as {'a':1}. Outside compatible
        // PATCH mode a null value fails here with a NullPointerException.
        queryList.add(new BasicNameValuePair(key, value.replace('"', '\'')));
    }

    @Override
    public void execute() {
        RestAdapter restAdapter = RestAdapterFactory.getDebugBuilder(serverIp)
                .setConverter(new PortalDataConverter(JSONObject.class))
                .setRequestInterceptor(new CloudDataInterceptor(pathList, headList, queryList, relation))
                .build();

        final CloudRService cloudRService = restAdapter.create(CloudRService.class);
        // The no-op callback is stored in the field, so later calls to execute() reuse it.
        if (mDataCallback == null) {
            mDataCallback = new Callback() {
                @Override
                public void success(Object o, Response response) {
                    //do nothing.
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    //do nothing.
                }
            };
        }
        switch (method) {
            case GET:
                cloudRService.get(mDataCallback);
                break;
            case POST:
                cloudRService.post(body, mDataCallback);
                break;
            case PATCH:
                // A compatible PATCH sends the body through patchCompatible and adds the method
                // header. A plain PATCH passes no body and carries only the path, headers and
                // queries.
                if (mIsCompatibleMode) {
                    addHeader("method", RESTMethod.PATCH.getMethod());
                    cloudRService.patchCompatible(body, mDataCallback);
                    break;
                }

                cloudRService.patch(mDataCallback);
                break;
            case DELETE:
                cloudRService.delete(mDataCallback);
                break;
        }
    }

    @Override
    public void setBody(Object body) {
        this.body = body;
    }

    public void setCompatibleMode(boolean isCompatibleMode) {
        mIsCompatibleMode = isCompatibleMode;
    }

    public void setDataCallback(Callback dataCallback) {
        this.mDataCallback = dataCallback;
    }

    @Override
    public void setRelation(Relation relation) {
        this.relation = relation;
    }
}
