/*
 * Exercises two frame-editor tools on solid-colour 100x100 photos. The brush test paints a blue
 * stroke through the centre of the StickerFragmentE canvas and checks that apply puts the stroke
 * in the result and leaves the corner white. It then undoes the stroke. The PIP test switches
 * PipFragment between square and circle masks and checks which pixels stay sharp. Both tests
 * record results through one shared listener, whose fields keep the last values received, and both
 * attach their fragment through add.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import filtersforselfie.sweet.face.camera.R;
import studio.editor.core.fragment.PipFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrushAndPipFragmentTest {
    Bitmap applied;
    /**
     * Boxed so that an onEditFinished call that never happens leaves null and fails the equality
     * check.
     */
    Boolean changed;
    final MotionFragment.EditListener listener = new MotionFragment.EditListener() {
        public void onImageApplied(Bitmap result) { applied = result; }
        public void onEditFinished(boolean isChanged) { changed = isChanged; }
    };

    static Bitmap photo(int color) {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return photo;
    }

    /**
     * Each call builds its own host activity; commitNow attaches the fragment at once, and the
     * idle runs queued layout so views have sizes.
     */
    static void add(Fragment fragment, String tag) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commitNow();
        shadowOf(getMainLooper()).idle();
    }

    /** The brush as the frame editor opens it: a blue stroke is painted into the result; undo takes it back. */
    @Test
    public void brushPaintsStrokeAndUndoRemovesIt() {
        StickerFragmentE fragment = StickerFragmentE.newInstance();
        fragment.setCallback(listener);
        fragment.setSourceBitmap(photo(Color.WHITE));
        // After this, the click on child 7 of the colour list selects the swatch that the
        // assertions expect to paint Color.BLUE.
        add(fragment, "brushFragment");
        ((android.view.ViewGroup) fragment.getView().findViewById(R.id.brush_color_list)).getChildAt(7).performClick();
        View canvas = fragment.brushCanvas;
        // DOWN and MOVE 10 pixels either side of the canvas centre draw a short horizontal stroke
        // over the photo's centre pixel (50,50).
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f - 10, canvas.getHeight() / 2f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, canvas.getWidth() / 2f + 10, canvas.getHeight() / 2f, 0));
        fragment.getView().findViewById(R.id.btn_brush_apply).performClick();
        assertEquals(Color.BLUE, applied.getPixel(50, 50));
        assertEquals(Color.WHITE, applied.getPixel(5, 5));
        fragment.closeFragment();
        assertEquals(true, changed);
        // The view is still reachable after closeFragment, so undo followed by a second apply can
        // show that the stroke is gone.
        fragment.getView().findViewById(R.id.btn_brush_undo).performClick();
        fragment.getView().findViewById(R.id.btn_brush_apply).performClick();
        assertEquals(Color.WHITE, applied.getPixel(50, 50));
    }

    /** PIP as the frame editor opens it: sharp photo inside the chosen shape, dimmed blur outside it. */
    @Test
    public void pipFramesPhotoInChosenShape() {
        PipFragment fragment = new PipFragment();
        fragment.setSourceBitmap(photo(Color.rgb(0, 200, 0)));
        fragment.setListener(listener);
        add(fragment, "pip_fragment");
        fragment.getView().findViewById(R.id.btn_pip_square).performClick();
        fragment.getView().findViewById(R.id.btn_pip_apply).performClick();
        assertEquals(Color.rgb(0, 200, 0), applied.getPixel(50, 50));
        // (24,24) is 26 pixels from the centre along each axis, about 36.8 pixels in a straight
        // line. It stays sharp inside the square, but the later check dims it under the circle, so
        // the circle's radius is below 36.8.
        assertEquals(Color.rgb(0, 200, 0), applied.getPixel(24, 24));
        // Green below 160 at (5,5) shows the area outside the mask was dimmed from 200.
        assertTrue(Color.green(applied.getPixel(5, 5)) < 160);
        fragment.getView().findViewById(R.id.btn_pip_circle).performClick();
        fragment.getView().findViewById(R.id.btn_pip_apply).performClick();
        assertTrue(Color.green(applied.getPixel(24, 24)) < 160);
        fragment.getView().findViewById(R.id.btn_pip_cancel).performClick();
        assertEquals(false, changed);
    }
}
