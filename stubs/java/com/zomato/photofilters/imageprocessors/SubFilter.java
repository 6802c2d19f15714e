package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/** Stands in for the Zomato photo-filter library's SubFilter: one step of a Filter. */
public interface SubFilter {
    /**
     * The library's SubFilter also declares getTag and setTag, which this stub leaves out.
     */
    Bitmap process(Bitmap inputImage);
}
