/*
 * Static helpers shared by the data layer: a lazily made config, factories for channels and
 * DataConvert, a per-thread map of named objects, and escape/unescape for percent-style text that
 * uses %u for chars above 0xFF.
 */
package com.elrirel.portal.data.utils;

import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.channel.DataChannelImpl;
import com.elrirel.portal.data.config.DataConfig;
import com.elrirel.portal.data.convert.DataConvert;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据工具类
 *
 *
 */
public class DataUtils {

  /**
   * Created on the first getConfig call and then shared by every caller.
   */
  private static DataConfig config;

  /**
   * Can be replaced with setLocal; getThread creates it when it is still null.
   */
  private static ThreadLocal<Map<String, Object>> local;

  /**
   * Letters and digits, including non-ASCII ones, pass through. Other chars below 0x100 become %xx
   * in lowercase hex (' ' gives %20, '\n' gives %0a). The rest become %u plus four hex digits:
   * 0x4e2d gives %u4e2d, 0x301 gives %u0301. Six output chars per input char is the maximum.
   */
  public static String escape (final String s) {

    StringBuffer sbuf = new StringBuffer();

    int len = s.length();
    // Sized for the largest possible output, six chars per input char.
    sbuf.ensureCapacity(len * 6);

    for (int i = 0; i < len; i++) {

      int ch = s.charAt(i);

      if (Character.isDigit((char)ch) || Character.isLowerCase((char)ch) || Character.isUpperCase((char)ch)) {
        sbuf.append((char)ch);
      } else if (ch < 0x100) {
        sbuf.append("%");

        // Pads to two hex digits, so '\t' (9) gives %09.
        if (ch < 0x10) {
          sbuf.append("0");
        }

        sbuf.append(Integer.toString(ch, 16));
      } else {
        sbuf.append("%u");

        // Pads to four hex digits.
        if (ch < 0x1000) {
          sbuf.append("0");
        }

        sbuf.append(Integer.toString(ch, 16));
      }
    }

    return sbuf.toString();
  }

  public static DataConfig getConfig() {

    if (config == null) {
      synchronized (DataUtils.class) {
        if (config == null) {
          config = new DataConfig();
        }
      }
    }

    return config;
  }

  public static DataChannel getDataChannel() {

    // Turns off HTTP keep-alive JVM-wide each time a channel is made.
    System.setProperty("http.keepAlive", "false");

    DataChannelImpl dataChannel = new DataChannelImpl();
    // Each channel gets the result of clone() on the shared config rather than the shared
    // instance.
    dataChannel.setConfig(DataUtils.getConfig().clone());

    return dataChannel;
  }

  public static DataConvert getDataConvert() {
    return new DataConvert("{}");
  }

  public static DataConvert getDataConvert(final String json) {
    return new DataConvert(json);
  }

  public static <T> T getLocal(final String cid, final Class<T> clazz) {

    Object obj = DataUtils.getThread().get(cid);

    if (obj == null) {
      return null;
    } else {
      // Throws ClassCastException when the stored object is not of the requested class.
      return clazz.cast(obj);
    }
  }

  private static Map<String, Object> getThread() {

    if (local == null) {
      synchronized (DataUtils.class) {
        if (local == null) {
          local = new ThreadLocal<Map<String, Object>>();
          // This map is set only on the thread that creates the ThreadLocal; other threads get
          // theirs below.
          local.set(new HashMap<String, Object>());
        }
      }
    }

    // each thread gets its own map on first use
    Map<String, Object> map = local.get();
    if (map == null) {
      map = new HashMap<String, Object>();
      local.set(map);
    }

    return map;
  }

  public static void putLocal(final Object obj) {
    // Keyed by the fully qualified class name, so getLocal(obj.getClass().getName(),
    // obj.getClass()) returns it. A second object of the same class replaces the first.
    DataUtils.getThread().put(obj.getClass().getName(), obj);
  }

  public static void putLocal(final String cid, final Object obj) {
    DataUtils.getThread().put(cid, obj);
  }

  public static void setLocal(final ThreadLocal<Map<String, Object>> local) {
    DataUtils.local = local;
  }

  public static String unescape (final String s) {

    StringBuffer sbuf = new StringBuffer();

    int i = 0;
    int len = s.length();
    sbuf.ensureCapacity(len);

    while (i < len) {
      int ch;

      // Finds the next % from the current position; text before it is copied unchanged.
      int pos = s.indexOf("%", i);

      if (pos == i) {

        // "%u" takes exactly four hex digits, so %u4e2d gives U+4E2D; otherwise two are taken, so
        // %20 gives a space.
        if (s.charAt(pos + 1) == 'u') {
          ch = Integer.parseInt(s.substring(pos + 2, pos + 6), 16);
          sbuf.append((char)ch);
          i = pos + 6;
        } else {
          ch = Integer.parseInt(s.substring(pos + 1, pos + 3), 16);
          sbuf.append((char)ch);
          i = pos + 3;
        }
      } else {
        if (pos == -1) {
          sbuf.append(s.substring(i));
          i = len;
        } else {
          sbuf.append(s.substring(i, pos));
          i = pos;
        }
      }
    }

    return sbuf.toString();
  }
}
