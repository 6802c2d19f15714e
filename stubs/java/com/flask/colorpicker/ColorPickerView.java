/*
 * Paints density rings of dots coloured by colorAt, plus a filled centre circle in the selected
 * colour; the library instead marks the picked dot on the wheel itself.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the QuadFlask colour-picker library (com.flask.colorpicker), which the package
 * registry does not serve. A colour wheel: hue goes round the circle and saturation grows from
 * the centre outwards, in density rings of dots; touching a dot picks its colour.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3);
        ring.setColor(Color.DKGRAY);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** The colour of the wheel at (x, y): hue from the angle, saturation from the distance. */
    int colorAt(float x, float y) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = Math.min(cx, cy);
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        float hue = (float) ((angle + 360) % 360);
        float saturation = (float) Math.min(1.0, Math.hypot(x - cx, y - cy) / radius);
        return Color.HSVToColor(new float[]{hue, saturation, 1.0f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library snaps a touch to the nearest dot's colour; this takes the exact colour under
        // the finger, which can lie between dots.
        selectedColor = colorAt(event.getX(), event.getY());
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = Math.min(cx, cy);
        float dot = radius / density / 2;
        for (int r = 0; r < density; r++) {
            float distance = radius * (r + 0.5f) / density;
            int count = Math.max(1, Math.round((float) (2 * Math.PI * distance / (dot * 2.2f))));
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                float x = (float) (cx + distance * Math.cos(angle));
                float y = (float) (cy + distance * Math.sin(angle));
                paint.setColor(colorAt(x, y));
                canvas.drawCircle(x, y, dot, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(cx, cy, dot * 1.5f, paint);
        canvas.drawCircle(cx, cy, dot * 1.5f, ring);
    }
}
