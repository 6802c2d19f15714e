/*
 * Draws one line of text over the picture and reports taps on it. The getters expose the text, its
 * position and its paint so the same mark can be drawn elsewhere. The picture's placement is fixed
 * at construction, so update() only recomputes where the text goes. Two flags govern display:
 * removed (set by the constructor and remove()) and hidden (set by setVisible). Either one stops
 * both drawing and touch handling.
 */
package com.garreza.photo.widgets.canvas;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import filtersforselfie.sweet.face.camera.R;

/**
 * The app's name written in the bottom-right corner of the picture shown on the editor. The
 * picture is the given bitmap drawn at (offsetX, offsetY) and scaled by fitScale. A tap on the
 * text runs onTap. Removed, the mark is neither drawn nor saved; setVisible(true) brings it back.
 */
public class WaterMarkView extends View {
    public final Bitmap bitmap;
    public final float offsetX;
    public final float offsetY;
    public final float fitScale;
    public final Runnable onTap;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final String text;
    public boolean removed;
    public boolean hidden;
    public float positionX;
    public float positionY;

    public WaterMarkView(FragmentActivity activity, Bitmap bitmap, float offsetX, float offsetY, float fitScale,
                         boolean removed, Runnable onTap) {
        super(activity);
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.fitScale = fitScale;
        this.removed = removed;
        this.onTap = onTap;
        this.text = activity.getString(R.string.app_name);
        textPaint.setColor(Color.WHITE);
        // The size is 14 sp: scaledDensity includes the user's font scale, so the mark grows with
        // the system text size.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        // Called in the constructor so the position is valid before the first draw.
        update();
    }

    /** Places the text again: its right edge and baseline a margin inside the picture's corner. */
    public void update() {
        float margin = 8 * getResources().getDisplayMetrics().density;
        float width = bitmap == null ? 0 : bitmap.getWidth() * fitScale;
        float height = bitmap == null ? 0 : bitmap.getHeight() * fitScale;
        // Example: a 1000 px wide bitmap at fitScale 0.5 and offsetX 40, with text 120 px wide and
        // a margin of 8 dp at density 2 (16 px), gives positionX = 40 + 500 − 120 − 16 = 404.
        positionX = offsetX + width - textPaint.measureText(text) - margin;
        positionY = offsetY + height - margin;
        invalidate();
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        invalidate();
    }

    /**
     * Showing clears removed as well, while hiding leaves removed as it was.
     */
    public void setVisible(boolean visible) {
        hidden = !visible;
        if (visible) {
            removed = false;
        }
        invalidate();
    }

    public boolean isHidden() {
        return removed || hidden;
    }

    public String getWaterMarkText() {
        return text;
    }

    public float getWaterMarkPositionX() {
        return positionX;
    }

    public float getWaterMarkPositionY() {
        return positionY;
    }

    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isHidden()) {
            canvas.drawText(text, positionX, positionY, textPaint);
        }
    }

    /** Only a touch on the drawn text is taken; any other touch passes to the views below. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isHidden()) {
            return false;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The hit box spans the measured text width from positionX, and vertically from the ascent
        // (negative, above the baseline) to the descent below it.
        boolean onText = event.getX() >= positionX && event.getX() <= positionX + textPaint.measureText(text)
                && event.getY() >= positionY + metrics.ascent && event.getY() <= positionY + metrics.descent;
        if (onText && event.getAction() == MotionEvent.ACTION_UP && onTap != null) {
            onTap.run();
        }
        // Every event on the text is consumed, including DOWN, so the MOVE and UP that follow
        // arrive here; onTap fires only on UP.
        return onText;
    }
}
