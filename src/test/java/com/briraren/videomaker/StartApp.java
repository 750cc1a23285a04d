/*
 * Builds each screen from the intent its predecessor queued, idling ten simulated seconds per
 * screen so timed hand-offs such as the splash can fire, and stops at the first screen that starts
 * nothing.
 */
package com.briraren.videomaker;

import static org.robolectric.Shadows.shadowOf;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host here, Robolectric: launches the manifest's launcher activity, lets the
 * splash run to its end, prints the screen it reached and writes a screenshot of it under target/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.registerMediaStore();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Starts as a plain Activity; the loop's first pass replaces it with the launcher screen
        // built from intent.
        Activity screen = Robolectric.buildActivity(Activity.class, intent).get();
        // The update step reads the screen just built, so the loop follows one started activity
        // per pass.
        for (Intent next = intent; next != null; next = shadowOf(screen).getNextStartedActivity()) {
            // The intent's component must name an Activity subclass, or asSubclass throws.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());

        View root = screen.getWindow().getDecorView();
        // A decor view that is not attached to a real window has no size, so it is measured and
        // laid out at a fixed 480x800 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
