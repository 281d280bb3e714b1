/*
 * Shares a chart picture with a localized message for one of six view types. share finds the image
 * file for the type, builds the text, and opens a chooser for an ACTION_SEND intent.
 * saveViewToSdCard writes a view's drawing cache as JPEG to that same path, so the image saved for
 * a type is the one shared for it. share does not check that the file exists.
 */
package com.elrirel.tracker.pedometer.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elrirel.tracker.pedometer.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ShareHelper {

	/**
	 * The constant names become file names through toString; for example, night gives night.jpg.
	 */
	public enum ViewType {
		daily,day,monthly,night,weekly,yearly
	}
	
	private static String getShareContentFromType(Resources mRes,ViewType mType) {
		// Stays empty if no case matches; each of the six constants has its own case.
		String result = "";
		String appName = mRes.getString(R.string.app_band);
		switch (mType) {
		case day:
			result = String.format(mRes.getString(R.string.share_content_day),appName);
			break;
		case night:
			result = String.format(mRes.getString(R.string.share_content_night),appName);
			break;
		case daily:
			result = String.format(mRes.getString(R.string.share_content_daily),appName);
			break;
		case weekly:
			result = String.format(mRes.getString(R.string.share_content_weekly),appName);
			break;
		case monthly:
			result = String.format(mRes.getString(R.string.share_content_monthly),appName);
			break;
		case yearly:
			result = String.format(mRes.getString(R.string.share_content_yearly),appName);
			break;
		}
		return result;
	}
	
	public static void share(FragmentActivity mActivity,ViewType mType){
		File viewFile = getCachedViewCaptureFile(mActivity.getApplicationContext(),mType);
		String shareContent = getShareContentFromType(mActivity.getResources(),mType);
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		// A file-scheme Uri pointing straight at the saved image path.
		Uri uri = Uri.fromFile(viewFile);
		//add image path
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		//add share tips
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
		
		mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getResources().getString(R.string.share_to)));
	}
	
	private static File getCachedViewCaptureFile(Context context,ViewType mType) {
		File result = null;
		// With external storage mounted, images go under a tempDir folder in the app's external
		// cache; otherwise they go under a pedometer folder at the external storage root.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String tempDirName = "tempDir";
			String path = context.getExternalCacheDir() + "/" + tempDirName
					+ "/";
			File dirFile = new File(context.getExternalCacheDir(), tempDirName);

			// The result of mkdirs is not checked; a missing folder shows up later when the stream
			// is opened.
			dirFile.mkdirs();
			result = new File(path + mType.toString() + ".jpg");
		} else {
			String path = Environment.getExternalStorageDirectory()
					+ "/pedometer/";
			File file = new File(path);
			file.mkdirs();
			result = new File(path + mType.toString() + ".jpg");
		}
		return result;
	}
	
	public void saveViewToSdCard(Context context,View mView,ViewType mType) {
        mView.setDrawingCacheEnabled(true);

        try {
            File tempFile = getCachedViewCaptureFile(context, mType);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            // Encodes the cached bitmap as JPEG at quality 80 into the file for this type,
            // replacing any earlier image of that type.
            mView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();

            mView.setDrawingCacheEnabled(false);
        } catch (Exception ex) {
            // Failures are printed and swallowed, so the caller gets no signal that no image was
            // written.
            ex.printStackTrace();
        }
    }
	
}
