/*
 * Builds the chosen app's launcher screen and follows each screen it starts by itself, up to five,
 * idling 2 s of looper clock before each check. It then waits about 3 s of real time for network
 * replies, draws the last screen's window into a bitmap and saves it as a PNG named after the app.
 */
package com.selmerix.tiptop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start example, not part of the test run: Robolectric does the host's part for one app
 * (-Dapp=A or B) against the server named by -Dtiptop.server. It launches the app's launcher activity,
 * follows the screens it opens by itself, saves target/start-app-X.png and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // B unless -Dapp=A is given; any value other than "A" also gives App B.
        String app = System.getProperty("app", "B");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Class<? extends Activity> launcher = "A".equals(app)
                ? com.selmerix.tiptop.open_file.StartActivity.class
                : com.selmerix.tiptop.activities.bottom.StartActivity.class;
        Activity shown = Robolectric.buildActivity(launcher).setup().get();
        for (int step = 0; step < 5; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(shown).getNextStartedActivity();
            // With no started screen, or an intent without a component, the last screen built
            // stays shown.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // Throws if the started class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
        }
        // A hundred rounds of idle plus 30 ms of real sleep, about 3 s, so replies from worker
        // threads reach the screen before it is drawn.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        View root = shown.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp screen at xhdpi, so the bitmap is 720×1280 px when the
        // decor view fills it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        File png = new File("target/start-app-" + app + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + shown.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }
}
