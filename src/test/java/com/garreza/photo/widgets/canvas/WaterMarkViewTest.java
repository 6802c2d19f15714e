/*
 * Checks where WaterMarkView places its text over a picture and how it answers touches, removal
 * and visibility. mark() builds the view over a 200 × 100 bitmap in a fresh activity, with a tap
 * action that counts into taps. touch() sends single MotionEvents straight to onTouchEvent, so the
 * return value shows whether the view took the touch.
 */
package com.garreza.photo.widgets.canvas;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkViewTest {
    /**
     * A one-element array lets the lambda in mark() increment the count.
     */
    private final int[] taps = {0};

    private WaterMarkView mark() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The expected position treats 10 and 20 as the picture's offset and 2 as its scale, so
        // the picture spans 400 × 200 pixels.
        return new WaterMarkView(activity, picture, 10, 20, 2, false, () -> taps[0]++);
    }

    private boolean touch(WaterMarkView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The text ends a margin inside the picture's bottom-right corner; only a tap on it acts. */
    @Test
    public void tapOnTheTextRunsTheActionOtherTouchesPassThrough() {
        WaterMarkView view = mark();
        float margin = 8 * view.getResources().getDisplayMetrics().density;
        float textWidth = view.getWaterMarkTextPaint().measureText(view.getWaterMarkText());
        // The text's right edge is margin pixels short of 10 + 400, so it starts a further
        // textWidth to the left. The baseline is margin pixels above 20 + 200.
        assertEquals(10 + 400 - margin - textWidth, view.getWaterMarkPositionX(), 0.01f);
        assertEquals(20 + 200 - margin, view.getWaterMarkPositionY(), 0.01f);

        float x = view.getWaterMarkPositionX() + textWidth / 2;
        // Halfway along the text, 2 pixels above the baseline, is inside the text.
        float y = view.getWaterMarkPositionY() - 2;
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, x, y));
        assertTrue(touch(view, MotionEvent.ACTION_UP, x, y));
        assertEquals(1, taps[0]);
        // (15, 25) is near the picture's top-left, off the text, so the view returns false and
        // lets the touch pass on.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 15, 25));

        // After remove, even a touch on the text returns false and the tap count stays at 1.
        view.remove();
        assertFalse(touch(view, MotionEvent.ACTION_UP, x, y));
        assertEquals(1, taps[0]);
    }

    /** A removed mark stays out of the saved picture until setVisible(true) brings it back. */
    @Test
    public void removedMarkReturnsOnlyWhenShownAgain() {
        WaterMarkView view = mark();
        // Removal and hiding are kept as separate flags. setVisible(false) leaves the removal in
        // place, while setVisible(true) clears both.
        view.remove();
        view.setVisible(false);
        assertTrue(view.isHidden());
        assertTrue(view.isRemoved());
        view.setVisible(true);
        assertFalse(view.isHidden());
        assertFalse(view.isRemoved());
    }
}
