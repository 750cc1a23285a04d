/*
 * Checks the start path: the package's launch intent opens the splash, which after ten simulated
 * seconds hands over to the launcher menu, whose Create and My Videos buttons open the theme
 * chooser and the video album.
 */
package com.briraren.videomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.briraren.videomaker.activity.LauncherActivity;
import com.briraren.videomaker.activity.SelectThemeActivity;
import com.briraren.videomaker.activity.SplashActivity;
import com.briraren.videomaker.activity.VideoAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashEndsOnTheMainMenuWhoseEntriesOpenTheirScreens() {
        // Registers the media provider and resets static state before any screen can query or read
        // them.
        TestSupport.registerMediaStore();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.briraren.videomaker");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper clock so the splash's delayed hand-off runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());

        // Builds the menu from the splash's own intent, as the system would deliver it.
        LauncherActivity menu = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        menu.findViewById(R.id.btnCreate).performClick();
        assertEquals(SelectThemeActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Each click queues a fresh start, so reading the next started activity sees only this
        // button's target.
        menu.findViewById(R.id.btnMyVideos).performClick();
        assertEquals(VideoAlbumActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
