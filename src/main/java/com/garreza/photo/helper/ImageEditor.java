/*
 * Holds one activity and one container, and adds the editor fragments into that container under
 * the tags blur_fragment and motion_fragment, the same tags FragmentNavigator uses to find them.
 * Each editor gets its bitmap and listener before its transaction is committed. saveResult is
 * later called with the editor's tag to close it.
 */
package com.garreza.photo.helper;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.activity.SaveAndShareActivity;
import com.garreza.photo.utils.ImageUtils;

import app.filter.ui.BlurFragment;
import app.filter.ui.MotionFragment;
import filtersforselfie.sweet.face.camera.R;

/**
 * Opens the colour-splash (BlurFragment) and motion editors over a screen in containerId, and saves
 * an editor's result: the picture goes to the app's folder, the editor closes and the saved picture
 * opens in SaveAndShareActivity.
 */
public class ImageEditor {
    public final FragmentActivity activity;
    public final int containerId;

    public ImageEditor(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void showBlurEditor(String mode, Bitmap bitmap, MotionFragment.EditListener callback) {
        BlurFragment fragment = BlurFragment.newInstance(mode);
        // The bitmap and callback are set before the add, so the fragment already holds them when
        // the transaction runs.
        fragment.setSourceBitmap(bitmap);
        fragment.setCallback(callback);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, "blur_fragment").commitAllowingStateLoss();
    }

    public void showMotionEditor(Bitmap bitmap, MotionFragment.EditListener listener) {
        MotionFragment fragment = MotionFragment.newInstance();
        fragment.setSourceBitmap(bitmap);
        fragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, "motion_fragment").commitAllowingStateLoss();
    }

    public void saveResult(Bitmap bitmap, String tag, int requestCode) {
        // The picture is saved before the editor closes. If the returned path is null, the editor
        // still closes but SaveAndShareActivity is not started.
        String path = ImageUtils.saveImage(bitmap, activity.getString(R.string.directory));
        // tag has to be the one the editor was added under; with an unknown tag nothing is
        // removed, but the save and the share screen still go ahead.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null)
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        if (path != null)
            activity.startActivityForResult(new Intent(activity, SaveAndShareActivity.class).putExtra("KEY_CHOOSE", path), requestCode);
    }
}
