/*
 * Builds a 60 × 60 black photo with white one-pixel columns at x = 10 and x = 50. It checks that
 * focal blur keeps the column at the focus white while blurring the other. It also checks that in
 * mode 1 only that mode's own fade decides whether its blur shows.
 */
package com.garreza.photo.widgets.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlurEffectViewTest {

    /** Focal blur spares the focus circle and each mode's own fade sets its strength (the bars no longer share one fade). */
    @Test
    public void focalBlursOutsideTheCircleAndFadesArePerMode() {
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        for (int y = 0; y < 60; y++) { photo.setPixel(10, y, Color.WHITE); photo.setPixel(50, y, Color.WHITE); }
        BlurEffectView view = new BlurEffectView(Robolectric.buildActivity(AppCompatActivity.class).get(), photo, 60, 60);
        // The focus is centred on the right column at x = 50. The left column, 40 pixels away, is
        // where the blur is expected.
        view.centerX = 50;
        view.setSizeFocal(60);
        view.setHardness(100);
        view.setBlurFocal(0.002f);
        view.setFadeFocal(255);
        // A one-pixel white line blurred into black falls below half red. The focused pixel stays
        // exactly white.
        assertTrue(Color.red(view.getBitmap().getPixel(10, 30)) < 128);
        assertEquals(Color.WHITE, view.getBitmap().getPixel(50, 30));
        view.setModeView(1);
        view.setMotionBlur(1f, 100);
        // The focal fade was left at 255, yet a motion fade of 0 shows the sharp pixel. Raising
        // the motion fade to 255 brings in the blur.
        view.setFadeMotion(0);
        assertEquals(Color.WHITE, view.getBitmap().getPixel(10, 30));
        view.setFadeMotion(255);
        assertTrue(Color.red(view.getBitmap().getPixel(10, 30)) < 128);
    }
}
