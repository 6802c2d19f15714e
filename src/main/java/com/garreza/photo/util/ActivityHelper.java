package com.garreza.photo.util;

import android.app.Activity;

public class ActivityHelper {

    /** Runs an action that leaves or changes the screen; no interstitial is shown before it. */
    public static void runWhenReady(Activity activity, Runnable action) {
        action.run();
    }
}
