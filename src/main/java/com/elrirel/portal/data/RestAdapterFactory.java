/*
 * Builds Retrofit RestAdapters for a server. The config picks the release builder or the debug
 * one, which adds RetrofitLog, and then the converter. STRING configs return raw text, JSON
 * configs return JSONObject, and DEFAULT configs keep the converter with no fixed type so Gson
 * decodes the requested type. Each builder creates a new PortalApacheClient whenever its client
 * provider is asked.
 */
package com.elrirel.portal.data;

import com.elrirel.portal.Log;
import com.elrirel.portal.data.utils.RetrofitLog;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;

public class RestAdapterFactory {

    public enum RestAdapterConfig{
        DEBUG_DEFAULT, DEBUG_JSON, DEBUG_STRING, RELEASE_DEFAULT, RELEASE_JSON, RELEASE_STRING
    }

    public static RestAdapter createRestAdapter(String server, RestAdapterConfig config) {
        return getBuilder(server, config).build();
    }

    public static RestAdapter createRestAdapter(String server, RestAdapterConfig config, RequestInterceptor requestInterceptor) {
        return getBuilder(server, config).setRequestInterceptor(requestInterceptor).build();
    }

    private static RestAdapter.Builder getBuilder(String server, RestAdapterConfig config) {
        RestAdapter.Builder builder;
        // A null config throws NullPointerException here, since a switch on an enum dereferences
        // it.
        switch (config) {
            case DEBUG_STRING:
                // setConverter replaces the null-type converter set by the base builder.
                builder = getDebugBuilder(server).setConverter(
                        new PortalDataConverter(String.class));
                break;
            case RELEASE_STRING:
                builder = getReleaseBuilder(server).setConverter(
                        new PortalDataConverter(String.class));
                break;
            case DEBUG_JSON:
                builder = getDebugBuilder(server).setConverter(
                        new PortalDataConverter());
                break;
            case RELEASE_JSON:
                builder = getReleaseBuilder(server).setConverter(
                        new PortalDataConverter());
                break;
            case RELEASE_DEFAULT:
                builder = getReleaseBuilder(server);
                break;
            case DEBUG_DEFAULT:
            default:
                builder = getDebugBuilder(server);
        }
        return builder;
    }

    /**
     * Starts from the release builder and adds logging. The converter and client set here replace
     * the release ones with equal settings.
     */
    public static RestAdapter.Builder getDebugBuilder(String server) {
        return getReleaseBuilder(server)
                .setLog(RetrofitLog.getInstance())
                .setLogLevel(Log.getLogLevel())
                .setConverter(
                        new PortalDataConverter(null))
                .setClient(new Client.Provider() {
                    @Override
                    public Client get() {
                        return new PortalApacheClient();
                    }
                });
    }

    public static RestAdapter.Builder getReleaseBuilder(String server) {
        // The log level is read from Log when the builder is made, so later closeLog or openLog
        // calls do not change adapters built earlier.
        return new RestAdapter.Builder()
                .setServer(server)
                .setConverter(
                        new PortalDataConverter(null))
                .setLogLevel(
						Log.getLogLevel())
                .setClient(new Client.Provider() {
                    @Override
                    public Client get() {
                        return new PortalApacheClient();
                    }
                });
    }
}
