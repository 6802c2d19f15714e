/*
 * Runs GlitchFragment and GlitchView under native graphics, so real pixel values are computed. The
 * first test picks the second effect in the strip, saves, and expects green removed from a
 * (200,100,50) photo; back must then report no change. The second test builds a GlitchView
 * directly on a black image with a white column. It reads where each channel lands after a split
 * and after a mode switch.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.filter.view.glitch.GlitchView;
import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlitchFragmentTest {
    Bitmap applied;
    /**
     * Set from the inverse of isChanged, so true means back closed without a change.
     */
    boolean closed;

    /** Pick "RB" in the strip and save: the result keeps red and blue and drops green; back closes unchanged. */
    @Test
    public void pickedEffectIsSaved() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 100, 50));
        GlitchFragment fragment = new GlitchFragment();
        fragment.setSourceBitmap(photo);
        fragment.setResultListener(new MotionFragment.EditListener() {
            public void onImageApplied(Bitmap result) { applied = result; }
            public void onEditFinished(boolean isChanged) { closed = !isChanged; }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "glitch_fragment").commitNow();
        shadowOf(getMainLooper()).idle();
        // Adapter position 1 is the item whose saved result the assertion below expects to keep
        // red and blue.
        fragment.effectList.findViewHolderForAdapterPosition(1).itemView.performClick();
        fragment.getView().findViewById(R.id.btnSave_glitch).performClick();
        assertEquals(Color.rgb(200, 0, 50), applied.getPixel(20, 15));
        fragment.getView().findViewById(R.id.btnBack_glitch).performClick();
        assertTrue(closed);
    }

    /** The split modes move one channel sideways by the intensity; negative inverts. */
    @Test
    public void splitShiftsRedAndNegativeInverts() {
        Bitmap photo = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        for (int y = 0; y < 10; y++) photo.setPixel(50, y, Color.WHITE);
        GlitchView view = new GlitchView(Robolectric.buildActivity(AppCompatActivity.class).get(), photo);
        // With intensity 50, the assertions below find red 5 pixels left and blue 5 pixels right
        // of the white column at x=50, with green unmoved.
        view.setTranslateValues(50);
        view.setMode(0);
        Bitmap split = view.getResultBitmap();
        assertEquals(Color.rgb(255, 0, 0), split.getPixel(45, 5));
        assertEquals(Color.rgb(0, 255, 0), split.getPixel(50, 5));
        assertEquals(Color.rgb(0, 0, 255), split.getPixel(55, 5));
        view.setMode(4);
        // Mode 4 turns the white column black, as inverting every channel would.
        assertEquals(Color.BLACK, view.getResultBitmap().getPixel(50, 5));
    }
}
