/*
 * Writes a user action to the Android info log, tagged with the simple class name of the context
 * that reports it.
 */
package com.garreza.photo.helper;

import android.content.Context;
import android.util.Log;

/** Records a user action; this build has no analytics service, so events go to the log. */
public class EventTracker {
    public static void logEvent(Context context, String event) {
        Log.i("EventTracker", context.getClass().getSimpleName() + ": " + event);
    }
}
