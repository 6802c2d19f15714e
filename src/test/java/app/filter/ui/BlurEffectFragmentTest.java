/*
 * Robolectric tests for the blur effect screen, first hosted alone in a plain activity and then
 * opened from the frame editor. The first test drives the thumbnails, the motion tab, the fade
 * bar, save and back through a listener that records the results in fields. The second test loads
 * a photo into the editor through intent extras, opens the effect screen from its button and
 * checks that the eraser opens the mask brush fragment. Each UI step is followed by idling the
 * main looper so that posted work finishes first.
 */
package app.filter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.garreza.photo.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlurEffectFragmentTest {
    /**
     * Set by the edit listener; closed is a Boolean, so it stays null until the back button
     * reports.
     */
    Bitmap saved;
    Boolean closed;

    /** As FEA opens it: thumbnails, the motion tab, its own fade bar, save hands back the blurred photo, back closes. */
    @Test
    public void motionTabBlursAndItsFadeBarIsItsOwn() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        // A one-pixel white column on black, so a blurred result cannot keep pure white at its
        // centre.
        for (int y = 0; y < 40; y++) photo.setPixel(30, y, Color.WHITE);
        BlurEffectFragment fragment = BlurEffectFragment.newInstance();
        fragment.setSourceBitmap(photo);
        fragment.setListener(new MotionFragment.EditListener() {
            public void onImageApplied(Bitmap result) { saved = result; }
            public void onEditFinished(boolean isChanged) { closed = isChanged; }
        });
        // Added under the same tag that the second test looks up in the editor.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "effect_fragment").commitNow();
        shadowOf(getMainLooper()).idle();
        assertNotNull(fragment.imvMotion.getDrawable());
        fragment.imvMotion.performClick();
        assertEquals(View.VISIBLE, fragment.motionOptions.getVisibility());
        SeekBar fade = fragment.getView().findViewById(R.id.seekBarMotionFade);
        fade.setProgress(100);
        // setProgress does not call onStopTrackingTouch, so the test calls it itself.
        shadowOf(fade).getOnSeekBarChangeListener().onStopTrackingTouch(fade);
        assertEquals(255f, fragment.blurView.fadeMotion, 0.01);
        // The focal fade is expected at 178.5, seventy percent of the motion fade's 255.
        assertEquals(178.5f, fragment.blurView.fadeFocal, 0.01);
        fragment.getView().findViewById(R.id.btnSave).performClick();
        // Shows that save hands back the blurred photo, not the source.
        assertNotEquals(Color.WHITE, saved.getPixel(30, 20));
        fragment.getView().findViewById(R.id.btnBack).performClick();
        assertEquals(true, closed);
    }

    /** In the frame editor the eraser hands source and blurred picture to the mask brush (BlurFragment, mode "effect"). */
    @Test
    public void eraserOpensMaskBrushWithTheBlurredPicture() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "effect.png");
        // Writes a 40×40 PNG for the editor to load through selectedImagePath.
        try (FileOutputStream out = new FileOutputStream(photo)) { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class).putExtra("selectedImagePath", photo.getPath())
                .putExtra("MAX_SIZE", 1500).putExtra("orientationImage", 0).putExtra("shop", false).putExtra("selectedFrameType", -1);
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // Opens the blur effect screen the way the editor's button does.
        editor.myClickHandler(editor.findViewById(R.id.button_pip_blur_effect));
        shadowOf(getMainLooper()).idle();
        BlurEffectFragment fragment = (BlurEffectFragment) editor.getSupportFragmentManager().findFragmentByTag("effect_fragment");
        fragment.getView().findViewById(R.id.btnEraser).performClick();
        shadowOf(getMainLooper()).idle();
        BlurFragment brush = (BlurFragment) editor.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        // The brush opens in effect mode and already holds a mask.
        assertEquals("effect", brush.getArguments().getString("tag"));
        assertNotNull(brush.maskBitmap);
    }
}
