/*
 * onCreate loads the photo first and ends the screen as cancelled if it can't, before any view is
 * built. Otherwise a MaskBrushView is built over the bitmap and put in the canvas container, and
 * an EraserFragment panel is added whose listeners are that same view. Cancel leaves without
 * writing anything, and done goes through saveAndFinish.
 */
package com.garreza.photo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.filter.ui.EraserFragment;
import app.filter.util.ViewUtils;
import app.filter.view.eraser.MaskBrushView;
import filtersforselfie.sweet.face.camera.R;

/**
 * The cut-out screen. The photo comes from the file in extra "path" (turned upright by its EXIF
 * orientation code in "orientationImage") or, without a path, from the private file tmp191119 (the
 * motion tool's cut-out, or the home screen's cropped photo). The EraserFragment panel erases and
 * restores parts of it; done writes the cut-out as PNG back to tmp191119 and returns RESULT_OK with
 * the starting intent, whose extras tell the home screen where the cut-out goes on.
 */
public class CutActivity extends AppCompatActivity {
    /**
     * The same private file is read when no path is given and always written on done, so a saved
     * cut-out replaces the photo it was cut from.
     */
    public static final String RESULT_FILE = "tmp191119";
    public MaskBrushView cutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        Bitmap bitmap = loadBitmap();
        // loadBitmap turns any failure into null, so a missing or unreadable file closes the
        // screen with RESULT_CANCELED.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cutView = new MaskBrushView(this, null, bitmap);
        ((FrameLayout) findViewById(R.id.cut_canvas_container)).addView(cutView);
        findViewById(R.id.btn_cut_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_cut_done).setOnClickListener(v -> saveAndFinish());
        EraserFragment panel = EraserFragment.newInstance(40, 50);
        // The cut view is both listener and action listener of the panel, so the panel's controls
        // act on it directly.
        panel.setListener(cutView);
        panel.setActionListener(cutView);
        getSupportFragmentManager().beginTransaction().add(R.id.cut_eraser_fragment_container, panel, "cut_eraser_fragment").commit();
    }

    public Bitmap loadBitmap() {
        String path = getIntent().getStringExtra("path");
        // try-with-resources closes the stream on success and on failure; the orientation extra
        // defaults to 0 when absent.
        try (InputStream in = path != null ? new FileInputStream(path) : openFileInput(RESULT_FILE)) {
            return ViewUtils.rotateBitmap(BitmapFactory.decodeStream(in), path, getIntent().getIntExtra("orientationImage", 0));
        } catch (Exception e) {
            return null;
        }
    }

    public void saveAndFinish() {
        // MODE_PRIVATE replaces the file's contents on each save. Any exception while opening,
        // compressing or writing yields RESULT_CANCELED, and finish runs in both cases.
        try (FileOutputStream out = openFileOutput(RESULT_FILE, Context.MODE_PRIVATE)) {
            cutView.getResult().compress(Bitmap.CompressFormat.PNG, 100, out);
            // The starting intent goes back as the result, so its extras return unchanged to the
            // caller.
            setResult(RESULT_OK, getIntent());
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
