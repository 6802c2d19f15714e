/*
 * A modal spinner dialog for one activity. show() builds it on first use and reuses it afterwards;
 * hide() dismisses it only while it is showing. Pairs of show and hide can therefore be called any
 * number of times.
 */
package com.garreza.photo.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/** The loading dialog shown while an editor saves or processes a picture. */
public class ActionHandler {
    private final Activity activity;
    private Dialog dialog;

    public ActionHandler(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // A finishing activity gets no dialog, and none is created for it.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(new ProgressBar(activity));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
