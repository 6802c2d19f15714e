/*
 * The user draws on a private copy of the layer (workBitmap), and both touch and drawing go
 * through one shared viewMatrix, which maps layer pixels to the screen. With the eraser on, each
 * touch is mapped back into layer pixels. The stroke path grows in those coordinates. On every
 * event the layer is rebuilt from the snapshot taken when the finger went down, and the whole path
 * is drawn over it with brushPaint. The undo and redo stacks hold whole-layer snapshots, and step
 * swaps them with the live layer. Panel buttons reach this view through the listener methods, and
 * button states go back out through eraserPanel once attachView has been called.
 */
package app.filter.view.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.filter.ui.EraserFragment;

/**
 * A brush over a picture layer, fitted to the view and drawn over an optional base picture. A stroke
 * erases the layer (clears it, so the base shows) or restores it (paints the original layer back)
 * along the finger, brushSize screen pixels wide with edges as soft as hardness allows. With the
 * eraser off (zoom), one finger pans and two fingers zoom. It drives an EraserFragment
 * panel: size, hardness, erase/restore/zoom, and undo/redo (up to 10 steps).
 */
public class MaskBrushView extends View implements EraserFragment.EraserListener, UndoRedoListener {
    public final Bitmap baseBitmap;
    public final Bitmap originalBitmap;
    public final Bitmap workBitmap;
    /**
     * Holds the layer as it was before each stroke, oldest first and at most 10; the last entry is
     * also the base that the stroke in progress is redrawn from.
     */
    public final ArrayList<Bitmap> undoStack = new ArrayList<>();
    public final ArrayList<Bitmap> redoStack = new ArrayList<>();
    /**
     * Maps layer pixels to view pixels; onSizeChanged resets it to fit the view, and zoom changes
     * it.
     */
    public final Matrix viewMatrix = new Matrix();
    /**
     * Scratch inverse of viewMatrix, rebuilt before each use because zooming changes viewMatrix.
     */
    public final Matrix inverse = new Matrix();
    /**
     * In layer pixels, not screen pixels, so a zoom between strokes doesn't change where the
     * stroke lands.
     */
    public final Path stroke = new Path();
    public int brushSize = 40;
    public int hardness = 50;
    public boolean restoring;
    public boolean eraserActive = true;
    /**
     * Pointer position and two-finger distance from the previous zoom event; a lastSpan of 0 means
     * no earlier two-finger event.
     */
    public float lastX, lastY, lastSpan;
    /**
     * Stays null until attachView; updateUndoRedo does nothing before then.
     */
    public EraserView eraserPanel;

