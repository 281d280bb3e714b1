/*
 * Builds a POST request through chained calls. The target type is set either by expect() or by
 * post(Class, id). Path segments are added through post(...), and value() supplies the body.
 * execute() needs that type to be set, and installs a CloudPostDataCallback before handing off to
 * the base class. Either the shared observer map is notified, or a one-off map holding a single
 * observer.
 */
package com.elrirel.portal.data.cache.post;

import com.elrirel.portal.data.cache.BaseCloudDataMethodImp;
import com.elrirel.portal.data.cache.CloudDataMethod;
import com.elrirel.portal.data.cache.DataMethod;
import com.elrirel.portal.data.cache.Exception.CloudDataIllegalOperationException;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class Post extends BaseCloudDataMethodImp implements PostMethod {

    private HashMap<Class, List<DataObserver>> mObserverMap;

    public Post(String url, HashMap<Class, List<DataObserver>> observer) {
        super(url, RESTMethod.POST);
        mObserverMap = observer;
    }

    /**
     * mType - cloudData class type.
     */
    private Class mType;
    /**
     * Set by expect(), so that a type chosen there is not replaced later by post(Class, id).
     */
    private boolean mHasExpect;

    @Override
    public void execute() {
        // Calling execute before expect() or post(Class, id) fails here, before any request is
        // sent.
        if (null == mType) {
            throw new CloudDataIllegalOperationException("expect convert type");
        }
        setDataCallback(new CloudPostDataCallback(mType, mObserverMap));
        super.execute();
    }

    @Override
    public <T extends CloudData> void execute(DataObserver<T> observer) {
        if (null == mType) {
            throw new CloudDataIllegalOperationException("expect convert type");
        }
        // The private map holds only the given observer, keyed by the same type the callback
        // receives. The shared observers are therefore not notified for this request.
        HashMap<Class, List<DataObserver>> tmpMap = new HashMap<>();
        ArrayList<DataObserver> list = new ArrayList<>();
        list.add(observer);
        tmpMap.put(mType, list);
        setDataCallback(new CloudPostDataCallback(mType, tmpMap));
        super.execute();
    }

    @Override
    public CloudDataMethod expect(Class type) {
        mHasExpect = true;
        mType = type;
        return this;
    }

    @Override
    public CloudDataMethod heads(List<NameValuePair> heads) {
        for (NameValuePair pair:heads) {
            addHeader(pair.getName(), pair.getValue());
        }
        return this;
    }

    @Override
    public PostMethod post(CloudData data) {
        // A CloudData that reports no class type cannot yield a path segment or a target type, so
        // it is rejected up front.
        if (null == data.getClassType()) {
            throw new NullPointerException("CloudData method getClassType return null");
        }
        // Uses the data's class as both the path and the target type, with a null id, then sends
        // the data itself as the body.
        post(data.getClassType(), null).value(data);
        return this;
    }

    @Override
    public PostMethod post(Class type, String id) {
        // An explicit expect() type takes precedence over the class passed here.
        if (!mHasExpect) {
            mType = type;
        }
        // The path segment is the lowercased simple class name. For example, a class UserInfo
        // gives "userinfo".
        addPath(type.getSimpleName().toLowerCase(), id);
        return this;
    }

    @Override
    public PostMethod post(String path, String id) {
        addPath(path, id);
        return this;
    }

    @Override
    public CloudDataMethod relation(DataMethod.Relation relation) {
        setRelation(relation);
        return this;
    }

    @Override
    public PostMethod value(Object value) {
        setBody(value);
        return this;
    }

}
