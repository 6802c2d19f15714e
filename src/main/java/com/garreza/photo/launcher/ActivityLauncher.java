/*
 * Every route goes through runWithPermission. When READ_EXTERNAL_STORAGE is already held, the
 * route runs at once. Otherwise it is parked in pendingRoute, and a request goes out with a code
 * that names the route. MainActivity must pass its permission results to dispatchPermissions,
 * which takes the parked route, clears it, and runs it only if every result was granted. Only one
 * route can wait at a time, and a later request replaces an earlier one.
 */
package com.garreza.photo.launcher;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.garreza.photo.activity.MainActivity;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The home screen's storage-permission gate, in the shape PermissionsDispatcher generates: each
 * route runs at once when the photos may be read; otherwise the permission is asked for (after the
 * home screen's explanation when the system advises one) and the route runs once it is granted.
 */
public final class ActivityLauncher {
    public static final String[] PERMISSION_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * These are the request codes passed to requestPermissions. dispatchPermissions ignores codes
     * above REQUEST_OPENGALLERY, so a new route needs a code from 0 to 2 or a changed bound there.
     */
    public static final int REQUEST_PICKIMAGE = 0;
    public static final int REQUEST_SHOWGALLERYFRAGMENT = 1;
    public static final int REQUEST_OPENGALLERY = 2;
    /**
     * The route waiting for the permission answer; it is static and null whenever nothing is
     * waiting.
     */
    public static Runnable pendingRoute;

    private ActivityLauncher() {
    }

    public static void launchForResult(MainActivity target, int requestCode, int action) {
        runWithPermission(target, REQUEST_PICKIMAGE, () -> target.pickImage(requestCode, action));
    }

    public static void openCollage(MainActivity target, boolean fromSticker, boolean showCamera, boolean enableCollage) {
        runWithPermission(target, REQUEST_SHOWGALLERYFRAGMENT, () -> target.showGalleryFragment(fromSticker, showCamera, enableCollage));
    }

    public static void openCollection(MainActivity target) {
        runWithPermission(target, REQUEST_OPENGALLERY, target::openGallery);
    }

    public static void dispatchPermissions(MainActivity target, int requestCode, int[] grantResults) {
        if (requestCode > REQUEST_OPENGALLERY || pendingRoute == null)
            return;
        Runnable route = pendingRoute;
        // Cleared before it runs, so a repeated or late result cannot run the route twice; a
        // denial simply drops it.
        pendingRoute = null;
        if (PermissionUtils.verifyPermissions(grantResults))
            route.run();
    }

    private static void runWithPermission(MainActivity target, int requestCode, Runnable route) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGE)) {
            route.run();
            return;
        }
        pendingRoute = route;
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGE)) {
            PermissionRequest request = new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(target, PERMISSION_STORAGE, requestCode);
                }

                @Override
                public void cancel() {
                    pendingRoute = null;
                }
            };
            // The image picker shows the rationale dialog and the other routes show the request
            // dialog. Both get the same request object: proceed asks the system, and cancel drops
            // the waiting route.
            if (requestCode == REQUEST_PICKIMAGE)
                target.showPermissionRationale(request);
            else
                target.showPermissionRequest(request);
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STORAGE, requestCode);
        }
    }
}
