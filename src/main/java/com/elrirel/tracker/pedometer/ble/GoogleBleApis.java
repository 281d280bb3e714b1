package com.elrirel.tracker.pedometer.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerApi;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The platform (android.bluetooth) BLE backend. Wire format: every characteristic of the band's
 * main service (UUidConfig.main_service_UUID) carries UTF-8 text, the very strings the app parses:
 * <ul>
 * <li>f309 current, read: "yyyy-MM-dd H,steps,distance,calories" (the running record of hour H).</li>
 * <li>f304 history: writing a decimal n sets the band's cursor to hourly record n ("0" rewinds);
 * each read returns the next record in the f309 form, and an empty value ends the history.</li>
 * <li>f306 date, read and write: "yyyy-MM-dd HH:mm:ss".</li>
 * <li>f303 personal, write and read: "height,weight,richGender,age,goal", decimal.</li>
 * <li>f302 versions, read: free text with the software then the hardware version ("SW 1.1.3 HW 2.0").</li>
 * <li>f307 clock, read and write: the 8 alarm strings joined by ',' (an alarm holds no ',').</li>
 * <li>f308 alert, write: "1" incoming call, "2" SMS. f01c sleep, write: "sg,tz".</li>
 * </ul>
 * An optional service FFF0 takes PedometerApi's raw 16-byte frames on FFF6 and notifies raw
 * frames on FFF7; battery is the standard one-byte 2A19. An empty read means "nothing to tell"
 * and is not passed on. GATT operations run one at a time, on the main thread.
 */
public class GoogleBleApis implements IBleApis {

	private final static String TAG = LogUtils.makeLogTag(GoogleBleApis.class);
	private static final Charset UTF8 = Charset.forName("UTF-8");
	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SCAN_PERIOD_STOP =
			"com.example.bluetooth.le.ACTION_GATT_SCAN_PERIOD_STOP";
	public static final String CLOCK_DATA = "com.elrirel.bt.clock_DATA";
	public static final String HOURLY_DATA = "com.elrirel.bt.ls_DATA";
	/**
	 * Periods of SCAN_PERIOD_DEFAULT, longer than the 8 s after which the bind screens read the
	 * list, and of SCAN_PERIOD_PEDOMETER_BROADCAST_LIMITED.
	 */
	private static final long SCAN_PERIOD = 10000;
	private static final long SCAN_PERIOD_LIMIT = 20000;

	private static final int MSG_FOUND = 1, MSG_SCAN_END = 2, MSG_OP = 3, MSG_STATE = 4,
			MSG_SERVICES = 5, MSG_READ = 6, MSG_WRITE = 7, MSG_CHANGED = 8, MSG_HISTORY_START = 9,
			MSG_HISTORY_RESUME = 10;

	private final IBleController bleController;
	private final Context mContext;

	private volatile boolean mScanning;
	private int mScanMode;
	private ScanCallback mScanCallback;
	private volatile int mRssi;
	private boolean mPowerStateSaved;

	// Main-thread state: the link, the service found on it and the queue of GATT operations,
	// each {characteristic or descriptor, value to write or null to read}.
	private BluetoothGatt mGatt;
	private BluetoothGattService mMainService;
	private volatile boolean mReady;
	private boolean mBusy;
	private final LinkedList<Object[]> mOps = new LinkedList<Object[]>();

