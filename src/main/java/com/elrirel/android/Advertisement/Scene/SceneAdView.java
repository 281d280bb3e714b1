/*
 * Shows a rotating set of scene ads in a DotViewFlipper, built from image files cached in the ad
 * directory for this view's scene and location. The constructor reads layout attributes, sets up
 * the flipper with a placeholder image, then calls updateView. updateView lists the cached files,
 * pairs each with a linked path stored in preferences, and hands the list to a SceneAdLoaderTask
 * together with the flipper. A single SceneAd is kept, refreshed with the current scene, location,
 * size and ETag on each getSceneAd call, and used as the key for the linked-path lookup.
 */
package com.elrirel.android.Advertisement.Scene;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrirel.android.Advertisement.AdView;
import com.elrirel.android.Exception.MissingAttributeException;
import com.elrirel.android.Ui.DotViewFlipper;
import com.elrirel.portal.data.app.ad.domain.AdItem;
import com.elrirel.portal.data.app.ad.domain.SceneAd;
import com.elrirel.tracker.pedometer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SceneAdView extends AdView {
    private static final int CHANGE_IMAGE_SRC = 0x00001000;
    private static final int DEFAULT_CHANGE_TIME = 3000; // 3s
    protected int mAdChangeTime;
    private final DotViewFlipper mViewFlipper;
    private String mETag;
    private List<AdItem> mAdItemList;
    private SceneAd mSceneAd;

    public SceneAdView(Context context, AttributeSet attrs) {
	super(context, attrs);
	// Both values come from the AdView superclass constructor; -1 means no location was given, and
	// construction stops with an exception rather than building a view with no ad directory.
	if (mAdLocation == -1)
	    throw new MissingAttributeException("ad_location must be set");
	if (mScene == null)
	    throw new MissingAttributeException("ad_scene must be set");

	TypedArray sceneAdTypedArray = context.obtainStyledAttributes(attrs,
		R.styleable.elrirel_scene_ad_view);
	// ad_change_time is the flip interval in milliseconds. It defaults to 3000.
	mAdChangeTime = sceneAdTypedArray.getInt(R.styleable.elrirel_scene_ad_view_ad_change_time, DEFAULT_CHANGE_TIME);
	sceneAdTypedArray.recycle();
	// The first array is recycled before this one is obtained; this one stays open until all four
	// slider-tag values are read, with defaults of tag location 0, padding 40 and the two bundled
	// slider_tag drawables.
	TypedArray dotViewFlipperTypedArray = context.obtainStyledAttributes(
		attrs, R.styleable.elrirel_dot_view_flipper);

	View view = inflate(context, R.layout.view_scene_ad, this);

	mViewFlipper = (DotViewFlipper) view
		.findViewById(R.id.viewFlipper_sceneAd);
	mViewFlipper.setSliderTagLocation(dotViewFlipperTypedArray.getInt(R.styleable.elrirel_dot_view_flipper_slider_tag_location,
		0));
	mViewFlipper.setSliderTagPadding(dotViewFlipperTypedArray.getInt(R.styleable.elrirel_dot_view_flipper_slider_tag_padding,
		40));
	mViewFlipper.setSliderTagResource(dotViewFlipperTypedArray
		.getResourceId(R.styleable.elrirel_dot_view_flipper_slider_tag_resource, R.drawable.slider_tag));
	mViewFlipper.setSliderTagEmptyResource(dotViewFlipperTypedArray
		.getResourceId(R.styleable.elrirel_dot_view_flipper_slider_tag_resource_empty, R.drawable.slider_tag_empty));

	dotViewFlipperTypedArray.recycle();

	mViewFlipper.setFlipInterval(mAdChangeTime);

	mViewFlipper.setInAnimation(context, R.anim.elrirel_sdk_rightin);
	mViewFlipper.setOutAnimation(context, R.anim.elrirel_sdk_rightout);
	// The placeholder fills the flipper so something shows before the loader task runs; with no
	// default drawable it is added empty.
	ImageView imageView = new ImageView(mContext);
	imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
	if (mDefaultDrawable != null)
	    imageView.setImageDrawable(mDefaultDrawable);
	mViewFlipper.addView(imageView);
	updateView();
    }

    /**
     * A null result means the file has no link. Each call goes through getSceneAd, so the SceneAd
     * is refreshed once per listed file.
     */
    private String getAdLinkedPath(String name) {
	LinkedPathSharedPreferenceManager manager = LinkedPathSharedPreferenceManager
		.getInstance(mContext, getSceneAd());
	return manager.getLinkedPath(name);
    }

    private void updateSceneAd() {
	mSceneAd.setScene(mScene);
	mSceneAd.setLocation(mAdLocation);
	mSceneAd.setHeight(getHeight());
	mSceneAd.setWidth(getWidth());
	mSceneAd.setETag(mETag);
    }

    public long getAdChangeTime() {
	return mAdChangeTime;
    }

    /**
     * Returns one AdItem per directory entry, in File.list order, which is unsorted. File.list
     * returns null when the path is missing or not a directory, which gives an empty list.
     * Example: path "/ads/s/1" with entry "a.png" gives "/ads/s/1/a.png".
     */
    protected List<AdItem> getAdItemList() {
	String path = getAdPath();
	File file = new File(path);
	String[] mFileName = file.list();
	List<AdItem> imagePath = new ArrayList<AdItem>();
	if (mFileName != null) {
	    for (String name : mFileName) {
		String pathname = path + "/" + name;
		String linkedPath = getAdLinkedPath(name);
		if (linkedPath == null) {
		    imagePath.add(new AdItem(pathname));
		} else {
		    imagePath.add(new AdItem(pathname, linkedPath));
		}
	    }
	}
	return imagePath;
    }

    /**
     * getHeight and getWidth are 0 until the view is laid out, so the call reached from the
     * constructor records a 0 by 0 size. Later calls update the same instance in place.
     */
    protected SceneAd getSceneAd() {
	mETag = getETag();
	if (mSceneAd == null) {
	    mSceneAd = new SceneAd(mScene, mAdLocation, getHeight(), getWidth(),
		    mETag);
	} else {
	    updateSceneAd();
	}
	return mSceneAd;
    }

    @Override
    protected void onAttachedToWindow() {
	// Registration with AdManager happens before the superclass attach.
	AdManager.getInstance().registerView(this);
	super.onAttachedToWindow();
    }

    public void setAdChangeTime(int updateTime) {
	this.mAdChangeTime = updateTime;
    }

    @Override
    public void updateView() {
	// The item list is rebuilt from disk on every call and kept in mAdItemList. The loader gets
	// the flipper and the default drawable along with it.
	mAdItemList = getAdItemList();
	SceneAdLoaderTask sceneAdLoaderTask = new SceneAdLoaderTask(mContext,
		mViewFlipper, getDefaultDrawable());

	sceneAdLoaderTask.execute(mAdItemList);
    }
}
