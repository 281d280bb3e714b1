/*
 * Wraps one JSON text and reads it as either an object or an array. The text is parsed into a
 * JSONObject or JSONArray on first use and cached. Keyed getters read from that object with
 * org.json opt* calls, which fall back to a default when the key is missing. Gson maps the text to
 * and from Java classes. Nested objects and array items come back as new DataConvert instances
 * over their own text, so reads can be chained.
 */
package com.elrirel.portal.data.convert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrirel.portal.data.utils.DataLog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容转换
 * 用于JSON数据处理
 */
public class DataConvert {

  /**
   * Cached parse of content as an array, filled by getJSONArray on its first call.
   */
  private JSONArray jsonArray;

  private String content;

  /**
   * Cached parse of content as an object, set directly by the JSONObject constructor or else by
   * getJSONObject.
   */
  private JSONObject jsonObject;

  public DataConvert() {
    // Uses the text of an empty object, so every keyed getter finds nothing and returns its
    // default.
    this("{}");
  }

  public DataConvert(final String content) {
    this.content = content;
  }

  public DataConvert(final JSONObject jsonObject) {
    this.jsonObject = jsonObject;
    // Keeps content in step with the object; a null object gives the text "null".
    this.setContent(String.valueOf(this.jsonObject));
  }

  public List<DataConvert> getArray() {

    List<DataConvert> datas = new ArrayList<DataConvert>();

    try {
      // Parses the content again on each call rather than using the jsonArray cache.
      JSONArray array = new JSONArray(this.getContent());
      if (array != null) {
        for (int i = 0; i < array.length(); i++) {
          // An item that is not an object wraps null, so [1] yields one DataConvert whose content
          // is "null".
          datas.add(new DataConvert(array.optJSONObject(i)));
        }
      }
    } catch (JSONException e) {
      DataLog.error(e);
      // When the text is not an array, the result is an immutable empty list, unlike the mutable
      // list returned otherwise.
      datas = Collections.emptyList();
    }

    return datas;
  }

  public List<DataConvert> getArray(final String key) {

    List<DataConvert> datas = new ArrayList<DataConvert>();

    // A missing key or a value that is not an array gives an empty list.
    JSONArray array = this.getJSONObject().optJSONArray(key);

    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        datas.add(new DataConvert(array.optJSONObject(i)));
      }
    }

    return datas;
  }

  public Boolean getBoolean(final String key, final Boolean defaultValue) {
    return this.getJSONObject().optBoolean(key, defaultValue);
  }

  public String getContent() {
    return this.content;
  }

  public DataConvert getDataConvert(final String key) {
    // A missing key wraps null rather than returning null.
    return new DataConvert(this.getJSONObject().optJSONObject(key));
  }

  public Double getDouble(final String key, final Double defaultValue) {
    return this.getJSONObject().optDouble(key, defaultValue);
  }

  public Integer getInt(final String key, final Integer defaultValue) {
    return this.getJSONObject().optInt(key, defaultValue);
  }

  public JSONArray getJSONArray() {

    // The field is checked once outside the lock and again inside it, so only the first caller
    // parses. A failed parse is logged and leaves the field null, so null is returned and the next
    // call tries again.
    if (this.jsonArray == null) {
      synchronized (this) {
        if (this.jsonArray == null) {
          try {
            this.jsonArray = new JSONArray(this.content);
          } catch (JSONException e) {
            DataLog.error(e);
          }
        }
      }
    }

    return this.jsonArray;
  }

  public JSONObject getJSONObject() {

    if (this.jsonObject == null) {
      synchronized (this) {
        if (this.jsonObject == null) {
          try {
            this.jsonObject = new JSONObject(this.content);
          } catch (JSONException e) {
            DataLog.error(e);
          }
        }
      }
    }

    return this.jsonObject;
  }

  public Long getLong(final String key, final Long defaultValue) {
    return this.getJSONObject().optLong(key, defaultValue);
  }

  public <T> T getObject(final Class<T> clazz) {
    // A new Gson is built on each call, with the same settings as getObject(key) and
    // getStringJson; dates use the long date style.
    Gson gson = new GsonBuilder()
      .enableComplexMapKeySerialization()
      .serializeNulls()
      .setDateFormat(DateFormat.LONG)
      .create();
    return gson.fromJson(this.getContent(), clazz);
  }

  public <T> T getObject(final String key, final Class<T> clazz) {

    Gson gson = new GsonBuilder()
      .enableComplexMapKeySerialization()
      .serializeNulls()
      .setDateFormat(DateFormat.LONG)
      .create();

    // Null for a missing key or for a value that is not an object.
    JSONObject json = this.getJSONObject().optJSONObject(key);

    if (json != null) {
      return gson.fromJson(json.toString(), clazz);
    } else {
      return null;
    }
  }

  public String getString(final String key) {
    // With a null default, a missing key gives null, not an empty string.
    return this.getJSONObject().optString(key, null);
  }

  public String getString(final String key, final String defaultValue) {
    return this.getJSONObject().optString(key, defaultValue);
  }

  public String getStringJson(final Object object) {
    Gson gson = new GsonBuilder()
      .enableComplexMapKeySerialization()
      .serializeNulls()
      .setDateFormat(DateFormat.LONG)
      .create();

    return gson.toJson(object);
  }

  /**
   * Joins the object's fields as key=value pairs with '&', in JSONObject key order, values not
   * encoded. Returns "" when the JSON cannot be read or has no fields.
   */
  public String getStringParameter(final Object object) {

    String json = this.getStringJson(object);
    String param = "";

    JSONObject obj;
    StringBuffer sbParam;

    try {
      obj = new JSONObject(json);
      sbParam = new StringBuffer();

      Iterator<?> keys = obj.keys();

      while (keys.hasNext()) {

        String key = keys.next().toString();

        sbParam.append("&" + key + "=" + obj.getString(key));
      }

      if (sbParam.length() > 0) {
        param = sbParam.substring(1);
      }
    } catch (JSONException e) {
      DataLog.error(e);
    }


    return param;
  }

  public Boolean isArray() {

    Boolean isArray;

    try {
      // Parses the whole content again; the result is not cached.
      new JSONArray(this.getContent());
      isArray = true;
    } catch (JSONException e) {
      isArray = false;
    }

    return isArray;
  }

  public void setContent(final String content) {
    this.content = content;
  }

  public static void main(final String[] args) {

    try {
      new JSONObject("[]");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
