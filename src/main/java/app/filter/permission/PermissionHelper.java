/*
 * Acts only when the request code is ShareHelper's storage request and verifyPermissions finds
 * every result granted. It then calls saveImage with ShareHelper.pendingAction, so the activity
 * must be a FrameEditorActivity; any other request code is ignored.
 */
package app.filter.permission;

import android.app.Activity;

import com.garreza.photo.activity.FrameEditorActivity;

import editor.core.app.share.ShareHelper;
import permissions.dispatcher.PermissionUtils;

/**
 * Takes the answer to ShareHelper's storage request: when every permission was granted, the
 * action ShareHelper was asked for is saved now; a refusal saves nothing.
 */
public class PermissionHelper {

    public static void handlePermissionResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode == ShareHelper.REQUEST_WRITE_STORAGE && PermissionUtils.verifyPermissions(grantResults)) {
            ((FrameEditorActivity) activity).saveImage(ShareHelper.pendingAction);
        }
    }
}
