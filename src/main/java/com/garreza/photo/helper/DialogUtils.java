/*
 * One static helper that builds an AlertDialog from the given texts and shows it at once; the
 * caller gets no handle to the dialog.
 */
package com.garreza.photo.helper;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    /**
     * Asks the user to confirm an action. The positive button runs the listener; with showCancel
     * a Cancel button only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String positive,
                                         boolean cancelable, boolean showCancel,
                                         DialogInterface.OnClickListener listener) {
        // With cancelable false, back presses and taps outside don't close the dialog, so only its
        // buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, listener);
        if (showCancel) {
            // A null listener makes Cancel just dismiss the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
