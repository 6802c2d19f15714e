package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Stands in for GPUImage 2.1.0 (jp.co.cyberagent.android:gpuimage), which renders its filters
 * with OpenGL ES; the test host (Robolectric) has no OpenGL. This one runs the called filters on
 * the CPU, pixel by pixel, with the library's names: setImage, setFilter,
 * getBitmapWithFilterApplied.
 */
public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here; the library's constructor throws IllegalStateException where
     * OpenGL ES 2.0 is unsupported.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the image set last, through the filter set last. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
