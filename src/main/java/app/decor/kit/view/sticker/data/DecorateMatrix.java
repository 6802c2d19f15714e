/*
 * Gives decorations their own Matrix type; apart from its constructors, it behaves exactly as
 * android.graphics.Matrix.
 */
package app.decor.kit.view.sticker.data;

import android.graphics.Matrix;

/**
 * The matrix of a decoration (sticker or text) on the photo: a plain Matrix that can be built
 * from another matrix or from its nine values.
 */
public class DecorateMatrix extends Matrix {

    public DecorateMatrix() {
        super();
    }

    public DecorateMatrix(Matrix src) {
        super(src);
    }

    public DecorateMatrix(float[] values) {
        super();
        // values must hold at least nine entries, read in Matrix's row-major order.
        setValues(values);
    }
}
