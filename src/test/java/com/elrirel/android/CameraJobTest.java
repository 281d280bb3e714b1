/*
 * Drives CamerManager through a gallery pick on a Robolectric activity. The test checks the pick
 * intent, then feeds back a 600x400 PNG as the result. It builds the crop screen that the manager
 * launches, confirms the 240x240 crop, and expects the listener to receive a saved file together
 * with its _300x300 thumbnail. With the crop cleared, strips no larger than the thumbnail skip the
 * crop screen and reach the listener directly.
 */
package com.elrirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.elrirel.Await;
import com.elrirel.android.Utils.CamerManager;
import com.elrirel.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** S10: a gallery photo, cropped to 240x240, compressed with its thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    @Test
    public void S10_galleryImageCroppedAndCompressed() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The permission and a mounted external-storage state are both set before any manager
        // call, so the flow runs as on a device with writable storage.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        CamerManager camera = new CamerManager(activity);
        camera.setCrop(0, 0, 240, 240);
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // store the path handed to the listener.
        final String[] selected = new String[1];
        camera.setOnImageSelectedListener(path -> selected[0] = path);

        camera.openGallery();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File photo = new File(activity.getCacheDir(), "gallery.png");
        // The source is larger than the 240x240 crop on both sides, so the output's bounds show
        // that the crop was applied.
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        camera.openGalleryResult(new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CamerManager.CROP_PHOTO_CODE, crop.requestCode);

        // Robolectric only records started activities, so the crop screen is built by hand from
        // the recorded intent; clicking button1 must end it with RESULT_OK.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropScreen.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without loading the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(crop.intent.getStringExtra("image-path"), size);
        assertEquals(240, size.outWidth);
        assertEquals(240, size.outHeight);

        camera.cropPhotoResult();
        // The result arrives from another thread, so the test waits for the listener to be called.
        Await.until(() -> selected[0] != null);
        assertTrue(new File(selected[0]).length() > 0);
        // The thumbnail path is derived from the image path, e.g. a.jpg becomes a_300x300.jpg.
        assertTrue(new File(selected[0].replace(".jpg", "_300x300.jpg")).length() > 0);

        // uncropped strips, a wide and a tall one, no longer than the thumbnail, are kept whole
        camera.clearCrop();
        for (int[] strip : new int[][] { { 220, 20 }, { 20, 220 } }) {
            // Clearing the path makes each strip's wait block until its own callback arrives,
            // instead of passing at once on the earlier path.
            selected[0] = null;
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(strip[0], strip[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            camera.openGalleryResult(new Intent().setData(Uri.fromFile(photo)));
            Await.until(() -> selected[0] != null);
            assertTrue(new File(selected[0].replace(".jpg", "_300x300.jpg")).length() > 0);
        }
    }
}
