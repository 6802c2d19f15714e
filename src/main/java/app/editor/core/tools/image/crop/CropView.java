/*
 * Scales the bitmap uniformly to fit the given box, sizes itself to that scaled image, and keeps a
 * crop rectangle in view pixels. Touch events pick a drag target on down and move or resize the
 * rectangle on move, always inside the image. setMode rebuilds the rectangle for a ratio, and the
 * get*Pos methods divide by scale to turn the rectangle back into bitmap pixels.
 */
package app.editor.core.tools.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into width x height with a crop rectangle over it. The rectangle is moved by
 * dragging inside it and resized by dragging a corner; setMode fixes its aspect ratio. The get*Pos
 * methods report the rectangle in the bitmap's own pixels.
 */
public class CropView extends View {
    /** width:height per mode; 0 means free. Mode 10 keeps the photo's own ratio. */
    public static final float[][] RATIOS = {{0, 0}, {1, 1}, {3, 4}, {4, 3}, {2, 3}, {3, 2}, {9, 16}, {16, 9}, {4, 5}, {5, 4}, {-1, -1}};
    public final Bitmap bitmap;
    /**
     * Draws the bitmap at scale with its top-left at the view's origin.
     */
    public final Matrix matrix = new Matrix();
    /**
     * The scaled image's bounds in view pixels; also the full-image crop for free mode.
     */
    public final RectF imageRect = new RectF();
    /**
     * Always kept inside 0..viewWidth by 0..viewHeight, in view pixels.
     */
    public final RectF cropRect = new RectF();
    public final Paint shadePaint = new Paint();
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int viewWidth, viewHeight;
    /**
     * View pixels per bitmap pixel.
     */
    public float scale;
    /**
     * Width divided by height of the crop; 0 lets each side move freely.
     */
    public float ratio;
    /**
     * 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, 4 moves the whole rectangle, -1
     * ignores the drag.
     */
    public int dragCorner = -1;
    /**
     * The previous touch point, used to turn a move into a delta.
     */
    public float lastX, lastY;

    public CropView(Context context, String path, int width, int height, Bitmap bitmap, int unused) {
        super(context);
        this.bitmap = bitmap;
        // Example: a 4000x3000 bitmap into 1080x1920 gives min(0.27, 0.64) = 0.27, so the view is
        // 1080x810.
        scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        viewWidth = Math.round(bitmap.getWidth() * scale);
        viewHeight = Math.round(bitmap.getHeight() * scale);
        matrix.setScale(scale, scale);
        imageRect.set(0, 0, viewWidth, viewHeight);
        cropRect.set(imageRect);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /** Sets the aspect ratio of mode 0..10 and puts the largest rectangle of that ratio in the centre. */
    public void setMode(int mode) {
        float[] r = RATIOS[mode];
        // Mode 0 gives 0 (free), mode 10 the bitmap's width/height, any other mode width over
        // height, e.g. mode 3 gives 4/3.
        ratio = r[0] == 0 ? 0 : r[0] < 0 ? bitmap.getWidth() / (float) bitmap.getHeight() : r[0] / r[1];
        if (ratio == 0) {
            cropRect.set(imageRect);
        } else {
            // Starts at full width and falls back to full height when too tall. Example: 1080x810
            // with 9:16 (0.5625) gives h 1920 > 810, so h = 810, w ≈ 455.6, left ≈ 312.2.
            float w = viewWidth, h = w / ratio;
            if (h > viewHeight) {
                h = viewHeight;
                w = h * ratio;
            }
            cropRect.set((viewWidth - w) / 2, (viewHeight - h) / 2, (viewWidth + w) / 2, (viewHeight + h) / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        // Four bands shade everything outside the crop. The side bands span only top to bottom of
        // the crop, so no area is shaded twice.
        canvas.drawRect(0, 0, viewWidth, cropRect.top, shadePaint);
        canvas.drawRect(0, cropRect.bottom, viewWidth, viewHeight, shadePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, viewWidth, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A corner counts as touched within 48dp of it on both axes.
            float touch = 48 * getResources().getDisplayMetrics().density;
            float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top}, {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
            // Inside the rectangle means move. Corners are tested afterwards and override it; when
            // several are in reach, as on a small rectangle, the last one checked wins.
            dragCorner = cropRect.contains(x, y) ? 4 : -1;
            for (int i = 0; i < 4; i++) {
                if (Math.abs(corners[i][0] - x) < touch && Math.abs(corners[i][1] - y) < touch) dragCorner = i;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragCorner >= 0) {
            if (dragCorner == 4) {
                // The delta is clamped so no edge leaves the view. Example: left 10 and a finger
                // delta of -30 move it by -10.
                float dx = Math.max(-cropRect.left, Math.min(x - lastX, viewWidth - cropRect.right));
                float dy = Math.max(-cropRect.top, Math.min(y - lastY, viewHeight - cropRect.bottom));
                cropRect.offset(dx, dy);
            } else {
                // The finger is clamped to the view before resizing, so a corner dragged past the
                // edge stops at it.
                moveCorner(Math.max(0, Math.min(x, viewWidth)), Math.max(0, Math.min(y, viewHeight)));
            }
            invalidate();
        }
        // Recorded on every event, including down, so the first move's delta counts from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged corner, keeping the opposite one fixed, the ratio and a minimum size. */
    public void moveCorner(float x, float y) {
        // The anchor is the corner diagonally opposite the dragged one.
        float fixedX = dragCorner == 0 || dragCorner == 3 ? cropRect.right : cropRect.left;
        float fixedY = dragCorner < 2 ? cropRect.bottom : cropRect.top;
        // Neither side drops below 40 view pixels.
        float w = Math.max(Math.abs(x - fixedX), 40), h = Math.max(Math.abs(y - fixedY), 40);
        if (ratio > 0) {
            // Shrinks the side that is too long for the ratio. Example: w 300, h 100, ratio 1
            // gives w 100.
            if (w / h > ratio) w = h * ratio; else h = w / ratio;
        }
        float signX = dragCorner == 0 || dragCorner == 3 ? -1 : 1, signY = dragCorner < 2 ? -1 : 1;
        float nx = fixedX + signX * w, ny = fixedY + signY * h;
        // When the corner would land outside the view, the whole move is dropped and the rectangle
        // stays as it was.
        if (nx < 0 || nx > viewWidth || ny < 0 || ny > viewHeight) return;
        cropRect.set(Math.min(fixedX, nx), Math.min(fixedY, ny), Math.max(fixedX, nx), Math.max(fixedY, ny));
    }

    public int getLeftPos() {
        // Example: left 270 at scale 0.27 gives bitmap x 1000.
        return Math.round(cropRect.left / scale);
    }

    public int getTopPos() {
        return Math.round(cropRect.top / scale);
    }

    public int getRightPos() {
        // Capped because rounding can go one pixel past the bitmap's width.
        return Math.min(bitmap.getWidth(), Math.round(cropRect.right / scale));
    }

    public int getBottomPos() {
        return Math.min(bitmap.getHeight(), Math.round(cropRect.bottom / scale));
    }
}
