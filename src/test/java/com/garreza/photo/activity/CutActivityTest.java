/*
 * Runs CutActivity under Robolectric with native graphics. Each test writes a solid red 100x100
 * PNG to the temp directory and launches the activity with its path. It then sends synthetic
 * touches to the activity's MaskBrushView and clicks the panel's buttons. Checks read the view's
 * workBitmap, undoStack and restoring flag, and the result file that done writes to app storage.
 */
package com.garreza.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import app.filter.view.eraser.MaskBrushView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {

    /**
     * Down time, event time and meta state are all 0, so each event stands alone.
     * dispatchTouchEvent routes it through the view's normal touch handling, as a real finger
     * would.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Erase with the panel's eraser, undo, redo, then done: the cut-out comes back in tmp191119. */
    @Test
    public void erasedSpotIsTransparentInTheResult() throws Exception {
        File photo = new File(System.getProperty("java.io.tmpdir"), "cut-photo.png");
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The photo goes through a file because the activity loads it from the path extra rather
        // than taking a bitmap.
        try (FileOutputStream out = new FileOutputStream(photo)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Intent intent = new Intent().putExtra("path", photo.getPath()).putExtra("orientationImage", 0);
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // Draining the main looper runs work posted during setup before the canvas size is read
        // for the touch coordinates below.
        shadowOf(getMainLooper()).idle();
        MaskBrushView canvas = activity.cutView;
        View undo = activity.findViewById(R.id.btn_eraser_undo_cut);
        // A down and up at one point is a single tap in the view's centre. The pixel checks at
        // (50,50) assume that point maps onto the middle of the 100x100 photo.
        touch(canvas, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        assertTrue(Color.alpha(canvas.workBitmap.getPixel(50, 50)) < 30);
        // The corner pixel stays opaque red, so the tap erased only around the centre.
        assertEquals(Color.RED, canvas.workBitmap.getPixel(2, 2));
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals(Color.RED, canvas.workBitmap.getPixel(50, 50));
        // Redo re-applies the erase, so the cut-out saved by done still has a transparent centre.
        activity.findViewById(R.id.btn_eraser_redo_cut).performClick();
        activity.findViewById(R.id.btn_cut_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is read back from app-private storage under the same file name the frame
        // editor's tests write their cut-outs to.
        Bitmap result = BitmapFactory.decodeStream(activity.openFileInput("tmp191119"));
        assertTrue(Color.alpha(result.getPixel(50, 50)) < 30);
    }

    /** The panel's modes: restore paints the photo back, zoom stops the brush, the toggle broadcast swaps erase and restore. */
    @Test
    public void restoreZoomAndToggleModes() throws Exception {
        File photo = new File(System.getProperty("java.io.tmpdir"), "cut-photo2.png");
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, new Intent().putExtra("path", photo.getPath())).setup().get();
        shadowOf(getMainLooper()).idle();
        MaskBrushView canvas = activity.cutView;
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
        // After layout_redraw, a second tap on the erased spot paints the photo back, which brings
        // the alpha above 225.
        activity.findViewById(R.id.layout_redraw).performClick();
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
        assertTrue(Color.alpha(canvas.workBitmap.getPixel(50, 50)) > 225);
        activity.findViewById(R.id.btn_zoom_cut).performClick();
        // In zoom mode the undo button is disabled.
        assertTrue(!activity.findViewById(R.id.btn_eraser_undo_cut).isEnabled());
        activity.findViewById(R.id.btn_eraser_cut).performClick();
        // LocalBroadcastManager delivers through the main looper, so restoring only reads true
        // after the idle.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("toggle-broadcastintent").putExtra("isToggle", true));
        shadowOf(getMainLooper()).idle();
        assertTrue(canvas.restoring);
        activity.findViewById(R.id.btn_zoom_cut).performClick();
        // Zoom mode is on again, so the drag near (5,5) to (15,15) must leave the centre pixel
        // alone. It must also add nothing to undoStack, which keeps only the two earlier taps.
        int before = canvas.workBitmap.getPixel(50, 50);
        touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        touch(canvas, MotionEvent.ACTION_MOVE, 15, 15);
        touch(canvas, MotionEvent.ACTION_UP, 15, 15);
        assertEquals(before, canvas.workBitmap.getPixel(50, 50));
        assertEquals(2, canvas.undoStack.size());
    }
}
