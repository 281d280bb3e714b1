/*
 * Checks the splash screen's image flow against a local server that offers one splash image. A
 * splash closed early starts nothing. Drawing the first splash makes the app download the image
 * under the external ads folder, and a second start uses it as a BitmapDrawable background. The
 * image is the app's own launcher icon, so the download can be compared byte-count for byte-count
 * with the file read here.
 */
package com.elrirel.tracker.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.elrirel.Await;
import com.elrirel.Servers;
import com.elrirel.android.Utils.SystemUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LocalServer;

/** S01: the splash shows the server's splash image once it is downloaded, else the default. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    @Test
    public void S01_splashImageDownloadedThenShown() throws Exception {
        LocalServer server = Servers.start();
        Screens.bleDevice(false);
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
        // The splash's start time is set a minute in the past, so it already applies when the
        // screen opens.
        server.addSplash(7, System.currentTimeMillis() - 60000, png);

        android.content.Intent splash = android.content.Intent.makeMainActivity(
                new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(),
                        com.elrirel.tracker.pedometer.splash.SplashActivity.class));
        // a splash left before its delay ends starts nothing
        Activity left = Screens.start(splash);
        // Closing the splash before its delay ends and then idling 1.5 seconds checks that no
        // pending start fires from the destroyed screen.
        Screens.closeAll();
        Screens.idle(1500);
        assertNull(shadowOf(left).getNextStartedActivity());

        Activity first = Screens.start(splash);
        assertTrue(first.findViewById(R.id.splash_view).getBackground() != null);
        // The download lands one folder below this one. The wait ends when exactly one subfolder
        // holds exactly one file of the image's exact size.
        File folder = new File(SystemUtils.getExternalAdsPath("splash", 0, "eTag")).getParentFile();
        // the screen draws the splash, which asks the server for its images
        first.findViewById(R.id.splash_view).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        Await.until(() -> {
            File[] etags = folder.listFiles();
            return etags != null && etags.length == 1 && etags[0].list().length == 1
                    && etags[0].listFiles()[0].length() == png.length;
        });

        // A second splash started from the same intent must find the downloaded file and use it as
        // its background.
        Activity second = Screens.start(first.getIntent());
        assertTrue(second.findViewById(R.id.splash_view).getBackground() instanceof BitmapDrawable);
    }
}
