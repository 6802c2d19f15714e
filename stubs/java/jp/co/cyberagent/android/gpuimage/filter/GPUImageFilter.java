package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stands in for GPUImage 2.1.0's base filter (see GPUImage in this folder): the identity, which
 * hands back a copy of the image.
 */
public class GPUImageFilter {
    /**
     * The library's GPUImageFilter has no such method.
     */
    public Bitmap apply(Bitmap image) {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
