/*
 * A single static helper that the album adapter uses for both row taps and sharing.
 */
package com.briraren.videomaker.util;

import android.content.Intent;
import android.view.View;

/**
 * Starts an activity from the context of the view that was tapped.
 */
public class ActivityLauncher {

    public static void launch(View view, Intent intent) {
        view.getContext().startActivity(intent);
    }
}
