/*
 * Draws nothing until setShow(true). Each setter stores its value and invalidates, and onDraw
 * rebuilds a radial gradient from size and hardness on every draw, then outlines the circle with a
 * 2-pixel white ring.
 */
package com.garreza.photo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the eraser brush while its size or hardness bar is dragged: a circle of the brush
 * size whose edge fades more the softer the brush is.
 */
public class CircleSizePaint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private int size = 50;
    private int hardness = 50;

    public CircleSizePaint(Context context) {
        this(context, null);
    }

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2);
        ring.setColor(Color.WHITE);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /** Brush size, the radius of the circle in pixels. */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    /** 0..100: 100 is a hard edge, 0 fades from the centre. */
    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Hidden, or a size of zero or less, draws nothing; a RadialGradient needs a positive
        // radius.
        if (!show || size <= 0) {
            return;
        }
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // Hardness is clamped to 0..100 and turned into a fraction: 50 gives 0.5, so the fill is
        // solid red to half the radius and fades to transparent over the rest.
        float solid = Math.max(0, Math.min(100, hardness)) / 100.0f;
        paint.setShader(new RadialGradient(cx, cy, size, new int[]{Color.RED, Color.RED, Color.TRANSPARENT},
                new float[]{0, Math.min(solid, 0.99f), 1}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, size, paint);
        canvas.drawCircle(cx, cy, size, ring);
    }
}
