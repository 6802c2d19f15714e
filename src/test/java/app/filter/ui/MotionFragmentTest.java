/*
 * Tests MotionFragment on a 320x160 white photo with a blue 40x40 square at x 210 to 249 and y 60
 * to 99. Touches trace a rectangle from (200,50) to (260,110) around the square on the crop view,
 * and closing that path must show the footer. Applying with seek bar progress 2 must leave the
 * square in place and the far left white, and put a non-white trail at x=180. The eraser button
 * then starts CutActivity for a result, and the returned cut-out must replace the cropped bitmap.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garreza.photo.activity.CutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import filtersforselfie.sweet.face.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionFragmentTest {
    Bitmap applied;

    /**
     * Sends a single event at view coordinates, with zero down and event times and no meta state.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Outline a blue square, apply: fading copies trail to its left; refine goes through CutActivity and back. */
    @Test
    public void outlinedRegionLeavesTrailAndRefineReturnsCutOut() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int x = 210; x < 250; x++) for (int y = 60; y < 100; y++) photo.setPixel(x, y, Color.BLUE);
        MotionFragment fragment = MotionFragment.newInstance();
        fragment.setSourceBitmap(photo);
        fragment.setListener(new MotionFragment.EditListener() {
            public void onImageApplied(Bitmap result) { applied = result; }
            public void onEditFinished(boolean isChanged) { }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "motion_fragment").commitNow();
        View canvas = fragment.cropView;
        touch(canvas, MotionEvent.ACTION_DOWN, 200, 50);
        touch(canvas, MotionEvent.ACTION_MOVE, 260, 50);
        touch(canvas, MotionEvent.ACTION_MOVE, 260, 110);
        touch(canvas, MotionEvent.ACTION_MOVE, 200, 110);
        // UP at the starting point (200,50) closes the outline into a rectangle around the blue
        // square.
        touch(canvas, MotionEvent.ACTION_UP, 200, 50);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.footer).getVisibility());
        fragment.seekBar.setProgress(2);
        fragment.getView().findViewById(R.id.button_apply_action).performClick();
        // x=100 is well left of the outline, where the trail does not reach at progress 2, while
        // x=180 lies just left of it.
        assertEquals(Color.WHITE, applied.getPixel(100, 80));
        assertNotEquals(Color.WHITE, applied.getPixel(180, 80));
        assertEquals(Color.BLUE, applied.getPixel(230, 80));

        fragment.getView().findViewById(R.id.btnEraser).performClick();
        ShadowActivity shadow = shadowOf(host);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(999, started.getIntExtra("from", 0));
        Bitmap refined = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // The 5x5 PNG is written to this private file before the result is delivered, because the
        // crop view is then expected to hold the image from it.
        try (FileOutputStream out = host.openFileOutput("tmp191119", 0)) { refined.compress(Bitmap.CompressFormat.PNG, 100, out); }
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent());
        // Width 5 shows that the crop view now holds the image read from the file, not a cut taken
        // from the 320-wide photo.
        assertEquals(5, fragment.cropView.getCroppedBitmap().getWidth());
    }
}
