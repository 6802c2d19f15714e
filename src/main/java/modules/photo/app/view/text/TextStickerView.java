/*
 * The view and its TextData share one transform: setTextData copies the TextData's matrix into the
 * view, and every later matrix change is written back. measure computes the padded box of the
 * lines from the TextData's paint. drawText fills that box with the background colour and places
 * each line inside it. Both are static, so the same drawing can be repeated outside the view.
 */
package modules.photo.app.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garreza.photo.widgets.textsticker.DecorateView;

import app.filter.core.model.text.TextData;

/**
 * A text on the photo. The text is drawn from (x, y) of its TextData, line by line, over its
 * background colour; every move, scale or turn is kept in the TextData's matrix.
 */
public class TextStickerView extends DecorateView {
    /** Space between the text and the edge of its background, in pixels. */
    public static final float PADDING = 8.0f;

    private TextData textData;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextStickerView(Context context, TextData textData) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        setTextData(textData);
    }

    public TextData getTextData() {
        return textData;
    }

    /** Shows another text, keeping the matrix the TextData holds. */
    public void setTextData(TextData textData) {
        this.textData = textData;
        // Matrix.set copies the values into the view's own matrix rather than sharing the object.
        matrix.set(textData.getMatrix());
        invalidate();
    }

    @Override
    protected void onMatrixChanged() {
        // Keeps the TextData's matrix in step with every change, so it carries the current
        // transform when the TextData is read again.
        textData.setMatrix(matrix);
    }

    @Override
    public float getContentLeft() {
        // Each content getter measures again with no width cap, so it follows the current text and
        // paint.
        return measure(textData, Integer.MAX_VALUE).left;
    }

    @Override
    public float getContentTop() {
        return measure(textData, Integer.MAX_VALUE).top;
    }

    @Override
    public float getContentWidth() {
        return measure(textData, Integer.MAX_VALUE).width();
    }

    @Override
    public float getContentHeight() {
        return measure(textData, Integer.MAX_VALUE).height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // Before layout the view's width is 0, and the background is then left uncapped.
        drawText(canvas, textData, getWidth() > 0 ? getWidth() : Integer.MAX_VALUE);
        if (viewSelected) {
            canvas.drawRect(measure(textData, Integer.MAX_VALUE), framePaint);
        }
        canvas.restore();
    }

    /**
     * The area the text and its background cover, in the text's own coordinates; the background
     * is at most maxWidth wide.
     */
    public static RectF measure(TextData textData, int maxWidth) {
        // The -1 limit keeps trailing empty lines, so "a\n" counts as two lines and the box gets
        // room for the empty one.
        String[] lines = textData.text.split("\n", -1);
        Paint.FontMetrics metrics = textData.paint.getFontMetrics();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textData.paint.measureText(line));
        }
        // Longest line plus padding on both sides: a 100 pixel line gives 116, then the cap
        // applies.
        width = Math.min(width + 2 * PADDING, maxWidth);
        // With ascent -20 and descent 5, three lines give 3 x 25 + 16 = 91.
        float height = lines.length * (metrics.descent - metrics.ascent) + 2 * PADDING;
        return new RectF(textData.x, textData.y, textData.x + width, textData.y + height);
    }

    /** Draws the background and the lines of the text as the TextData sets them. */
    public static void drawText(Canvas canvas, TextData textData, int maxWidth) {
        RectF bounds = measure(textData, maxWidth);
        Paint background = new Paint();
        background.setColor(textData.getBackgroundColor());
        canvas.drawRect(bounds, background);
        Paint.FontMetrics metrics = textData.paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float anchor;
        Paint.Align align = textData.paint.getTextAlign();
        // drawText places each line relative to x by the paint's alignment, so the anchor is the
        // padded left, the centre or the padded right of the box.
        if (align == Paint.Align.CENTER) {
            anchor = bounds.centerX();
        } else if (align == Paint.Align.RIGHT) {
            anchor = bounds.right - PADDING;
        } else {
            anchor = bounds.left + PADDING;
        }
        String[] lines = textData.text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // The ascent is negative, so the first baseline sits one ascent below the padded top:
            // top 0 and ascent -20 give 28, and each next line is one line height lower.
            canvas.drawText(lines[i], anchor, bounds.top + PADDING - metrics.ascent + i * lineHeight, textData.paint);
        }
    }
}
