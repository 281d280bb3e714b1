package com.elrirel.tracker.pedometer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elrirel.Servers;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app from its launcher against the server from stubs/, follows it
 * to the screen it routes to, prints that screen's texts and saves it to target/screen.png.
 * Left out of the test run; real pixels need -Drobolectric.graphicsMode=NATIVE.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws IOException {
        System.out.println("Server: " + Servers.start().url());
        Activity screen = Screens.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        Screens.closeAll();
    }
}
