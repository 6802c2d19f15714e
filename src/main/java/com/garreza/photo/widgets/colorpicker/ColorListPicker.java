/*
 * Splits the view's width into equal cells, one per colour, and draws a filled circle centred in
 * each. A finished touch is mapped back to the cell under it. setColors and setSelectedColor only
 * store the value and redraw, so the listener fires from a touch and never from the setters.
 * Selection is held as a colour value, not an index.
 */
package com.garreza.photo.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import photo.editor.core.view.color.ColorCallback;

/**
 * A row of colour swatches; touching one selects it and tells the listener. The selected swatch
 * is drawn with a ring around it.
 */
public class ColorListPicker extends View {
    /**
     * Starts empty so drawing and touching work before setColors is called: there are no cells,
     * nothing is drawn and touches are refused.
     */
    private int[] colors = new int[0];
    private int selectedColor;
    private ColorCallback listener;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorListPicker(Context context) {
        this(context, null);
    }

    public ColorListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(ColorCallback listener) {
        this.listener = listener;
    }

    private float cellWidth() {
        // With zero colours this returns 0 rather than dividing by a zero count.
        return colors.length == 0 ? 0 : (float) getWidth() / colors.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / cellWidth());
            // Example: width 300 with 5 colours gives 60 px cells, so x = 130 picks index 2. An UP
            // past either edge, such as x = 310 or −5, is clamped to 4 or 0.
            index = Math.max(0, Math.min(colors.length - 1, index));
            selectedColor = colors[index];
            invalidate();
            if (listener != null) {
                listener.onColorChanged(selectedColor);
            }
        }
        // DOWN and MOVE are consumed too, so the UP that makes the selection reaches this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        float radius = Math.min(cell, getHeight()) * 0.35f;
        for (int i = 0; i < colors.length; i++) {
            float cx = cell * i + cell / 2;
            float cy = getHeight() / 2.0f;
            fill.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, fill);
            // The match is by value, so a colour that appears twice in the list gets a ring on
            // every copy.
            if (colors[i] == selectedColor) {
                ring.setColor(Color.GRAY);
                canvas.drawCircle(cx, cy, radius + ring.getStrokeWidth(), ring);
            }
        }
    }
}
