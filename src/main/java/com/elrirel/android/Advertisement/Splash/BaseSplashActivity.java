/*
 * Runs a splash screen around a SplashView: an optional upgrade check, then a call to the
 * subclass's switchNextActivity after the switch time. onCreate loads the fixed splash layout,
 * reads the switch time and creates the UpgradeApi. onResume either schedules the switch at once
 * or leaves it to whichever of the four UpgradeListener outcomes arrives. onPause cancels pending
 * switches and detaches the listener. Setters that touch the SplashView or the UpgradeApi need
 * onCreate to have run, and the auto-upgrade flags and server address are read on the next
 * onResume.
 */
package com.elrirel.android.Advertisement.Splash;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrirel.android.Upgrade.UpgradeApi;
import com.elrirel.android.Upgrade.UpgradeListener;
import com.elrirel.portal.Log;
import com.elrirel.tracker.pedometer.R;

/**
 * When you use splash, you must extend this class Use
 * {@link #switchNextActivity()} to start your Main Activity {@link #addContentView(int)} to set your have
 * drawable view
 * 
 * 
 */
public abstract class BaseSplashActivity extends FragmentActivity {
    private boolean mIsAutoUpgrade = true;
    private boolean mIsBackground = false;
    private String mServerAddress;
    private UpgradeApi upgradeApi;
    private SplashView mSplashView;
    private long mSwitchTime;
    private Drawable mDefaultDrawable;
    private Bitmap mDefaultBitmap;
    private int mDefaultDrawableResource;
    /**
     * new Handler() binds to the creating thread's looper, so the posted switch runs on the main
     * thread; the null token in onPause clears every pending post.
     */
    private final Handler mHandler = new Handler();

    /**
     * Every call schedules one more switchNextActivity; onPause drops those not yet made.
     */
    private void startActivityDelay() {
	mHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		switchNextActivity();
	    }
	}, mSwitchTime);
    }

    /**
     * The layout is inflated without a parent and added inside splash_root_layout. That view only
     * exists once activity_base_splash is set, so calling this earlier makes findViewById return
     * null.
     */
    protected void addContentView(int layoutResId) {
	LinearLayout linearlayout = (LinearLayout) findViewById(R.id.splash_root_layout);
	View view = getLayoutInflater().inflate(layoutResId,
		(ViewGroup) null);
	linearlayout.addView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.closeLog();
	// This goes through the override below, which passes the base layout id straight to the
	// superclass.
	setContentView(R.layout.activity_base_splash);
	mSplashView = (SplashView) findViewById(R.id.splash_view);
	// The switch time is read once here from the SplashView; setSwitchTime replaces it later.
	mSwitchTime = mSplashView.getSwitchTime();
	upgradeApi = new UpgradeApi(this);
    }

    @Override
    protected void onResume() {
	super.onResume();

	// With auto upgrade off, the switch is scheduled right away; otherwise it waits for an upgrade
	// result.
	if (!mIsAutoUpgrade)
	    startActivityDelay();
	else {
	    // Each of the four outcomes schedules the switch, so the activity moves on whether the
	    // upgrade fails, is cancelled, runs silently or is not needed.
	    upgradeApi.setUpgradeListener(new UpgradeListener() {

		@Override
		public void onUpgradeFailure() {
		    startActivityDelay();
		}

		@Override
		public void onUpgradeCancel() {
		    startActivityDelay();
		}

		@Override
		public void onSilentUpgrade() {
		    startActivityDelay();
		}

		@Override
		public void noNeedToUpgrade() {
		    startActivityDelay();
		}
	    });
	    // A server address set through setServerIp selects the three-argument upgrade call;
	    // otherwise the two-argument form is used.
	    if (mServerAddress != null)
		upgradeApi.upgrade(mIsBackground, getClass(), mServerAddress);
	    else
		upgradeApi.upgrade(mIsBackground, getClass());
	}
    }

    @Override
    protected void onPause() {
	super.onPause();
	// the next onResume checks again and schedules the switch anew
	mHandler.removeCallbacksAndMessages(null);
	// Clearing the listener keeps a late upgrade result from scheduling a switch while the
	// activity is paused.
	upgradeApi.setUpgradeListener(null);
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
	// Any layout other than the base splash layout is added into the splash root rather than
	// replacing the content, so a subclass's setContentView keeps the SplashView on screen.
	if (R.layout.activity_base_splash != layoutResID)
	    addContentView(layoutResID);
	else
	    super.setContentView(layoutResID);
    }

    public void setDefaultBitmap(Bitmap defaultBitmap) {
	// The same bitmap set again does nothing; a new one is wrapped in a BitmapDrawable and routed
	// through setDefaultDrawable(Drawable).
	if (mDefaultBitmap == null || !mDefaultBitmap.equals(defaultBitmap)) {
	    mDefaultBitmap = defaultBitmap;
	    setDefaultDrawable(new BitmapDrawable(getResources(), defaultBitmap));
	}
    }

    public void setDefaultDrawable(int drawableResId) {
	// The drawable reloads only when the id differs from the last one loaded. The stored id starts
	// at 0, so the first call always loads.
	if (mDefaultDrawableResource == 0
		|| mDefaultDrawableResource != drawableResId) {
	    mDefaultDrawableResource = drawableResId;
	    setDefaultDrawable(getResources().getDrawable(drawableResId));
	}
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
	if (mDefaultDrawable == null || !mDefaultDrawable.equals(defaultDrawable)) {
	    mDefaultDrawable = defaultDrawable;
	    // The SplashView only stores the drawable; it appears the next time that view runs
	    // updateView.
	    mSplashView.setDefaultDrawable(mDefaultDrawable);
	}
    }

    /**
     * mSplashView and upgradeApi are both created in onCreate, so this must come after it.
     */
    public void setDeviceName(String deviceName) {
	mSplashView.setDeviceName(deviceName);
	upgradeApi.setDeviceName(deviceName);
    }

    /**
     * Enable auto upgrade
     * 
     * @param isAutoUpgrade
     *            whether to upgrade
     * @param isBackground
     *            whether to upgrade in the background
     */
    public void setIsAutoUpgrade(boolean isAutoUpgrade, boolean isBackground) {
	mIsAutoUpgrade = isAutoUpgrade;
	mIsBackground = isBackground;
    }

    public void setServerIp(String serverAddress) {
	mServerAddress = serverAddress;
    }

    /**
     * Only switches scheduled after this call use the new delay; a switch already posted keeps the
     * old one.
     */
    public void setSwitchTime(long switchTime) {
	this.mSwitchTime = switchTime;
	mSplashView.setSwitchTime(mSwitchTime);
    }

    /**
     * Please start your next activity inside this method
     */
    public abstract void switchNextActivity();
}
