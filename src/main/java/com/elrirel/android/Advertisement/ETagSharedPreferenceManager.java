/*
 * Stores, per scene, the ETag last saved for each ad location in a SharedPreferences file named
 * after the scene, keyed by the location number as a string. Saving a different ETag, or removing
 * one, first deletes the download directory tied to the old ETag. getInstance keeps one shared
 * instance and replaces it when asked for another scene.
 */
package com.elrirel.android.Advertisement;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrirel.android.Utils.SystemUtils;

import java.io.File;

public class ETagSharedPreferenceManager {
    private final Context mContext;
    private static ETagSharedPreferenceManager sETagSharedPreferenceManager;
    private static String sScene;

    private ETagSharedPreferenceManager(Context context, String scene){
        mContext = context;
        sScene = scene;
    }

    /**
     * Deletes a directory's contents recursively and then the directory itself. Only the result of
     * the final delete is returned; failures of inner deletes are ignored.
     */
    private boolean deleteFile(File file){
        if(file == null)
            return false;
        if (file.listFiles() != null) {
            for (File subFile : file.listFiles()){
                if (subFile.isDirectory())
                    deleteFile(subFile);
                else
                    subFile.delete();
            }
        }

        return file.delete();
    }

    public static ETagSharedPreferenceManager getInstance(Context context, String scene){
        // Scene is compared by reference, so an equal string held in a different object also
        // creates a new instance. sScene is static, so the newest scene applies to every caller,
        // including those holding an older instance.
        if(sETagSharedPreferenceManager == null || sScene != scene)
            sETagSharedPreferenceManager = new ETagSharedPreferenceManager(context, scene);

        return sETagSharedPreferenceManager;
    }

    private SharedPreferences getSharedPreferences(){
        return mContext.getSharedPreferences(sScene, 0);
    }

    private void removeAllFile(int location){
        String eTag = getETag(location);
        if(eTag != null)
            deleteFile(new File(SystemUtils.getExternalAdsPath(sScene, location, eTag)));
    }

    public String getETag(int location){
        return getSharedPreferences().getString(String.valueOf(location), null);
    }

    public boolean removeETag(int location){
        removeAllFile(location);
        return getSharedPreferences().edit().remove(String.valueOf(location)).commit();
    }

    /**
     * Example: saving "b" at location 2 where "a" was stored deletes the directory for "a" first,
     * while saving "a" again keeps the files. eTag must not be null.
     */
    public boolean savedETag(int location, String eTag){
        if (!eTag.equals(getETag(location))){
            removeAllFile(location);
        }
        return getSharedPreferences().edit().putString(String.valueOf(location), eTag).commit();
    }
}