    public MaskBrushView(Context context, Bitmap baseBitmap, Bitmap bitmap) {
        super(context);
        this.baseBitmap = baseBitmap;
        originalBitmap = bitmap;
        // A mutable copy, so strokes never touch originalBitmap, which restore mode paints back
        // from.
        workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A layer marked opaque (a JPEG's) would keep the erased pixels as holes in the result.
        workBitmap.setHasAlpha(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fits the whole layer and centres it. For example, a 2000×1000 layer in a 1080×1920 view
        // gets scale min(0.54, 1.92) = 0.54 and is moved down (1920 − 540) / 2 = 690 pixels. Any
        // earlier zoom or pan is discarded.
        float scale = Math.min(w / (float) workBitmap.getWidth(), h / (float) workBitmap.getHeight());
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate((w - workBitmap.getWidth() * scale) / 2, (h - workBitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Base first and layer on top, both through the same matrix, so erased pixels show the
        // base beneath.
        if (baseBitmap != null) canvas.drawBitmap(baseBitmap, viewMatrix, null);
        canvas.drawBitmap(workBitmap, viewMatrix, null);
    }

    /** The base with the layer over it, or the layer alone, at the pictures' size. */
    public Bitmap getResult() {
        Bitmap result = Bitmap.createBitmap(workBitmap.getWidth(), workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Both are drawn from the top-left at their own pixel size, with no matrix, so zoom and
        // pan don't affect the result.
        if (baseBitmap != null) canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(workBitmap, 0, 0, null);
        return result;
    }

    public Paint brushPaint() {
        viewMatrix.invert(inverse);
        // Turns the on-screen brush size into layer pixels. At a view scale of 0.5, a brushSize of
        // 40 gives a stroke 80 layer pixels wide.
        float width = inverse.mapRadius(brushSize);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        // The blur grows as hardness falls. Width 80 at hardness 50 gives 80 / 2 × 50 / 100 = 20.
        // The floor of 1 avoids a zero radius, and hardness 100 skips the blur entirely.
        if (hardness < 100) paint.setMaskFilter(new BlurMaskFilter(Math.max(1, width / 2 * (100 - hardness) / 100f), BlurMaskFilter.Blur.NORMAL));
        if (restoring) {
            // The canvas draws in layer pixels with no transform, so the shader lays each original
            // pixel back at the same spot; SRC replaces what is there, including its alpha.
            paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            // DST_OUT removes destination alpha as far as the brush is opaque, so soft edges erase
            // only partly.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In zoom mode, touches only move the view and never change the layer or the stacks.
        if (!eraserActive) return zoom(event);
        viewMatrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot is taken before the stroke changes anything; dropping the oldest
                // entry keeps memory to 10 copies, and a new stroke makes redo meaningless.
                undoStack.add(workBitmap.copy(Bitmap.Config.ARGB_8888, false));
                if (undoStack.size() > 10) undoStack.remove(0);
                redoStack.clear();
                stroke.reset();
                stroke.moveTo(p[0], p[1]);
                // The tiny segment gives the path a length, so a tap with no movement still leaves
                // a round dot.
                stroke.lineTo(p[0] + 0.1f, p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
                updateUndoRedo();
                break;
        }
        // The whole stroke is drawn again from the state before it, so soft edges don't pile up.
        if (!undoStack.isEmpty()) {
            Canvas canvas = new Canvas(workBitmap);
            // Clearing first is needed because the snapshot has transparent pixels; drawn over the
            // current layer with the default blending, those erased spots would keep this stroke's
            // changes.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(undoStack.get(undoStack.size() - 1), 0, 0, null);
            canvas.drawPath(stroke, brushPaint());
        }
        invalidate();
        return true;
    }

    public boolean zoom(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // The distance between the two fingers. If the span grows from 200 to 300, the view
            // scales by 1.5 around the midpoint between the fingers.
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpan > 0) {
                viewMatrix.postScale(span / lastSpan, span / lastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            lastSpan = span;
        } else {
            // Forgets the span so that the next two-finger event starts a new pinch rather than
            // jumping.
            lastSpan = 0;
            // Pans by how far the finger moved since the previous event; other actions only record
            // the position.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) viewMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
        }
        invalidate();
        return true;
    }

    /** Moves the current picture onto one stack and takes the top of the other. */
    public void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        // With nothing to step to, neither stack nor the layer changes.
        if (from.isEmpty()) return;
        // The live layer goes onto the opposite stack first, so the step can be reversed.
        to.add(workBitmap.copy(Bitmap.Config.ARGB_8888, false));
        Canvas canvas = new Canvas(workBitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Cleared before drawing so the restored snapshot's transparent pixels stay transparent.
        canvas.drawBitmap(from.remove(from.size() - 1), 0, 0, null);
        updateUndoRedo();
        invalidate();
    }

    public void updateUndoRedo() {
        if (eraserPanel == null) return;
        eraserPanel.setUndoEnabled(!undoStack.isEmpty());
        eraserPanel.setRedoEnabled(!redoStack.isEmpty());
    }

    @Override
    public void attachView(EraserView view) {
        eraserPanel = view;
    }

    @Override
    public void onSizeChangeFinished() {
    }

    @Override
    public void onSizeChanged(int value) {
        // Keeps the brush at least 2 screen pixels wide whatever the panel sends.
        brushSize = Math.max(2, value);
    }

    @Override
    public void onHardnessChangeFinished() {
    }

    @Override
    public void onHardnessChanged(int value) {
        hardness = value;
    }

    @Override
    public void setEraserActive(boolean active) {
        eraserActive = active;
    }

    @Override
    public void onEraserClicked() {
        restoring = false;
    }

    @Override
    public void onRedrawClicked() {
        restoring = true;
    }

    @Override
    public void onUndo() {
        step(undoStack, redoStack);
    }

    @Override
    public void onRedo() {
        step(redoStack, undoStack);
    }
}
