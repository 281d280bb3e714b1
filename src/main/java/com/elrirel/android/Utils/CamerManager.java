/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it through the
 * CropImage activity, then scales, rotates and re-encodes it as a JPEG plus a thumbnail and hands
 * the JPEG's path to an OnImageSelectedListener on the UI thread. The shared working file is
 * fileUri; initFile creates it and saves its path in the "setting" preferences under
 * "camer_settings", and the result handlers rebuild fileUri from that saved path when it is null.
 * The expected order is openCamera, openGallery or showMenu first, then the *Result method that
 * matches the returned request code, and after a crop, cropPhotoResult or cropImageResult.
 * Compression runs on a worker thread when a listener is set, and synchronously when none is.
 */
package com.elrirel.android.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.elrirel.android.Utils.camer.ImImageViewUtil;
import com.elrirel.simplecropimage.CropImage;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.FileConstants;
import com.elrirel.tracker.pedometer.common.PedometerApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.fentanex.util.MessageUtil;

public class CamerManager {

	public interface OnImageSelectedListener {
		public void onSelected(String path);
	}

	private static final int AVATAR_IMAGE_WIDTH = 240;
	private OnImageSelectedListener imageSelectedLisenter;
	/**
	 * Working image file for the current pick. initFile sets it, getPhotoUri, cropPhotoResult and
	 * checkImageFileUri restore it from preferences, and delOldUrl and delUri delete the file and
	 * set it to null.
	 */
	private Uri fileUri;

	/**
	 * Request codes passed to startActivityForResult; the activity gets its result back under the
	 * same code.
	 */
	public static final int CROP_PHOTO_CODE = 12;
	public static final int OPEN_CAMERA_CODE = 10;
	public static final int OPEN_GALLERY_CODE = 11;
	private static final String IMG_PREFIX_DEFAULT = "img";

	/**
	 * Shared by disposeImage, its worker thread and getIntalnalImagePath, which recycles it and
	 * sets it to null when the work ends.
	 */
	private Bitmap compressImage;
	/**
	 * Recreated by each compress call; tempFile receives the main JPEG and tempFileThumbnail the
	 * reduced copy.
	 */
	private File tempFile, tempFileThumbnail;
	private Activity mActivity;

	/**
	 * Defaults of a 1:1 aspect and a 240x240 output, sent to CropImage by cropImage. setCrop
	 * replaces them.
	 */
	private int x = 1, y = 1, width = 240, height = 240;
	private boolean isCrop = false;

	public static final int LOCAL_IMAGE = 13;

	/**
	 * Holds the same text as the key under which the working path is stored in the "setting"
	 * preferences file.
	 */
	public static final String PREF_NAME = "camer_settings";

	public CamerManager(Activity context) {
		mActivity = context;
	}

