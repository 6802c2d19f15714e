/*
 * Holds one region, a centre and a radius, which each touch moves. Every render starts again from
 * sourcePixels, so moving the region or changing strength replaces the previous warp instead of
 * adding to it.
 */
package com.garreza.photo.tool.body.shape;

import android.graphics.Bitmap;
import android.view.MotionEvent;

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
        // The radius is fixed at a fifth of the shorter side, for example 160 pixels on a 1000 x
        // 800 picture; the region starts at the picture's centre.
        radius = Math.min(width, height) / 5f;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    /**
     * Scales the offset (dx, dy) of a region pixel from the centre into the offset of its source
     * pixel; falloff is 1 at the centre and 0 at the edge.
     */
    protected abstract void sourceOffset(float[] offset, float falloff, float strength);

    @Override
    protected void onTouchPoint(MotionEvent event, float x, float y) {
        centerX = x;
        centerY = y;
        // Redraws on every touch event, whether down, move or up, so the region follows the
        // finger.
        showPixels(render());
    }

    @Override
    protected void onStrengthChanged() {
        showPixels(render());
    }

    public int[] render() {
        int[] out = sourcePixels.clone();
        // out starts as a copy of sourcePixels, so pixels outside the disc keep their original
        // colour.
        warpDisc(sourcePixels, out, centerX, centerY, radius, (offset, falloff) -> sourceOffset(offset, falloff, strength));
        return out;
    }
}
