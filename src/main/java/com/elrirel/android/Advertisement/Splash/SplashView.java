/*
 * Shows the current splash image in this view and keeps the cached splash images in step with the
 * server. Images live in the ad directory for scene "splash", location 0, named
 * <splashId>_<enabledTime>.png, and getSplash turns those names back into SplashItems. On attach,
 * updateView shows the item picked by getCurrentSplash, or the default drawable when there is
 * none. On each draw with a device name set, the cached list and ETag go to SplashService, and new
 * images download into a directory for the returned ETag. The ETag is saved once the last item's
 * download finishes, and a 404 reply removes the saved ETag.
 */
package com.elrirel.android.Advertisement.Splash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elrirel.android.Advertisement.AdView;
import com.elrirel.android.Advertisement.ETagSharedPreferenceManager;
import com.elrirel.android.Advertisement.PermissionManager.PermissionManager;
import com.elrirel.android.NetWork.AsyncFileDownLoader;
import com.elrirel.android.NetWork.BaseNetWorkCallback;
import com.elrirel.android.Utils.SystemUtils;
import com.elrirel.portal.data.app.ad.domain.Splash;
import com.elrirel.portal.data.app.ad.domain.SplashItem;
import com.elrirel.portal.data.app.ad.service.SplashService;
import com.elrirel.tracker.pedometer.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SplashView extends AdView {
    private static final int DEFAULT_SWITCH_TIME = 3000;
    protected static final String SCENE = "splash";
    protected static final int LOCATION = 0;
    protected static final String SUFFIX = ".png";
    private final LinearLayout mLinearLayout;
    private long mSwitchTime;
    private final Context mContext;

    public SplashView(Context context, AttributeSet attrs) {
	super(context, attrs);
	// Reuses elrirel_scene_ad_view's ad_change_time as the switch time in milliseconds, default 3000.
	TypedArray localTypedArray = context.getTheme().obtainStyledAttributes(
		attrs, R.styleable.elrirel_scene_ad_view, 0, 0);
	assert localTypedArray != null;
	mSwitchTime = localTypedArray.getInt(R.styleable.elrirel_scene_ad_view_ad_change_time, DEFAULT_SWITCH_TIME);
	LayoutInflater layoutInflator = LayoutInflater.from(context);
	// With attachToRoot true, inflate returns the root, so mLinearLayout is this SplashView itself
	// with view_splash's children added.
	mLinearLayout = (LinearLayout) layoutInflator.inflate(
		R.layout.view_splash, this, true);
	assert mLinearLayout != null;
	mContext = context;
	// Scene and location are fixed here after the superclass constructor, overwriting any values
	// it set.
	mScene = SCENE;
	mAdLocation = LOCATION;

	PermissionManager permissionManager = PermissionManager
		.getInstance(context);
	permissionManager.checkSplashPermission();
    }

    private Splash getSplash() {
	Splash splashes;
	File file = new File(getAdPath());
	File[] files = file.listFiles();
	// listFiles returns null when the directory is missing, and the result is then an empty
	// Splash.
	if (files == null)
	    splashes = new Splash();
	else {

	    List<SplashItem> splashItemList = new ArrayList<SplashItem>();
	    for (File f : files) {
		// file names have the form <splashId>_<enabledTime>.png
		StringTokenizer st = new StringTokenizer(f.getName(), "_");
		// Example: "12_1700.png" gives tokens "12" and "1700.png", so id 12 and enabled time 1700.
		// A name without '_' or '.', or with a non-numeric part, throws, and nothing here catches
		// it.
		long tempId = Long.parseLong(st.nextToken());
		String tempTime = st.nextToken();
		long enableTime = Long.parseLong(tempTime.substring(0,
			tempTime.indexOf('.')));
		splashItemList.add(new SplashItem(tempId, enableTime));
	    }
	    // The cached list is paired with the current ETag from getETag.
	    splashes = new Splash(splashItemList, getETag());
	}
	return splashes;
    }

    private void getSplashFromServer() {
	SplashService splashService = new SplashService(mServerIp);
	// The request carries the view's current size, which is 0 by 0 before layout, and the Splash
	// built from disk.
	splashService.getSplash(mAppKey, getWidth(), getHeight(),
		getDeviceName(), getSplash(), new BaseNetWorkCallback<Splash>() {

		    @Override
		    public void success(Splash t) {
			List<SplashItem> splashItemList = t.getSplashItemList();
			if (splashItemList != null) {
			    for (int i = 0; i < splashItemList.size(); i++) {
				// Each item downloads into the directory named by the new ETag, under the same
				// <id>_<time>.png name that getSplash parses.
				AsyncFileDownLoader aFileDownLoader = new AsyncFileDownLoader(
					SystemUtils.getExternalAdsPath(mScene,
						mAdLocation, t.getETag()),
					splashItemList.get(i).splashId + "_"
						+ splashItemList.get(i).enabledTime
						+ SUFFIX);
				aFileDownLoader
					.executeTask(
						splashItemList.get(i).url,
						new SplashDownLoadListener(
							t.getETag(),
							i == splashItemList
								.size() - 1));
			    }
			}
		    }

		    @Override
		    public void error(Splash t) {
			super.error(t);
			switch (t.getStatus()) {
			// A 404 clears the saved ETag for location 0; other status codes get only the
			// superclass handling.
			case HttpURLConnection.HTTP_NOT_FOUND:
			    ETagSharedPreferenceManager manager = ETagSharedPreferenceManager
				    .getInstance(mContext, mScene);
			    manager.removeETag(mAdLocation);
			    break;
			default:
			    break;
			}
		    }
		});
    }

    public long getSwitchTime() {
	return mSwitchTime;
    }

    @Override
    protected void onAttachedToWindow() {
	// The cached image is shown before the superclass attach, and no network call is made here.
	updateView();
	super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
	// Each draw pass with a device name set starts a new server request; with no device name, none
	// is sent.
	if (mDeviceName != null)
	    getSplashFromServer();
	super.onDraw(canvas);
    }

    /**
     * The drawable is only stored; it is used the next time updateView finds no current splash.
     */
    public void setDefaultDrawable(Drawable defaultDrawable) {
	this.mDefaultDrawable = defaultDrawable;
    }

    /**
     * BaseSplashActivity reads this value through getSwitchTime; no shown code in this view uses
     * it for timing.
     */
    public void setSwitchTime(long switchTime) {
	this.mSwitchTime = switchTime;
    }

    @Override
    public void updateView() {
	SplashItem splashItem = getSplash().getCurrentSplash();
	if (splashItem != null) {
	    // The file name is rebuilt from the item so it matches the downloader's naming.
	    // createFromPath returns null when the file cannot be decoded.
	    String path = getAdPath() + "/" + splashItem.splashId + "_"
		    + splashItem.enabledTime + SUFFIX;
	    Drawable drawable = Drawable.createFromPath(path);
	    setLinearLayoutBackGround(mLinearLayout, drawable);
	} else {
	    setLinearLayoutBackGround(mLinearLayout, mDefaultDrawable);
	}
    }

    /**
     * Errors and progress are ignored; a finished download matters only for the last item.
     */
    private class SplashDownLoadListener implements AsyncFileDownLoader.DownloadListener {
	private final boolean mIsLastFile;
	private final String mETag;

	public SplashDownLoadListener(String eTag, boolean isLastFile) {
	    mETag = eTag;
	    mIsLastFile = isLastFile;
	}

	@Override
	public void onDownloadError(Exception exceptionMsg) {

	}

	@Override
	public void onDownloadFinished(File filePath) {
	    if (mIsLastFile) {
		ETagSharedPreferenceManager eTagSharedPreferenceManager = ETagSharedPreferenceManager
			.getInstance(mContext, mScene);
		eTagSharedPreferenceManager.savedETag(mAdLocation, mETag);
	    }
	}

	@Override
	public void onDownloadProcess(int process) {
	}

    }

}
