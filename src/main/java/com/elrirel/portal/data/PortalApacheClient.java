package com.elrirel.portal.data;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.RequestContent;

import retrofit.client.ApacheClient;

/**
 * Apache client of every RestAdapterFactory adapter: it sends a real PATCH, which
 * HttpURLConnection refuses, with the default timeouts.
 */
public class PortalApacheClient extends ApacheClient {

    public PortalApacheClient() {
        super(createClient());
    }

    private static DefaultHttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, DefaultConfig.CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DefaultConfig.READ_TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(params);
        // Retrofit hands over its own Content-Length header, which the client then sets again.
        client.removeRequestInterceptorByClass(RequestContent.class);
        client.addRequestInterceptor(new RequestContent(true), 0);
        return client;
    }
}
