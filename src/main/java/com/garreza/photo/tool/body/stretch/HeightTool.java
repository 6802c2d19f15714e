/*
 * Keeps two row indices that bound the band; each touch moves whichever edge is nearer, and render
 * builds a taller bitmap by resampling the band. The new bitmap becomes preview when strength
 * changes and replaces currentBitmap on apply, because its height differs from the picture's.
 */
package com.garreza.photo.tool.body.stretch;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.garreza.photo.activity.SlimBodyActivity;
import com.garreza.photo.tool.body.BodyTool;
import com.garreza.photo.widgets.imageview.ScaleImage;

import filtersforselfie.sweet.face.camera.R;

/**
 * Lengthens the body: the band between bandTop and bandBottom (dragging moves the nearer edge) is
 * stretched by up to half its height, and the picture grows by that much.
 */
public class HeightTool extends BodyTool {
    public int bandTop, bandBottom;

    public HeightTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, activity.findViewById(R.id.tool_panel));
        // The band starts as the middle third, for example rows 333 to 666 of a 1000-row picture.
        bandTop = height / 3;
        bandBottom = height * 2 / 3;
    }

    @Override
    protected void onTouchPoint(MotionEvent event, float x, float pointY) {
        // The row is rounded and clamped to 0..height, and the min and max below keep bandTop <=
        // bandBottom.
        int y = Math.max(0, Math.min(height, Math.round(pointY)));
        if (Math.abs(y - bandTop) < Math.abs(y - bandBottom)) {
            bandTop = Math.min(y, bandBottom);
        } else {
            bandBottom = Math.max(y, bandTop);
        }
    }

    /** The stretched picture: rows above the band stay, the band is stretched, the rest moves down. */
    public Bitmap render() {
        // factor runs from 1 to 1.5. For example, strength 0.4 gives 1.2, so a 300-row band
        // becomes 360 rows and the picture grows by 60.
        float factor = 1 + 0.5f * strength;
        int band = bandBottom - bandTop;
        int stretched = Math.round(band * factor);
        int newHeight = height + stretched - band;
        int[] out = new int[width * newHeight];
        for (int y = 0; y < newHeight; y++) {
            float sourceY;
            if (y < bandTop) {
                sourceY = y;
            } else if (y < bandTop + stretched) {
                // Band rows map back by dividing by factor, which spreads each source row over
                // factor output rows.
                sourceY = bandTop + (y - bandTop) / factor;
            } else {
                // Rows below the band are shifted down by the growth. For example, with bandTop
                // 333, band 333 and stretched 400, output row 733 reads source row 666.
                sourceY = y - stretched + band;
            }
            for (int x = 0; x < width; x++) {
                out[y * width + x] = sample(sourcePixels, width, height, x, sourceY);
            }
        }
        // createBitmap from an int array gives an immutable bitmap, so a mutable copy is made.
        return Bitmap.createBitmap(out, width, newHeight, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    protected void onStrengthChanged() {
        imageView.setImageBitmap(preview = render());
    }

    /** The picture changes size, so it replaces currentBitmap before the history step. */
    @Override
    public void apply() {
        activity.currentBitmap = render();
        // The changed-size bitmap is recorded with pushHistory directly, not through drawOverlay
        // as in the base apply.
        activity.pushHistory();
    }
}
