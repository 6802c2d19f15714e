package com.garreza.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import app.filter.view.eraser.MaskBrushView;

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

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Erase with the panel's eraser, undo, redo, then done: the cut-out comes back in tmp191119. */
    @Test
    public void erasedSpotIsTransparentInTheResult() throws Exception {
        File photo = new File(System.getProperty("java.io.tmpdir"), "cut-photo.png");
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Intent intent = new Intent().putExtra("path", photo.getPath()).putExtra("orientationImage", 0);
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        MaskBrushView canvas = activity.cutView;
        View undo = activity.findViewById(R.id.btn_eraser_undo_cut);
        touch(canvas, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        assertTrue(Color.alpha(canvas.workBitmap.getPixel(50, 50)) < 30);
        assertEquals(Color.RED, canvas.workBitmap.getPixel(2, 2));
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals(Color.RED, canvas.workBitmap.getPixel(50, 50));
        activity.findViewById(R.id.btn_eraser_redo_cut).performClick();
        activity.findViewById(R.id.btn_cut_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = BitmapFactory.decodeStream(activity.openFileInput("tmp191119"));
        assertTrue(Color.alpha(result.getPixel(50, 50)) < 30);
    }
}
