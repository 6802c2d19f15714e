/*
 * Each tool copies the picture's pixels once into sourcePixels and edits a mutable ARGB_8888 copy
 * that the ScaleImage shows. Subclasses turn touches, already mapped to picture pixels, into new
 * pixel arrays and display them with showPixels. Apply hands preview to activity.drawOverlay.
 * Close shows activity.currentBitmap again and calls activity.closeTool. warpDisc and sample are
 * the shared resampling helpers: each pixel inside a disc is filled from a displaced source point,
 * read by bilinear interpolation.
 */
package com.garreza.photo.tool.body;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.garreza.photo.activity.SlimBodyActivity;
import com.garreza.photo.widgets.imageview.ScaleImage;

import filtersforselfie.sweet.face.camera.R;

/**
 * Common part of the body tools: works on a pixel copy of the picture, shows the result in the
 * ScaleImage, and on Apply hands it to the activity as a new history step. While a tool is open
 * the top bar is hidden and the tool panel (Cancel, strength, Apply) is shown.
 */
public abstract class BodyTool implements SlimBodyActivity.ToolController, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    protected final SlimBodyActivity activity;
    protected final ScaleImage imageView;
    protected final int width, height;
    /**
     * Unedited pixels in row-major order, index y * width + x. Tools that render from them redo
     * the whole edit each time instead of building on the last result.
     */
    protected final int[] sourcePixels;
    /**
     * The mutable copy shown on screen; showPixels overwrites it, and apply hands it to the
     * activity.
     */
    protected Bitmap preview;
    /**
     * The strength bar's position mapped to the range 0 to 1.
     */
    protected float strength;
    private final View panel;

    @SuppressLint("ClickableViewAccessibility")
    protected BodyTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView, View panel) {
        this.activity = activity;
        this.imageView = imageView;
        this.panel = panel;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Holds width * height ints; for a 4000 x 3000 picture that is 12 million ints, or 48 MB,
        // on top of the bitmap copy.
        sourcePixels = new int[width * height];
        bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        preview = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageView.setImageBitmap(preview);
        imageView.setOnTouchListener(this);
        SeekBar seekBar = panel.findViewById(R.id.seek_tool_strength);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
            // Strength starts from the bar's current position, so the first render matches the
            // bar; if the panel has no bar, strength stays 0.
            strength = seekBar.getProgress() / (float) seekBar.getMax();
        }
        View cancel = panel.findViewById(R.id.btn_tool_cancel);
        // Cancel and Apply are wired only when the panel has a cancel button, and a panel with a
        // cancel button must also have an apply button.
        if (cancel != null) {
            cancel.setOnClickListener(v -> close(false));
            panel.findViewById(R.id.btn_tool_apply).setOnClickListener(v -> apply());
        }
        panel.setVisibility(View.VISIBLE);
        // In hair-colour mode the top bar stays visible.
        if (!activity.hairColorMode) {
            activity.topBar.setVisibility(View.GONE);
        }
        // The tool is up: Back now closes it, and once closed asks to discard.
        activity.ready = false;
    }

    /** Puts the tool's result into the picture as a new history step. */
    public void apply() {
        activity.drawOverlay(preview);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gestures with two or more fingers return false, so they are not consumed here and cause
        // no edit.
        if (event.getPointerCount() > 1) {
            return false;
        }
        // Maps view coordinates to picture pixels with imageView.toBitmapPoint, so subclasses only
        // ever work in picture pixels.
        float[] point = imageView.toBitmapPoint(event.getX(), event.getY());
        onTouchPoint(event, point[0], point[1]);
        return true;
    }

    /** A one-finger touch at (x, y) in the picture's pixels. */
    protected abstract void onTouchPoint(MotionEvent event, float x, float y);

    protected void showPixels(int[] pixels) {
        // pixels must hold width * height values laid out like sourcePixels; invalidate makes the
        // view draw the changed bitmap.
        preview.setPixels(pixels, 0, width, 0, 0, width, height);
        imageView.invalidate();
    }

    @Override
    public void close(boolean committed) {
        // The touch listener is removed first, so later touches cannot edit a closed tool. Showing
        // currentBitmap again drops any preview that was not applied.
        imageView.setOnTouchListener(null);
        panel.setVisibility(View.GONE);
        activity.topBar.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(activity.currentBitmap);
        activity.closeTool();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 30 on a max of 100 gives strength 0.3; subclasses react to the
        // change in onStrengthChanged.
        strength = progress / (float) seekBar.getMax();
        onStrengthChanged();
    }

    /**
     * Does nothing by default; tools whose render depends on strength override it to redraw.
     */
    protected void onStrengthChanged() {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Moves the offset (dx, dy) of a pixel from a disc's centre to the offset of its source pixel. */
    protected interface SourceOffset {
        void apply(float[] offset, float falloff);
    }

    /**
     * Over the disc of radius around (centerX, centerY), each pixel of out takes the colour of
     * from at the source point that sourceOffset gives; falloff is 1 at the centre and 0 at the edge.
     */
    protected void warpDisc(int[] from, int[] out, float centerX, float centerY, float radius, SourceOffset sourceOffset) {
        // One scratch array is reused for every pixel, and the callback reads and rewrites it in
        // place.
        float[] offset = new float[2];
        // The disc's bounding box, clipped to the picture. For example, centre (10, 50) with
        // radius 30 on a picture 100 pixels wide gives columns 0 to 40.
        int left = Math.max(0, (int) (centerX - radius)), right = Math.min(width - 1, (int) (centerX + radius));
        int top = Math.max(0, (int) (centerY - radius)), bottom = Math.min(height - 1, (int) (centerY + radius));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - centerX, dy = y - centerY;
                // r is the distance from the centre as a fraction of the radius. Pixels with r >=
                // 1 lie outside the disc and keep whatever out already holds.
                float r = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                if (r >= 1) {
                    continue;
                }
                offset[0] = dx;
                offset[1] = dy;
                // The falloff (1 - r²)² is 1 at the centre, 0.5625 at r = 0.5 and 0 at the edge,
                // so the warp blends smoothly into the untouched pixels around it.
                sourceOffset.apply(offset, (1 - r * r) * (1 - r * r));
                // from and out should be different arrays; reading from the array being written
                // would pick up pixels that are already warped. RefineTool passes a clone for this
                // reason.
                out[y * width + x] = sample(from, width, height, centerX + offset[0], centerY + offset[1]);
            }
        }
    }

    /** The colour at (x, y) of pixels, read between the four nearest pixels. */
    public static int sample(int[] pixels, int width, int height, float x, float y) {
        // Coordinates are clamped to the picture, so points outside it read the nearest edge
        // pixel.
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        int x0 = (int) x, y0 = (int) y;
        // x1 and y1 are clamped as well, so on the last column or row both neighbours are the same
        // pixel.
        int x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
        // fx and fy are the fractional parts that weight the neighbours; for example, x = 2.25
        // weights column 2 by 0.75 and column 3 by 0.25.
        float fx = x - x0, fy = y - y0;
        int c00 = pixels[y0 * width + x0], c10 = pixels[y0 * width + x1];
        int c01 = pixels[y1 * width + x0], c11 = pixels[y1 * width + x1];
        int result = 0;
        // Each 8-bit channel is interpolated on its own, at shifts 0, 8, 16 and 24 (blue, green,
        // red and alpha in Android's ARGB int). The >>> shift keeps the alpha byte from being
        // sign-extended.
        for (int shift = 0; shift <= 24; shift += 8) {
            float top = ((c00 >>> shift) & 0xff) * (1 - fx) + ((c10 >>> shift) & 0xff) * fx;
            float bottom = ((c01 >>> shift) & 0xff) * (1 - fx) + ((c11 >>> shift) & 0xff) * fx;
            result |= (Math.round(top * (1 - fy) + bottom * fy) & 0xff) << shift;
        }
        return result;
    }
}
