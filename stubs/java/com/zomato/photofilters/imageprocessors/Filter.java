package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Zomato photo-filter library's Filter (not served by any registry): a named list
 * of sub-filters run in order over a mutable bitmap.
 */
public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Runs every sub-filter over inputImage, which must be mutable, and returns it. */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap output = inputImage;
        // The library returns a null image unprocessed and retries a sub-filter once after
        // OutOfMemoryError; this loop does neither.
        for (SubFilter subFilter : subFilters) {
            output = subFilter.process(output);
        }
        return output;
    }
}
