/*
 * Abstract LinearLayout base for ad views that reads its configuration from XML attributes when it
 * is built and exposes it to subclasses and managers. Ad location, scene and default drawable come
 * from one styleable set. Server address and app key come from a second set, and fall back to
 * manifest metadata when absent. The saved ETag for the scene and location is looked up through
 * ETagSharedPreferenceManager and combined with them into the on-disk ad path. Subclasses render
 * content in updateView.
 */
package com.elrirel.android.Advertisement;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elrirel.android.Exception.MissingAttributeException;
import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.android.Utils.SystemUtils;
import com.elrirel.tracker.pedometer.R;

/**
 * Base for ad views. Scene, location and default drawable come from the elrirel_ad_view attributes,
 * and server ip, app key and device name from elrirel_sdk. Subclasses draw the ad in updateView.
 */
public abstract class AdView extends LinearLayout {
    protected Context mContext;
    protected String mServerIp;
    protected String mAppKey;
    protected String mDeviceName;
    protected String mScene;
    protected int mAdLocation;
    protected Drawable mDefaultDrawable;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Reads the ad view attributes declared in XML; a null TypedArray makes the constructor
        // throw MissingAttributeException. Location defaults to -1 when not set.
        TypedArray t = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.elrirel_ad_view,
                0, 0);
        if (t != null){
            //init ad view property: location, scene, default drawable
            mAdLocation = t.getInt(R.styleable.elrirel_ad_view_ad_location, -1);
            mScene = t.getString(R.styleable.elrirel_ad_view_ad_scene);
            mDefaultDrawable = t.getDrawable(R.styleable.elrirel_ad_view_default_drawable);
            // The TypedArray is recycled before t is reassigned to the SDK attribute set.
            t.recycle();
        } else
            throw new MissingAttributeException();

        t = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.elrirel_sdk,
                0, 0);
        assert(t != null);
        // sdk attributes: server ip, app key, device name
        mServerIp = t.getString(R.styleable.elrirel_sdk_elrirel_address);
        // The attribute value wins, and only when it is absent is the manifest metadata read.
        // Device name has no such fallback and stays null unless it is set in XML or through
        // setDeviceName.
        if (mServerIp == null)
            mServerIp = ManifestMetadata.getServerIp(context);
        mAppKey = t.getString(R.styleable.elrirel_sdk_elrirel_app_key);
        if (mAppKey == null)
            mAppKey = ManifestMetadata.getAppKey(context);
        mDeviceName = t.getString(R.styleable.elrirel_sdk_elrirel_device_name);
        t.recycle();
    }

    public String getAppKey(){
        return mAppKey;
    }

    public int getAdLocation(){
        return mAdLocation;
    }

    public String getScene(){
        return mScene;
    }

    public String getDeviceName(){
        return mDeviceName;
    }

    public void setDeviceName(String deviceName){
        mDeviceName = deviceName;
    }

    /**
     * Returns the ETag saved for this scene and location, or null if none was saved.
     */
    protected String getETag(){
        return ETagSharedPreferenceManager.getInstance(mContext, mScene).getETag(mAdLocation);
    }

    public String getServerIp(){
        return mServerIp;
    }

    public Drawable getDefaultDrawable() {return  mDefaultDrawable;}

    /**
     * The path depends on the current ETag, so it changes after a new ETag is saved for this slot.
     */
    public String getAdPath(){
        return SystemUtils.getExternalAdsPath(mScene, mAdLocation, getETag());
    }

    @TargetApi(16)
    public void setLinearLayoutBackGround(LinearLayout layout, Drawable drawable){
        if (drawable != null){
            // setBackground exists from API 16 and older versions use setBackgroundDrawable. A
            // null drawable leaves the background unchanged.
            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN){
                layout.setBackground(drawable);
            } else {
                layout.setBackgroundDrawable(drawable);
            }
        }
    }

    public abstract void updateView();

    @Override
    public boolean equals(Object obj){
        // Equality uses only scene and location, so two views for the same slot compare equal.
        return this.mScene.equals(((AdView)obj).mScene) && this.mAdLocation == ((AdView)obj).mAdLocation;
    }
}
