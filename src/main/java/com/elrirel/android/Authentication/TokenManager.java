/*
 * Keeps the access token, refresh token and expiry in a private SharedPreferences file named
 * "token", and tells observers when the access token changes. Every read and write opens that file
 * by name, so any Context of the app sees the same values. Writes use commit(), which is
 * synchronous and reports whether it succeeded.
 */
package com.elrirel.android.Authentication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

class TokenManager {
    /**
     * This static list lives for the whole process and has no removal, so an observer registered
     * twice is notified twice.
     */
    private static final List<TokenObserver> mTokenObserverList = new ArrayList<>();
    private static final String TOKEN = "token";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRE_IN = "expire_in";

    /**
     * A token counts as available whenever an access token is stored; its expiry is not checked
     * here.
     */
    public static boolean checkIsTokenAvailable(Context context) {
        return getAccessToken(context) != null;
    }

    public static String getAccessToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        return sharedPreferences.getString(ACCESS_TOKEN, null);
    }

    public static long getExpireIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        // Returns -1 when no expiry has ever been saved.
        return sharedPreferences.getLong(EXPIRE_IN, -1);
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        return sharedPreferences.getString(REFRESH_TOKEN, null);
    }

    public static void registerTokenObserver(TokenObserver tokenObserver) {
        mTokenObserverList.add(tokenObserver);
    }

    public static boolean savedAccessToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        // Observers run only after a successful commit, synchronously on the calling thread and in
        // registration order.
        if (sharedPreferences.edit().putString(ACCESS_TOKEN, token).commit()) {
            for (TokenObserver tokenObserver : mTokenObserverList) {
                tokenObserver.notifyAccessTokenChange(token);
            }
            return true;
        } else {
            return false;
        }
    }

    public static void savedExpireIn(Context context, long expireIn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(EXPIRE_IN, expireIn).commit();
    }

    /**
     * Unlike the access token, a refresh-token change notifies no observer.
     */
    public static boolean savedRefreshToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(REFRESH_TOKEN, token).commit();
    }
}
