/*
 * Unlike the library's sub-filter, it has no getTag or setTag, so it carries no tag.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Stands in for the Zomato photo-filter library's SaturationSubfilter: saturation factor (0 = grey, 1 = unchanged). */
public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int w = inputImage.getWidth(), h = inputImage.getHeight();
        int[] p = new int[w * h];
        inputImage.getPixels(p, 0, w, 0, 0, w, h);
        inputImage.setPixels(NativeImageProcessor.doSaturation(p, level, w, h), 0, w, 0, 0, w, h);
        return inputImage;
    }
}
