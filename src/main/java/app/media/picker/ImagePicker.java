/*
 * The host shows the chooser, launches the camera or gallery when the callback hears the choice,
 * and passes the returned Intent to handleResult. handleResult reports the outcome through the
 * same callback, which must be set first because neither path checks for null.
 */
package app.media.picker;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.garreza.photo.util.PathUtils;

/**
 * Turns a picked picture's result into a file path (imagePath) for the screen that asked for it,
 * and offers its own camera-or-gallery chooser (show/dismiss).
 */
public class ImagePicker {
    public final Activity activity;
    public Callback callback;
    /**
     * Set only by a successful result, and it keeps the last path after later cancels or denials.
     */
    public String imagePath;
    public AlertDialog chooser;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reads the picture of a picker result (requestCode is the request it answers). No picture:
     * cancelled; a picture whose file can't be read: denied; else imagePath is set and it is ready.
     */
    public void handleResult(Intent data, int requestCode) {
        if (data == null || data.getData() == null) {
            callback.onCancelled();
            return;
        }
        // A URI that PathUtils can't turn into a path counts as denied, not cancelled.
        String path = PathUtils.getPathFromUri(activity, data.getData());
        if (path == null) {
            callback.onDenied();
            return;
        }
        imagePath = path;
        callback.onReady();
    }

    /** The chooser: take a photo or pick one from the gallery. */
    public void show() {
        // The dialog is built on first use and shown again afterwards.
        if (chooser == null)
            chooser = new AlertDialog.Builder(activity)
                    .setItems(new CharSequence[]{"Camera", "Gallery"}, (dialog, which) -> {
                        // Item 0 is Camera; any other index counts as Gallery.
                        if (which == 0)
                            callback.onCameraClick();
                        else
                            callback.onGalleryClick();
                    }).create();
        chooser.show();
    }

    public void dismiss() {
        if (chooser != null)
            chooser.dismiss();
    }

    /**
     * Only onReady must be implemented; the other outcomes default to doing nothing.
     */
    public interface Callback {
        void onReady();

        default void onDenied() {
        }

        default void onCancelled() {
        }

        default void onCameraClick() {
        }

        default void onGalleryClick() {
        }
    }
}
