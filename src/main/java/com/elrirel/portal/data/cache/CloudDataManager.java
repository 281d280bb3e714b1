/*
 * Entry point for cloud data requests. Each get, post, patch or delete call creates a fresh
 * request builder for the configured server, attaches the application header and an optional
 * access-token header, and returns the builder for further chaining. Every builder receives the
 * same observer map, keyed by data class, which registerObserver and unRegisterObserver edit. The
 * SubData helpers chain a second resource onto the first; for example, getSubData(A.class, "7",
 * B.class) calls get(A.class, "7").get(B.class). Authentication, token and compatible mode are
 * read when each builder is created, so changing them affects only later requests.
 */
package com.elrirel.portal.data.cache;

import com.elrirel.portal.data.DefaultConfig;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.portal.data.cache.delete.Delete;
import com.elrirel.portal.data.cache.delete.DeleteMethod;
import com.elrirel.portal.data.cache.get.Get;
import com.elrirel.portal.data.cache.get.GetMethod;
import com.elrirel.portal.data.cache.patch.Patch;
import com.elrirel.portal.data.cache.patch.PatchMethod;
import com.elrirel.portal.data.cache.post.Post;
import com.elrirel.portal.data.cache.post.PostMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CloudDataManager {
    public static final String STATUS = "status";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String APPLICATION = "application";
    private final String mAppKey;
    private String mServerIp;
    /**
     * Observer lists per data class. This one map instance is handed to every builder created
     * here.
     */
    private HashMap<Class, List<DataObserver>> mDataObserverHashMap;
    private String mAccessToken;
    private String mRefreshToken;
    /**
     * The access-token header is sent only when this is true and a token has been set.
     */
    private boolean mHasAuthentication = false; //default value
    private boolean mIsCompatibleMode = false;

    public CloudDataManager(String appKey) {
        this(appKey, null);
    }

    public CloudDataManager(String appKey, String serverIp) {
        this.mAppKey = appKey;
        mDataObserverHashMap = new HashMap<Class, List<DataObserver>>();
        // A null server address falls back to DefaultConfig.ServerIp.
        if (serverIp != null) {
            mServerIp = serverIp;
        } else {
            mServerIp = DefaultConfig.ServerIp;
        }
    }

    public static final void beginTransaction() {
    }

    public static final void endTransaction() {
    }

    public static final boolean inTransaction() {
        return false;
    }

    /**
     * Replaces the builder's header list. With authentication on and a token set, the list is
     * [accessToken, application]; otherwise only the application key is sent.
     */
    private void setAccessToken(CloudDataMethod dataMethod) {
        List<NameValuePair> headList = new ArrayList<NameValuePair>();
        if (mHasAuthentication && mAccessToken != null) {
            headList.add(new BasicNameValuePair(ACCESS_TOKEN, mAccessToken));
        }
        headList.add(new BasicNameValuePair(APPLICATION, mAppKey));
        dataMethod.heads(headList);
    }

    public static final void setTransactionSuccessful() {
    }

    public void clearObservers(Class clazz) {
        // Empties an existing list but keeps its map entry; a class with no entry is ignored.
        if (mDataObserverHashMap.get(clazz) != null && mDataObserverHashMap.get(clazz).size() != 0) {
            mDataObserverHashMap.get(clazz).clear();
        }
    }

    public DeleteMethod delete(Class dataClazz, String id) {
        Delete deleteMethod = new Delete(mServerIp, mDataObserverHashMap);
        // Headers are attached before the resource is chosen, and every factory method here
        // follows the same order.
        setAccessToken(deleteMethod);
        return deleteMethod.delete(dataClazz, id);
    }

    public DeleteMethod delete(String dataClazzName, String id) {
        Delete deleteMethod = new Delete(mServerIp, mDataObserverHashMap);
        setAccessToken(deleteMethod);
        return deleteMethod.delete(dataClazzName, id);
    }

    public CloudDataMethod deleteSubData(Class clazz, String id, Class subClazz, JSONObject filter) {
        // The sub-resource is added with a null id, and the filter is passed to where on the
        // resulting chain.
        return delete(clazz, id).delete(subClazz, null).where(filter);
    }

    public GetMethod get(Class dataClazz, String id) {
        Get getMethod = new Get(mServerIp, mDataObserverHashMap);
        setAccessToken(getMethod);
        return getMethod.get(dataClazz, id);
    }

    public GetMethod get(String dataClazzName, String id) {
        Get getMethod = new Get(mServerIp, mDataObserverHashMap);
        setAccessToken(getMethod);
        return getMethod.get(dataClazzName, id);
    }

    public CloudDataMethod getSubData(Class clazz, String id, Class subClazz, JSONObject filter) {
        return getSubData(clazz, id, subClazz).where(filter);
    }

    public CloudDataQueryMethod getSubData(Class clazz, String id, Class subClazz) {
        return get(clazz, id).get(subClazz);
    }

    public PatchMethod patch(Class dataClazz, String id) {
        Patch patchMethod = new Patch(mServerIp, mDataObserverHashMap);
        // Compatible mode is copied in before anything else touches the builder, because it
        // decides how PATCH query values and the request itself are sent.
        patchMethod.setCompatibleMode(mIsCompatibleMode);
        setAccessToken(patchMethod);
        return patchMethod.patch(dataClazz, id);
    }

    public PatchMethod patch(String dataClazzName, String id) {
        Patch patchMethod = new Patch(mServerIp, mDataObserverHashMap);
        patchMethod.setCompatibleMode(mIsCompatibleMode);
        setAccessToken(patchMethod);
        return patchMethod.patch(dataClazzName, id);
    }

    public CloudDataMethod patchSubData(Class clazz, String id, Class subClazz, JSONObject filter) {
        // Unlike the get and delete variants, this passes the filter to update rather than where.
        return patch(clazz, id).patch(subClazz, null).update(filter);
    }

    public PostMethod post(CloudData data) {
        Post postMethod = new Post(mServerIp, mDataObserverHashMap);
        setAccessToken(postMethod);
        return postMethod.post(data);
    }

    public PostMethod post(Class dataClazz, String id) {
        Post postMethod = new Post(mServerIp, mDataObserverHashMap);
        setAccessToken(postMethod);
        return postMethod.post(dataClazz, id);
    }

    public PostMethod post(String dataClazzName, String id) {
        Post postMethod = new Post(mServerIp, mDataObserverHashMap);
        setAccessToken(postMethod);
        return postMethod.post(dataClazzName, id);
    }

    public CloudDataMethod postSubData(Class clazz, String id, CloudData data) {
        return post(clazz, id).post(data);
    }

    public CloudDataMethod postSubData(Class clazz, String id, CloudData data, DataMethod.Relation relation) {
        // The relation is chained last. A Relation set through setRelation is later appended to
        // the final path segment by CloudDataInterceptor.
        return post(clazz, id).post(data).relation(relation);
    }

    public void registerObserver(DataObserver observer, Class clazz) {
        // The list is created on first registration. Registering the same observer twice adds it
        // twice.
        if (mDataObserverHashMap.get(clazz) == null) {
            mDataObserverHashMap.put(clazz, new ArrayList<DataObserver>());
        }

        mDataObserverHashMap.get(clazz).add(observer);
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setCompatibleMode(boolean isCompatibleMode) {
        mIsCompatibleMode = isCompatibleMode;
    }

    public void setHasAuthentication(boolean hasAuthentication) {
        mHasAuthentication = hasAuthentication;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void unRegisterObserver(DataObserver observer, Class clazz) {
        // Removes one occurrence. An unknown class or observer is ignored.
        if (mDataObserverHashMap.get(clazz) != null) {
            mDataObserverHashMap.get(clazz).remove(observer);
        }
    }
}
