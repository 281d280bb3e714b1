/*
 * Builds ad image views for a DotViewFlipper off the main thread, then places them in the flipper.
 * Each non-null AdItem gets a full-size ImageView whose tag holds its link, and a click opens that
 * link with an ACTION_VIEW intent. Bitmaps come from the shared AdManager cache, and items with no
 * cached bitmap are skipped. On completion the flipper's children are replaced: more than one view
 * starts flipping, and none shows the default drawable and stops flipping.
 */
package com.elrirel.android.Advertisement.Scene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrirel.android.Ui.DotViewFlipper;
import com.elrirel.portal.Log;
import com.elrirel.portal.data.app.ad.domain.AdItem;

import java.util.ArrayList;
import java.util.List;

public class SceneAdLoaderTask extends AsyncTask<Object, Void, List<ImageView>> {
    private final DotViewFlipper mDotViewFlipper;
    private final Drawable mDefaultDrawable;
    private final Context mContext;

    public SceneAdLoaderTask(Context context, DotViewFlipper dotViewFlipper, Drawable defaultDrawable){
        mDotViewFlipper = dotViewFlipper;
        mDefaultDrawable = defaultDrawable;
        mContext = context;
    }

    /**
     * Logs bitmap cache statistics; AdManager must already be initialised.
     */
    private void printLogForAnalysis(){
        Log.d("cached optimization" + "\n" +
                "size :\t" + AdManager.getInstance().getBitmapCache().size() + "\n"+
                "create count:\t" + AdManager.getInstance().getBitmapCache().createCount() + "\n" +
                "hit count:\t" + AdManager.getInstance().getBitmapCache().hitCount() + "\n" +
                "miss count:\t" + AdManager.getInstance().getBitmapCache().missCount() + "\n" +
                "put count:\t" + AdManager.getInstance().getBitmapCache().putCount() + "\n");
    }

    @Override
    protected List<ImageView> doInBackground(Object... params) {
        // params[0] must be a List of AdItem; any further arguments are ignored.
        List<AdItem> adItems = (List<AdItem >)params[0];
        List<ImageView> imageViewList = new ArrayList<ImageView>();
        for (AdItem adItem: adItems){
            if(adItem == null)
                continue;
            // ImageViews are created on the background thread and only attached to the flipper in
            // onPostExecute, which runs on the main thread.
            ImageView imageView = new ImageView(mContext);
            imageView.setTag(adItem.getLinkPath());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String linkedPath = (String) v.getTag();
                    if (linkedPath != null) {
                        if(!linkedPath.contains("://"))
                            linkedPath = "http://" + linkedPath;

                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkedPath)));
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            // The lookup goes by file path through AdManager's cache; getInstance throws
            // InitialException if AdManager was never initialised.
            Bitmap bitmap = AdManager.getInstance().getBitmapCache().getBitmap(adItem.getFilePath());
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageViewList.add(imageView);
            }
        }

        return imageViewList;
    }

    @Override
    protected void onPostExecute(List<ImageView> imageViewList) {
        // Previous children are dropped before the new ones are added.
        mDotViewFlipper.removeAllViews();
        for (ImageView imageView: imageViewList){
            if (imageView != null)
                mDotViewFlipper.addView(imageView);
        }

        // With exactly one view it is shown without starting a flip, and the flipping state is
        // left as it was.
        if (mDotViewFlipper.getChildCount() > 1) // only flip when there is more than one view
            mDotViewFlipper.startFlipping();
        else if(mDotViewFlipper.getChildCount() == 0) {
            // With no ad images, a placeholder shows the default drawable, or stays empty when
            // none was set.
            ImageView imageView = new ImageView(mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            if (mDefaultDrawable != null) {
                imageView.setImageDrawable(mDefaultDrawable);
            }
            mDotViewFlipper.addView(imageView);
            // A single placeholder must not keep flipping.
            if (mDotViewFlipper.isFlipping())
                mDotViewFlipper.stopFlipping();
        }
    }
}
