package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stands in for GPUImage 2.1.0's two-input filter (see GPUImage in this folder): a filter that
 * also reads a second bitmap, stretched over the image as the library's second texture is.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    protected Bitmap secondImage;

    public void setBitmap(Bitmap bitmap) {
        // A recycled bitmap is kept here, while the library's setBitmap ignores it.
        secondImage = bitmap;
    }

    @Override
    public Bitmap apply(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] base = new int[width * height];
        image.getPixels(base, 0, width, 0, 0, width, height);
        Bitmap second = Bitmap.createScaledBitmap(secondImage, width, height, true);
        int[] overlay = new int[width * height];
        second.getPixels(overlay, 0, width, 0, 0, width, height);
        for (int i = 0; i < base.length; i++) {
            base[i] = blend(base[i], overlay[i]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(base, 0, width, 0, 0, width, height);
        return result;
    }

    /** One output pixel from the two input pixels; the plain two-input filter keeps the first. */
    protected int blend(int base, int overlay) {
        return base;
    }
}
