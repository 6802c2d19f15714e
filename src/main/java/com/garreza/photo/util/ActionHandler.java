/*
 * Starts the two ways of getting a picture into the app through startActivityForResult, so the
 * owning activity receives the result in onActivityResult under REQUEST_CAMERA or REQUEST_GALLERY.
 * The camera path gives the capture app a temp file's URI to write into. The gallery path opens a
 * chooser over image content. If no app can take either intent, a toast is shown instead of the
 * launch.
 */
package com.garreza.photo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import app.filter.util.ViewUtils;
import filtersforselfie.sweet.face.camera.R;

/**
 * The picker chooser's two actions: take a photo into the shared camera file tmppic141218.jpg
 * (result REQUEST_CAMERA) or pick one from the gallery (result REQUEST_GALLERY).
 */
public class ActionHandler {
    public static final int REQUEST_GALLERY = 409;
    public static final int REQUEST_CAMERA = 509;
    public final Activity activity;

    public ActionHandler(Activity activity) {
        this.activity = activity;
    }

    public void requestCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The write grant lets the capture app write to the URI passed as EXTRA_OUTPUT.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ViewUtils.getFileUri(activity, ViewUtils.createTempFile("tmppic141218.jpg", activity, "", ""), false));
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_camera, Toast.LENGTH_LONG).show();
        }
    }

    public void requestGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.save_image_lib_no_gallery, Toast.LENGTH_SHORT).show();
        }
    }
}
