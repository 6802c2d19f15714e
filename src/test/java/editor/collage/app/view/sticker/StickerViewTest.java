/*
 * Checks StickerView inside a FrameLayout filling a plain activity. The areas covered are touch
 * routing between stickers, matrix origin tracking, scale limits, erasing with undo and redo,
 * bitmap effects and skewing. add() wires a 100 × 100 red sticker with the container's shared
 * touch listener and this test's listener, places it by translation and lays the container out at
 * 1000 × 1000. The listener appends to events in call order, so a test can read what happened
 * last.
 */
package editor.collage.app.view.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.decor.kit.view.sticker.data.DecorateData;
import app.decor.kit.view.sticker.data.DecorateMatrix;
import app.editor.core.widget.sticker.StickerLayout;
import app.filter.view.sticker.SkewView;
import studio.editor.core.widget.sticker.EraserView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * Filled by the listener in call order, and cleared only when setUp builds a new test
     * instance.
     */
    private final List<String> events = new ArrayList<>();
    private final StickerView.StickerViewListener listener = new StickerView.StickerViewListener() {
        public void onCopy(Bitmap bitmap, Matrix matrix) { events.add("copy"); }
        public void onStickerClosed(StickerView v) { events.add("closed"); }
        public void onStickerSelected(StickerView v) { events.add("selected"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** As the editors add a sticker: select listener, edit-mode listener, then addView. */
    private StickerView add(int left, int top) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        StickerView view = new StickerView(activity, bitmap, null, null, null, "", null);
        view.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(container));
        view.setStickerViewEditModeListener(listener);
        Matrix m = new Matrix();
        m.setTranslate(left, top);
        // setMatix is spelled as the StickerView method is named.
        view.setMatix(m);
        container.addView(view);
        // An exact 1000 × 1000 layout gives hit-testing real bounds in container coordinates.
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);
        return view;
    }

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events go through the container, so the listener from StickerLayout decides which
        // sticker receives them.
        return container.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void touchSelectsTheStickerHitAndLeavesMissesToOthers() {
        StickerView first = add(0, 0);
        StickerView second = add(500, 500);
        final DecorateData[] touchedUp = new DecorateData[1];
        first.setOnDecorateViewTouchUp(data -> touchedUp[0] = data);
        // The second sticker is selected first to show that touching the first one clears it.
        second.setViewSelected(true);

        // (50, 50) lies inside the first sticker at 0–100. Moving to (80, 70) shifts it by (30,
        // 20), which is the translation checked below.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 50));
        touch(MotionEvent.ACTION_MOVE, 80, 70);
        touch(MotionEvent.ACTION_UP, 80, 70);
        assertTrue(first.isViewSelected());
        assertFalse(second.isViewSelected());
        assertEquals("selected", events.get(0));
        assertSame(first.getData(), touchedUp[0]);
        float[] values = new float[9];
        first.getStickerData().getMatrix().getValues(values);
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(20, values[Matrix.MTRANS_Y], 0.01);
        // A point on neither sticker is not taken.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 300, 300));
        // The delete corner of the selected sticker removes it.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 30, 20));
        assertEquals(1, container.getChildCount());
        assertEquals("closed", events.get(events.size() - 1));
    }

    @Test
    public void originMatrixFollowsThePhotoTransform() {
        StickerView view = add(100, 50);
        DecorateData data = view.getData();
        // The origin matrix is null until applyMatrix is called.
        assertNull(data.getMatrix());
        Matrix photo = new Matrix();
        photo.setScale(2, 2);
        data.applyMatrix(photo);
        // The photo zooms again: the sticker goes with it as origin then photo.
        Matrix zoomed = new Matrix();
        zoomed.setScale(4, 4);
        DecorateMatrix moved = new DecorateMatrix(data.getValues());
        moved.postConcat(zoomed);
        view.setMatrix(moved);
        float[] values = new float[9];
        view.matrix.getValues(values);
        // The expected values match the sticker with the photo scale taken out, then zoomed.
        // Translation (100, 50) under scale 2 becomes scale 0.5 and (50, 25), and a zoom of 4
        // turns that into scale 2 and (200, 100).
        assertArrayEquals(new float[]{2, 0, 200, 0, 2, 100, 0, 0, 1}, values, 0.001f);
    }

    @Test
    public void scaleIsHeldBetweenTheLimits() {
        StickerView view = add(0, 0);
        float density = activity.getResources().getDisplayMetrics().density;
        // A tiny factor is held so that the 100-pixel width equals MIN_SIZE_DP times density. A
        // huge factor is held at three times the longer screen side.
        view.scale(0.001f, 0, 0);
        assertEquals(DecorateView_MIN * density, 100 * view.getScale(), 0.01);
        view.scale(1.0e6f, 0, 0);
        int screen = Math.max(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals(3.0f * screen, 100 * view.getScale(), 0.5);
        view.rotate(90);
        float[] center = view.getCenter();
        // Rotating by 90 and back leaves the centre where it was.
        view.rotate(-90);
        assertArrayEquals(center, view.getCenter(), 0.01f);
    }

    /**
     * The minimum is read from DecorateView's constant, so the test follows any change to it.
     */
    private static final float DecorateView_MIN = com.garreza.photo.widgets.textsticker.DecorateView.MIN_SIZE_DP;

    @Test
    public void eraserRubsOutRestoresAndUndoes() {
        StickerView view = add(0, 0);
        // Creating the EraserView hides the sticker until commitErase.
        EraserView eraser = new EraserView(activity, view);
        List<String> history = new ArrayList<>();
        eraser.setUndoRedoStageChangeListener(new EraserView.UndoRedoListener() {
            public void onUndoEnabled() { history.add("undo+"); }
            public void onUndoDisabled() { history.add("undo-"); }
            public void onRedoEnabled() { history.add("redo+"); }
            public void onRedoDisabled() { history.add("redo-"); }
        });
        eraser.setSizeEraser(20);
        eraser.setHardnessEraser(100);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // The stroke clears alpha at (50, 50). The size of 20 leaves the corner at (5, 5) opaque.
        stroke(eraser, 50, 50);
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(50, 50)));
        assertEquals(255, Color.alpha(eraser.getSourceBitmap().getPixel(5, 5)));
        eraser.setMode(EraserView.MODE_RESTORE);
        stroke(eraser, 50, 50);
        assertEquals(Color.RED, eraser.getSourceBitmap().getPixel(50, 50));
        // The first undo reverses the restore and the second reverses the erase. The entry before
        // last is then "undo-", because nothing is left to undo.
        eraser.undo();
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(50, 50)));
        eraser.undo();
        assertEquals(Color.RED, eraser.getSourceBitmap().getPixel(50, 50));
        assertEquals("undo-", history.get(history.size() - 2));
        eraser.redo();
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(50, 50)));
        // The sticker is given the erased source before commitErase, so the saved bitmap carries
        // the cleared pixel and the sticker becomes visible again.
        view.setStickerSource(eraser.getSourceBitmap());
        eraser.commitErase();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, Color.alpha(view.getSavedStickerBitmap().getPixel(50, 50)));
    }

    @Test
    public void effectsSpreadTheStickerAndResetTakesThemOff() {
        // A red square in the middle of a clear 60 x 60 sticker.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(Color.RED);
        new android.graphics.Canvas(bitmap).drawRect(20, 20, 40, 40, red);
        StickerView view = new StickerView(activity, bitmap, null, null, null, "", null);
        // A blur of 4 spreads alpha to x = 18, two pixels outside the square's left edge at 20.
        view.setBlurSticker(4);
        assertTrue(Color.alpha(view.getSavedStickerBitmap().getPixel(18, 30)) > 0);
        view.setBlurSticker(0);
        // Motion blur (10, 0) reaches x = 45, past the right edge at 40, while x = 15 stays clear.
        view.setMotionBlur(10, 0);
        // Streaked to the right only.
        assertTrue(Color.alpha(view.getSavedStickerBitmap().getPixel(45, 30)) > 0);
        assertEquals(0, Color.alpha(view.getSavedStickerBitmap().getPixel(15, 30)));
        view.setMotionBlur(0, 0);
        view.setFocalZoom(100, 0);
        // Grown across from the centre, not down.
        assertTrue(Color.alpha(view.getSavedStickerBitmap().getPixel(44, 30)) > 0);
        assertTrue(Color.alpha(view.getSavedStickerBitmap().getPixel(15, 30)) > 0);
        assertEquals(0, Color.alpha(view.getSavedStickerBitmap().getPixel(30, 44)));
        view.reset();
        // reset gives back the very bitmap object the sticker was built with, not a copy.
        assertSame(bitmap, view.getSavedStickerBitmap());
    }

    @Test
    public void skewCornersStayInTheFrameAndResetUndoesThem() {
        StickerView view = add(0, 0);
        SkewView skew = new SkewView(activity, view, view.getSavedStickerBitmap());
        // The x of 500 is held at the bitmap's width, so the output stays 100 pixels wide.
        skew.moveCorner(2, 500, 50);
        Bitmap skewed = skew.getSourceBitmap();
        assertEquals(100, skewed.getWidth());
        // Corner 2 went to (100, 50): the bottom-right of the picture is cut away.
        assertEquals(0, Color.alpha(skewed.getPixel(95, 95)));
        assertEquals(Color.RED, skewed.getPixel(5, 5));
        // resetSkew brings the cut-away corner back to red.
        skew.resetSkew();
        assertEquals(Color.RED, skew.getSourceBitmap().getPixel(95, 95));
    }

    /**
     * Down and up at the same point, with no move, make a single-dab stroke.
     */
    private static void stroke(EraserView eraser, float x, float y) {
        long now = SystemClock.uptimeMillis();
        eraser.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        eraser.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
