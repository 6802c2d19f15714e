/*
 * Opens PreviewFragment on a 20x20 red sticker over a 50x50 base with an identity matrix, as the
 * frame editor does for the selected sticker. Pressing button1 must switch the sticker view to
 * mode 4. Saving must return a bitmap larger than the sticker, holding the sticker opaque plus
 * faded copies. Back must report no change.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import editor.collage.app.view.sticker.StickerView;
import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {
    Bitmap saved;
    Boolean closed;

    /** The echo as the frame editor opens it on the selected sticker: save hands back the sticker with fading copies; back cancels. */
    @Test
    public void echoOfStickerIsSaved() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.RED);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setSource(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), new Matrix(), new StickerView(host, sticker, null, null, null, "", null));
        fragment.setSaveCallback(new MotionFragment.EditListener() {
            public void onImageApplied(Bitmap result) { saved = result; }
            public void onEditFinished(boolean isChanged) { closed = isChanged; }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "echoFragment").commitNow();
        fragment.getView().findViewById(R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(4, fragment.stickerView.getMode());
        fragment.getView().findViewById(R.id.btnSave).performClick();
        // A 30x25 result for a 20x20 sticker means the copies add 10 pixels of width and 5 of
        // height; (20,15) falls inside the opaque sticker.
        assertEquals(30, saved.getWidth());
        assertEquals(25, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(20, 15));
        // Alpha about 51, which is 20% of 255 within 2, at the top-left corner where only a faded
        // copy lies.
        assertEquals(51, Color.alpha(saved.getPixel(0, 0)), 2);
        fragment.getView().findViewById(R.id.btnBack).performClick();
        assertEquals(false, closed);
    }
}
