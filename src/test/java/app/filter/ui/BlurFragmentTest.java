/*
 * Drives the colour-splash mode of BlurFragment in Robolectric the same way an editor hosts it.
 * The fragment is built with the mode name, then given its listener and source photo, and only
 * then added to a live activity, before any touch reaches it. A tap at the centre of the brush
 * view followed by apply must give a result that is red in the middle and grey at the corner. The
 * apply must also enable undo, and closeFragment must then report a change.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlurFragmentTest {
    Bitmap applied;
    /**
     * Boxed so it stays null until onEditFinished runs; assertEquals(true, changed) then fails if
     * the callback never fires.
     */
    Boolean changed;

    /** Colour splash as the editors open it: grey everywhere, the brushed spot gets its colour back; back reports the edit. */
    @Test
    public void colourSplashBrushRevealsColour() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        BlurFragment fragment = BlurFragment.newInstance("colorSplash");
        fragment.setCallback(new MotionFragment.EditListener() {
            public void onImageApplied(Bitmap result) { applied = result; }
            public void onEditFinished(boolean isChanged) { changed = isChanged; }
        });
        fragment.setSourceBitmap(photo);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "blur_fragment").commitNow();
        // Runs posted main-looper work such as layout, so brushView has its size before the
        // touches use its centre.
        shadowOf(getMainLooper()).idle();
        View canvas = fragment.brushView;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        fragment.getView().findViewById(R.id.btn_blur_apply).performClick();
        // The photo is pure red, so the touched centre must have red near 255 and green near 0,
        // allowing a small margin.
        assertTrue(Color.red(applied.getPixel(50, 50)) > 240 && Color.green(applied.getPixel(50, 50)) < 15);
        int corner = applied.getPixel(2, 2);
        // Equal red, green and blue at (2,2) mean the untouched corner was turned grey.
        assertTrue(Color.red(corner) == Color.green(corner) && Color.green(corner) == Color.blue(corner));
        assertTrue(fragment.getView().findViewById(R.id.btn_eraser_undo_cut).isEnabled());
        fragment.closeFragment();
        assertEquals(true, changed);
    }
}
