package com.elrirel.tracker.pedometer.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.elrirel.android.NetWork.AsyncFileDownLoader;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads an image by URL: from memory, else from its local file, else by downloading it into that
 * file in the background.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		/**
		 * Called on the UI thread when a download started by loadBitmap ends.
		 *
		 * @param imageBitmap the image, or null if it could not be downloaded or decoded
		 * @param imageUrl the URL given to loadBitmap
		 */
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	/** Decoded images by URL, shared by all loaders; sized in KB to an eighth of the heap. */
	private static final LruCache<String, Bitmap> sImageCache = new LruCache<String, Bitmap>(
			(int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
		}
	};

	/** Gives each download its own temporary file, so two downloads of one URL do not clash. */
	private static final AtomicInteger sDownloadCount = new AtomicInteger();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader() {
	}

	/**
	 * Returns the image at once when it is in memory or in the file at localPath. Otherwise
	 * returns null, downloads imageUrl into localPath and then calls the callback with the image,
	 * or with null on failure. The callback is not called when a bitmap is returned.
	 *
	 * @param imageUrl the image URL
	 * @param localPath the file that caches the image; null or "" uses a file in the temporary
	 *            directory
	 * @param imageCallback told of the download's outcome; may be null
	 */
	public Bitmap loadBitmap(final String imageUrl, String localPath, final ImageCallback imageCallback) {
		if (!TextUtils.isEmpty(imageUrl)) {
			Bitmap cached = sImageCache.get(imageUrl);
			if (cached != null) {
				return cached;
			}
		}
		if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(localPath);
			if (bitmap != null) {
				if (!TextUtils.isEmpty(imageUrl)) {
					sImageCache.put(imageUrl, bitmap);
				}
				return bitmap;
			}
			// an unreadable file is replaced by the download below
		}
		if (TextUtils.isEmpty(imageUrl)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(imageCallback, null, imageUrl);
				}
			});
			return null;
		}

		final File target = TextUtils.isEmpty(localPath)
				? new File(System.getProperty("java.io.tmpdir"), "image_" + Integer.toHexString(imageUrl.hashCode()))
				: new File(localPath);
		File dir = target.getAbsoluteFile().getParentFile();
		String tempName = target.getName() + "." + sDownloadCount.incrementAndGet() + ".tmp";
		final File temp = new File(dir, tempName);
		// the downloader reports on the UI thread
		new AsyncFileDownLoader(dir.getPath(), tempName).executeTask(imageUrl,
				new AsyncFileDownLoader.DownloadListener() {
					@Override
					public void onDownloadFinished(File file) {
						Bitmap bitmap = null;
						if (file != null && file.exists()) {
							if (file.renameTo(target)) {
								bitmap = BitmapFactory.decodeFile(target.getPath());
								if (bitmap == null) {
									// not an image, e.g. an error page
									target.delete();
								}
							} else {
								bitmap = BitmapFactory.decodeFile(file.getPath());
								file.delete();
							}
						}
						if (bitmap != null) {
							sImageCache.put(imageUrl, bitmap);
						}
						deliver(imageCallback, bitmap, imageUrl);
					}

					@Override
					public void onDownloadError(Exception ex) {
						temp.delete();
						deliver(imageCallback, null, imageUrl);
					}

					@Override
					public void onDownloadProcess(int percent) {
					}
				});
		return null;
	}

	private static void deliver(ImageCallback callback, Bitmap bitmap, String imageUrl) {
		if (callback != null) {
			callback.imageLoaded(bitmap, imageUrl);
		}
	}
}
