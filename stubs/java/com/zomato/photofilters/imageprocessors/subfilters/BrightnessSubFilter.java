/*
 * Unlike the library's sub-filter, it has no getTag or setTag, so it carries no tag.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Stands in for the Zomato photo-filter library's BrightnessSubFilter: brightness, added to each channel (-255..255). */
public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int w = inputImage.getWidth(), h = inputImage.getHeight();
        int[] p = new int[w * h];
        inputImage.getPixels(p, 0, w, 0, 0, w, h);
        inputImage.setPixels(NativeImageProcessor.doBrightness(p, brightness, w, h), 0, w, 0, 0, w, h);
        return inputImage;
    }
}
