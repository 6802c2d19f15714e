/*
 * Turns the PROCESS_RESPONSE broadcast into calls on the one ProcessCallback set here: a "state"
 * extra equal to "start" calls onProcessStart, and any other value calls onProcessEnd.
 */
package com.photo.kit.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the PROCESS_RESPONSE broadcast that DataDownloader sends when the start's data is loaded
 * (extra "state": "start" while it runs, "end" once AppState is filled).
 */
public class ProcessReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.frmart.photoframe.PROCESS_RESPONSE";
    public ProcessCallback callback;

    public void setCallback(ProcessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setCallback, or after it is given null, are dropped
        // without effect.
        if (callback == null)
            return;
        // Calling equals on the literal means a missing extra gives false rather than an
        // exception, so it counts as an end.
        if ("start".equals(intent.getStringExtra("state")))
            callback.onProcessStart();
        else
            callback.onProcessEnd();
    }

    public interface ProcessCallback {
        void onProcessStart();

        void onProcessEnd();
    }
}
