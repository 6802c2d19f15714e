/*
 * Holds what is needed to redraw one text sticker and carry it through Java serialization. The
 * Paint is transient, so writeObject appends its colour, size and alignment after the default
 * fields, and readObject builds a fresh anti-aliased Paint and reads them back in the same order.
 * The typeface is not written; only fontPath survives. The transform is kept as nine matrix
 * values, not a Matrix.
 */
package app.filter.core.model.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.editor.core.widget.drawing.text.TypefaceUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A text sticker: the text, its paint, its first position (x, y), its background and its matrix
 * on the photo. The paint is not serializable, so its settings are written out by hand.
 */
public class TextData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Background of new texts: none. */
    public static int defaultBackgroundColor = Color.TRANSPARENT;

    public transient Paint paint;
    public String text = "Preview Text";
    public float x;
    public float y;
    private int backgroundColor = defaultBackgroundColor;
    private int backgroundAlpha = 255;
    private String fontPath;
    private float[] matrixValues;

    public TextData() {
        this(0);
    }

    /**
     * A size of zero or less keeps Paint's own default text size, which is what the no-argument
     * constructor gets.
     */
    public TextData(float textSize) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
    }

    public void copyFrom(TextData other) {
        // The paint and matrix array are copied so later edits to one object do not show in the
        // other; other must have a paint.
        paint = new Paint(other.paint);
        text = other.text;
        x = other.x;
        y = other.y;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
        fontPath = other.fontPath;
        matrixValues = other.matrixValues == null ? null : other.matrixValues.clone();
    }

    /** Sets the colour keeping the text's opacity, and returns the colour now in the paint. */
    public int setTextColor(int color) {
        // Paint.setColor replaces the alpha too, so the old alpha is saved first and written back.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }

    /** The background colour with the background opacity applied. */
    public int getBackgroundColor() {
        // The colour's own alpha is scaled by backgroundAlpha out of 255 and put back in the top
        // byte, with the RGB bits kept: colour alpha 255 and backgroundAlpha 128 give 255*128/255
        // = 128.
        return (backgroundColor & 0x00FFFFFF) | (Color.alpha(backgroundColor) * backgroundAlpha / 255) << 24;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
    }

    public String getFontPath() {
        return fontPath;
    }

    /** Uses the font asset at path; a font that cannot be read leaves the paint's typeface. */
    public void setFont(String path, Context context) {
        this.fontPath = path;
        Typeface typeface = TypefaceUtils.getTypeface(context, path);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (matrixValues != null) {
            matrix.setValues(matrixValues);
        }
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        // A fresh array each time, so values stored earlier or shared by copyFrom are not
        // overwritten.
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
    }

    /** True while the text has not been moved, scaled or turned. */
    public boolean hasDefaultMatrix() {
        return matrixValues == null || getMatrix().isIdentity();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(paint.getColor());
        out.writeFloat(paint.getTextSize());
        // The ordinal lets readObject index Paint.Align.values(); these three values must be read
        // back in exactly this order.
        out.writeInt(paint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(in.readInt());
        paint.setTextSize(in.readFloat());
        paint.setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
