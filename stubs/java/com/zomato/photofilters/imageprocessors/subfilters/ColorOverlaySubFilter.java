/*
 * Unlike the library's sub-filter, it has no getTag or setTag, so it can carry no tag.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Stands in for the Zomato photo-filter library's ColorOverlaySubFilter: tints towards a colour by depth 0..255. */
public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final float red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int w = inputImage.getWidth(), h = inputImage.getHeight();
        int[] p = new int[w * h];
        inputImage.getPixels(p, 0, w, 0, 0, w, h);
        inputImage.setPixels(NativeImageProcessor.doColorOverlay(p, depth, red, green, blue, w, h), 0, w, 0, 0, w, h);
        return inputImage;
    }
}
