/*
 * Lets the user drag the four corners of a sticker's bitmap to set its perspective. bitmapMatrix
 * is the sticker's placement plus its offset and maps bitmap pixels to the screen. The corners are
 * kept in bitmap pixels. Touches are mapped back through the inverse to move a corner, and drawing
 * maps the corners forward for the handles. skewMatrix maps the bitmap's frame onto the corners
 * and is used both on screen and by getSourceBitmap.
 */
package app.filter.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import editor.collage.app.view.sticker.StickerView;
import modules.photo.app.view.sticker.StickerData;

/**
 * Skews a sticker by dragging its four corners. It shows the bitmap where the sticker is; each
 * corner stays inside the bitmap's own frame, so the result keeps the bitmap's size.
 */
public class SkewView extends View {
    /** Touch radius of a corner, in dp. */
    private static final float HANDLE_DP = 30.0f;

    private final Bitmap bitmap;
    private final Matrix bitmapMatrix = new Matrix();
    /**
     * Four x, y pairs clockwise from the top-left, in bitmap pixels and always inside 0..width and
     * 0..height.
     */
    private final float[] corners = new float[8];
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the corner being dragged, or −1 when none is.
     */
    private int dragged = -1;

    public SkewView(Context context, StickerView stickerView, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        StickerData data = stickerView.getStickerData();
        bitmapMatrix.set(data.getMatrix());
        // The offset is applied in the sticker's own space before its matrix, so the bitmap sits
        // where the sticker draws it.
        bitmapMatrix.preTranslate(data.xOffset, data.yOffset);
        handlePaint.setColor(Color.WHITE);
        resetSkew();
    }

    /** Puts the corners back on the bitmap's corners. */
    public void resetSkew() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] frame = {0, 0, w, 0, w, h, 0, h};
        System.arraycopy(frame, 0, corners, 0, 8);
        invalidate();
    }

    /** Moves corner i (0 top-left, then clockwise) to the bitmap point (x, y), held in the frame. */
    public void moveCorner(int i, float x, float y) {
        // A 200-pixel-wide bitmap turns x = 250 into 200 and x = −5 into 0.
        corners[i * 2] = Math.max(0, Math.min(bitmap.getWidth(), x));
        corners[i * 2 + 1] = Math.max(0, Math.min(bitmap.getHeight(), y));
        invalidate();
    }

    private Matrix skewMatrix() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        Matrix skew = new Matrix();
        // Four point pairs define a perspective mapping that carries each frame corner onto its
        // dragged corner.
        skew.setPolyToPoly(new float[]{0, 0, w, 0, w, h, 0, h}, 0, corners, 0, 4);
        return skew;
    }

    /** The skewed bitmap, as large as the first one. */
    public Bitmap getSourceBitmap() {
        // The corners stay inside the frame, so the skewed picture always fits this canvas.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, skewMatrix(), bitmapPaint);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        bitmapMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                float[] screen = corners.clone();
                bitmapMatrix.mapPoints(screen);
                // The hit radius is 30 dp in screen pixels, so at density 3 it is 90. When corners
                // overlap, the lowest index wins.
                float radius = HANDLE_DP * getResources().getDisplayMetrics().density;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(screen[i * 2] - event.getX(), screen[i * 2 + 1] - event.getY()) <= radius) {
                        dragged = i;
                        break;
                    }
                }
                // A miss returns false, so this view gets no more events from that gesture.
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    moveCorner(dragged, point[0], point[1]);
                }
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragged = -1;
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The view matrix goes first and the skew second, so the skew acts in bitmap space.
        canvas.concat(bitmapMatrix);
        canvas.drawBitmap(bitmap, skewMatrix(), bitmapPaint);
        canvas.restore();
        float[] screen = corners.clone();
        bitmapMatrix.mapPoints(screen);
        // The dots are a third of the touch radius, 10 dp, so the touch area is larger than what
        // is shown.
        float radius = HANDLE_DP * getResources().getDisplayMetrics().density / 3.0f;
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(screen[i * 2], screen[i * 2 + 1], radius, handlePaint);
        }
    }
}
