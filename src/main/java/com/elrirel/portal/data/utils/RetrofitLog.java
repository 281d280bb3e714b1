/*
 * Retrofit log sink that forwards each message to the platform Log at info level. Each message is
 * prefixed with the caller's file name, line and method, read from the stack.
 */
package com.elrirel.portal.data.utils;

import com.elrirel.portal.Log;

import retrofit.RestAdapter;

public class RetrofitLog implements RestAdapter.Log {


  private static RetrofitLog sInstance = new RetrofitLog();

  private RetrofitLog() {
  }

  private static String getClassName () {
    String result = "";
    // Frame 0 is this helper, 1 is log, and 2 is whoever called log. The file name is cut at its
    // first dot, so RestAdapter.java gives RestAdapter.
    StackTraceElement thisMethodStack = (new Throwable()).getStackTrace()[2];
    result = thisMethodStack.getFileName();
    int index = result.indexOf('.');
    result = result.substring(0, index);
    return result;
  }

  public static RetrofitLog getInstance () {
    return sInstance;
  }

  private static String getLineNumber () {
    return String.valueOf((new Throwable()).getStackTrace()[2].getLineNumber());
  }

  private static String getMethodName () {
    StackTraceElement elements[] = (new Throwable()).getStackTrace();
    return elements[2].getMethodName();
  }

  @Override
  public void log (final String message) {
    Log.i(getClassName() + "Retrofit" + "\t@line:" + getLineNumber() + "\t" + getMethodName() + "\t" + message);
  }
}
