package com.garreza.photo.tool.body.shape;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.garreza.photo.activity.SlimBodyActivity;
import com.garreza.photo.tool.body.BodyTool;
import com.garreza.photo.widgets.imageview.ScaleImage;

import filtersforselfie.sweet.face.camera.R;

/**
 * A tool that reshapes a round region around the point the user touches; the strength bar sets how
 * much. Each pixel of the region takes its colour from the source point that sourceOffset gives,
 * fading to no change at the region's edge.
 */
public abstract class RegionTool extends BodyTool {
    protected float centerX, centerY, radius;

    protected RegionTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, activity.findViewById(R.id.tool_panel));
        radius = Math.min(width, height) / 5f;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    /**
     * Scales the offset (dx, dy) of a region pixel from the centre into the offset of its source
     * pixel; falloff is 1 at the centre and 0 at the edge.
     */
    protected abstract void sourceOffset(float[] offset, float falloff, float strength);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return false;
        }
        float[] point = imageView.toBitmapPoint(event.getX(), event.getY());
        centerX = point[0];
        centerY = point[1];
        showPixels(render());
        return true;
    }

    @Override
    protected void onStrengthChanged() {
        showPixels(render());
    }

    public int[] render() {
        int[] out = sourcePixels.clone();
        float[] offset = new float[2];
        int left = Math.max(0, (int) (centerX - radius)), right = Math.min(width - 1, (int) (centerX + radius));
        int top = Math.max(0, (int) (centerY - radius)), bottom = Math.min(height - 1, (int) (centerY + radius));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - centerX, dy = y - centerY;
                float r = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                if (r >= 1) {
                    continue;
                }
                float falloff = (1 - r * r) * (1 - r * r);
                offset[0] = dx;
                offset[1] = dy;
                sourceOffset(offset, falloff, strength);
                out[y * width + x] = sample(sourcePixels, width, height, centerX + offset[0], centerY + offset[1]);
            }
        }
        return out;
    }
}
