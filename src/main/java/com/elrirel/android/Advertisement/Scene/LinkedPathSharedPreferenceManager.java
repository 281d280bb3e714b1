/*
 * Stores, for one scene ad slot, the mapping from downloaded file name to its click link, in a
 * SharedPreferences file named by scene followed by location. One shared instance is kept and
 * replaced whenever a different SceneAd object is passed. The SceneAd field is static, so the
 * latest one decides which file every holder reads and writes.
 */
package com.elrirel.android.Advertisement.Scene;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrirel.portal.data.app.ad.domain.SceneAd;

class LinkedPathSharedPreferenceManager {
    private final Context mContext;
    private static SceneAd sSceneAd;

    private static LinkedPathSharedPreferenceManager sLinkedPathSharedPreferenceManager;

    private LinkedPathSharedPreferenceManager(Context context, SceneAd sceneAd){
        sSceneAd = sceneAd;
        mContext = context;
    }

    public static LinkedPathSharedPreferenceManager getInstance(Context context, SceneAd sceneAd){
        // SceneAd is compared by reference, so an equal SceneAd that is a different object still
        // creates a new instance.
        if(sLinkedPathSharedPreferenceManager == null || sSceneAd != sceneAd)
            sLinkedPathSharedPreferenceManager = new LinkedPathSharedPreferenceManager(context, sceneAd);

        return sLinkedPathSharedPreferenceManager;
    }

    private SharedPreferences getSharedPreferences(){
        return mContext.getSharedPreferences(sSceneAd.getScene()+sSceneAd.getLocation(), 0);
    }

    public String getLinkedPath(String pathName){
        return getSharedPreferences().getString(pathName, null);
    }

    public void removeLinkedPath(){
        // Clears every file-to-link entry for the current slot.
        getSharedPreferences().edit().clear().commit();
    }

    public void savedLinkedPath(String pathName, String linkedPath){
        getSharedPreferences().edit().putString(pathName, linkedPath).commit();
    }
}
