/*
 * Keeps a decoration's placement relative to the photo under a changing photo transform. Each
 * applyMatrix call copies the transform into a DecorateMatrix and rebuilds the origin matrix from
 * the decoration view's live matrix, which getOriginMatrix and getValues then hand out.
 */
package app.decor.kit.view.sticker.data;

import android.graphics.Matrix;

/**
 * Where a decoration sits relative to the photo. applyMatrix records the photo's transform at the
 * end of a touch; the origin matrix is then the decoration's own matrix with that transform taken
 * out, so that the origin matrix post-concatenated with a later photo transform puts the
 * decoration back on the same spot of the photo.
 */
public class DecorateData {
    /**
     * Held by reference, so each applyMatrix reads the view matrix as it stands at that moment.
     */
    private final Matrix viewMatrix;
    private DecorateMatrix matrix;
    private final Matrix originMatrix = new Matrix();

    /**
     * @param viewMatrix the decoration view's live matrix (read, never written)
     */
    public DecorateData(Matrix viewMatrix) {
        this.viewMatrix = viewMatrix;
    }

    public void applyMatrix(Matrix transform) {
        // Matrix's copy constructor copies the values, so later changes to transform do not alter
        // the recorded one.
        matrix = new DecorateMatrix(transform);
        Matrix inverse = new Matrix();
        // Example: view matrix translate(100, 50), transform scale 2, inverse scale 0.5; the
        // origin maps p to (p + (100, 50)) / 2, and post-concatenating scale 2 again gives p +
        // (100, 50), the view's placement.
        originMatrix.set(viewMatrix);
        // A transform that cannot be inverted (zero scale) leaves the view matrix as the origin.
        if (transform.invert(inverse)) {
            originMatrix.postConcat(inverse);
        }
    }

    /**
     * The photo transform last applied, or null while the decoration has never been touched.
     */
    public DecorateMatrix getMatrix() {
        return matrix;
    }

    public Matrix getOriginMatrix() {
        // Returns the stored instance itself, so changes made to it move the decoration's origin
        // until the next applyMatrix.
        return originMatrix;
    }

    public float[] getValues() {
        // A fresh nine-value array in Matrix's row-major order, so callers may keep or edit it
        // without touching the origin matrix.
        float[] values = new float[9];
        originMatrix.getValues(values);
        return values;
    }
}
