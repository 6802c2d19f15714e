/*
 * Runs the editor's saveImage with an action code, either at once or after a storage permission
 * request. share casts the activity to FrameEditorActivity, so it must be given that editor. When
 * permission is still needed, it stores the action in pendingAction before requesting it, so the
 * code that handles request REQUEST_WRITE_STORAGE can run it later.
 */
package editor.core.app.share;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.garreza.photo.activity.FrameEditorActivity;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Saves the frame editor's picture with the given action (3 share, 4 save, 5 Instagram) once the
 * app may write to storage: at once when it may (from Android 10 no permission is asked, as the
 * manifest says), otherwise after asking; a user who was asked before is first shown the editor's
 * reason. The answer comes back through PermissionHelper.
 */
public class ShareHelper {
    public static final int REQUEST_WRITE_STORAGE = 7;
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static and single, so a second share before the answer arrives overwrites the first action.
     */
    public static int pendingAction;

    public static void share(Activity activity, int action) {
        FrameEditorActivity editor = (FrameEditorActivity) activity;
        // From API 29 (Q) the check is skipped and the editor saves without holding the
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            editor.saveImage(action);
            return;
        }
        pendingAction = action;
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            editor.showPermissionRationale(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_WRITE_STORAGE);
                }

                // Dismissing the rationale neither requests nor saves, and pendingAction keeps the
                // stored action.
                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_WRITE_STORAGE);
        }
    }
}
