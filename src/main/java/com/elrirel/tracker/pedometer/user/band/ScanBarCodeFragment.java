package com.elrirel.tracker.pedometer.user.band;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Scans the band's barcode (1D) or QR code with the camera. The code becomes the device name by
 * InputBarcodeFragment's rule, and the band is connected as there: at once if it was already
 * scanned, otherwise after one rescan 8 s later. The connected broadcast opens
 * ConnectedBandFragment. Frames are decoded on a worker thread, one at a time.
 */
public class ScanBarCodeFragment extends BaseStackFragment implements SurfaceHolder.Callback,
		View.OnClickListener, TitleBarView.onLeftButtonClickListener {

	private static final String TAG = LogUtils.makeLogTag(ScanBarCodeFragment.class);

	/** Same codes as InputBarcodeFragment for the bind steps. */
	private static final int PEDOMETER_BIND_SUCCESS = 0x1235;
	private static final int PEDOMETER_BIND_LOSE_CONNECT = 0x1236;
	private static final int PEDOMETER_RESCAN = 0x1238;
	/** Decode steps: a frame for the worker, its outcome back on the UI thread. */
	private static final int MSG_DECODE_FRAME = 0x1301;
	private static final int MSG_DECODE_SUCCEEDED = 0x1302;
	private static final int MSG_DECODE_FAILED = 0x1303;
	private static final int MSG_AUTO_FOCUS = 0x1304;
	private static final int MSG_RESTART_SCAN = 0x1305;

	/** Pause after a wrong code, so the same code does not toast on every frame. */
	private static final long RESTART_SCAN_DELAY_MS = 2000L;
	private static final long RESCAN_DELAY_MS = 8 * 1000L;

	private static final int CODE_LENGTH = 12;
	private static final String DEVICE_NAME_SUFFIX = "6786841";

	/** Product and industrial 1D formats plus QR. */
	private static final Map<DecodeHintType, Object> DECODE_HINTS;

	static {
		Collection<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.UPC_A);
		formats.add(BarcodeFormat.UPC_E);
		formats.add(BarcodeFormat.EAN_13);
		formats.add(BarcodeFormat.EAN_8);
		formats.add(BarcodeFormat.CODE_39);
		formats.add(BarcodeFormat.CODE_93);
		formats.add(BarcodeFormat.CODE_128);
		formats.add(BarcodeFormat.ITF);
		formats.add(BarcodeFormat.CODABAR);
		formats.add(BarcodeFormat.QR_CODE);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		DECODE_HINTS = Collections.unmodifiableMap(hints);
	}

	private TitleBarView mTitleBarView;
	private SurfaceView mSurfaceView;
	private boolean mHasSurface;

	/** True while frames are wanted: camera open, nothing decoded or connecting. */
	private boolean mScanning;
	/** True from a valid code until the connect succeeds or fails. */
	private boolean mConnecting;

	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;

	private String mDeviceName;
	private BluetoothDevice mBluetoothDevice;
	private BluetoothBroadcastReceiver mReceiver = new BluetoothBroadcastReceiver();

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DECODE_SUCCEEDED:
					// A result from before onPause or from a second frame is dropped.
					if (mScanning) {
						mScanning = false;
						onCodeDecoded((String) msg.obj);
					}
					break;
				case MSG_DECODE_FAILED:
					requestNextFrame();
					break;
				case MSG_AUTO_FOCUS:
					if (mScanning) {
						CameraManager.get().requestAutoFocus(mHandler, MSG_AUTO_FOCUS);
					}
					break;
				case MSG_RESTART_SCAN:
					restartScan();
					break;
				case PEDOMETER_BIND_SUCCESS:
					if (mBluetoothDevice != null && mActivity != null) {
						mActivity.pushFragments(
								new ConnectedBandFragment(BandBean.getBeanFromBarcode(mBluetoothDevice.getName())), true);
					}
					break;
				case PEDOMETER_BIND_LOSE_CONNECT:
					Toast.makeText(mActivity.getApplicationContext(), R.string.connect_fail, Toast.LENGTH_SHORT)
							.show();
					restartScan();
					break;
				// The only retry, as in InputBarcodeFragment: still not found means a toast and
				// scanning again.
				case PEDOMETER_RESCAN:
					BluetoothDevice device = PedometerManager.getPedometerManager().getBluetoothDeviceManager()
							.getScanBluetoothDeviceByName(mDeviceName);
					if (device != null) {
						// The loading dialog stays up; the receiver closes it.
						connectDevice(device);
					} else {
						mActivity.dismissTheDialog(LoadingDialog.getInstance());
						Toast.makeText(mActivity.getApplicationContext(), R.string.pedometer_cannot_connect,
								Toast.LENGTH_SHORT).show();
						restartScan();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Only a connect this screen started is followed; other connection broadcasts are ignored.
	 */
	private class BluetoothBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mConnecting) {
				return;
			}
			if (GoogleBleApis.ACTION_GATT_CONNECTED.equals(intent.getAction())) {
				mActivity.dismissTheDialog(LoadingDialog.getInstance());
				if (mBluetoothDevice != null) {
					SharedPreferencesManager.getInstance(mActivity.getApplicationContext()).setPedometerAddress(
							mBluetoothDevice.getAddress());
				}
				mHandler.sendEmptyMessage(PEDOMETER_BIND_SUCCESS);
			} else if (GoogleBleApis.ACTION_GATT_DISCONNECTED.equals(intent.getAction())) {
				mActivity.dismissTheDialog(LoadingDialog.getInstance());
				mHandler.sendEmptyMessage(PEDOMETER_BIND_LOSE_CONNECT);
			}
		}
	}

	public ScanBarCodeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan_barcode, null);
		mTitleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_scan_barcode);
		mTitleBarView.setOnLeftButtonClickListener(this);
		mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceview_scan_barcode);
		view.findViewById(R.id.button_scan_help).setOnClickListener(this);
		view.findViewById(R.id.button_input_barcode).setOnClickListener(this);
		// A new view has a new surface; surfaceCreated reports it.
		mHasSurface = false;
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_CONNECTED);
		mActivity.registerReceiver(mReceiver, intentFilter);

		CameraManager.init(mActivity.getApplicationContext());
		startDecodeThread();
		if (mSurfaceView != null) {
			SurfaceHolder holder = mSurfaceView.getHolder();
			if (mHasSurface) {
				if (!mConnecting) {
					initCamera(holder);
				}
			} else {
				// Needed below API 11, where camera previews require push buffers.
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				holder.addCallback(this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume.
		mActivity.unregisterReceiver(mReceiver);
		stopScanning();
		if (!mHasSurface && mSurfaceView != null) {
			mSurfaceView.getHolder().removeCallback(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Leaving the screen: no rescan or restart may run afterwards.
		mHandler.removeCallbacksAndMessages(null);
		CameraManager.get().closeDriver();
		mSurfaceView = null;
		mHasSurface = false;
		mConnecting = false;
	}

	@Override
	public boolean onBackPressed() {
		mHandler.removeCallbacksAndMessages(null);
		return super.onBackPressed();
	}

	@Override
	public void onLeftButtonClick(View view) {
		mHandler.removeCallbacksAndMessages(null);
		mActivity.popFragments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_scan_help:
				mActivity.pushFragments(new ScanHelpFragment(), true);
				break;
			case R.id.button_input_barcode:
				mActivity.pushFragments(new InputBarcodeFragment(), true);
				break;
			default:
				break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			if (isResumed() && !mConnecting) {
				initCamera(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * Opens the camera into holder (or reuses the open one), starts the preview and the frame and
	 * focus loops. A camera that cannot be opened gives a toast and no scanning.
	 */
	private void initCamera(SurfaceHolder holder) {
		CameraManager cameraManager = CameraManager.get();
		try {
			cameraManager.openDriver(holder);
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "cannot open the camera", e);
			Toast.makeText(mActivity.getApplicationContext(), R.string.camera_open_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		} catch (RuntimeException e) {
			LogUtils.LOGE(TAG, "cannot open the camera", e);
			Toast.makeText(mActivity.getApplicationContext(), R.string.camera_open_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		cameraManager.startPreview();
		mScanning = true;
		requestNextFrame();
		mHandler.removeMessages(MSG_AUTO_FOCUS);
		cameraManager.requestAutoFocus(mHandler, MSG_AUTO_FOCUS);
	}

	/**
	 * Scans again after a wrong code or a failed connect, reopening the camera if it was closed.
	 */
	private void restartScan() {
		mConnecting = false;
		mDeviceName = null;
		mBluetoothDevice = null;
		if (isResumed() && mHasSurface && mSurfaceView != null) {
			initCamera(mSurfaceView.getHolder());
		}
	}

	private void stopScanning() {
		mScanning = false;
		mHandler.removeMessages(MSG_DECODE_FAILED);
		mHandler.removeMessages(MSG_DECODE_SUCCEEDED);
		mHandler.removeMessages(MSG_AUTO_FOCUS);
		mHandler.removeMessages(MSG_RESTART_SCAN);
		stopDecodeThread();
		CameraManager.get().closeDriver();
	}

	private void requestNextFrame() {
		if (mScanning && mDecodeHandler != null) {
			CameraManager.get().requestPreviewFrame(mDecodeHandler, MSG_DECODE_FRAME);
		}
	}

	private void startDecodeThread() {
		if (mDecodeThread != null) {
			return;
		}
		mDecodeThread = new HandlerThread("ScanBarCodeDecode");
		mDecodeThread.start();
		mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper(), mHandler);
	}

	private void stopDecodeThread() {
		if (mDecodeThread != null) {
			mDecodeThread.quit();
			mDecodeThread = null;
		}
		mDecodeHandler = null;
	}

	/**
	 * Decodes frames on the worker thread and reports to the UI handler: MSG_DECODE_SUCCEEDED
	 * with the text, or MSG_DECODE_FAILED.
	 */
	private static class DecodeHandler extends Handler {

		private final Handler mResultHandler;

		DecodeHandler(Looper looper, Handler resultHandler) {
			super(looper);
			mResultHandler = resultHandler;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_DECODE_FRAME) {
				return;
			}
			String text = decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
			if (text != null) {
				mResultHandler.obtainMessage(MSG_DECODE_SUCCEEDED, text).sendToTarget();
			} else {
				mResultHandler.sendEmptyMessage(MSG_DECODE_FAILED);
			}
		}
	}

	/**
	 * Decodes one camera frame. Only the luminance (Y) plane is read: the first width x height
	 * bytes of an NV21 frame, or a plain grey image. The frame is tried as it is, then turned by
	 * 90 degrees, because with a portrait screen the sensor sees a level barcode upright.
	 * 
	 * @return the decoded text, or null when no barcode or QR code was found
	 */
	public static String decodeFrame(byte[] yuv, int width, int height) {
		if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height) {
			return null;
		}
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(DECODE_HINTS);
		Result result = decode(reader, yuv, width, height);
		if (result == null) {
			result = decode(reader, rotateLuminance(yuv, width, height), height, width);
		}
		return result == null ? null : result.getText();
	}

	private static Result decode(MultiFormatReader reader, byte[] luminance, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0,
				width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/** The Y plane turned 90 degrees clockwise: the result is height wide and width high. */
	private static byte[] rotateLuminance(byte[] yuv, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - 1 - y] = yuv[row + x];
			}
		}
		return rotated;
	}

	/**
	 * InputBarcodeFragment's rule: a 12-character code plus "6786841", upper-cased, e.g.
	 * "ab1203xyz987" gives "AB1203XYZ9876786841". Surrounding white space (a QR payload may end
	 * with a line break) is dropped first.
	 * 
	 * @return the device name, or null for null or a code of another length
	 */
	public static String getDeviceNameFromCode(String code) {
		if (code == null) {
			return null;
		}
		String trimmed = code.trim();
		if (trimmed.length() != CODE_LENGTH) {
			return null;
		}
		return (trimmed + DEVICE_NAME_SUFFIX).toUpperCase(Locale.US);
	}

	/**
	 * Handles a decoded code on the UI thread. A wrong length gives InputBarcodeFragment's toast
	 * and scanning resumes after a pause. A valid code closes the camera and connects: at once
	 * when the device was already scanned, otherwise after a rescan checked 8 s later.
	 */
	void onCodeDecoded(String code) {
		String name = getDeviceNameFromCode(code);
		if (name == null) {
			Toast.makeText(mActivity, R.string.code_length_error, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, RESTART_SCAN_DELAY_MS);
			return;
		}
		LogUtils.LOGD(TAG, name);
		mDeviceName = name;
		mConnecting = true;
		mScanning = false;
		CameraManager.get().closeDriver();
		mActivity.showTheDialog(LoadingDialog.getInstance());
		BluetoothDevice device = PedometerManager.getPedometerManager().getBluetoothDeviceManager()
				.getScanBluetoothDeviceByName(name);
		if (device != null) {
			// 已经search到了 连接吧
			connectDevice(device);
		} else {
			// The scan restarts off the UI thread; PEDOMETER_RESCAN reads its result 8 s later.
			new Thread(new Runnable() {

				@Override
				public void run() {
					PedometerManager.getPedometerManager().stopScan();
					PedometerManager.getPedometerManager().startScan(PedometerApi.SCAN_PERIOD_DEFAULT);
				}
			}).start();
			mHandler.sendEmptyMessageDelayed(PEDOMETER_RESCAN, RESCAN_DELAY_MS);
		}
	}

	private void connectDevice(BluetoothDevice device) {
		mBluetoothDevice = device;
		PedometerManager.getPedometerManager().connect(device);
	}
}
