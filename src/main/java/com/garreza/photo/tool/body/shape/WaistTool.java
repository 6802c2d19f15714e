/*
 * Scales only the horizontal offset by 1 + 0.5 * strength * falloff, so pixels are read from
 * farther out and the region looks narrower. At full strength the middle is read from 1.5 times
 * the distance.
 */
package com.garreza.photo.tool.body.shape;

import android.graphics.Bitmap;

import com.garreza.photo.activity.SlimBodyActivity;
import com.garreza.photo.widgets.imageview.ScaleImage;

/** Slims the waist: the touched region is squeezed sideways towards its centre line. */
public class WaistTool extends RegionTool {

    public WaistTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView);
    }

    @Override
    protected void sourceOffset(float[] offset, float falloff, float strength) {
        offset[0] *= 1 + 0.5f * strength * falloff;
    }
}