	/**
	 * Rewrites the file at fileUri in place as an upright JPEG at quality 70, decoded with a
	 * sample size derived from a 1200x1200 bound, so the crop screen gets a rotated image. fileUri
	 * must be non-null. If decoding fails, only a toast is shown and the file is left as it was.
	 */
	private void cropPhotoForRoate(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode returns no bitmap and fills outWidth and outHeight, which
		// calculateInSampleSize reads.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = ImImageViewUtil.calculateInSampleSize(options,
				1200, 1200);
		// The second decode produces the real bitmap at the chosen sample size.
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			MessageUtil.showShortToast(mActivity,
					mActivity.getString(R.string.image_error));
		} else {
			Bitmap compressImage = rotateBitmap(bitmap,
					readPictureDegree(imagePath));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			compressImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			try {
				FileOutputStream outputStream = new FileOutputStream(
						fileUri.getPath());
				baos.writeTo(outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Result handler for the camera that relies on a listener set earlier. With cropping on, it
	 * starts the crop without the EXIF rotation pass that the listener overload runs.
	 */
	public void openCameraResult() {
		getPhotoUri();
		if (fileUri != null) {
			if (isCrop) {
				cropImage(fileUri);
			} else {
				compress(fileUri.getPath());
			}
		} else {
			MessageUtil.showShortToast(mActivity,
					mActivity.getString(R.string.path_error));
		}
	}

	/**
	 * Always rotates and crops, whether or not isCrop is set.
	 */
	public void cropCameraResult() {
		getPhotoUri();
		if (fileUri != null) {
			cropPhotoForRoate(fileUri.getPath());
			cropImage(fileUri);
		} else {
			MessageUtil.showShortToast(mActivity,
					mActivity.getString(R.string.path_error));
		}
	}

	/**
	 * Returns true only if fileUri ends up with a non-empty path. A null fileUri is first rebuilt
	 * from the saved preference, which covers the case where this object was recreated while
	 * another app was in front.
	 */
	private boolean getPhotoUri() {
		boolean isSuc = false;
		if (fileUri == null) {
			String path = mActivity.getSharedPreferences("setting",
					Context.MODE_PRIVATE).getString("camer_settings", "");
			fileUri = Uri.fromFile(FileUtil.createFile(path));
		}
		if (fileUri == null || TextUtils.isEmpty(fileUri.getPath())) {
			MessageUtil.showShortToast(mActivity,
					mActivity.getString(R.string.path_error));
		} else {
			isSuc = true;
		}
		return isSuc;
	}

	/**
	 * Stores the listener before processing, so disposeImage takes the worker-thread path and
	 * onSelected is called with the result.
	 */
	public void openCameraResult(OnImageSelectedListener l) {
		this.imageSelectedLisenter = l;
		getPhotoUri();
		if (fileUri != null) {
			if (isCrop) {
				cropPhotoForRoate(fileUri.getPath());
				cropImage(fileUri);
			} else {
				compress(fileUri.getPath());
			}
		} else {
			MessageUtil.showShortToast(mActivity,
					mActivity.getString(R.string.path_error));
		}
	}

	/**
	 * Copies the picked content into the working file, because cropPhotoForRoate and CropImage
	 * work from a file path. Any exception from the open or the copy, including one from a null
	 * intent, ends in the path_error toast.
	 */
	public void cropGallertResult(Intent data) {
		getPhotoUri();
		if (fileUri == null) {
			MessageUtil.showShortToast(mActivity,
					mActivity.getString(R.string.path_error));
			return;
		}
		try {
			InputStream inputStream = mActivity.getContentResolver()
					.openInputStream(data.getData());
			FileOutputStream fileOutputStream = new FileOutputStream(
					fileUri.getPath());
			CamerManager.copyStream(inputStream, fileOutputStream);
			fileOutputStream.close();
			inputStream.close();
			cropPhotoForRoate(fileUri.getPath());
			cropImage(fileUri);
		} catch (Exception e) {
			e.printStackTrace();
			MessageUtil.showShortToast(mActivity,
					mActivity.getString(R.string.path_error));
		}
	}

	/**
	 * Copies the gallery item into fileUri's file, then either crops it or compresses it,
	 * depending on isCrop.
	 */
	public void openGalleryResult(Intent data) {
		if (data == null) {
			MessageUtil.showShortToast(mActivity,
					mActivity.getString(R.string.data_null));
		} else {
			getPhotoUri();
			if (fileUri == null) {
				MessageUtil.showShortToast(mActivity,
						mActivity.getString(R.string.path_error));
			} else {
				try {
					InputStream inputStream = mActivity.getContentResolver()
							.openInputStream(data.getData());
					if (inputStream == null) {
						MessageUtil.showShortToast(mActivity,
								mActivity.getString(R.string.path_error));
						return;
					}
					FileOutputStream fileOutputStream = new FileOutputStream(
							fileUri.getPath());
					CamerManager.copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
				} catch (Exception e) {
					// A failed copy is only logged; the crop or compress below still runs on
					// whatever the file holds.
					e.printStackTrace();
				}
				if (isCrop) {
					cropImage(fileUri);
				} else {
					compress(fileUri.getPath());
				}
			}
		}
	}

	/**
	 * Called after the crop activity returns. It compresses whatever is at fileUri's path and
	 * restores the path from preferences first when fileUri is null.
	 */
	public void cropPhotoResult() {
		if (fileUri == null) {
			String path = mActivity.getSharedPreferences("setting",
					Context.MODE_PRIVATE).getString("camer_settings", "");
			fileUri = Uri.fromFile(FileUtil.createFile(path));
		}
		compress(fileUri.getPath());
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the callers
	 * close both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private String getImagePrefix() {
		return IMG_PREFIX_DEFAULT;
	}

	/**
	 * Builds a new path of the form image dir + "img" + a yyyyMMdd_HHmmss timestamp + ".jpg", then
	 * stores it with commit, which writes synchronously, so the path is saved before the camera or
	 * gallery intent starts.
	 */
	private void initFile() {
		// With no SD path, fileUri is left unchanged, yet openCamera and openGallery still start
		// their intents.
		if (TextUtils.isEmpty(SDCardUtil.getPath())) {
			MessageUtil.showShortToast(mActivity, R.string.error_sd);
		} else {
			String temp = DateUtil.long2String(System.currentTimeMillis(),
					"yyyyMMdd_HHmmss");
			if (fileUri != null) {
				fileUri = null;
			}
			String imagepath = FileConstants.getImageDirPath(mActivity)
					+ getImagePrefix() + temp + ".jpg";
			String imagepathdir = FileConstants.getImageDirPath(mActivity);
			FileUtil.mkdirs(imagepathdir);
			fileUri = Uri.fromFile(FileUtil.createFile(imagepath));
			SharedPreferences mPreferences = mActivity.getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("camer_settings", fileUri.getPath());
			editor.commit();
		}
	}

	/**
	 * x and y set the crop aspect ratio; width and height set the output size in pixels. Cropping
	 * stays on until clearCrop.
	 */
	public void setCrop(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		isCrop = true;
	}

	public void clearCrop() {
		isCrop = false;
	}

	/**
	 * The path argument is not read; the image comes from fileUri or, failing that, from the saved
	 * path. The request uses CROP_PHOTO_CODE.
	 */
	private void cropImage(Uri path) {
		// Prefers the in-memory working path and falls back to the saved preference.
		String imagepath = null;
		if (fileUri == null) {
			imagepath = mActivity.getSharedPreferences("setting",
					Context.MODE_PRIVATE).getString("camer_settings", "");
		} else {
			imagepath = fileUri.getPath();
		}
		Intent intent = new Intent(mActivity, CropImage.class);
		// The crop screen reads these extras: the source path, the scale flag, the aspect ratio
		// x:y and the output size width×height.
		intent.putExtra("image-path", imagepath);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", x);
		intent.putExtra("aspectY", y);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		mActivity.startActivityForResult(intent, CROP_PHOTO_CODE);
	}

	/**
	 * The camera app writes the photo into fileUri through EXTRA_OUTPUT. The intent is tied to the
	 * "com.android.camera" package only when that package has a launch intent; otherwise any app
	 * that handles ACTION_IMAGE_CAPTURE may answer.
	 */
	public void openCamera() {
		initFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Intent intent_camera = mActivity.getPackageManager()
				.getLaunchIntentForPackage("com.android.camera");
		if (intent_camera != null) {
			intent.setPackage("com.android.camera");
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		mActivity.startActivityForResult(intent, OPEN_CAMERA_CODE);
		Log.e("mmm", "openCamera------mActivity------>>>" + mActivity.getClass().getCanonicalName());
	}

	/**
	 * initFile prepares the destination file into which openGalleryResult or cropGallertResult
	 * later copies the picked content.
	 */
	public void openGallery() {
		initFile();
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		mActivity.startActivityForResult(intent, OPEN_GALLERY_CODE);
	}

	/**
	 * Names both outputs from the current millisecond time; for example, tmp1700.jpg gets the
	 * thumbnail name tmp1700_300x300.jpg through the ".jpg" replacement.
	 */
	public void compress(String filepathFromCamer) {
		Log.e("mmm", "camerManager.compress--------->>" + filepathFromCamer);
		if (filepathFromCamer == null) {
			MessageUtil.showShortToast(mActivity, "无法获取图片  请重试!");
			return;
		}
		tempFile = FileUtil.createFile(FileConstants.getImageDirPath(mActivity) + "tmp"
				+ System.currentTimeMillis() + ".jpg");
		tempFileThumbnail = FileUtil.createFile(tempFile.getPath().replace(
				".jpg", "_300x300.jpg"));
		disposeImage(filepathFromCamer);
	}

	/**
	 * Deletes tempFile only when it is empty, meaning nothing was written to it. It always deletes
	 * the working source file and clears fileUri, so the next pick needs initFile or a restore
	 * from preferences.
	 */
	public void delOldUrl() {
		if (tempFile != null && tempFile.exists() && tempFile.length() < 1) {
			tempFile.delete();
		}
		try {
			if (fileUri != null) {
				String fileEncodePath = fileUri.getEncodedPath();
				File files = new File(fileEncodePath);
				if (files != null && files.exists()) {
					files.delete();
				}
				fileUri = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees. Normal, mirrored or missing tags, and
	 * an IOException, all give 0, which leaves the bitmap unrotated.
	 */
	private int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Uses the same two-pass decode as cropPhotoForRoate, bounded by maxWidth by maxHeight.
	 */
	private Bitmap getThenumBitmap(String imagePath, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);// 此时返回bm为空
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = ImImageViewUtil.calculateInSampleSize(options,
				maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return getLocalBitmap(imagePath, options);
	}

	private Bitmap getLocalBitmap(String imagePath, BitmapFactory.Options options) {
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError e) {
			options.inSampleSize = options.inSampleSize - 1;
			getLocalBitmap(imagePath, options);
		}
		return bm;
	}

	/**
	 * Decodes the image within a 1200x1200 bound and rotates it upright. With a listener, a worker
	 * thread writes a size-capped JPEG and a thumbnail. Without one, it writes a single quality-70
	 * JPEG synchronously and makes no thumbnail.
	 */
	private void disposeImage(String imagePath) {
		Bitmap bitmap = getThenumBitmap(imagePath, 1200, 1200);
		compressImage = rotateBitmap(bitmap, readPictureDegree(imagePath));
		if (compressImage != null) {
			if (imageSelectedLisenter != null) {
				new Thread() {
					public void run() {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The loop drops the quality by 5 while the JPEG is 1024 KB or more, and
						// quality 45 is the last value tried. For a large image, it encodes at 80,
						// 75 and so on down to 50, then 45, and breaks once quality is below 50
						// even if the file is still 1 MB or larger.
						int quality = 80;
						compressImage.compress(Bitmap.CompressFormat.JPEG,
								quality, baos);
						while (baos.toByteArray().length / 1024 >= 1024) {
							Log.d("zc", "" + baos.toByteArray().length);
							if (quality < 50) {
								break;
							}
							baos.reset();
							quality -= 5;
							compressImage.compress(Bitmap.CompressFormat.JPEG,
									quality, baos);
						}
						FileOutputStream outputStream = null;
						try {
							outputStream = new FileOutputStream(tempFile);
							baos.writeTo(outputStream);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (outputStream != null) {
							try {
								outputStream.close();
								if (baos != null)
									baos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Uses the aspect ratio to pick a thumbnail strategy. A 4000x300 image has
						// a ratio of about 13.3, which is at least 10.5, so a centred strip of its
						// width is cut. A ratio of 0.15 or less cuts along the height, and
						// anything in between is zoomed to fit MAXWIDTH by MAXHEIGHT.
						float scale = (float) (compressImage.getWidth())
								/ compressImage.getHeight();
						Bitmap bitmap;
						if (scale >= 10.5f) {// 宽方向裁剪
							bitmap = cutBitmapWidth(compressImage);
						} else if (scale <= 0.15f) {// 高方向裁剪
							bitmap = cutBitmapHight(compressImage);
						} else {// 不裁剪
							bitmap = ImImageViewUtil.zoomImg(compressImage,
									ImImageViewUtil.MAXWIDTH,
									ImImageViewUtil.MAXHEIGHT, true);
						}
						compressImage = bitmap;

						ByteArrayOutputStream baosThum = new ByteArrayOutputStream();
						quality = 70;
						compressImage.compress(Bitmap.CompressFormat.JPEG,
								quality, baosThum);
						try {
							outputStream = new FileOutputStream(
									tempFileThumbnail);
							baosThum.writeTo(outputStream);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (outputStream != null) {
							try {
								outputStream.close();
								if (baosThum != null)
									baosThum.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Reports the main JPEG's path, not the thumbnail's, and also ends the
						// bitmap's life.
						getIntalnalImagePath(tempFile.getPath());
					}
				}.start();
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				compressImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(tempFile);
					baos.writeTo(outputStream);
				} catch (Exception e) {
					e.printStackTrace();
				}
				getIntalnalImagePath(tempFile.getPath());
			}
		}
	}

	/**
	 * Returns a rotated copy and recycles the source. If createBitmap returns the source object
	 * itself, that object is the result and must not be recycled. After an OutOfMemoryError, the
	 * unrotated source is returned.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int orientationDegree) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(orientationDegree);
		Bitmap createBitmap = bitmap;
		try {
			createBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
			if (createBitmap == bitmap) {
				return createBitmap;
			}
			bitmap.recycle();
		} catch (OutOfMemoryError e) {
			createBitmap = bitmap;
		}
		return createBitmap;
	}

	/**
	 * Recycles the working bitmap and deletes the source file through delOldUrl. The callback is
	 * posted with runOnUiThread because disposeImage may call this from its worker thread.
	 */
	private void getIntalnalImagePath(final String str) {
		if (compressImage != null && !compressImage.isRecycled()) {
			compressImage.recycle();
			compressImage = null;
		}
		delOldUrl();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("mmm", "thread -----getIntalnalImagePath---->>" + Thread.currentThread().getId());
				if (imageSelectedLisenter != null) {
					imageSelectedLisenter.onSelected(str);
				}
			}
		});
	}

	/**
	 * When a strip is cut, the source bitmap is recycled, so the caller must use only the returned
	 * bitmap.
	 */
	private Bitmap cutBitmapWidth(Bitmap compressImage) {
		int x = compressImage.getWidth() / 2;
		Bitmap bitmap;
		// Takes a MAXWIDTH-wide strip centred horizontally; with width 4000 the strip starts at
		// 2000 - MAXWIDTH/2. An image no wider than MAXWIDTH is kept whole.
		if (x - (ImImageViewUtil.MAXWIDTH / 2) > 0) {
			bitmap = Bitmap.createBitmap(compressImage,
					compressImage.getWidth() / 2 - ImImageViewUtil.MAXWIDTH
							/ 2, 0, ImImageViewUtil.MAXWIDTH,
					compressImage.getHeight());
		} else {
			bitmap = compressImage;
		}
		if (compressImage != bitmap) {
			compressImage.recycle();
		}
		return bitmap;
	}

	/**
	 * Cuts along the height in the same way, and recycles the source whenever a new bitmap is
	 * made.
	 */
	private Bitmap cutBitmapHight(Bitmap compressImage) {
		int y = compressImage.getHeight() / 2;
		Bitmap bitmap;
		// Takes a MAXHEIGHT-tall strip centred vertically, with the same arithmetic as the width
		// cut. An image no taller than MAXHEIGHT is kept whole.
		if (y - (ImImageViewUtil.MAXHEIGHT / 2) > 0) {
			bitmap = Bitmap.createBitmap(compressImage, 0,
					compressImage.getHeight() / 2 - ImImageViewUtil.MAXHEIGHT
							/ 2, compressImage.getWidth(),
					ImImageViewUtil.MAXHEIGHT);
		} else {
			bitmap = compressImage;
		}
		if (compressImage != bitmap) {
			compressImage.recycle();
		}
		return bitmap;
	}

	public void setOnImageSelectedListener(OnImageSelectedListener l) {
		imageSelectedLisenter = l;
	}

	/**
	 * The first item, index 0, opens the camera, and any other item opens the gallery. The dialog
	 * closes after a choice or on a touch outside it.
	 */
	public void showMenu() {
		Dialog dlgMenu = new AlertDialog.Builder(mActivity).setItems(new String[] { "拍摄照片", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							openCamera();
						} else {
							openGallery();
						}
						dialog.dismiss();
					}
				}).create();
		dlgMenu.setCanceledOnTouchOutside(true);
		dlgMenu.show();
	}

	/**
	 * Compresses the working file directly, without starting a crop, provided getPhotoUri finds a
	 * usable path.
	 */
	public void cropImageResult() {
		if (getPhotoUri()) {
			onResult(false);
		}
	}

	/**
	 * true starts the crop screen and false compresses the working file.
	 */
	private void onResult(boolean isTempFile) {
		if (isTempFile) {
			cropImage(fileUri);
		} else {
			compress(fileUri.getPath());
		}
	}

	// 删除照片
	public void checkImageFileUri(boolean isDel) {
		// true deletes the working file and clears fileUri. false only restores fileUri from
		// preferences, read through the application instance rather than the activity.
		if (isDel) {
			delUri();
		} else if (fileUri == null) {
			String path = PedometerApplication.getInstance()
					.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.getString("camer_settings", "");
			fileUri = Uri.fromFile(FileUtil.createFile(path));
		}
	}

	// 删除文件的uri
	private void delUri() {
		try {
			if (fileUri != null) {
				String fileEncodePath = fileUri.getEncodedPath();
				File files = new File(fileEncodePath);
				if (files != null && files.exists()) {
					files.delete();
				}
				fileUri = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static interface IImageSelectedLisenterString {
		public void onSelected(String path);
	}
}
