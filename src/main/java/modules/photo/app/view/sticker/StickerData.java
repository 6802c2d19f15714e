/*
 * Pairs a sticker's matrix with the x and y offset of its bitmap inside the sticker; the matrix is
 * held as passed and has no setter, while the offsets are public fields.
 */
package modules.photo.app.view.sticker;

import android.graphics.Matrix;

/**
 * What saving needs to draw a sticker into the output: its matrix and the offset of its bitmap
 * inside the sticker.
 */
public class StickerData {
    private final Matrix matrix;
    public float xOffset;
    public float yOffset;

    public StickerData(Matrix matrix, float xOffset, float yOffset) {
        this.matrix = matrix;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
