/*
 * Drives the app's slide-out side menu: it shows the user's name and avatar, the band's Bluetooth
 * connection state and step, calorie and distance totals, and hands each menu tap to the host
 * screen through onSlideMenuItemClickListener. The connection area is drawn by one of four view
 * setters, picked by setPedometerConnectInfo from PedometerManager state when the view is built
 * and on each resume. A receiver registered in onCreate reacts to connect, disconnect and scan-end
 * broadcasts, rebuilds the alarm list from clock data and reloads the profile. On disconnect,
 * doDisconnectedMessage decides whether to reconnect, rescan or just show the disconnected state.
 * The connected state posts notification id 0 and the disconnected state cancels it.
 */
package com.elrirel.tracker.pedometer.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.alarm.Alarm;
import com.elrirel.tracker.pedometer.alarm.Alarms;
import com.elrirel.tracker.pedometer.ble.GoogleBleApis;
import com.elrirel.tracker.pedometer.chart.HistoryRecordHelper;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerApi;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.user.UrlImageView;
import com.elrirel.tracker.pedometer.user.band.UserBondActivity;

import java.util.List;

public class SlidingMenuFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = LogUtils
			.makeLogTag(SlidingMenuFragment.class);

	/**
	 * Callbacks the host implements for the menu items; each gets the view that was tapped.
	 */
	interface onSlideMenuItemClickListener {
		public void onPersonProfileClick(View v);

		public void onConnectInfoClick(View v);
		
		public void onTodayActivityClick(View v);

		public void onActivityTrendClick(View v);
		
		public void onSettingClick(View v);
		
		public void onAlarmSettingClick(View v);
	}

	private TextView mTextViewConnectInfo;

	private TextView mButtonDisconnect;

	private UrlImageView mImageViewPersonProfile;

	private TextView mTextViewUserName;

	/**
	 * Set in onCreate; used for the notification, toasts and the avatar cache path.
	 */
	public Activity mActivity;

	/**
	 * Created with the fragment so onCreate and onDestroy register and unregister the same object.
	 */
	private BluetoothBroadcastReceiver mReceiver = new BluetoothBroadcastReceiver();

	private onSlideMenuItemClickListener mMenuItemClickListener;
	
	private ActivityInfoView mActivityInfo;

	/**
	 * Stays null until newInstance is first called, so getInstance returns null before that.
	 */
	private static SlidingMenuFragment sSlidingMenuFragment;

	private ProgressBar mProgressBarConnecting;

	/**
	 * Handles only PEDOMETER_SEARCH, which runs setPedometerView; onDestroy drops any still
	 * queued.
	 */
	private Handler mHandler;
	private static final int PEDOMETER_SEARCH = 0x1234;
	private static final int PEDOMETER_SEARCH_STOP = 0x1235;
	
	private static final long SCAN_PERIOD = 10000;
	
	private static final long SCAN_PERIOD_LIMIT = 20000;

	private Persons mPerson;

	/**
	 * Public no-argument constructor, as Android needs to recreate a fragment; listener and person
	 * start null and are filled by onCreate and initDataManager.
	 */
	public SlidingMenuFragment() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PEDOMETER_SEARCH:
					setPedometerView();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Reached only through newInstance and loads the person row right away.
	 */
	private SlidingMenuFragment(onSlideMenuItemClickListener listener) {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PEDOMETER_SEARCH:
					setPedometerView();
					break;
				default:
					break;
				}
			}
		};
		mMenuItemClickListener = listener;

		mPerson = DatabaseHelper.getInstance().getPersonFromDataBase();

	}
	
	private void gotoBindPedometerActivity()
	{
		Intent intent = new Intent(getActivity(),UserBondActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Fills mPerson only when still null, as after the no-argument constructor.
	 */
	private void initDataManager() {
		if (mPerson == null) {
			mPerson = DatabaseHelper.getInstance().getPersonFromDataBase();
		}
	}

	/**
	 * Reads the person again on each call, so a profile-update broadcast shows the new nickname
	 * and photo; with no person row the old text and image stay.
	 */
	private void initPersonInfo()
	{
		mPerson = DatabaseHelper.getInstance().getPersonFromDataBase();
		
		if (mPerson != null) 
	    {
			mTextViewUserName.setText(Utils.formatString(mPerson.getNickName()));
			String url = mPerson.getPhotoUrl();
			String localCacheFile = PedometerApplication.getLocalAvatarFilePath(mActivity,url);
			mImageViewPersonProfile.setRoundStyle(true);
			// The avatar is drawn round, and the default avatar drawable is passed for both image
			// fallbacks.
			mImageViewPersonProfile.setImageUrl(url,localCacheFile,R.drawable.bg_default_avatar,R.drawable.bg_default_avatar,1);
	    }
	}
	
	/**
	 * The first call builds the fragment with this listener; later calls return the cached one and
	 * ignore the listener passed, though onCreate replaces it from MainActivity anyway.
	 */
	public static SlidingMenuFragment newInstance(
			onSlideMenuItemClickListener listener) {
		if (sSlidingMenuFragment == null) {
			sSlidingMenuFragment = new SlidingMenuFragment(listener);
		}

		return sSlidingMenuFragment;

	}
	
	public static SlidingMenuFragment getInstance()
	{
		return sSlidingMenuFragment;
	}
	
	/**
	 * Runs on a new thread so the caller, the broadcast receiver on the main thread, does not
	 * wait; the scan list is cleared first so later size checks count only devices found by this
	 * scan.
	 */
	private void researchPedometer() {
		// start research pedometer
		new Thread(new Runnable() {
			@Override
			public void run() {
				PedometerManager.getPedometerManager().getBluetoothDeviceManager().clearScanBluetoothDevice();
				PedometerManager.getPedometerManager().startScan(PedometerApi.SCAN_PERIOD_INFINITE);
			}
		}).start();
	}
	
	/**
	 * Posts a notification that opens MainActivity; autoCancel false keeps it after a tap, so it
	 * stays until clearNotification removes it.
	 */
	protected void showNotification()
	{
		//获取NotificationManager实例
		NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE); 
		//实例化Notification.Builder
		Notification.Builder notificationBuilder = new Notification.Builder(mActivity);
		// 实例化Intent
		Intent intent = new Intent(mActivity,MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder
				.setContentIntent(pendingIntent)
				// 设置pendingIntent
				.setSmallIcon(R.drawable.ic_launcher)
				// 设置状态栏中的小图片，这个图片同样也是在下拉状态栏中所显示
				.setWhen(System.currentTimeMillis())
				// 设置时间发生时间
				.setAutoCancel(false)
				.setContentTitle(getResources().getText(R.string.app_name))
				// 设置下拉列表里的标题
				.setContentText(getResources().getText(R.string.pedometer_connected));// 设置上下文内容
		// 创建Notification
		Notification notification = notificationBuilder.getNotification();
		// Id 0 must match the id cancelled in clearNotification.
		notificationManager.notify(0, notification);
	}
	
	private void clearNotification()
	{
		//获取NotificationManager实例
		NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancel(0);
	}

	/**
	 * The connection text stops being clickable, so a tap no longer opens the bind screen, and the
	 * disconnect button appears.
	 */
	private void setConnectedView() {
		LogUtils.LOGD(TAG, "setConnectedView() - ");
		mTextViewConnectInfo.setTextColor(getResources().getColor(
				R.color.slide_menu_text_color));
		mTextViewConnectInfo.setText(getString(R.string.pedometer_connected));
		mTextViewConnectInfo.setTextColor(getResources().getColor(
				R.color.color_green));
		mTextViewConnectInfo.setClickable(false);
		mProgressBarConnecting.setVisibility(View.INVISIBLE);
		mButtonDisconnect.setVisibility(View.VISIBLE);
		
		showNotification();
	}

	/**
	 * The spinner shows and the disconnect button is hidden while a scan runs.
	 */
	private void setConnectingView() {
		LogUtils.LOGD(TAG, "setConnectingView() - ");
		mTextViewConnectInfo.setText(getResources().getString(
				R.string.pedometer_connectting));
		mTextViewConnectInfo.setTextColor(getResources().getColor(
				R.color.button_disable));
		mTextViewConnectInfo.setClickable(false);
		mProgressBarConnecting.setVisibility(View.VISIBLE);
		mButtonDisconnect.setVisibility(View.GONE);
	}
	
	/**
	 * The only state in which the connection text is clickable, leading to the bind screen through
	 * onClick.
	 */
	private void setDisconnectedView() {
		LogUtils.LOGD(TAG, "setDisconnectedView() - ");
		// Errors from the view updates, such as views not yet inflated or the fragment detached,
		// are swallowed so the notification is still cleared.
		try {
			mTextViewConnectInfo.setTextColor(getResources().getColor(
					R.color.color_orange));
			mTextViewConnectInfo.setText(getString(R
					.string.pedometer_no_connected));
			mProgressBarConnecting.setVisibility(View.INVISIBLE);
			mTextViewConnectInfo.setClickable(true);
			mButtonDisconnect.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		
		clearNotification();
	}

	/**
	 * Leaves the disconnect button's visibility as it was.
	 */
	private void setNoSupportBleView() {
		mTextViewConnectInfo.setTextColor(getResources().getColor(
				R.color.slide_menu_text_color));
		mTextViewConnectInfo.setText(getString(R.string.not_support_ble));
		mTextViewConnectInfo.setClickable(false);
		mProgressBarConnecting.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * reConnect is true from onCreateView and false from onResume. When connected, true always
	 * re-runs the band's init, while false runs it only if the band is not yet initialized. When
	 * neither connected nor scanning, true goes through doDisconnectedMessage and may reconnect or
	 * rescan, while false only shows the disconnected state.
	 */
	private void setPedometerConnectInfo(boolean reConnect) {
		// 首先检查目前是否是支持BLE的设备
		if (!PedometerManager.isBleSupport) {
			setNoSupportBleView();
		} else { // 支持BLE
			// 检查设备是否处于已连接的状态
			if (PedometerManager.getPedometerManager().isConnected()) {
				setConnectedView();
				// 检查并执行计步器初始化
				if (reConnect || !PedometerManager.getPedometerManager().hasInitPedometer()) {
					PedometerManager.getPedometerManager().initPedometerInfo();
				}
			} else {
				// 检查设备是否处于搜索的状态
				if (PedometerManager.getPedometerManager().isScanning()) {
					setConnectingView();
				} else {
					if(reConnect)
					{
						doDisconnectedMessage();
					}
					else
					{
						setDisconnectedView();
					}
				}
			}
		}
	}

	/**
	 * Runs when a scan period ends and connects only if exactly one device was found and its name
	 * equals the bound band name stored in the database; zero devices, several devices or a name
	 * mismatch all show the disconnected state.
	 */
	private void setPedometerView() {
		int size = PedometerManager.getPedometerManager()
				.getBluetoothDeviceManager().getScanBluetoothDeviceSize();
		if (size == 0) {
			setDisconnectedView();
		} else if (size == 1) {
			BluetoothDevice bluetoothDevice = PedometerManager
					.getPedometerManager().getBluetoothDeviceManager()
					.getOnlyOneBluetoothDevice();
			String bindPedometerName = DatabaseHelper.getInstance()
					.getBindPedometerName();
			if (bluetoothDevice.getName().equals(bindPedometerName)) {
				PedometerManager
						.getPedometerManager()

						.connect(PedometerManager.getPedometerManager()
								.getBluetoothDeviceManager()
								.getOnlyOneBluetoothDevice());
				// Emptied after connecting so the next scan starts counting from zero.
				PedometerManager
						.getPedometerManager().getBluetoothDeviceManager()
						.clearScanBluetoothDevice();
			} else {
				setDisconnectedView();
			}
		} else {
			setDisconnectedView();
		}
	}


	/**
	 * Sends each tap to the listener by view id; the connection text first opens the bind screen
	 * and then tells the listener.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.imageview_person_profile:
			mMenuItemClickListener.onPersonProfileClick(v);
			break;
		case R.id.textview_connection_info:
			// 跳转到计步器配对画面
			gotoBindPedometerActivity();
			mMenuItemClickListener.onConnectInfoClick(v);
			break;
		case R.id.button_disconnect:
			//断开计步器连接
			PedometerManager.getPedometerManager().setDisconnectReason(PedometerManager.DISCONNECT_REASON.Disconnect_Manual);
			PedometerManager.getPedometerManager().disconnect();
			break;
		case R.id.relative_today_activity:
			mMenuItemClickListener.onTodayActivityClick(v);
			break;
		case R.id.relative_activity_trend:
			mMenuItemClickListener.onActivityTrendClick(v);
			break;
		case R.id.relative_alarm_setting:
			// Alarm settings open only with BLE support and a connected band; otherwise a toast
			// says which is missing.
			if (PedometerManager.isBleSupport) {
				if (PedometerManager.getPedometerManager().isConnected()) {
					mMenuItemClickListener.onAlarmSettingClick(v);
				} else {
					Toast.makeText(mActivity,
							R.string.device_not_connected, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(mActivity,
						R.string.device_not_support_ble, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.relative_system_setting:
			mMenuItemClickListener.onSettingClick(v);
		default:
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once, as onDestroy unregisters once; the menu hears the band while paused too.
		IntentFilter filter = new IntentFilter();
		filter.addAction(GoogleBleApis.ACTION_GATT_DISCONNECTED);
		filter.addAction(GoogleBleApis.ACTION_GATT_CONNECTED);
		filter.addAction(GoogleBleApis.ACTION_GATT_SCAN_PERIOD_STOP);
		filter.addAction(Constant.ACTION_PERSONPROFILE_UPDATE);
		filter.addAction(GoogleBleApis.CLOCK_DATA);
		getActivity().registerReceiver(mReceiver, filter);
		// The cast on the next line means only MainActivity can host this fragment.
		mActivity = getActivity();
		// Taken from the host on every create, so a menu kept from an earlier main screen or
		// restored by the system answers the screen that now shows it.
		mMenuItemClickListener = ((MainActivity) mActivity).mMenuItemClickListener;
	}

	/**
	 * All views must be found before setPedometerConnectInfo runs, since its view setters use
	 * these fields; passing true means showing the menu may start a reconnect or a scan.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
		View view = inflater.inflate(R.layout.fragment_sliding_menu,
				null);

		mTextViewConnectInfo = (TextView) view
				.findViewById(R.id.textview_connection_info);
		mImageViewPersonProfile = (UrlImageView) view
				.findViewById(R.id.imageview_person_profile);

		mTextViewUserName = (TextView) view.findViewById(R.id.textview_user_name);
		
		mActivityInfo = (ActivityInfoView) view.findViewById(R.id.activityinfoview_total);
		
		mTextViewConnectInfo.setOnClickListener(this);

		mImageViewPersonProfile.setOnClickListener(this);

		mButtonDisconnect = (TextView) view.findViewById(R.id.button_disconnect);
		mButtonDisconnect.setOnClickListener(this);
		
		View relative_activity_trend = view
				.findViewById(R.id.relative_activity_trend);
		relative_activity_trend.setOnClickListener(this);

		View relative_alarm_setting = view
				.findViewById(R.id.relative_alarm_setting);
		relative_alarm_setting.setOnClickListener(this);

		View relative_slide_menu_main = view
				.findViewById(R.id.relative_today_activity);
		relative_slide_menu_main.setOnClickListener(this);
		
		View relative_system_setting = view
				.findViewById(R.id.relative_system_setting);
		relative_system_setting.setOnClickListener(this);
		
		mProgressBarConnecting = (ProgressBar) view
				.findViewById(R.id.progressbar_connecting);
		
		initDataManager();

		initPersonInfo();
		setPedometerConnectInfo(true);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any queued search message so setPedometerView cannot run after the fragment is
		// destroyed.
		mHandler.removeMessages(PEDOMETER_SEARCH);
		// Matches the single registration made in onCreate.
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Redraws the connection state without forcing a reconnect, then reloads the totals from
		// the database.
		setPedometerConnectInfo(false);
		refreshStatisticsInfo();
	}

	/**
	 * Shows the first record's totals when a query returns rows and leaves the display unchanged
	 * when the list is empty; on a cloud error it instead totals every local record of mPerson.
	 * Post, patch and delete results are ignored.
	 */
	private class HistoryRecordObserver implements
	DataObserver<Activities> {
		@Override
		public void onException(CloudDataException ex) {
			
			Activities activity = HistoryRecordHelper.getTotalActivityFromOriginListRecord(
					DatabaseHelper.getInstance().getAllActivityRecords(mPerson));
			mActivityInfo.updateActivityInfo(activity.getSteps(), activity.getCalories(), activity.getDistance());
		}

		@Override
		public void onGet(int queryType, List<Activities> resultList) {
			
			if(resultList.size()>0)
			{
				Activities activity = resultList.get(0);
				mActivityInfo.updateActivityInfo(activity.getSteps(), activity.getCalories(), activity.getDistance());
			}
		}

		@Override
		public void onPost(int queryType, Activities rowId) {
		}

		@Override
		public void onPatch(int queryType) {
		}

		@Override
		public void onDelete(int queryType) {
		}
	}
	
	/**
	 * Registered with no handler, so onReceive runs on the main thread and can touch the views
	 * directly.
	 */
	private class BluetoothBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(GoogleBleApis.ACTION_GATT_CONNECTED)) {
				// The view changes before the band's info is initialized.
				setConnectedView();
				// 计步器处于连接状态
				PedometerManager.getPedometerManager().initPedometerInfo();
			} else if (action.equals(GoogleBleApis.ACTION_GATT_DISCONNECTED)) {
				doDisconnectedMessage();
			} else if (action.equals(GoogleBleApis.ACTION_GATT_SCAN_PERIOD_STOP)) {
				setPedometerView();
			}
			else if (action.equals(GoogleBleApis.CLOCK_DATA)) 
{   
                // The extra is a comma-separated string with at least five fields, and any beyond
                // the fifth are ignored. Fields 1 to 4 are appended to the app-wide alarm list. A
                // first field of "0" clears the list first, and "1" rebuilds the alarms after
                // appending. For example, a "0" message then a "1" message give eight entries, and
                // Alarms gets alarms with indexes 0 to 7.
                String data = intent.getStringExtra(GoogleBleApis.CLOCK_DATA);            
                System.out.println("action = " + data);
                if (data == null) {
                    return;
                }
             String[] info = data.split(",");
                if (info.length < 5) {
                    return;
                }
                
            if(info[0].equals("0")) {
                PedometerApplication.getInstance().getAlarmList().clear();
            }
            PedometerApplication.getInstance().getAlarmList().add(info[1]);
                PedometerApplication.getInstance().getAlarmList().add(info[2]);
                PedometerApplication.getInstance().getAlarmList().add(info[3]);
                PedometerApplication.getInstance().getAlarmList().add(info[4]);
                // Only the first eight entries are used, so anything beyond them is ignored.
                if(info[0].equals("1") && PedometerApplication.getInstance().getAlarmList().size() >= 8) {
                    Alarms.cleanAlarmList();        
                    for(int i=0;i<8;i++){   
                        String content = PedometerApplication.getInstance().getAlarmList().get(i);                   
                        Alarm alarm = new Alarm(content, i);                                                     
                        Alarms.addAlarm(alarm);
                    }
                }  
            } else if(action.equals(Constant.ACTION_PERSONPROFILE_UPDATE))
            {
            	initPersonInfo();
            }		

		}
	}

	/**
	 * Does nothing before the view exists; calories come from the person's weight and the stored
	 * distance through Utils.getCalorie. It assumes the database returns a person.
	 */
	public void refreshStatisticsInfo()
	{
		if(mActivityInfo != null)
		{
			Persons mPersons = DatabaseHelper.getInstance().getPersonFromDataBase();
			int steps = mPersons.getstatisticsSteps();
    		int distances = mPersons.getStatisticsDistance();
    		double calories = Utils.getCalorie(mPersons.getWeight(), distances);
			mActivityInfo.updateActivityInfo(steps, calories, distances);
		}
	}
	
	/**
	 * Lets other screens push fresh totals directly; calls before the view exists are dropped.
	 */
	public void refreshStatisticsUI(int steps,double calories,int distance)
	{
		if(mActivityInfo != null)
		{
			mActivityInfo.updateActivityInfo(steps, calories, distance);
		}
	}
	
	/**
	 * Clears the scan list and stops the day screen's refresh indicator. If Bluetooth is off, or
	 * the user disconnected by hand, it only shows the disconnected state. Otherwise it connects
	 * to a lone scanned device, or starts an endless scan if a band is bound. It shows the
	 * connecting state only if a scan is running at the end.
	 */
	private void doDisconnectedMessage() {
		PedometerManager.getPedometerManager().getBluetoothDeviceManager()
				.clearScanBluetoothDevice();
		DayActivityFragment.getInstance().setRefreshViewComplete();
		//显示断开连接
		if(!PedometerManager.getPedometerManager().isBluetoothOn())
		{
			PedometerManager.getPedometerManager().getBluetoothDeviceManager()
			.clearScanBluetoothDevice();
			setDisconnectedView();
		}
		else
		{
			// 如果断开连接的原因是“用户手动断开”，则不执行scan和connect动作
			if (PedometerManager.DISCONNECT_REASON.Disconnect_Manual == PedometerManager
					.getPedometerManager().getDisconnectReason()) {
				setDisconnectedView();
			} else {
				int size = PedometerManager.getPedometerManager()
						.getBluetoothDeviceManager()
						.getScanBluetoothDeviceSize();
				if (size == 1) {
					PedometerManager.getPedometerManager()
							.connect(
									PedometerManager
											.getPedometerManager()
											.getBluetoothDeviceManager()
											.getOnlyOneBluetoothDevice());
					PedometerManager.getPedometerManager()
							.getBluetoothDeviceManager()
							.clearScanBluetoothDevice();
				} else {
					// With no bound band and no single device, nothing is started and the view is
					// left as it was.
					boolean result = Constant.isPedometerBinded();
					if (result == true) {
						researchPedometer();
					}

				}
			}
			
			// 显示状态为连接中
			if (PedometerManager.getPedometerManager().isScanning()) {
				setConnectingView();
			}
		}
	}
}
