/*
 * Runs the main pedometer screen: a two-page ViewPager of day and night activity fragments with a
 * circle indicator, a custom action bar with menu and share buttons, and a left overlay drawer
 * holding SlidingMenuFragment. onCreate builds the action bar first because setDayTitleAndImage
 * later changes that bar's button icons, then the drawer and pager. When PedometerManager reports
 * BLE support, it initializes the BLE API, may ask to turn Bluetooth on, registers sync and scan
 * listeners, and registers a receiver for Bluetooth, phone and SMS broadcasts. Sync results reach
 * DayActivityFragment through runnables posted on mHandler. onPause and onResume switch the
 * manager's active flag, and a refused Bluetooth request is stored as Disconnect_Manual so that
 * onResume stops asking.
 */
package com.elrirel.tracker.pedometer.main;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.alarm.AlarmMainActivity;
import com.elrirel.tracker.pedometer.ble.GoogleBleApis;
import com.elrirel.tracker.pedometer.chart.HistoryChartActivity;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.indicator.CirclePageIndicator;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerApi;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.settings.SettingsActivity;
import com.elrirel.tracker.pedometer.user.profile.UserProfileActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Handles the action bar's two buttons through onClick. It exposes setSyncingTitle and
 * setSyncFinishTitle so the title can show sync progress in the style of the page being shown.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {

	private static final String TAG = LogUtils.makeLogTag(MainActivity.class);

	/**
	 * Message codes for mHandler. shareContent sends the two share codes 200 ms after saving the
	 * screenshot, and sends MSG_SET_SHARE_STATUS 1500 ms after a tap to make the share button
	 * clickable again.
	 */
	private static final int MSG_SHARE_DAY = 0x11010;

	private static final int MSG_SHARE_NIGHT = 0x11011;

	private static final int MSG_SET_SHARE_STATUS = 0x11012;

	private static final int MSG_GET_ACTIVITY_RECORD = 0X11013;

	/**
	 * Fraction of the screen width the drawer may take. On a 1080 px wide screen, getMenuDrawSize
	 * gives (int)(1080 * 0.9) = 972 px.
	 */
	private static final double SIZE_OF_SCREEN_WIDTH = 0.9;

	/**
	 * Boolean intent extra read with a default of true. The enable-Bluetooth prompt is therefore
	 * shown unless the starting intent passes false.
	 */
	public static final String SEARCH_PEDOMETER = "search_pedometer";

	/**
	 * Request code matched in onActivityResult to recognise the answer to the enable-Bluetooth
	 * prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * 菜单控件
	 */
	private MenuDrawer mMenuDrawer;
	/**
	 * action bar 控件
	 */
	private ActionBar mActionBar;
	/**
	 * Both buttons come from the inflated action bar layout, and their icons switch between day
	 * and night variants in setDayTitleAndImage and setNightTitleAndImage.
	 */
	private ImageButton mButtonShare;
	private ImageButton mButtonShowSlideMenu;
	private View mActionBarCustomView;

	/**
	 * 主界面控件
	 */
	private ViewPager mViewPagerActivities;
	private CirclePageIndicator mCirclePageIndicator;
	private ActivityPagerAdapter mViewPagerActivitiesAdapter;
	/**
	 * Holds BaseActivityFragment.TYPE_DAY_ACTIVITY or TYPE_NIGHT_ACTIVITY as set by
	 * onPageSelected. setSyncingTitle and setSyncFinishTitle read it to pick the day or night
	 * style.
	 */
	private int mCurrentViewPagerPage;
	private TextView mTextViewActivityTitle;
	private ImageView mImageViewDayOrNight;
	/**
	 * String resource now shown as the title. onPageSelected checks it for text_sync_data so that
	 * a running sync keeps its title when the user swipes between pages.
	 */
	private int mCurrentTitleId;

	/**
	 * 菜单控件
	 */
	private SlidingMenuFragment mSlidingmenuFragment;

	private FragmentManager mFragmentManager;
	/**
	 * Created lazily by ensureMenuTransaction and kept in this field after it is committed.
	 */
	private FragmentTransaction mFragmentMenuTransaction;

	/**
	 * 用于记录按两次退出的时间差
	 */
	private long mExitTime;

	/**
	 * Built as a field of the activity, so it is bound to the main thread's looper. Runnables and
	 * messages posted from listener callbacks therefore run where views may be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHARE_DAY:
				ShareHelper.share(MainActivity.this, ShareHelper.ViewType.day);
				break;
			case MSG_SHARE_NIGHT:
				ShareHelper.share(MainActivity.this, ShareHelper.ViewType.night);
				break;
			case MSG_SET_SHARE_STATUS:
				mButtonShare.setClickable(true);
				break;
			}
		};
	};

	/**
	 * 在需要开启线程需要关闭拖拽菜单时用到，因为在线程中无法更新ui
	 */
	private Runnable mCloseMenuRunnable = new Runnable() {

		@Override
		public void run() {
			// Closes only when the drawer is neither closed nor already closing, so repeated
			// requests do not start a second close.
			if (mMenuDrawer.getDrawerState() != MenuDrawer.STATE_CLOSED
					&& mMenuDrawer.getDrawerState() != MenuDrawer.STATE_CLOSING)
				mMenuDrawer.closeMenu();
		}
	};

	/**
	 * Passed to SlidingMenuFragment.newInstance. Only the today, profile and connect-info items
	 * close the drawer; the trend, alarm and settings items start their screens and leave the
	 * drawer as it is.
	 */
	SlidingMenuFragment.onSlideMenuItemClickListener mMenuItemClickListener = new SlidingMenuFragment.onSlideMenuItemClickListener() {

		@Override
		public void onTodayActivityClick(View view) {
			LogUtils.LOGD(TAG, "today  activity");
			closeMenuDrawer();
		}

		@Override
		public void onPersonProfileClick(View view) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, UserProfileActivity.class);
			intent.putExtra(Constant.USER_TYPE, Constant.TYPE_EDIT_USER);
			startActivity(intent);

			closeMenuDrawer();
		}

		@Override
		public void onConnectInfoClick(View view) {
			LogUtils.LOGD(TAG, "connected Info");

			closeMenuDrawer();

		}

		@Override
		public void onActivityTrendClick(View view) {
			LogUtils.LOGD(TAG, "activity trend");

			Intent intent = new Intent(MainActivity.this, HistoryChartActivity.class);
			// Carries today's steps, calories and distance from the DayActivityFragment singleton
			// into the chart screen; distance goes under a literal key rather than a
			// HistoryChartActivity constant.
			intent.putExtra(HistoryChartActivity.EXTRA_STEPS, DayActivityFragment.getInstance().getSteps());
			intent.putExtra(HistoryChartActivity.EXTRA_CALORIES, DayActivityFragment.getInstance().getCalories());
			intent.putExtra("distance", DayActivityFragment.getInstance().getDistance());

			startActivity(intent);
		}

		@Override
		public void onAlarmSettingClick(View view) {
			// If the day page is still refreshing, the manager's block-read-history flag is set
			// before the alarm screen opens.
			if (DayActivityFragment.getInstance().isRefreshing()) {
				PedometerManager.getPedometerManager().setBlockReadhistory(true);
			}
			Intent intent = new Intent(MainActivity.this, AlarmMainActivity.class);

			startActivity(intent);
		}

		@Override
		public void onSettingClick(View view) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, SettingsActivity.class);
			startActivity(intent);
		}

	};

	/**
	 * 关闭菜单栏方法
	 */
	public void closeMenuDrawer() {
		// Posting the close lets code on any thread call this, because the runnable then runs on
		// the main thread.
		mHandler.post(mCloseMenuRunnable);
	}

	/**
	 * 返回按钮事件监听
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with the two-press exit in backToExit.
		backToExit();
	}

	/**
	 * 菜单栏，分享点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// The ids belong to the buttons in actionbar_main; clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.imagebutton_show_slidemenu:
			showSlideMenu();
			break;
		case R.id.imagebutton_share:
			shareContent();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Registers the activity with the application so that exitSoftWare can finish it;
		// onDestroy removes it again.
		PedometerApplication.getInstance().addAcitivity(this);
		initActionBar();
		mFragmentManager = this.getSupportFragmentManager();
		mTextViewActivityTitle = (TextView) findViewById(R.id.textview_activity_title);
		// The screen always opens on the day page, which matches the day title set below.
		mCurrentViewPagerPage = BaseActivityFragment.TYPE_DAY_ACTIVITY;
		mTextViewActivityTitle.setTextColor(this.getResources().getColor(R.color.day_activity_text_color));

		mImageViewDayOrNight = (ImageView) findViewById(R.id.imageview_day_or_night);

		initSlidingMenu();

		initViewPager();

		mCurrentTitleId = R.string.text_day_activity;
		setDayTitleAndImage(R.string.text_day_activity);

		// All Bluetooth setup is skipped on devices without BLE support, and onDestroy, onPause
		// and onResume check the same flag.
		if (PedometerManager.isBleSupport) {
			PedometerManager.getPedometerManager().initBleApi();
			// Bluetooth is asked for only when the user has a pedometer to search for.
			if (getIntent().getBooleanExtra(SEARCH_PEDOMETER, true)
					&& !PedometerManager.getPedometerManager().isBluetoothOn()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
			// Created only here, so mScanCallback stays null on devices without BLE support.
			mScanCallback = new PedometerApi.JointApiScanListener() {

				@Override
				public void onLeScanStart() {
					Constant.isPedometerBinded();
				}
				@Override
				public void onBluetoothDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

				}
			};
			// Registers both listeners with the manager; the sync listener sends its UI updates
			// through mHandler.
			PedometerManager.getPedometerManager().setPedometerApiListener(mJointApiSyncListener, mScanCallback);
			// Registered only inside this BLE branch, which is why onDestroy unregisters under the
			// same condition.
			registerReceiver(mBluetoothStateReceiver, makeGattUpdateIntentFilter());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PedometerApplication.getInstance().removeActivity(this);
		// Cancels this app's notification with id 0 whenever the activity is destroyed.
		clearNotification();
		// the receiver is only registered when BLE is supported
		if (PedometerManager.isBleSupport) {
			unregisterReceiver(mBluetoothStateReceiver);
		}
	}

	private void clearNotification() {

		NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notifyMgr.cancel(0);
	}

	/**
	 * Assigned in onCreate only under BLE support and handed to the manager alongside
	 * mJointApiSyncListener.
	 */
	private PedometerApi.JointApiScanListener mScanCallback;

	/**
	 * 初始化菜单栏
	 */
	private void initSlidingMenu() {
		mSlidingmenuFragment = SlidingMenuFragment.newInstance(mMenuItemClickListener);
		// Attaches an overlay drawer on the left. MENU_DRAG_WINDOW lets the drawer be dragged from
		// anywhere in the window, not only from the content view.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setMenuSize(getMenuDrawSize(SIZE_OF_SCREEN_WIDTH));
		// Hides the day page's sync progress bar while the drawer is opening or open, and shows it
		// again only at STATE_CLOSED; other states leave it unchanged.
		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				if (newState == MenuDrawer.STATE_OPENING || newState == MenuDrawer.STATE_OPEN) {
					DayActivityFragment.getInstance().setSyncProgressBarVisibility(View.INVISIBLE);
				}

				if (newState == MenuDrawer.STATE_CLOSED) {
					DayActivityFragment.getInstance().setSyncProgressBarVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {

			}
		});

		// Puts the menu fragment into the drawer's own container view.
		attachMenuFragment(mMenuDrawer.getMenuContainer().getId(), mSlidingmenuFragment);
	}

	/**
	 * 显示菜单
	 */
	private void showSlideMenu() {
		mMenuDrawer.openMenu();
	}

	/**
	 * 获取菜单的拖拽范围
	 * 
	 * @param width_ratio
	 *            菜单栏抽屉可拖拽屏幕长度
	 */
	private int getMenuDrawSize(double width_ratio) {
		// The cast truncates toward zero, so the drawer width is rounded down to whole pixels.
		return (int) (Utils.getDeviceScreenWidth(this) * width_ratio);
	}

	/**
	 * 初始化 actionBar
	 */
	private void initActionBar() {
		mActionBar = getSupportActionBar();
		// Inflated with no parent; its size comes from the MATCH_PARENT layout params passed to
		// setCustomView instead.
		mActionBarCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_main, null);
		mActionBar.setCustomView(mActionBarCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));

		mButtonShowSlideMenu = (ImageButton) mActionBarCustomView.findViewById(R.id.imagebutton_show_slidemenu);
		mButtonShare = (ImageButton) mActionBarCustomView.findViewById(R.id.imagebutton_share);

		mButtonShowSlideMenu.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);
	}

	/**
	 * mExitTime starts at 0, so the first press always shows the toast and stores the time. A
	 * second press within 1700 ms exits: for example, a press at t and another at t+1000 gives
	 * 1000, which is not over 1700. A second press at t+2000 shows the toast again and restarts
	 * the window.
	 */
	private void backToExit() {
		// 当前时间 - 按两次退出的时间 > 1.7秒
		if ((System.currentTimeMillis() - mExitTime) > 1700L) {// 退出
			Toast.makeText(this, R.string.press_to_exit, Toast.LENGTH_SHORT).show();
			// 记录当前时间
			mExitTime = System.currentTimeMillis();
		} else {
			// Before the application exits, it removes the notification and saves the day page's
			// figures.
			clearNotification();
			DayActivityFragment.getInstance().saveDayActivityInfo();
			PedometerApplication.getInstance().exitSoftWare();
		}
	}

	private void initViewPager() {
		mViewPagerActivities = (ViewPager) findViewById(R.id.viewpager_activities);
		// Page 0 is the DayActivityFragment and page 1 the NightActivityFragment, as the casts in
		// onPageScrolled and setSyncFinishTitle expect.
		mViewPagerActivitiesAdapter = new ActivityPagerAdapter(mFragmentManager);
		mViewPagerActivities.setAdapter(mViewPagerActivitiesAdapter);

		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.circlepageindicator);
		mCirclePageIndicator.setViewPager(mViewPagerActivities);
		mCirclePageIndicator.setFillColor(this.getResources().getColor(R.color.indicator_fill_color));

		// Page changes reach this listener through the indicator, which is bound to the pager
		// above.
		mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 0 is the day page and any other position is the night page. The sync
				// title is kept if it is showing; otherwise the page's own title is set.
				if (position == 0) {
					mCurrentViewPagerPage = BaseActivityFragment.TYPE_DAY_ACTIVITY;
					if (mCurrentTitleId == R.string.text_sync_data) {
						setDayTitleAndImage(R.string.text_sync_data);
					} else {
						setDayTitleAndImage(R.string.text_day_activity);
					}
				} else {
					mCurrentViewPagerPage = BaseActivityFragment.TYPE_NIGHT_ACTIVITY;
					if (mCurrentTitleId == R.string.text_sync_data) {
						setNightTitleAndImage(R.string.text_sync_data);
					} else {
						setNightTitleAndImage(R.string.text_night_activity);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Fades the day background as the pager leaves page 0. positionOffset goes from 0
				// to 1, so alpha goes from 1 to 0; halfway, an offset of 0.5 gives alpha 0.5. Any
				// exception is printed and the scroll goes on.
				try {
					((DayActivityFragment) mViewPagerActivitiesAdapter.getItem(0)).getBackgroundLayout().setAlpha(
							1.0f - positionOffset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Sets the title text and records it in mCurrentTitleId, then applies the sun icon and the day
	 * variants of the text colour and buttons.
	 */
	private void setDayTitleAndImage(int res) {
		mCurrentTitleId = res;
		mTextViewActivityTitle.setText(this.getResources().getString(res));
		mTextViewActivityTitle.setTextColor(this.getResources().getColor(R.color.day_activity_text_color));
		mImageViewDayOrNight.setBackgroundResource(R.drawable.ic_sun);
		mButtonShare.setImageResource(R.drawable.ic_share_day);
		mButtonShowSlideMenu.setImageResource(R.drawable.ic_menu_day);
	}

	/**
	 * Night counterpart of setDayTitleAndImage, using the moon icon and the night colour and
	 * icons.
	 */
	private void setNightTitleAndImage(int res) {
		mCurrentTitleId = res;
		mTextViewActivityTitle.setText(this.getResources().getString(res));
		mTextViewActivityTitle.setTextColor(this.getResources().getColor(R.color.night_activity_text_color));
		mImageViewDayOrNight.setBackgroundResource(R.drawable.ic_night);
		mButtonShare.setImageResource(R.drawable.ic_share_night);
		mButtonShowSlideMenu.setImageResource(R.drawable.ic_menu_night);
	}

	/**
	 * Disables the button for 1500 ms to block repeated taps, saves a picture of the whole content
	 * view for the current page, then sends the share 200 ms later through mHandler.
	 */
	private void shareContent() {
		mButtonShare.setClickable(false);
		mHandler.sendEmptyMessageDelayed(MSG_SET_SHARE_STATUS, 1500);
		if (mViewPagerActivities.getCurrentItem() == 0) {
			new ShareHelper().saveViewToSdCard(this, findViewById(android.R.id.content), ShareHelper.ViewType.day);
			mHandler.sendEmptyMessageDelayed(MSG_SHARE_DAY, 200);
		} else {
			new ShareHelper().saveViewToSdCard(this, findViewById(android.R.id.content), ShareHelper.ViewType.night);
			mHandler.sendEmptyMessageDelayed(MSG_SHARE_NIGHT, 200);
		}
	}

	/**
	 * Reuses the pending transaction if one exists; otherwise it begins a new one with a fade
	 * transition.
	 */
	private FragmentTransaction ensureMenuTransaction() {
		if (mFragmentMenuTransaction == null) {
			mFragmentMenuTransaction = mFragmentManager.beginTransaction();
			mFragmentMenuTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return mFragmentMenuTransaction;
	}

	/**
	 * Re-attaches a detached fragment, or adds a fragment that has not been added yet to
	 * container_id, then commits. A null fragment does nothing.
	 */
	private void attachMenuFragment(int container_id, Fragment fragment) {
		if (fragment != null) {
			if (fragment.isDetached()) {
				ensureMenuTransaction();
				mFragmentMenuTransaction.attach(fragment);
			} else {
				if (!fragment.isAdded()) {
					ensureMenuTransaction();
					mFragmentMenuTransaction.add(container_id, fragment);
				}
			}
			mFragmentMenuTransaction.commit();
		}
	}

	public MenuDrawer getMenuDrawer() {
		return mMenuDrawer;
	}

	/**
	 * Most callbacks only log or pass the value on to PedometerManager; the two activity callbacks
	 * update the day page through mHandler.
	 */
	private PedometerApi.JointApiSyncListener mJointApiSyncListener = new PedometerApi.JointApiSyncListener() {

		@Override
		public void onSetTime(int value) {
			PedometerManager.getPedometerManager().onSetTime();

		}

		@Override
		public void onSetPersonProfile(int value) {

			PedometerManager.getPedometerManager().onSetPersonProfile(value);

		}

		@Override
		public void onSetAlarmClock(int value) {
			PedometerManager.getPedometerManager().onSetAlarmClock();

		}

		@Override
		public void onRealtimeActivity(final Activities activities, boolean value) {
			LogUtils.LOGD(TAG, "hasSuccess: " + value + " real activity : " + activities.toString());

			// Updates only on success and when at least one of calories, distance or steps is
			// non-zero, so an all-zero reading does not overwrite the display. For example, steps
			// 0, calories 0 and distance 3 still updates.
			if (value
					&& (activities.getCalories() != 0 || activities.getDistance() != 0 || activities.getSteps() != 0)) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						DayActivityFragment.getInstance().updateActivityInfo(activities.getSteps(),
								activities.getCalories(), activities.getDistance());
					}
				});
			}

		}

		@Override
		public void onGetTime(String time) {
			LogUtils.LOGD(TAG, "hasSuccess: " + 1 + " time : " + time);
			PedometerManager.getPedometerManager().onGetTime(time);
		}

		@Override
		public void onGetSleepRecord(boolean value) {

		}

		@Override
		public void onGetPersonInfo(Persons person, boolean value) {
			LogUtils.LOGD(TAG, "hasSuccess: " + value + " person : " + person.toString());

		}

		@Override
		public void onGetOverViewActivity(final Activities activity, boolean value) {
			if (value) {
				LogUtils.LOGD(TAG, "hasSuccess: " + value + " overview activity : " + activity.toString());
				// Unlike the realtime callback, this one needs steps or calories to be non-zero;
				// distance alone does not update. For example, steps 0, calories 0 and distance 3
				// is skipped.
				if (activity.getSteps() != 0 || activity.getCalories() != 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							DayActivityFragment.getInstance().updateActivityInfo(activity.getSteps(),
									activity.getCalories(), activity.getDistance());
						}
					});
				}
			}
		}

		@Override
		public void onGetGoalRate(int value, boolean value2) {
			LogUtils.LOGD(TAG, "hasSuccess: " + value2 + " goal rate : " + value);

		}

		@Override
		public void onGetGoal(int value, boolean value2) {
			LogUtils.LOGD(TAG, "hasSuccess: " + value2 + " goal : " + value);

		}

		@Override
		public void hasSuccess(boolean value, String name) {
			LogUtils.LOGD(TAG, "hasSuccess: " + value + " detail: " + name);

		}

		@Override
		public void notifyLowBattery(boolean isLow) {
			LogUtils.LOGD(TAG, "isLow: " + isLow);
		}

		@Override
		public void onGetDeviceVersions(String value) {
			LogUtils.LOGD(TAG, "hasSuccess:  deviceInfo : " + value);
			PedometerManager.getPedometerManager().onGetDeviceVersions(value);
		}

		@Override
		public void onGetActivityRecord(boolean status) {
			// Sends MSG_GET_ACTIVITY_RECORD to mHandler after 100 ms, whatever the status.
			mHandler.sendEmptyMessageDelayed(MSG_GET_ACTIVITY_RECORD, 100);
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		if ( PedometerManager.isBleSupport ) {
			// Tells the manager the screen is no longer in front; onResume sets it back to active.
			PedometerManager.getPedometerManager().setActivityActive(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if ( PedometerManager.isBleSupport ) {
			// An initialized manager is only marked active. Otherwise the BLE API is initialized
			// first, and the manager is marked active only if Bluetooth is already on.
			if (  PedometerManager.getPedometerManager().isPedometerInitialized()) {
				 PedometerManager.getPedometerManager().setActivityActive(true);
			} else {
				 PedometerManager.getPedometerManager().initBleApi();
				if (  PedometerManager.getPedometerManager().isBluetoothOn() ) {
					 PedometerManager.getPedometerManager().setActivityActive(true);
				} else { 					
					 // Disconnect_Manual is set in onActivityResult when the user cancels the
					 // enable-Bluetooth request, so after a refusal the prompt is not shown again
					 // on every resume.
					 if( PedometerManager.getPedometerManager().getDisconnectReason() != PedometerManager.DISCONNECT_REASON.Disconnect_Manual
							 && getIntent().getBooleanExtra(SEARCH_PEDOMETER, true)) {
		             	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		     			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					 }
				}
			}
		}		

	}
		
	/**
	 * Collects Bluetooth state, phone state, SMS and GATT events for mBluetoothStateReceiver.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_CONNECTED);
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_SCAN_PERIOD_STOP);
		// Priority 1000 affects only ordered broadcasts, where it places this receiver early among
		// receivers of the same action.
		intentFilter.setPriority(1000);

		return intentFilter;
	}

	BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.e(TAG, "onReceive() with action = " + action);
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The default 0 is not one of the four cases below, so a missing extra matches no
				// case and does nothing.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_OFF:
					Log.i(TAG, "blueState: STATE_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					// Scanning starts once Bluetooth reports STATE_ON, when the adapter can scan.
					doStartScan();
					Log.i(TAG, "blueState: STATE_ON");
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					Log.i(TAG, "blueState: STATE_TURNING_ON");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.i(TAG, "blueState: STATE_TURNING_OFF");
					break;
				}
			}else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
				// A ringing phone sends 1 to the device through writePhoneMessage, while idle and
				// off-hook do nothing; an incoming SMS, handled below, sends 2.
				String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if(phoneState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)){
					PedometerManager.getPedometerManager().writePhoneMessage(1);
				} else if(phoneState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)){
				} else if(phoneState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)){
		        }
			}else if("android.provider.Telephony.SMS_RECEIVED".equals(action)){
				//发送信息通知
				PedometerManager.getPedometerManager().writePhoneMessage(2);
			}else if (GoogleBleApis.ACTION_GATT_DISCONNECTED.equals(action)) {
				
			}else if (GoogleBleApis.ACTION_GATT_CONNECTED.equals(action)) {
				
			}else if (GoogleBleApis.ACTION_GATT_SCAN_PERIOD_STOP.equals(action)) {
				
			}
		}
	};

	/**
	 * Scans only when BLE is supported, no device is connected, Bluetooth is on and a bound
	 * pedometer is recorded. The scan runs for SCAN_PERIOD_DEFAULT.
	 */
	private void doStartScan() {
		if ( PedometerManager.isBleSupport == false ) {
			return;
		}
		if (PedometerManager.getPedometerManager().isConnected() == false && PedometerManager.getPedometerManager().isBluetoothOn()) {
			PedometerManager.getPedometerManager().initBleApi();
			boolean isBind = Constant.isPedometerBinded(); // 有绑定记录时进行扫描

			if (isBind) {
				PedometerManager.getPedometerManager().startScan(PedometerApi.SCAN_PERIOD_DEFAULT);  

			}
		}
	}

	/**
	 * Refreshes the night page first, then puts back the normal title for whichever page is shown.
	 */
	public void setSyncFinishTitle() {
		NightActivityFragment nightActivityFragment = (NightActivityFragment) mViewPagerActivitiesAdapter.getItem(1);
		nightActivityFragment.doRefreshUI();
		if (mCurrentViewPagerPage == BaseActivityFragment.TYPE_DAY_ACTIVITY) {
			setDayTitleAndImage(R.string.text_day_activity);
		} else {
			setNightTitleAndImage(R.string.text_night_activity);
		}
	}

	/**
	 * Sets text_sync_data in the current page's style. Because mCurrentTitleId now holds it,
	 * onPageSelected keeps the sync title across swipes until setSyncFinishTitle runs.
	 */
	public void setSyncingTitle() {
		if (mCurrentViewPagerPage == BaseActivityFragment.TYPE_DAY_ACTIVITY) {
			setDayTitleAndImage(R.string.text_sync_data);
		} else {
			setNightTitleAndImage(R.string.text_sync_data);
		}
	}
	
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful enable needs no work here, because the STATE_ON broadcast then starts the
		// scan through doStartScan.
		if ( RESULT_OK == resultCode ) {

		} else if ( resultCode == RESULT_CANCELED ) { // user deny open bluetooth
			if ( requestCode == REQUEST_ENABLE_BT ) {
				// Records the refusal as Disconnect_Manual, which onResume checks to stop asking
				// again.
				PedometerManager.getPedometerManager().setDisconnectReason(PedometerManager.DISCONNECT_REASON.Disconnect_Manual);
			}
		}
	}

}
