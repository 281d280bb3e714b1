package com.elrirel.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrirel.android.Utils.bitmap.BitmapUtils;
import com.elrirel.tracker.pedometer.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crop screen for CamerManager. It shows the image at "image-path" with a crop frame the user can
 * drag and pinch, then writes the crop, scaled to "outputX" x "outputY", back over the same path
 * as JPEG and finishes with RESULT_OK. Cancel, back or any failure finishes with RESULT_CANCELED
 * and leaves the file alone.
 * <p>
 * The frame keeps the aspectX:aspectY ratio; with 0,0 (free) it keeps the output's ratio, so the
 * result is never distorted. It starts as the largest centred frame, so Save at once gives a
 * centred crop.
 * </p>
 * The view is built in code: the Save button has the id android.R.id.button1, Cancel
 * android.R.id.button2.
 */
public class CropImage extends Activity {

	private static final String TAG = "CropImage";

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";

	/** The image is decoded to about this size; far more than the avatar output needs. */
	private static final int MAX_DECODE_SIZE = 1024;
	private static final int JPEG_QUALITY = 90;

	private String mImagePath;
	private boolean mScale = true;
	private int mAspectX, mAspectY, mOutputX, mOutputY;
	private Bitmap mBitmap;
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Anything but a successful save reports a cancel.
		setResult(RESULT_CANCELED);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mImagePath = extras.getString(IMAGE_PATH);
			mScale = extras.getBoolean(SCALE, true);
			mAspectX = extras.getInt(ASPECT_X, 0);
			mAspectY = extras.getInt(ASPECT_Y, 0);
			mOutputX = extras.getInt(OUTPUT_X, 0);
			mOutputY = extras.getInt(OUTPUT_Y, 0);
		}

		mBitmap = loadBitmap(mImagePath, Math.max(MAX_DECODE_SIZE,
				Math.max(mOutputX, mOutputY)));
		if (mBitmap == null) {
			Toast.makeText(this, R.string.image_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(buildContentView());
	}

	/**
	 * width/height of the crop frame: aspectX:aspectY when both are given, else the output's
	 * ratio, else 0 (free: the frame starts as the whole image).
	 */
	private float getCropAspect() {
		if (mAspectX > 0 && mAspectY > 0) {
			return (float) mAspectX / mAspectY;
		}
		if (mOutputX > 0 && mOutputY > 0) {
			return (float) mOutputX / mOutputY;
		}
		return 0f;
	}

	private View buildContentView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		mCropView = new CropView(this, mBitmap, getCropAspect());
		root.addView(mCropView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);

		Button cancel = new Button(this);
		cancel.setId(android.R.id.button2);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setId(android.R.id.button1);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(save, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/**
	 * Crops, scales, overwrites image-path and finishes: RESULT_OK when the file was written,
	 * RESULT_CANCELED otherwise.
	 */
	private void saveAndFinish() {
		Bitmap result = null;
		boolean saved = false;
		try {
			result = cropAndScale(mBitmap, mCropView.getCropRect());
			saved = writeJpeg(result, mImagePath);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Out of memory while cropping", e);
		} catch (RuntimeException e) {
			Log.e(TAG, "Crop failed", e);
		} finally {
			if (result != null && result != mBitmap && !result.isRecycled()) {
				result.recycle();
			}
		}
		if (saved) {
			Intent data = new Intent();
			data.putExtra(IMAGE_PATH, mImagePath);
			setResult(RESULT_OK, data);
		} else {
			Toast.makeText(this, R.string.image_error, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * With scale, the crop is resized to exactly outputX x outputY; without it, it is only shrunk
	 * to fit inside them. No output size keeps the crop as it is.
	 */
	private Bitmap cropAndScale(Bitmap source, Rect crop) {
		Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top,
				crop.width(), crop.height());
		if (mOutputX <= 0 || mOutputY <= 0) {
			return cropped;
		}
		int width = mOutputX;
		int height = mOutputY;
		if (!mScale) {
			float factor = Math.min(1f, Math.min((float) mOutputX / cropped.getWidth(),
					(float) mOutputY / cropped.getHeight()));
			width = Math.max(1, Math.round(cropped.getWidth() * factor));
			height = Math.max(1, Math.round(cropped.getHeight() * factor));
		}
		if (width == cropped.getWidth() && height == cropped.getHeight()) {
			return cropped;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
		if (scaled != cropped && cropped != source) {
			cropped.recycle();
		}
		return scaled;
	}

	private static boolean writeJpeg(Bitmap bitmap, String path) {
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			Log.e(TAG, "Cannot write " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "Cannot close " + path, e);
				}
			}
		}
	}

	/**
	 * Decodes path at about maxSize and turns it upright by its EXIF orientation, because the
	 * JPEG written back carries no EXIF. Null when the file is missing or not an image.
	 */
	private static Bitmap loadBitmap(String path, int maxSize) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = Math.max(1, BitmapUtils.calculateInSampleSize(options,
				maxSize, maxSize));
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			options.inSampleSize *= 2;
			try {
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e2) {
				return null;
			}
		}
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			try {
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			} catch (OutOfMemoryError e) {
				// Keeps the unrotated image.
			}
		}
		return bitmap;
	}

	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Shows the bitmap fitted into the view with the crop frame over it; outside the frame is
	 * dimmed. One finger moves the frame, two fingers resize it about its centre. The frame keeps
	 * its ratio and stays inside the bitmap.
	 */
	private static class CropView extends View {

		private final Bitmap mBitmap;
		private final float mAspect;
		/** The crop frame, in bitmap pixels. */
		private final RectF mCrop = new RectF();
		private final Matrix mMatrix = new Matrix();
		private float mViewScale = 1f;
		private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint mDimPaint = new Paint();
		private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final ScaleGestureDetector mScaleDetector;
		private final RectF mViewCrop = new RectF();
		private final RectF mViewImage = new RectF();
		private float mLastX, mLastY;

		CropView(Context context, Bitmap bitmap, float aspect) {
			super(context);
			mBitmap = bitmap;
			mAspect = aspect;
			mDimPaint.setColor(0x99000000);
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(3f * context.getResources().getDisplayMetrics().density);
			mScaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {

						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							resizeBy(detector.getScaleFactor());
							return true;
						}
					});
			setMaxFrame(1f);
		}

		/** Sets the frame to fraction of the largest centred frame of the ratio. */
		private void setMaxFrame(float fraction) {
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			float w = bw;
			float h = bh;
			if (mAspect > 0f) {
				if (bw / bh > mAspect) {
					w = bh * mAspect;
				} else {
					h = bw / mAspect;
				}
			}
			w *= fraction;
			h *= fraction;
			float left = (bw - w) / 2f;
			float top = (bh - h) / 2f;
			mCrop.set(left, top, left + w, top + h);
		}

		/** The frame in bitmap pixels, at least 1x1 and inside the bitmap. */
		Rect getCropRect() {
			int bw = mBitmap.getWidth();
			int bh = mBitmap.getHeight();
			int left = clamp(Math.round(mCrop.left), 0, bw - 1);
			int top = clamp(Math.round(mCrop.top), 0, bh - 1);
			int right = clamp(Math.round(mCrop.right), left + 1, bw);
			int bottom = clamp(Math.round(mCrop.bottom), top + 1, bh);
			return new Rect(left, top, right, bottom);
		}

		private static int clamp(int value, int min, int max) {
			return Math.max(min, Math.min(max, value));
		}

		private void resizeBy(float factor) {
			if (factor <= 0f) {
				return;
			}
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			float w = mCrop.width() * factor;
			float h = mCrop.height() * factor;
			// Never larger than the bitmap, keeping the frame's ratio.
			float shrink = Math.min(1f, Math.min(bw / w, bh / h));
			w *= shrink;
			h *= shrink;
			// Never smaller than a tenth of the bitmap's short side.
			float min = Math.max(8f, Math.min(bw, bh) / 10f);
			float grow = Math.max(1f, Math.max(min / w, min / h));
			w = Math.min(w * grow, bw);
			h = Math.min(h * grow, bh);
			float cx = mCrop.centerX();
			float cy = mCrop.centerY();
			mCrop.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
			moveBy(0f, 0f);
		}

		/** Moves the frame by dx, dy bitmap pixels, stopping at the bitmap's edges. */
		private void moveBy(float dx, float dy) {
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			float left = Math.max(0f, Math.min(bw - mCrop.width(), mCrop.left + dx));
			float top = Math.max(0f, Math.min(bh - mCrop.height(), mCrop.top + dy));
			mCrop.offsetTo(left, top);
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			int pad = Math.round(16 * getResources().getDisplayMetrics().density);
			RectF src = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			RectF dst = new RectF(pad, pad, Math.max(pad + 1, w - pad), Math.max(pad + 1, h
					- pad));
			mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			mViewScale = Math.min(dst.width() / src.width(), dst.height() / src.height());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mBitmap.isRecycled()) {
				return;
			}
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
			mViewImage.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(mViewImage);
			mMatrix.mapRect(mViewCrop, mCrop);
			// Four bands around the frame, so no clip operation is needed.
			canvas.drawRect(mViewImage.left, mViewImage.top, mViewImage.right, mViewCrop.top,
					mDimPaint);
			canvas.drawRect(mViewImage.left, mViewCrop.bottom, mViewImage.right,
					mViewImage.bottom, mDimPaint);
			canvas.drawRect(mViewImage.left, mViewCrop.top, mViewCrop.left, mViewCrop.bottom,
					mDimPaint);
			canvas.drawRect(mViewCrop.right, mViewCrop.top, mViewImage.right,
					mViewCrop.bottom, mDimPaint);
			canvas.drawRect(mViewCrop, mFramePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mScaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// Go on from the finger that stays down.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(remaining);
				mLastY = event.getY(remaining);
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
					float x = event.getX();
					float y = event.getY();
					if (mViewScale > 0f) {
						moveBy((x - mLastX) / mViewScale, (y - mLastY) / mViewScale);
					}
					mLastX = x;
					mLastY = y;
				}
				break;
			default:
				break;
			}
			return true;
		}
	}
}
