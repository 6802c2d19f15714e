/*
 * Static helpers an activity calls on itself. One runs a screen-changing action at once, two
 * switch the window's status bar colour between the home and gallery looks, and one sets a
 * cancelled result. None keeps state, so they can be called in any order.
 */
package com.garreza.photo.util;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import filtersforselfie.sweet.face.camera.R;

public class ActivityHelper {

    /** Runs an action that leaves or changes the screen; no interstitial is shown before it. */
    public static void runWhenReady(Activity activity, Runnable action) {
        action.run();
    }

    /** The home screen's look: its dark status bar. */
    public static void showMainState(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /** The photo gallery's look over the home screen: a light status bar. */
    public static void showGalleryState(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.gallery_status_bar));
    }

    /** Leaves the activity's result at cancelled, for a screen closed without saving. */
    public static void release(Activity activity) {
        activity.setResult(Activity.RESULT_CANCELED);
    }
}
