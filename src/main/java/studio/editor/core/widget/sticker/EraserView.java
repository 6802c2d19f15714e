/*
 * Edits a sticker's pixels with finger strokes and draws it over the photo view. A mutable copy of
 * the sticker bitmap receives each stroke when the finger lifts. Each stroke is recorded in bitmap
 * coordinates. Undo rebuilds the copy from the untouched start bitmap by replaying the remaining
 * strokes, while redo draws one stroke on top. Touches go through the inverse of the sticker
 * matrix followed by the zoom matrix, the same order onDraw uses, so strokes land under the
 * finger. Construction hides the sticker view, and commitErase shows it again and clears the
 * history.
 */
package studio.editor.core.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import editor.collage.app.view.sticker.StickerView;
import modules.photo.app.view.sticker.StickerData;

import java.util.ArrayList;
import java.util.List;

/**
 * Erases parts of a sticker with the finger, or paints them back. It lies over the photo and
 * shows the sticker where it is (the sticker itself is hidden until commitErase). Modes:
 * MODE_ERASE (2) rubs out, MODE_RESTORE (3) brings the first pixels back, MODE_ZOOM (4) lets one
 * finger move and two fingers zoom the view to work on details. Every stroke can be undone and
 * redone.
 */
public class EraserView extends View {

    public interface UndoRedoListener {
        void onUndoEnabled();

        void onUndoDisabled();

        void onRedoEnabled();

        void onRedoDisabled();
    }

    public static final int MODE_ERASE = 2;
    public static final int MODE_RESTORE = 3;
    public static final int MODE_ZOOM = 4;

    /**
     * One finger stroke in bitmap coordinates, kept with the settings it was drawn with, so undo
     * can replay it exactly even after the brush changes.
     */
    private static final class Stroke {
        final Path path = new Path();
        final int mode;
        final float width;
        final int hardness;

        Stroke(int mode, float width, int hardness) {
            this.mode = mode;
            this.width = width;
            this.hardness = hardness;
        }
    }

    private final StickerView stickerView;
    /**
     * The sticker's own bitmap, which is never drawn on here; restore strokes and replays read the
     * first pixels from it.
     */
    private final Bitmap startBitmap;
    /**
     * A mutable ARGB_8888 copy that every stroke is drawn into through sourceCanvas; this is what
     * the view shows.
     */
    private final Bitmap sourceBitmap;
    private final Canvas sourceCanvas;
    private final Matrix bitmapMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * strokes holds the applied history in order, and undone holds the strokes taken back by undo;
     * in both lists the newest is last.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private UndoRedoListener undoRedoListener;
    private Matrix pipMatrix;
    private View pipView;
    private Stroke current;
    private int mode = MODE_ERASE;
    private int sizeEraser = 50;
    private int hardness = 50;
    private float lastX;
    private float lastY;
    /**
     * Finger distance and zoom at the start of a pinch; scaling is measured from these so factors
     * do not compound across moves.
     */
    private float startDistance;
    private final Matrix startZoom = new Matrix();

    public EraserView(Context context, StickerView stickerView) {
        super(context);
        this.stickerView = stickerView;
        this.startBitmap = stickerView.stickerBitmap;
        this.sourceBitmap = startBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.sourceCanvas = new Canvas(sourceBitmap);
        StickerData data = stickerView.getStickerData();
        bitmapMatrix.set(data.getMatrix());
        // preTranslate shifts bitmap points by the sticker's offsets before the sticker's matrix
        // maps them.
        bitmapMatrix.preTranslate(data.xOffset, data.yOffset);
        bitmapPaint.setAlpha(stickerView.getBitmapAlpha());
        stickerView.setVisibility(View.INVISIBLE);
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        this.undoRedoListener = listener;
    }

    /** Brush diameter on screen, in pixels. */
    public void setSizeEraser(int size) {
        this.sizeEraser = size;
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    /** 0 is a soft edge, 100 a hard one. */
    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return hardness;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The image matrix the photo view draws through; the photo is redrawn when it is set. */
    public void setPipMatrix(Matrix matrix) {
        this.pipMatrix = matrix;
        invalidate();
    }

    /** The photo view, drawn under the sticker so that zooming shows both together. */
    public void setPipView(View view) {
        this.pipView = view;
        invalidate();
    }

    /** The sticker bitmap with the strokes so far. */
    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** Ends the editing: the sticker is shown again. */
    public void commitErase() {
        stickerView.setVisibility(View.VISIBLE);
        // The history is dropped, but the pixels stay in sourceBitmap.
        strokes.clear();
        undone.clear();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Erasing cannot be reversed in place, so redraw rebuilds the bitmap from startBitmap
            // and the strokes that remain.
            undone.add(strokes.remove(strokes.size() - 1));
            redraw();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            Stroke stroke = undone.remove(undone.size() - 1);
            strokes.add(stroke);
            // Strokes apply in order, so drawing just this one on top gives the same pixels as a
            // full replay.
            apply(stroke);
            notifyHistory();
            invalidate();
        }
    }