	private List<String> mHistory;
	private boolean mHistoryPaused;
	private volatile boolean mStopHistory;
	private volatile boolean mBlockHistory;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Object[] o = msg.obj instanceof Object[] ? (Object[]) msg.obj : null;
			// Events of a link already dropped are ignored.
			if (o != null && o[0] != null && o[0] != mGatt) {
				return;
			}
			switch (msg.what) {
			case MSG_FOUND:
				onFound((BluetoothDevice) msg.obj, msg.arg1);
				break;
			case MSG_SCAN_END:
				endScan(true);
				break;
			case MSG_OP:
				BluetoothGattCharacteristic c = find((UUID) o[1]);
				if (c == null) {
					LogUtils.LOGD(TAG, "not ready or no characteristic " + o[1]);
				} else {
					mOps.add(new Object[] { c, o[2] });
					next();
				}
				break;
			case MSG_STATE:
				if (msg.arg1 != 1 || !mGatt.discoverServices()) {
					drop(true);
				}
				break;
			case MSG_SERVICES:
				onServicesDiscovered(msg.arg1);
				break;
			case MSG_READ:
				mBusy = false;
				if (msg.arg1 == BluetoothGatt.GATT_SUCCESS) {
					onRead(((BluetoothGattCharacteristic) o[1]).getUuid(), (byte[]) o[2]);
				}
				next();
				break;
			case MSG_WRITE:
				mBusy = false;
				if (o[1] instanceof BluetoothGattCharacteristic) {
					bleController.onWriteData(((BluetoothGattCharacteristic) o[1]).getUuid().toString(), msg.arg1);
				}
				next();
				break;
			case MSG_CHANGED:
				bleController.onReceiveData((byte[]) o[2]);
				break;
			case MSG_HISTORY_START:
				mHistory = new ArrayList<String>();
				mHistoryPaused = false;
				mStopHistory = false;
				break;
			case MSG_HISTORY_RESUME:
				if (mHistoryPaused && !mBlockHistory) {
					mHistoryPaused = false;
					op(UUidConfig.movementData_UUID, null);
				}
				break;
			default:
				break;
			}
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			post(MSG_STATE, gatt, null, null, status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_CONNECTED ? 1 : 0);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			post(MSG_SERVICES, gatt, null, null, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			onCharacteristicRead(gatt, c, c.getValue(), status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value,
				int status) {
			post(MSG_READ, gatt, c, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			post(MSG_WRITE, gatt, c, null, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
			post(MSG_WRITE, gatt, d, null, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			onCharacteristicChanged(gatt, c, c.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
			post(MSG_CHANGED, gatt, c, value, 0);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mRssi = rssi;
			}
		}
	};

	/** Scan results before API 21, and the same path for every result. */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			mHandler.obtainMessage(MSG_FOUND, rssi, 0, device).sendToTarget();
		}
	};

	public GoogleBleApis(IBleController bleController) {
		this.bleController = bleController;
		this.mContext = bleController.getContext();
	}

	private void post(int what, BluetoothGatt gatt, Object target, byte[] value, int arg) {
		mHandler.obtainMessage(what, arg, 0, new Object[] { gatt, target, value }).sendToTarget();
	}

	private void broadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	/** Looked up on every use, so a changed or reset adapter is never held. */
	private BluetoothAdapter adapter() {
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	@Override
	public boolean initialize() {
		BluetoothAdapter adapter = adapter();
		if (adapter == null) {
			return false;
		}
		// Only the first call records the state the user had, which close() restores.
		if (!mPowerStateSaved) {
			SharedPreferencesManager.getInstance(mContext).setBluetoothPowerState(adapter.isEnabled());
			mPowerStateSaved = true;
		}
		return true;
	}

	@Override
	public synchronized void startScan(int mode) {
		BluetoothAdapter adapter = adapter();
		if (mScanning || adapter == null || !adapter.isEnabled()) {
			return;
		}
		mScanMode = mode;
		mScanning = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
			mScanCallback = new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					mHandler.obtainMessage(MSG_FOUND, result.getRssi(), 0, result.getDevice()).sendToTarget();
				}
			};
			if (scanner != null) {
				scanner.startScan(mScanCallback);
			} else {
				mScanning = false;
			}
		} else {
			mScanning = adapter.startLeScan(mLeScanCallback);
		}
		if (mScanning && mode != PedometerApi.SCAN_PERIOD_INFINITE) {
			mHandler.sendEmptyMessageDelayed(MSG_SCAN_END,
					mode == PedometerApi.SCAN_PERIOD_DEFAULT ? SCAN_PERIOD : SCAN_PERIOD_LIMIT);
		}
	}

	private void onFound(BluetoothDevice device, int rssi) {
		if (!mScanning || device.getName() == null) {
			return;
		}
		mRssi = rssi;
		boolean bound = PedometerManager.getPedometerManager().getBluetoothDeviceManager()
				.addScanBluetoothDevice(device);
		// A default scan runs its whole period: the bind screens read the list after 8 s.
		if (bound && mScanMode != PedometerApi.SCAN_PERIOD_DEFAULT) {
			endScan(true);
		}
	}

	/** Only a scan that ends by itself (period over, bound band found) is announced. */
	private synchronized void endScan(boolean announce) {
		mHandler.removeMessages(MSG_SCAN_END);
		if (!mScanning) {
			return;
		}
		mScanning = false;
		BluetoothAdapter adapter = adapter();
		if (adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
			if (scanner != null) {
				scanner.stopScan(mScanCallback);
			}
		} else if (adapter != null) {
			adapter.stopLeScan(mLeScanCallback);
		}
		if (announce) {
			broadcast(new Intent(ACTION_GATT_SCAN_PERIOD_STOP));
		}
	}

	@Override
	public void stopScan() {
		endScan(false);
	}

	@Override
	public boolean connect(BluetoothDevice device) {
		if (device == null || adapter() == null) {
			return false;
		}
		endScan(false);
		if (mGatt != null) {
			// A second request for the band being connected is the same connection.
			if (mGatt.getDevice().getAddress().equals(device.getAddress())) {
				return true;
			}
			drop(true);
		}
		mGatt = device.connectGatt(mContext, false, mGattCallback);
		return mGatt != null;
	}

	private void onServicesDiscovered(int status) {
		mMainService = status == BluetoothGatt.GATT_SUCCESS ? mGatt.getService(UUidConfig.main_service_UUID) : null;
		if (mMainService == null) {
			LogUtils.LOGD(TAG, "no pedometer service, status " + status);
			drop(true);
			return;
		}
		BluetoothGattService raw = mGatt.getService(bleController.getServiceUUID());
		BluetoothGattCharacteristic receive = raw == null ? null
				: raw.getCharacteristic(bleController.getReceiveCharUUID());
		if (receive != null && mGatt.setCharacteristicNotification(receive, true)) {
			BluetoothGattDescriptor cccd = receive.getDescriptor(bleController.getClientCharacteristicConnfig());
			if (cccd != null) {
				mOps.add(new Object[] { cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE });
				next();
			}
		}
		// Later operations queue behind the descriptor write.
		mReady = true;
		broadcast(new Intent(ACTION_GATT_CONNECTED));
	}

	private BluetoothGattCharacteristic find(UUID uuid) {
		if (!mReady) {
			return null;
		}
		BluetoothGattService service = mMainService;
		if (uuid.equals(bleController.getWriteUUID())) {
			service = mGatt.getService(bleController.getServiceUUID());
		} else if (uuid.equals(UUidConfig.battery_level_UUID)) {
			service = mGatt.getService(UUidConfig.battery_service_UUID);
		}
		return service == null ? null : service.getCharacteristic(uuid);
	}

	/** Starts the head of the queue unless an operation is in flight. */
	private void next() {
		while (!mBusy && mGatt != null && !mOps.isEmpty()) {
			Object[] op = mOps.poll();
			byte[] value = (byte[]) op[1];
			if (op[0] instanceof BluetoothGattDescriptor) {
				((BluetoothGattDescriptor) op[0]).setValue(value);
				mBusy = mGatt.writeDescriptor((BluetoothGattDescriptor) op[0]);
			} else if (value == null) {
				mBusy = mGatt.readCharacteristic((BluetoothGattCharacteristic) op[0]);
			} else {
				BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) op[0];
				c.setValue(value);
				mBusy = mGatt.writeCharacteristic(c);
				if (!mBusy) {
					bleController.onWriteData(c.getUuid().toString(), BluetoothGatt.GATT_FAILURE);
				}
			}
		}
	}

	private void op(UUID uuid, byte[] value) {
		mHandler.obtainMessage(MSG_OP, new Object[] { null, uuid, value }).sendToTarget();
	}

	private void write(UUID uuid, String text) {
		op(uuid, text.getBytes(UTF8));
	}

	private void onRead(UUID uuid, byte[] value) {
		String text = value == null ? "" : new String(value, UTF8);
		if (uuid.equals(UUidConfig.movementData_UUID)) {
			onHistoryRecord(text);
		} else if (uuid.equals(UUidConfig.clock_UUID)) {
			// Two halves of 4 alarms: "0,..." makes the receiver start a new list, "1,..." ends it.
			String[] alarms = text.split(",", -1);
			for (int half = 0; half < 2; half++) {
				StringBuilder data = new StringBuilder().append(half);
				for (int i = half * 4; i < half * 4 + 4 && i < alarms.length; i++) {
					data.append(',').append(alarms[i]);
				}
				broadcast(new Intent(CLOCK_DATA).putExtra(CLOCK_DATA, data.toString()));
			}
		} else if (uuid.equals(UUidConfig.battery_level_UUID)) {
			if (value != null && value.length > 0) {
				bleController.onReceiveData(uuid.toString(), value[0] & 0xFF);
			}
		} else if (text.length() > 0) {
			bleController.onReceiveData(uuid.toString(), text);
		}
	}

	private void onHistoryRecord(String record) {
		if (mHistory == null) {
			return;
		}
		if (mStopHistory) {
			mHistory = null;
		} else if (record.length() == 0) {
			List<String> all = mHistory;
			mHistory = null;
			bleController.onReceiveData(UUidConfig.movementData_UUID.toString(), all);
		} else {
			bleController.onReceiveData(HOURLY_DATA, record);
			mHistory.add(record);
			if (mBlockHistory) {
				mHistoryPaused = true;
			} else {
				op(UUidConfig.movementData_UUID, null);
			}
		}
	}

	/** Closes the link; every queued operation and a history read in progress go with it. */
	private void drop(boolean announce) {
		boolean had = mGatt != null;
		if (had) {
			mGatt.close();
		}
		mGatt = null;
		mMainService = null;
		mReady = false;
		mBusy = false;
		mOps.clear();
		mHistory = null;
		mHistoryPaused = false;
		if (announce && had) {
			broadcast(new Intent(ACTION_GATT_DISCONNECTED));
		}
	}

	@Override
	public void disconnect() {
		if (mGatt != null) {
			mGatt.disconnect();
			// No state callback comes after close(), so the drop is announced here.
			drop(true);
		}
	}

	@Override
	public void close() {
		endScan(false);
		drop(false);
		BluetoothAdapter adapter = adapter();
		if (mPowerStateSaved && adapter != null
				&& !SharedPreferencesManager.getInstance(mContext).getBluetoothPowerState()) {
			adapter.disable();
		}
	}

	@Override
	public int readRssiValue() {
		if (mGatt != null) {
			mGatt.readRemoteRssi();
		}
		return mRssi;
	}

	@Override
	public void readBatteryValue() {
		op(UUidConfig.battery_level_UUID, null);
	}

	@Override
	public BluetoothSdk getType() {
		return BluetoothSdk.Google;
	}

	@Override
	public void writeData(byte[] value) {
		op(bleController.getWriteUUID(), value);
	}

	@Override
	public void readCurrentValue() {
		op(UUidConfig.movementData_current_UUID, null);
	}

	@Override
	public void writePersonalInfo(String height, String weight, String richGender, String age, String goal) {
		write(UUidConfig.personal_UUID,
				TextUtils.join(",", new String[] { height, weight, richGender, age, goal }));
	}

	@Override
	public void readPersonalInfo() {
		op(UUidConfig.personal_UUID, null);
	}

	@Override
	public void writeDate(String year, String month, String day, String hour, String minute, String second) {
		write(UUidConfig.date_UUID, String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
				Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day),
				Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second)));
	}

	@Override
	public void readDate() {
		op(UUidConfig.date_UUID, null);
	}

	@Override
	public void writeClock(List<String> clockList) {
		if (clockList != null) {
			write(UUidConfig.clock_UUID, TextUtils.join(",", clockList));
		}
	}

	@Override
	public void readClock() {
		op(UUidConfig.clock_UUID, null);
	}

	@Override
	public void readVersions() {
		op(UUidConfig.device_versions_UUID, null);
	}

	@Override
	public void readHistoryValue() {
		mHandler.sendEmptyMessage(MSG_HISTORY_START);
		write(UUidConfig.movementData_UUID, "0");
		op(UUidConfig.movementData_UUID, null);
	}

	@Override
	public void setStopReadhistoryValue(boolean isStop) {
		mStopHistory = isStop;
	}

	@Override
	public void setBlockReadhistoryValue(boolean isBlock) {
		mBlockHistory = isBlock;
		if (!isBlock) {
			mHandler.sendEmptyMessage(MSG_HISTORY_RESUME);
		}
	}

	@Override
	public void writePhoneMessage(int type) {
		write(UUidConfig.Alarm_UUID, String.valueOf(type));
	}

	@Override
	public void writeSleep(String sg, String tz) {
		write(UUidConfig.sleep_UUID, sg + "," + tz);
	}

	@Override
	public boolean isConnected() {
		return mReady;
	}

	@Override
	public boolean isScanning() {
		return mScanning;
	}

	@Override
	public boolean isBluetoothOn() {
		BluetoothAdapter adapter = adapter();
		return adapter != null && adapter.isEnabled();
	}

	@Override
	public boolean isPedometerInitialized() {
		return mReady;
	}

	@Override
	public boolean isBleCommandChannelNormal() {
		return mReady;
	}
}
