/*
 * The dialog lives in its own window, so it is drawn separately onto the activity's bitmap. The
 * w360dp-h740dp qualifiers fix the screen size, and the bitmap takes the decor view's laid-out
 * size.
 */
package com.jalnenor.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubs.server.WeatherServer;

/**
 * Starts the app as the launcher does, with the stand-in server running, saves a screenshot to
 * target/screenshot.png and prints the texts on screen. Not part of the test run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        WeatherServer server = AppTestSupport.startServer();
        Intent launch = AppTestSupport.app().getPackageManager().getLaunchIntentForPackage(AppTestSupport.app().getPackageName());
        // The launcher activity is found by class name from the package's launch intent, so the
        // test keeps working if the entry activity changes.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Gives background network threads real time to answer before the looper runs what they
        // posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Moves the canvas so the dialog is drawn centred horizontally and flush with the
            // bottom of the activity's view.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, root.getHeight() - dialogView.getHeight());
            dialogView.draw(canvas);
        }
        // The path is relative to the JVM's working directory, and FileOutputStream throws if the
        // target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG ignores the quality value, so 100 only satisfies the method signature.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts: " + AppTestSupport.texts(root));
        System.out.println("Dialog texts: " + AppTestSupport.dialogTexts());
        System.out.println("Screenshot: target/screenshot.png");
        // Stops the server after all output has been written.
        server.stop();
    }
}
