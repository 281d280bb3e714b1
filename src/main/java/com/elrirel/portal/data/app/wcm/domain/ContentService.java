/*
 * Fetches WCM content through WcmRService and reports every reply to one optional WcmDataListener.
 * Before each request, the caller's query list is set on the shared WcmDataInterceptor. All
 * replies go to a single ContentDataCallback, which treats a non-OK "status" in the body as an
 * error. Otherwise it rebuilds the JSON tree, translating each string value according to the
 * current DecodingMode. The interceptor's query list, the decoding mode and the listener are
 * shared state, read by whichever request or reply runs next.
 */
package com.elrirel.portal.data.app.wcm.domain;

import com.elrirel.portal.data.Exception.DataException;
import com.elrirel.portal.data.RestAdapterFactory;
import com.elrirel.portal.data.RestAdapterFactory.RestAdapterConfig;
import com.elrirel.portal.data.app.wcm.service.WcmRService;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContentService {
    
    /**
     * The error and status key names, the fallback error message, and the status assumed when the
     * body has none.
     */
    private static final String ERROR = "error";
    private static final String NO_DETAIL_MESSAGE = "No detail message!!!";
    private static final String STATUS = "status";
    private static final int OK = 200;
    private final WcmRService mService;
    /**
     * One instance serves every request, so all replies reach the same listener.
     */
    private final ContentDataCallback mContentDataCallback;
    /**
     * Kept after construction so each call can replace its query list.
     */
    private final WcmDataInterceptor mWcmDataInterceptor;
    /**
     * Read when a reply arrives, not when its request is made, so setDecodingMode also affects
     * replies to requests already sent.
     */
    private DecodingMode mDecodingMode;
    /**
     * May be null; each report checks it first, and replies are then dropped without notice.
     */
    private WcmDataListener mWcmDataListener;
    
    /**
     * AUTO decodes only strings that match the Base64 pattern, DECODE decodes every string, and
     * NONE leaves strings unchanged.
     */
    public static enum DecodingMode {
        AUTO,
        DECODE,
        NONE;
    }
    
    /**
     * success casts each reply to JSONObject, so the adapter built here must deliver one.
     */
    public ContentService(String address, DecodingMode decodingMode) {
        mWcmDataInterceptor = new WcmDataInterceptor();
        RestAdapter restAdapter = RestAdapterFactory.createRestAdapter(
                address, RestAdapterConfig.DEBUG_JSON, mWcmDataInterceptor);
        mService = restAdapter.create(WcmRService.class);
        mContentDataCallback = new ContentDataCallback();
        mDecodingMode = decodingMode;
    }
    
    /**
     * The query list is replaced before the call; null keywords pick the overload that sends no
     * keywords.
     */
    public void getCustomizeContent(String content, String showType, String keywords, List<NameValuePair> queryList) {
        mWcmDataInterceptor.setQueryList(queryList);
        if(keywords == null) {
            mService.getCustomizeContent(content, showType, mContentDataCallback);
        } else {
            mService.getCustomizeContent(content, showType, keywords, mContentDataCallback);
        }
    }
    
    public void getResource(String url, List<NameValuePair> queryList) {
        mWcmDataInterceptor.setQueryList(queryList);
        // A leading slash is removed, so "/a/b.json" is requested as "a/b.json"; url must not be
        // null.
        if(url.startsWith("/")) {
            url = url.substring(1);
        }
        mService.getResource(url, mContentDataCallback);
    }
    
    public void searchContent(boolean isGetRandom, String language, String keywords, List<NameValuePair> queryList) {
        mWcmDataInterceptor.setQueryList(queryList);
        // Null keywords select the overload that sends no keywords.
        if(keywords != null) {
            mService.searchContent(isGetRandom, language, keywords, mContentDataCallback);
        } else {
            mService.searchContent(isGetRandom, language, mContentDataCallback);
        }
    }
    
    public void setDecodingMode(DecodingMode decodingMode) {
        this.mDecodingMode = decodingMode;
    }
    
    public void setWcmDataListener(WcmDataListener listener) {
        mWcmDataListener = listener;
    }
    
    /**
     * Raw Callback shared by all three request kinds; every outcome goes to mWcmDataListener.
     */
    private class ContentDataCallback implements Callback {

        /**
         * Builds a new array with each element at its original index. Strings are translated,
         * nested arrays and objects are converted recursively, and other values such as numbers
         * and booleans are copied unchanged.
         */
        private JSONArray convertJSONArray(JSONArray array) throws JSONException {
            JSONArray result = new JSONArray();
            
            for(int i = 0; i < array.length(); i++) {
                Object obj = array.opt(i);
                if(obj instanceof String) {
                    obj = translateStringValue((String) obj);
                }else if(obj instanceof JSONArray) {
                    obj = convertJSONArray((JSONArray) obj);
                }else if(obj instanceof JSONObject) {
                    obj = convertJSONObject((JSONObject) obj);
                }
                result.put(i, obj);
            }
            
            return result;
        }

        /**
         * Builds a new object. Strings are translated, and nested arrays and objects are converted
         * recursively, under the same keys.
         */
        private JSONObject convertJSONObject(JSONObject object) throws JSONException {
            Iterator<String> it = object.keys();
            JSONObject convertedObj = new JSONObject();
            while(it.hasNext()) {
                String key = it.next();
                Object obj = object.opt(key);
                if(obj instanceof String) {
                    obj = translateStringValue((String) obj);
                }else if(obj instanceof JSONArray) {
                    obj = convertJSONArray((JSONArray) obj);
                }else if(obj instanceof JSONObject) {
                    obj = convertJSONObject((JSONObject) obj);
                }
                convertedObj.put(key, obj);
            }
            
            return convertedObj;
        }
        
        /**
         * Uses the platform default charset both to turn the input into bytes and to turn the
         * decoded bytes back into a String. In DECODE mode this runs on every string, whether or
         * not it is Base64.
         */
        private String decodeBase64(String encodeStr) {
            byte[] encodeByteArray = encodeStr.getBytes();
            byte[] decodeByteArray = Base64.decodeBase64(encodeByteArray);
            return new String(decodeByteArray);
        }

        /**
         * Requires a length that is a multiple of four, made of Base64 alphabet characters, with
         * at most two '=' only at the end. For example, "aGk=" and "1234" match, while "abc"
         * (three characters) and "" do not. Plain words of a suitable length therefore also match,
         * and AUTO decodes them.
         */
        private boolean isBase64Encoding(String str) {  
          String  base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
          Pattern pattern = Pattern.compile(base64Pattern);
          Matcher m = pattern.matcher(str);
          return m.matches();
        }  
        
        /**
         * Picks the treatment from the current mDecodingMode at the moment each value is
         * converted.
         */
        private String translateStringValue(String value) {
            switch(mDecodingMode) {
            case AUTO:
                if(isBase64Encoding(value)) {
                    value = decodeBase64(value);
                }
                break;
            case DECODE:
                value = decodeBase64(value);
                break;
            case NONE:
            default:
                break;
            }
            
            return value;
        }
        
        /**
         * Prints the error, then passes its cause wrapped in a DataException to the listener, if
         * one is set.
         */
        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
            if(mWcmDataListener != null) {
                mWcmDataListener.onException(new DataException(error.getCause()));
            }
        }

        /**
         * A missing "status" defaults to OK. Only positive non-OK values count as errors, so a
         * status of 0 or below falls through to conversion like 200. For example,
         * {"status":404,"error":"x"} leads to onError(404, "x"), while {"status":0,...} leads to
         * onSuccess with the converted object.
         */
        @Override
        public void success(Object obj, Response response) {
            JSONObject jo = (JSONObject)obj;
            int status = jo.optInt(STATUS, OK);
            // A body status other than OK (such as 404 for missing content) is an error.
            if (status > 0 && status != OK) {
                if(mWcmDataListener != null) {
                    mWcmDataListener.onError(status, jo.optString(ERROR, NO_DETAIL_MESSAGE));
                }
                return;
            }
            // The listener gets a converted copy; the received object is only read.
            try {
                JSONObject resultObj = convertJSONObject(jo);
                if(mWcmDataListener != null) {
                    mWcmDataListener.onSuccess(resultObj);
                }
            } catch (JSONException e) {
                // On a conversion failure, the listener hears both onException and onError. The
                // status passed at that point is OK or a non-positive value.
                if(mWcmDataListener != null) {
                    mWcmDataListener.onException(new DataException(e.getMessage()));
                    mWcmDataListener.onError(status, jo.optString(ERROR, NO_DETAIL_MESSAGE));
                }
            } 
       }

    }
}
