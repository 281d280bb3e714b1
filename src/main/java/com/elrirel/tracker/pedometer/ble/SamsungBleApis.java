/*
 * Drives a BLE pedometer through the Samsung GATT SDK, with bleController supplying the context
 * and UUIDs and receiving incoming bytes. Everything is asynchronous: initialize gets the adapter
 * and turns the radio on, startScan requests the GATT profile proxy, onServiceConnected registers
 * gattCallback, and onAppRegistered starts a scan that stops itself after SCAN_PERIOD. Scan hits
 * go to PedometerManager's device manager. After connect, the state becomes connected and
 * ACTION_GATT_CONNECTED is broadcast only once service discovery finds the configured service.
 * Notifications then reach bleController.onReceiveData, and writeData sends bytes while connected.
 */
package com.elrirel.tracker.pedometer.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerApi;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.List;

/**
 * 三星的SDK蓝牙封装 </p>
 */
public class SamsungBleApis implements IBleApis {

	private final static String TAG = LogUtils
			.makeLogTag(SamsungBleApis.class);

	/**
	 * Supplies the context and the service, receive and write UUIDs, and receives every
	 * notification value.
	 */
	private final IBleController bleController;

	/**
	 * Set lazily by initialize; isBluetoothOn, startScan and close dereference it, so initialize
	 * must run first.
	 */
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Null until onServiceConnected receives the GATT proxy, which only happens after startScan;
	 * connect uses it without a null check.
	 */
	private BluetoothGatt bluetoothGatt;

	/**
	 * Both characteristics are looked up in onServicesDiscovered and cleared on disconnection, so
	 * writeData skips writes after the link drops.
	 */
	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic receiveCharacteristic;

	/**
	 * The device last passed to connect; disconnect and close cancel the connection on it.
	 */
	private BluetoothDevice bluetoothDevice;

	private boolean mScanning;
	/**
	 * Ten seconds in milliseconds, after which a scan started by scanLeDevice(true) is stopped.
	 */
	private static final long SCAN_PERIOD = 10000;

	private Context mContext;

