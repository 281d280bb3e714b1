/*
 * Caches decoded bitmaps by file path in an LruCache, holding each one through a SoftReference so
 * the garbage collector can free the pixels while the key stays cached. A missing or collected
 * bitmap is decoded again from the file.
 */
package com.elrirel.android.Utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * FilePath as Key
 * Bitmap as Value
 */
public class LRUSoftRefBitmapCached extends LruCache<String, SoftReference<Bitmap>> {
	
	/**
	 * No sizeOf override is shown, so maxSize counts entries, not bytes.
	 */
	public LRUSoftRefBitmapCached(int maxSize) {
		super(maxSize);
	}

	@Override
	protected SoftReference<Bitmap> create(String filePath) {
		SoftReference<Bitmap> localSoftReference = null;
		
		Bitmap tempBitmap = BitmapFactory.decodeFile(filePath);
        if (tempBitmap != null) {
			localSoftReference = new SoftReference<Bitmap>(tempBitmap);
			put(filePath, localSoftReference);
    	}
		return localSoftReference;
	}
	
	/**
	 * Drops an entry whose bitmap was collected before decoding again. The result is null when the
	 * file cannot be decoded.
	 */
	public Bitmap getBitmap(String filePath) {
		
		if (filePath == null)
			throw new NullPointerException("filePath == null");
		
		SoftReference<Bitmap> localSoftReference = get(filePath);
		// reload when the entry is missing or its bitmap has been collected
        if ((localSoftReference != null && localSoftReference.get() == null) || localSoftReference == null) {
			remove(filePath);
			localSoftReference = create(filePath);
		}
		return localSoftReference == null ? null : localSoftReference.get();
	}
	
}
