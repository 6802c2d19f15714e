/*
 * Scales only the horizontal offset by 1 - 0.5 * strength * falloff, so pixels are read from
 * nearer the vertical centre line. At full strength the middle columns appear twice as wide.
 */
package com.garreza.photo.tool.body.shape;

import android.graphics.Bitmap;

import com.garreza.photo.activity.SlimBodyActivity;
import com.garreza.photo.widgets.imageview.ScaleImage;

/** Shapes the hips: the touched region is widened sideways from its centre line. */
public class HipsTool extends RegionTool {

    public HipsTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView);
    }

    @Override
    protected void sourceOffset(float[] offset, float falloff, float strength) {
        offset[0] *= 1 - 0.5f * strength * falloff;
    }
}
