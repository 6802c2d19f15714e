/*
 * Measures to the size given by setCanvasSize and draws the sticker centred, with mode fading
 * copies along the drag offset. Touch moves add the finger's motion to offsetX and offsetY, which
 * start half the sticker's width left and a quarter of its height up. drawTrail serves both onDraw
 * and getBitmap. getBitmap renders the same trail into a bitmap just big enough for it, between
 * actionHandler's show and hide.
 */
package app.filter.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.garreza.photo.view.ActionHandler;

/**
 * The sticker "echo": the sticker in the middle of the canvas with fading copies of it trailing
 * towards where the finger drags. The mode is the number of copies; commit() adds one (1..8, then
 * back to 1). getBitmap() is the sticker with its echoes, cut to their bounds.
 */
public class StickerOverlayView extends View {
    public static final int MAX_COPIES = 8;
    public final Bitmap stickerBitmap;
    public final ActionHandler actionHandler;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public int canvasWidth, canvasHeight;
    public int mode = 3;
    public float offsetX, offsetY;
    public float lastX, lastY;

    public StickerOverlayView(Context context, Bitmap stickerBitmap, ActionHandler actionHandler) {
        super(context);
        this.stickerBitmap = stickerBitmap;
        this.actionHandler = actionHandler;
        offsetX = -stickerBitmap.getWidth() / 2f;
        offsetY = -stickerBitmap.getHeight() / 4f;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(canvasWidth, canvasHeight);
    }

    public void commit() {
        // Cycles through 1..8: from 3 it goes to 4, and from 8 to 8 % 8 + 1 = 1.
        mode = mode % MAX_COPIES + 1;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    /** Draws the echoes then the sticker, the sticker's top-left at (left, top). */
    public void drawEcho(Canvas canvas, float left, float top) {
        drawTrail(canvas, stickerBitmap, paint, mode, left, top, offsetX, offsetY);
    }

    /**
     * Draws copies of bitmap fading out towards (left + dx, top + dy), the farthest palest, then
     * the bitmap itself opaque at (left, top).
     */
    public static void drawTrail(Canvas canvas, Bitmap bitmap, Paint paint, int copies, float left, float top, float dx, float dy) {
        for (int i = copies; i >= 1; i--) {
            // With 3 copies the farthest (i = 3) gets alpha 64, then 128 and 191 nearer the
            // sticker, each at offset fraction i/copies.
            paint.setAlpha(Math.round(255f * (copies + 1 - i) / (copies + 1)));
            canvas.drawBitmap(bitmap, left + dx * i / copies, top + dy * i / copies, paint);
        }
        // The paint is shared, so full alpha is restored before the sticker itself is drawn last,
        // on top of its copies.
        paint.setAlpha(255);
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawEcho(canvas, (canvasWidth - stickerBitmap.getWidth()) / 2f, (canvasHeight - stickerBitmap.getHeight()) / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves shift the trail, but every event, down included, records the point so the
        // next move measures from it; returning true keeps the move events coming.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            offsetX += event.getX() - lastX;
            offsetY += event.getY() - lastY;
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public Bitmap getBitmap() {
        actionHandler.show();
        // Size is the sticker plus the absolute offset each way: a 100 by 100 sticker with offset
        // (-50, -25) gives 150 by 125, drawn at (50, 25) so the trail ends at the corner.
        int width = Math.round(stickerBitmap.getWidth() + Math.abs(offsetX));
        int height = Math.round(stickerBitmap.getHeight() + Math.abs(offsetY));
        // Math.max(1, ...) keeps both sides positive, since createBitmap rejects zero.
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        drawEcho(new Canvas(result), Math.max(0, -offsetX), Math.max(0, -offsetY));
        actionHandler.hide();
        return result;
    }
}
