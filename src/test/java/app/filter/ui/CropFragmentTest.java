/*
 * Drives CropFragment through the setup order the editors use and checks that the square ratio tab
 * yields the largest centred square. On the 400x200 source the side is 200, so left is (400 - 200)
 * / 2 = 100 and right is 300. Cancel must reach the listener exactly once. Pausing and resuming
 * the host must not stack a second crop view in the container.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import filtersforselfie.sweet.face.camera.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {
    /**
     * Slots 0 to 3 hold the left, top, right and bottom of the last crop rectangle; slot 4 counts
     * cancel callbacks.
     */
    final int[] result = new int[5];

    /** As the editors do: new, setSourceBitmap, setCropListener, add; a ratio tab then OK hands back that rectangle. */
    @Test
    public void squareTabCropsCentredSquare() {
        // The controller is kept, not just the activity, so the test can pause and resume the host
        // at the end.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CropFragment fragment = new CropFragment();
        fragment.setSourceBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        fragment.setCropListener(new CropFragment.CropListener() {
            public void onCrop(int l, int t, int r, int b) { result[0] = l; result[1] = t; result[2] = r; result[3] = b; }
            public void onCancel() { result[4]++; }
        });
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "crop_fragment").commitNow();
        fragment.getView().findViewById(R.id.button2).performClick();
        fragment.getView().findViewById(R.id.button_ok).performClick();
        assertEquals(100, result[0]);
        assertEquals(0, result[1]);
        assertEquals(300, result[2]);
        assertEquals(200, result[3]);
        fragment.getView().findViewById(R.id.button_cancel_action).performClick();
        assertEquals(1, result[4]);
        // A pause and resume keeps one CropView in the container.
        host.pause().resume();
        assertEquals(1, ((ViewGroup) fragment.getView().findViewById(R.id.crop_view_container)).getChildCount());
    }
}