	/**
	 * Message id for the connection watchdog; CONNECTION_CHECK_TIME gives it 30 seconds in
	 * milliseconds.
	 */
	private static final int CONNECTION_CHECK = 0x12345;
	private static final long CONNECTION_CHECK_TIME = 30000;
	/** 连接状态 */
	private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object; it runs the watchdog and the delayed scan stop.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_CHECK:
				// The state becomes CONNECTED only in onServicesDiscovered, so a link that came up
				// at t=2 s but had no successful discovery by t=32 s is torn down here.
				if (mConnectionState != BluetoothProfile.STATE_CONNECTED) {
					LogUtils.LOGD(TAG, "connected time out!!! disconnect.");
					disconnect();
				}
				break;
			default:
				break;
			}
		};
	};

	public SamsungBleApis(IBleController bleController) {
		this.bleController = bleController;
		// The context is cached once and later used for broadcasts and SharedPreferencesManager.
		this.mContext = bleController.getContext();
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onAppRegistered(int status) {
			super.onAppRegistered(status);
			LogUtils.LOGD(TAG, "onAppRegistered");
			// Scanning begins only here, after registerApp completes, which is why startScan
			// returns before any scan is running.
			scanLeDevice(true);
		}

		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status,
				int newState) {
			super.onConnectionStateChange(device, status, newState);
			LogUtils.LOGD(TAG, "onConnectionStateChange:" + status);
			// A link-up alone does not mark the device connected; it starts service discovery and
			// arms the 30 second watchdog.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (bluetoothGatt != null) {
					// Attempts to discover services after successful
					// connection.
					bluetoothGatt.discoverServices(device);
					mHandler.sendEmptyMessageDelayed(CONNECTION_CHECK,
							CONNECTION_CHECK_TIME);
				}
			}

			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (bluetoothGatt != null) {
					// Cleanup runs only when the proxy exists: the characteristics are dropped,
					// the pending watchdog is cancelled and listeners are told the link is gone.
					bluetoothGatt.cancelConnection(device);
					writeCharacteristic = null;
					receiveCharacteristic = null;
					mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
					LogUtils.LOGD(TAG, "Disconnect GATT server.");
					mHandler.removeMessages(CONNECTION_CHECK);
					broadcastUpdate(GoogleBleApis.ACTION_GATT_DISCONNECTED);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothDevice device, int status) {
			LogUtils.LOGD(TAG,
					"onServicesDiscovered:"
							+ bluetoothGatt.getServices(device).size());
			// Zero is the GATT success status; any other value is treated as a failed connection.
			if (status == 0) {
				BluetoothGattService gattService = bluetoothGatt.getService(
						device, bleController.getServiceUUID());
				// If the service UUID is not found, nothing changes here, so the state stays
				// CONNECTING and the watchdog disconnects after 30 seconds.
				if (gattService != null) {
					receiveCharacteristic = gattService
							.getCharacteristic(bleController
									.getReceiveCharUUID());
					// Notifications are switched on for the receive characteristic, and its
					// current value is requested once.
					enableNotification(true, receiveCharacteristic);
					bluetoothGatt.readCharacteristic(receiveCharacteristic);
					LogUtils.LOGD(TAG, "enable receive permissions:"
							+ receiveCharacteristic.getPermissions());
					writeCharacteristic = gattService
							.getCharacteristic(bleController.getWriteUUID());
					LogUtils.LOGD(TAG, "enable write permissions:"
							+ receiveCharacteristic.getPermissions());
					
					// Only this point moves the state to CONNECTED, which is what isConnected and
					// writeData check.
					mConnectionState = BluetoothProfile.STATE_CONNECTED;
					mHandler.removeMessages(CONNECTION_CHECK);
					broadcastUpdate(GoogleBleApis.ACTION_GATT_CONNECTED);
				}
			} else {
				LogUtils.LOGD(TAG, "onServicesDiscovered received fail: "
						+ status);
				mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				mHandler.removeMessages(CONNECTION_CHECK);
				broadcastUpdate(GoogleBleApis.ACTION_GATT_DISCONNECTED);
			}
			super.onServicesDiscovered(device, status);
		}

		@Override
		public void onCharacteristicChanged(
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(characteristic);
			// Every notification is handed to the controller as raw bytes, with no parsing here.
			bleController.onReceiveData(characteristic.getValue());
		}

		@Override
		public void onScanResult(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			super.onScanResult(device, rssi, scanRecord);
			// Devices are collected by the device manager; rssi and scanRecord are not passed on.
			PedometerManager.getPedometerManager().getBluetoothDeviceManager()
					.addScanBluetoothDevice(device);
		}

	};

	private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			LogUtils.LOGD(TAG, "onServiceConnected");
			if (profile == BluetoothProfile.GATT) {
				// Receiving the proxy is the step that enables everything else: registering
				// gattCallback leads to onAppRegistered and then the scan.
				bluetoothGatt = (BluetoothGatt) proxy;
				bluetoothGatt.registerApp(gattCallback);
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			LogUtils.LOGD(TAG, "onServiceDisconnected");
			if (bluetoothGatt != null) {
				bluetoothGatt.unregisterApp();
			}
		}
	};

	/**
	 * Uses GoogleBleApis's action names, so receivers handle connection events the same way for
	 * either SDK.
	 */
	private void broadcastUpdate(final String action) {
		mContext.sendBroadcast(new Intent(action));
	}

	/**
	 * Returns false when there is no proxy, when the SDK refuses the notification setting, or when
	 * the characteristic has no client configuration descriptor. Otherwise it writes the standard
	 * enable value, or two zero bytes to disable, and returns the result of writeDescriptor.
	 */
	private boolean enableNotification(boolean enable,
			BluetoothGattCharacteristic characteristic) {
		if (bluetoothGatt == null
				|| !bluetoothGatt.setCharacteristicNotification(
						characteristic, enable))
			return false;
		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(PedometerApi.CLIENT_CHARACTERISTIC_CONFIG);
		if (clientConfig == null)
			return false;

		if (enable) {
			clientConfig
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			byte value[] = { 0, 0 };
			clientConfig.setValue(value);
		}
		return bluetoothGatt.writeDescriptor(clientConfig);
	}

	/**
	 * True only on API 17 or later when the Samsung BluetoothGatt class can be loaded; a
	 * ClassNotFoundException yields false.
	 */
	public static boolean isBleSupported() {
		boolean ret = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// check SDK class existence
				Class<?> clsGatt = Class
						.forName("com.samsung.android.sdk.bt.gatt.BluetoothGatt");
				if (clsGatt != null) {
					ret = true; // Samsung BLE SDK is supported
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Does nothing until the proxy exists. When enabling, it posts the timed stop before starting,
	 * and mScanning is set to true whatever startScan returned.
	 */
	private void scanLeDevice(final boolean enable) {

		if (bluetoothGatt == null) {
			return;
		}
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bluetoothGatt.stopScan();
					mScanning = false;
					LogUtils.LOGD(TAG, "scanning stop");
				}
			}, SCAN_PERIOD);
			boolean isScan = bluetoothGatt.startScan();
			LogUtils.LOGD(TAG, "scanning" + isScan);
			mScanning = true;
		} else {
			bluetoothGatt.stopScan();
			mScanning = false;
			LogUtils.LOGD(TAG, "scanning stop");
		}
	}

	/**
	 * Releases the link and the app registration, then restores the radio. For example, if the
	 * radio was off at initialize, initialize stored false, so close turns it off again.
	 */
	@Override
	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.cancelConnection(bluetoothDevice);
			bluetoothGatt.unregisterApp();
		}
		// 如果之前设置的蓝牙为关闭状态，则在使用完后关闭蓝牙
		if (!SharedPreferencesManager.getInstance(mContext)
				.getBluetoothPowerState()) {
			bluetoothAdapter.disable();
		}
	}

	@Override
	public boolean connect(BluetoothDevice device) {
		// The device is remembered so disconnect and close can cancel this same connection.
		bluetoothDevice = device;
		// Scanning is stopped before the connection attempt; the result of connect is not checked
		// and true is returned.
		bluetoothGatt.stopScan();
		bluetoothGatt.connect(bluetoothDevice, true);
		mConnectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	@Override
	public void disconnect() {
		if (bluetoothDevice == null || bluetoothGatt == null) {
			LogUtils.LOGD(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The resulting disconnection is reported asynchronously through onConnectionStateChange.
		bluetoothGatt.cancelConnection(bluetoothDevice);
	}

	@Override
	public int readRssiValue() {
		return 0;
	}

	@Override
	public void readBatteryValue() {
	}

	@Override
	public BluetoothSdk getType() {
		return BluetoothSdk.Samsung;
	}

	@Override
	public boolean initialize() {
		// Returns false only when the device has no Bluetooth adapter.
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				return false;
			}
		}

		// open ble
		if (!bluetoothAdapter.isEnabled()) {
			// enable only starts the radio switching on, so the radio may still be off when this
			// method returns.
			bluetoothAdapter.enable();
			// Records whether the radio was already on, so close can put it back the way it was.
			SharedPreferencesManager.getInstance(mContext).setBluetoothPowerState(false);
		} else {
			SharedPreferencesManager.getInstance(mContext).setBluetoothPowerState(true);
		}

		return true;
	}
	
	@Override
	public boolean isPedometerInitialized() {
		return false;
	}

	@Override
	public boolean isBluetoothOn() {
		return bluetoothAdapter.isEnabled();
	}

	@Override
	public boolean isConnected() {
		// True only after successful service discovery, not merely after the link comes up.
		return mConnectionState == BluetoothProfile.STATE_CONNECTED;
	}

	@Override
	public boolean isScanning() {
		return mScanning;
	}

	/**
	 * mode is not used. The scan itself starts later, from onAppRegistered, once the profile proxy
	 * is delivered.
	 */
	@Override
	public void startScan(int mode) {
		// open ble
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}

		boolean ret = BluetoothGattAdapter.getProfileProxy(
				bleController.getContext(), mProfileServiceListener,
				BluetoothProfile.GATT);
		LogUtils.LOGD(TAG, "samsung ble api get profile: " + ret);
	}

	@Override
	public void stopScan() {
		scanLeDevice(false);
	}

	@Override
	public void writeData(byte[] value) {
		// Outside the CONNECTED state the bytes are dropped without any log; only the result of
		// setValue is logged.
		if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
			if (writeCharacteristic != null) {
				boolean isSuccess = writeCharacteristic.setValue(value);
				bluetoothGatt.writeCharacteristic(writeCharacteristic);
				LogUtils.LOGD(TAG, "success write:" + isSuccess);
			} else {
				LogUtils.LOGD(TAG, "write date error.");
			}
		}
	}

	@Override
	public void writePersonalInfo(String height, String weight, String richGender, String age,
			String goal) {

	}

	@Override
	public void readPersonalInfo() {

	}

	@Override
	public void writeDate(String year, String month, String day, String hour,
			String minute, String second) {

	}

	@Override
	public void readDate() {

	}

	@Override
	public void readCurrentValue() {

	}

	@Override
	public void writeClock(List<String> clockList) {

	}

	@Override
	public void readClock() {

	}

	@Override
	public void readVersions() {

	}

	@Override
	public void readHistoryValue() {

	}

	@Override
	public void setStopReadhistoryValue(boolean isStop) {

	}

	@Override
	public void setBlockReadhistoryValue(boolean isBlock) {

	}

	@Override
	public void writePhoneMessage(int type) {

	}

	@Override
	public void writeSleep(String sg, String tz) {
	}

	@Override
	public boolean isBleCommandChannelNormal() {
		return false;
	}

}
