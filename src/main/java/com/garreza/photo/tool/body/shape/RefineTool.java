/*
 * Keeps its own work array, which each drag move warps further, so strokes add up instead of being
 * redone from sourcePixels. Each move pushes the content from the last touch point to the new one,
 * inside a brush whose size follows the strength bar.
 */
package com.garreza.photo.tool.body.shape;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.garreza.photo.activity.SlimBodyActivity;
import com.garreza.photo.tool.body.BodyTool;
import com.garreza.photo.widgets.imageview.ScaleImage;

import filtersforselfie.sweet.face.camera.R;

/**
 * Reshapes contours by hand: dragging pushes the pixels under the brush along the drag. The
 * strength bar sets the brush size.
 */
public class RefineTool extends BodyTool {
    private final int[] work;
    private float lastX, lastY;

    public RefineTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, activity.findViewById(R.id.tool_panel));
        work = sourcePixels.clone();
    }

    private float brushRadius() {
        // The radius runs from 5% to 20% of the shorter side; a 1000 x 800 picture gives 40 to 160
        // pixels.
        return Math.min(width, height) * (0.05f + 0.15f * strength);
    }

    @Override
    protected void onTouchPoint(MotionEvent event, float x, float y) {
        // Only move events warp; down and up just record the point, so the first move starts from
        // where the finger landed.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            push(lastX, lastY, x, y);
            showPixels(work);
        }
        lastX = x;
        lastY = y;
    }

    /** Moves the content around (fromX, fromY) to (toX, toY), fading out at the brush edge. */
    public void push(float fromX, float fromY, float toX, float toY) {
        float dx = toX - fromX, dy = toY - fromY;
        // A clone serves as the source, so this step reads the pixels as they were before it while
        // writing into work.
        warpDisc(work.clone(), work, toX, toY, brushRadius(), (offset, falloff) -> {
            offset[0] -= dx * falloff;
            offset[1] -= dy * falloff;
        });
    }
}
