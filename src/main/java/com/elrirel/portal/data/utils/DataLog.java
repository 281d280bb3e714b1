/*
 * Sends debug and error messages to the platform Log class on Android, and otherwise to Log and
 * standard error, as the shared config says.
 */
package com.elrirel.portal.data.utils;

import com.elrirel.portal.Log;

/**
 * 数据日志
 *
 *
 */
public class DataLog {

  public static void debug(final String msg) {

    // Debug output appears only when the config's debug flag is on; on Android both lines are
    // written.
    if (DataUtils.getConfig().getDebug()) {
      if (DataLog.isAndroid()) {
        Log.d("portal[debug]" + msg);
      }

      Log.d("[debug]" + msg);
    }
  }

  public static void error(final Exception e) {

    if (DataLog.isAndroid()) {
      Log.e("portal[error]" + e);
    } else {
      Log.d("[error]");
      e.printStackTrace(System.err);
    }
  }

  public static void error(final String msg) {

    if (DataLog.isAndroid()) {
      Log.e("portal[error]" + msg);
    } else {
      System.err.println("[error]" + msg);
    }
  }

  private static Boolean isAndroid() {
    return DataUtils.getConfig().getAndroid();
  }
}
