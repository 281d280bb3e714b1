package com.elrirel.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Camera driver for the barcode scanner (zxing style), one per process. It opens the back camera
 * into a SurfaceHolder, runs the preview and hands single preview frames (NV21) to a Handler.
 * All calls are made from the main thread, so the camera callbacks arrive there too.
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/** Upper bound for the chosen preview size; larger frames only slow the decoder down. */
	private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;
	private static final int MIN_PREVIEW_PIXELS = 480 * 320;
	/** Pause between two auto-focus runs. */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager sCameraManager;

	private Context mContext;
	private Camera mCamera;
	private int mCameraId;
	private SurfaceHolder mHolder;
	private boolean mPreviewing;
	private boolean mUseAutoFocus;
	private boolean mFocusing;
	private Point mPreviewSize;
	private int mDisplayOrientation;

	private Handler mPreviewHandler;
	private int mPreviewMessage;
	private Handler mAutoFocusHandler;
	private int mAutoFocusMessage;

	/**
	 * Sends the frame as message what: arg1 = width, arg2 = height, obj = the NV21 bytes.
	 */
	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = mPreviewHandler;
			mPreviewHandler = null;
			Point size = mPreviewSize;
			if (handler != null && size != null && data != null) {
				handler.obtainMessage(mPreviewMessage, size.x, size.y, data)
						.sendToTarget();
			}
		}
	};

	/**
	 * Asks for the next auto-focus run after AUTO_FOCUS_INTERVAL_MS, whether focus succeeded or
	 * not.
	 */
	private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mFocusing = false;
			Handler handler = mAutoFocusHandler;
			mAutoFocusHandler = null;
			if (handler != null) {
				handler.sendEmptyMessageDelayed(mAutoFocusMessage,
						AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	private CameraManager() {
	}

	/**
	 * Keeps the application context, used to read the display rotation. Calling it again is
	 * harmless.
	 */
	public static synchronized void init(Context context) {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager();
		}
		if (context != null) {
			sCameraManager.mContext = context.getApplicationContext();
		}
	}

	/**
	 * Never null, even before init: without init the display is taken as being in its natural
	 * rotation.
	 */
	public static synchronized CameraManager get() {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager();
		}
		return sCameraManager;
	}

	/**
	 * Opens the back camera (or the first camera when there is no back one) and shows its preview
	 * in holder. With the camera already open into the same holder nothing changes; another holder
	 * stops the preview and moves it there.
	 * 
	 * @throws IOException
	 *             when no camera can be opened (none, in use, or no permission) or the surface is
	 *             refused
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera != null && holder == mHolder) {
			return;
		}
		if (mCamera == null) {
			Camera camera = openCamera();
			if (camera == null) {
				throw new IOException("No camera could be opened");
			}
			mCamera = camera;
			try {
				configure(camera);
			} catch (RuntimeException e) {
				Log.w(TAG, "Camera configuration failed, keeping its defaults", e);
			}
		}
		// The surface may only be set while the preview is stopped.
		stopPreview();
		try {
			mCamera.setPreviewDisplay(holder);
			mHolder = holder;
		} catch (IOException e) {
			closeDriver();
			throw e;
		} catch (RuntimeException e) {
			closeDriver();
			throw new IOException("The preview surface was refused", e);
		}
	}

	public boolean isOpen() {
		return mCamera != null;
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			try {
				mCamera.startPreview();
				mPreviewing = true;
			} catch (RuntimeException e) {
				Log.w(TAG, "startPreview failed", e);
			}
		}
	}

	/**
	 * Stops the preview and drops any pending frame or auto-focus request.
	 */
	public void stopPreview() {
		mPreviewHandler = null;
		mAutoFocusHandler = null;
		if (mCamera != null && mPreviewing) {
			try {
				mCamera.setOneShotPreviewCallback(null);
				if (mFocusing) {
					mCamera.cancelAutoFocus();
				}
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				Log.w(TAG, "stopPreview failed", e);
			}
		}
		mFocusing = false;
		mPreviewing = false;
	}

	/**
	 * Stops the preview and releases the camera. Safe when the camera is not open.
	 */
	public void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			try {
				mCamera.release();
			} catch (RuntimeException e) {
				Log.w(TAG, "release failed", e);
			}
			mCamera = null;
		}
		mHolder = null;
		mPreviewHandler = null;
		mAutoFocusHandler = null;
		mPreviewing = false;
		mFocusing = false;
	}

	/**
	 * Delivers the next preview frame, once, to handler as message what (arg1 = width, arg2 =
	 * height, obj = NV21 byte[]). Does nothing unless the preview is running.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (mCamera != null && mPreviewing && handler != null) {
			mPreviewHandler = handler;
			mPreviewMessage = what;
			try {
				mCamera.setOneShotPreviewCallback(mPreviewCallback);
			} catch (RuntimeException e) {
				mPreviewHandler = null;
				Log.w(TAG, "requestPreviewFrame failed", e);
			}
		}
	}

	/**
	 * Starts one auto-focus run; when it ends, message what is sent to handler after a pause, so
	 * the caller can ask again. Returns false when the camera has no auto focus, the preview is
	 * not running or a run is already going.
	 */
	public boolean requestAutoFocus(Handler handler, int what) {
		if (mCamera == null || !mPreviewing || !mUseAutoFocus || mFocusing) {
			return false;
		}
		mAutoFocusHandler = handler;
		mAutoFocusMessage = what;
		try {
			mFocusing = true;
			mCamera.autoFocus(mAutoFocusCallback);
			return true;
		} catch (RuntimeException e) {
			mFocusing = false;
			mAutoFocusHandler = null;
			Log.w(TAG, "autoFocus failed", e);
			return false;
		}
	}

	/**
	 * Size of the frames requestPreviewFrame delivers, in the camera's own (usually landscape)
	 * orientation; null while the camera is closed.
	 */
	public Point getPreviewSize() {
		return mCamera == null || mPreviewSize == null ? null : new Point(
				mPreviewSize);
	}

	/**
	 * Clockwise rotation of the preview on screen, in degrees. 90 or 270 means the frames are
	 * turned against the screen (portrait screen, landscape sensor).
	 */
	public int getDisplayOrientation() {
		return mDisplayOrientation;
	}

	/**
	 * Opens the first back-facing camera, or camera 0 when there is none, and remembers its id.
	 */
	private Camera openCamera() throws IOException {
		try {
			int count = Camera.getNumberOfCameras();
			if (count <= 0) {
				return null;
			}
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					id = i;
					break;
				}
			}
			Camera camera = Camera.open(id);
			mCameraId = id;
			return camera;
		} catch (RuntimeException e) {
			throw new IOException("Camera.open failed", e);
		}
	}

	private void configure(Camera camera) {
		mDisplayOrientation = computeDisplayOrientation();
		camera.setDisplayOrientation(mDisplayOrientation);

		Camera.Parameters parameters = camera.getParameters();
		Point best = findBestPreviewSize(parameters);
		if (best != null) {
			parameters.setPreviewSize(best.x, best.y);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		mUseAutoFocus = false;
		if (focusModes != null) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mUseAutoFocus = true;
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				mUseAutoFocus = true;
			}
		}
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			// Some drivers refuse a combination; keep their defaults then.
			Log.w(TAG, "setParameters refused", e);
			mUseAutoFocus = false;
		}
		// Read back what the driver really uses, so frame sizes always match.
		Camera.Size size = camera.getParameters().getPreviewSize();
		mPreviewSize = size == null ? best : new Point(size.width, size.height);
	}

	/**
	 * The supported size whose shape is closest to the screen's (taken as landscape, like the
	 * sensor), preferring the larger one, within MIN_PREVIEW_PIXELS..MAX_PREVIEW_PIXELS.
	 */
	private Point findBestPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Point screen = getScreenSize();
		float screenRatio = screen == null ? 4f / 3f : (float) Math.max(
				screen.x, screen.y) / Math.max(1, Math.min(screen.x, screen.y));
		Point best = null;
		float bestDiff = Float.MAX_VALUE;
		int bestPixels = 0;
		for (Camera.Size size : sizes) {
			int pixels = size.width * size.height;
			if (pixels < MIN_PREVIEW_PIXELS || pixels > MAX_PREVIEW_PIXELS) {
				continue;
			}
			float ratio = (float) Math.max(size.width, size.height)
					/ Math.max(1, Math.min(size.width, size.height));
			float diff = Math.abs(ratio - screenRatio);
			if (diff < bestDiff - 0.01f
					|| (Math.abs(diff - bestDiff) <= 0.01f && pixels > bestPixels)) {
				best = new Point(size.width, size.height);
				bestDiff = diff;
				bestPixels = pixels;
			}
		}
		return best;
	}

	private Display getDisplay() {
		if (mContext == null) {
			return null;
		}
		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		return manager == null ? null : manager.getDefaultDisplay();
	}

	@SuppressWarnings("deprecation")
	private Point getScreenSize() {
		Display display = getDisplay();
		if (display == null) {
			return null;
		}
		return new Point(display.getWidth(), display.getHeight());
	}

	/**
	 * The rotation Camera.setDisplayOrientation needs for an upright preview, from the open
	 * camera's mounting angle and the display rotation.
	 */
	private int computeDisplayOrientation() {
		int degrees = 0;
		Display display = getDisplay();
		if (display != null) {
			switch (display.getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				degrees = 0;
				break;
			}
		}
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The front preview is mirrored, so it turns the other way.
				return (360 - (info.orientation + degrees) % 360) % 360;
			}
			return (info.orientation - degrees + 360) % 360;
		} catch (RuntimeException e) {
			Log.w(TAG, "getCameraInfo failed", e);
			// Most back cameras are mounted at 90 degrees.
			return (90 - degrees + 360) % 360;
		}
	}
}
