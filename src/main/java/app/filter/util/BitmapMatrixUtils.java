/*
 * Builds a matrix that scales a bitmap uniformly to fit a width x height box and centres it:
 * 400x200 into 200x200 gives scale 0.5 and a vertical offset of 50.
 */
package app.filter.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapMatrixUtils {

    /** The matrix that scales the bitmap to fit inside width x height and centres it there. */
    public static Matrix createFitMatrix(Bitmap bitmap, int width, int height) {
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }
}
