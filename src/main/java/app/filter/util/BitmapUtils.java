/*
 * Scales a bitmap uniformly to fit a box, up or down, rounding each side and never going below 1
 * px: 1000x10 into 100x100 gives scale 0.1 and 100x1.
 */
package app.filter.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** Scales the bitmap to fit inside maxWidth x maxHeight, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
