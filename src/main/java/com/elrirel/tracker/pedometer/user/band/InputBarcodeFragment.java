/*
 * Lets the user type a band's 12-character barcode, turns it into the expected Bluetooth device
 * name, and connects to that band. onRightButtonClick looks the name up in the current scan list
 * and connects at once; otherwise it restarts a scan and checks again after eight seconds through
 * the handler. The GATT receiver, registered only between onResume and onPause, turns connect and
 * disconnect broadcasts into handler messages. A connect saves the device address and pushes
 * ConnectedBandFragment. mHandler, mBluetoothDevice, mBandBean and mTotalCode are shared between
 * the click, the receiver and the handler.
 */
package com.elrirel.tracker.pedometer.user.band;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elrirel.qrcode.camera.CameraManager;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.ble.GoogleBleApis;
import com.elrirel.tracker.pedometer.common.LoadingDialog;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.BandBean;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerApi;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

public class InputBarcodeFragment extends BaseStackFragment implements TitleBarView.onLeftButtonClickListener,
		TitleBarView.onRightButtonClickListener {

	private EditText mEditTextBarcode;
	private BluetoothDevice mBluetoothDevice;
	private TitleBarView mTitleBarView;

	/**
	 * These are handler message codes, and all four are handled only by mHandler below.
	 */
	private static final int PEDOMETER_BIND_SUCCESS = 0x1235;
	private static final int PEDOMETER_BIND_LOSE_CONNECT = 0x1236;
	private static final int PEDOMETER_SHOW_SOFT_INPUT = 0x1237;
	private static final int PEDOMETER_RESCAN = 0x1238;


	private String mTotalCode;
	private InputMethodManager mInputMethodManager;

	/**
	 * Hides the keyboard only when an activity and a focused view both exist, since the window
	 * token comes from that view.
	 */
	private void dismissSoftKeyboard() {
		if (mActivity != null && mActivity.getCurrentFocus() != null) {
			mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onBackPressed() {
		dismissSoftKeyboard();
		// Drops any pending keyboard or rescan message so that none of them fires after leaving.
		mHandler.removeCallbacksAndMessages(null);
		return super.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_input_barcode, null);

		mTitleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_input_barcode);
		mTitleBarView.setOnLeftButtonClickListener(this);
		mTitleBarView.setOnRightButtonClickListener(this);
		mEditTextBarcode = (EditText) view.findViewById(R.id.edittext_barcode);

		mInputMethodManager = (InputMethodManager) mActivity.getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Delayed by 500 ms, so the edit text is already in the window when showSoftInput runs.
		mHandler.sendEmptyMessageDelayed(PEDOMETER_SHOW_SOFT_INPUT, 500);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissSoftKeyboard();
	}

	@Override
	public void onLeftButtonClick(View view) {
		mActivity.popFragments();
		dismissSoftKeyboard();
		mHandler.removeCallbacksAndMessages(null);
	}

	private class BluetoothBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GoogleBleApis.ACTION_GATT_CONNECTED)) {
				mActivity.dismissTheDialog(LoadingDialog.getInstance());
				// Saving the address here rather than at click time stores it only once the GATT
				// connection is up.
				SharedPreferencesManager.getInstance(mActivity.getApplicationContext()).setPedometerAddress(
						mBluetoothDevice.getAddress());
				mHandler.sendEmptyMessage(PEDOMETER_BIND_SUCCESS);
			} else if (intent.getAction().equals(GoogleBleApis.ACTION_GATT_DISCONNECTED)) {
				mActivity.dismissTheDialog(LoadingDialog.getInstance());
				mHandler.sendEmptyMessage(PEDOMETER_BIND_LOSE_CONNECT);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_CONNECTED);
		mActivity.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onRightButtonClick(View v) {
		// 根据条码生成设备名并查找，8秒后仍未扫描到则提示无法连接
		String code = mEditTextBarcode.getText().toString();
		int numberLength = code.length();
		// Length is checked before trimming, so exactly 12 characters must be typed, counting any
		// spaces.
		if (numberLength != 12) {
			Toast.makeText(mActivity, R.string.code_length_error, Toast.LENGTH_SHORT).show();
		} else {
			// The trimmed code plus a fixed suffix, upper-cased, is the device name searched for.
			// For example, typing abcdef123456 looks up ABCDEF1234566786841.
			mTotalCode = code.trim();
			mTotalCode += "6786841";
			mTotalCode = mTotalCode.toUpperCase();

			LogUtils.LOGD(LogUtils.makeLogTag(InputBarcodeFragment.class), mTotalCode);
			BluetoothDevice device = PedometerManager.getPedometerManager().getBluetoothDeviceManager()
					.getScanBluetoothDeviceByName(mTotalCode);
			if (device != null) {
				// 已经search到了 连接吧
				mBluetoothDevice = device;
				// The bean is built from the device's advertised name. It must be set before the
				// connect broadcast arrives, or the success message pushes nothing.
				mBandBean = BandBean.getBeanFromBarcode(device.getName());
				// 连接蓝牙
				CameraManager.get().closeDriver();
				mActivity.showTheDialog(LoadingDialog.getInstance());
				PedometerManager.getPedometerManager().connect(device);
			} else {
				// Stopping and restarting the scan run off the main thread. The loading dialog
				// stays up until the 8 s rescan check or a GATT broadcast dismisses it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						PedometerManager.getPedometerManager().stopScan();
						PedometerManager.getPedometerManager().startScan(PedometerApi.SCAN_PERIOD_DEFAULT);
					}
				}).start();
				mActivity.showTheDialog(LoadingDialog.getInstance());
				mHandler.sendEmptyMessageDelayed(PEDOMETER_RESCAN, 8 * 1000);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		dismissSoftKeyboard();
	}

	private BluetoothBroadcastReceiver mReceiver = new BluetoothBroadcastReceiver();
	private BandBean mBandBean;

	/**
	 * Field initialisers run before onCreateView, so this handler and mReceiver already exist when
	 * the first delayed message is posted.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PEDOMETER_BIND_SUCCESS:
					// mBandBean is set only where this fragment calls connect; until then a
					// success message pushes nothing.
					if (mBandBean != null) {
						mActivity.pushFragments(new ConnectedBandFragment(mBandBean), true);
					}
					break;
				case PEDOMETER_BIND_LOSE_CONNECT:
					Toast.makeText(mActivity.getApplicationContext(), R.string.connect_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				case PEDOMETER_SHOW_SOFT_INPUT:
					mInputMethodManager.showSoftInput(mEditTextBarcode, 0);
					break;
				case PEDOMETER_RESCAN:
					BluetoothDevice device = PedometerManager.getPedometerManager().getBluetoothDeviceManager()
							.getScanBluetoothDeviceByName(mTotalCode);
					// This is the second and last lookup. The dialog from the click stays up while
					// connecting and is dismissed by the receiver.
					if (device != null) {
						// 已经search到了 连接吧
						mBluetoothDevice = device;
						mBandBean = BandBean.getBeanFromBarcode(device.getName());
						// 连接蓝牙
						CameraManager.get().closeDriver();
						PedometerManager.getPedometerManager().connect(device);
					} else {
						// If the band is still not found after 8 s, the dialog closes and a toast
						// says the band cannot be reached. Pressing the button again starts a new
						// scan.
						mActivity.dismissTheDialog(LoadingDialog.getInstance());
						Toast.makeText(mActivity.getApplicationContext(), R.string.pedometer_cannot_connect,
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		};
	};
}