    private void redraw() {
        // Cleared first so that translucent start pixels are copied exactly, not blended over what
        // remains.
        sourceBitmap.eraseColor(Color.TRANSPARENT);
        sourceCanvas.drawBitmap(startBitmap, 0, 0, null);
        for (Stroke stroke : strokes) {
            apply(stroke);
        }
        notifyHistory();
        invalidate();
    }

    private void apply(Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.width);
        // Hardness sets the blur radius: width 40 with hardness 50 gives 10, hardness 0 gives 20,
        // and hardness 100 adds no blur.
        if (stroke.hardness < 100) {
            float radius = stroke.width / 2.0f * (100 - stroke.hardness) / 100.0f;
            if (radius > 0) {
                paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            }
        }
        // Restore paints startBitmap's pixels back at the same place, because sourceCanvas uses
        // the same coordinates; every other mode erases.
        if (stroke.mode == MODE_RESTORE) {
            paint.setShader(new BitmapShader(startBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // DST_OUT removes the bitmap's alpha wherever the opaque paint covers it, fading out
            // at a blurred edge.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        sourceCanvas.drawPath(stroke.path, paint);
    }

    private void notifyHistory() {
        if (undoRedoListener == null) {
            return;
        }
        // Reports both states every time, so the listener can simply follow them.
        if (strokes.isEmpty()) {
            undoRedoListener.onUndoDisabled();
        } else {
            undoRedoListener.onUndoEnabled();
        }
        if (undone.isEmpty()) {
            undoRedoListener.onRedoDisabled();
        } else {
            undoRedoListener.onRedoEnabled();
        }
    }

    /** Screen point to bitmap point, through the zoom and the sticker's matrix. */
    private float[] toBitmap(float x, float y) {
        // Uses the same order as onDraw, sticker matrix then zoom; inverting it turns a touch into
        // a bitmap point.
        Matrix full = new Matrix(bitmapMatrix);
        full.postConcat(zoomMatrix);
        Matrix inverse = new Matrix();
        full.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In zoom mode, touches only move the view and never draw.
        if (mode == MODE_ZOOM) {
            return zoom(event);
        }
        // Only the first pointer is used, so extra fingers add no strokes.
        float[] point = toBitmap(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The width is divided by the total scale so the brush looks sizeEraser pixels
                // wide on screen. Sticker scale 2 and zoom 1.5 give 50 / 3 ≈ 16.7 bitmap pixels.
                float scale = bitmapMatrix.mapRadius(1.0f) * zoomMatrix.mapRadius(1.0f);
                current = new Stroke(mode, sizeEraser / scale, hardness);
                current.path.moveTo(point[0], point[1]);
                // A tap with no move still marks one dot.
                current.path.lineTo(point[0] + 0.1f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    strokes.add(current);
                    // A new stroke drops the redo branch.
                    undone.clear();
                    apply(current);
                    current = null;
                    notifyHistory();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without touching the bitmap.
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private boolean zoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                // Snapshot of the zoom, so that each move sets the scale from the start of the
                // pinch.
                startZoom.set(zoomMatrix);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    zoomMatrix.set(startZoom);
                    // Fingers 200 px apart at the start and 300 px now give 1.5, applied about the
                    // midpoint between them.
                    float factor = distance / startDistance;
                    zoomMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                } else if (event.getPointerCount() == 1) {
                    // Pans by the change since the last event.
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the pinch and takes the position of the finger that stays, so the next
                // one-finger move pans from there instead of jumping.
                startDistance = 0;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The zoom applies to the photo and the sticker alike; the sticker matrix is added only
        // for the sticker.
        canvas.concat(zoomMatrix);
        if (pipView != null) {
            // The photo view draws itself through pipMatrix, its image matrix.
            pipView.draw(canvas);
        }
        canvas.concat(bitmapMatrix);
        canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
        canvas.restore();
    }
}
