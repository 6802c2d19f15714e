/*
 * Multiplies both offset components by 1 - 0.5 * strength * falloff, so source points lie closer
 * to the centre and the middle is magnified. At full strength the centre is read from half the
 * distance, which doubles its size.
 */
package com.garreza.photo.tool.body.shape;

import android.graphics.Bitmap;

import com.garreza.photo.activity.SlimBodyActivity;
import com.garreza.photo.widgets.imageview.ScaleImage;

/** Enlarges the touched region: its pixels are read from nearer the centre. */
public class EnhanceTool extends RegionTool {

    public EnhanceTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView);
    }

    @Override
    protected void sourceOffset(float[] offset, float falloff, float strength) {
        float scale = 1 - 0.5f * strength * falloff;
        offset[0] *= scale;
        offset[1] *= scale;
    }
}
