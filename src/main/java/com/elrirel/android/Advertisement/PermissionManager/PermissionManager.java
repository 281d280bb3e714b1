/*
 * Checks at runtime that the host package holds the internet and external storage write
 * permissions the ad features need, and throws PermissionDeniedException naming the first one
 * missing. One instance is kept, built with the first Context passed to getInstance; later
 * contexts are ignored. All three public checks test the same two permissions in the same order.
 */
package com.elrirel.android.Advertisement.PermissionManager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elrirel.android.Exception.PermissionDeniedException;

public class PermissionManager {
    private static PermissionManager sPermissionManager;
    private final Context mContext;

    private PermissionManager(Context context){
        mContext = context;
    }

    private void checkPermission(String permission) throws PermissionDeniedException {
        // Asks PackageManager whether the permission is granted to this app's own package name.
        int perm = mContext.getPackageManager().checkPermission(
                permission, mContext.getPackageName());

        if (perm == PackageManager.PERMISSION_DENIED)
            throw new PermissionDeniedException(permission);
    }

    public static PermissionManager getInstance(Context context){
        if (sPermissionManager == null)
            sPermissionManager = new PermissionManager(context);

        return sPermissionManager;
    }

    public void checkSceneAdPermission() throws PermissionDeniedException{
        checkPermission("android.permission.INTERNET");
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void  checkSplashPermission() throws PermissionDeniedException {
        checkPermission("android.permission.INTERNET");
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void checkUpgradePermission() throws PermissionDeniedException {
        checkPermission("android.permission.INTERNET");
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
