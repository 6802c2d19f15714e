/*
 * Base for movable decorations. Subclasses supply the content's size and origin; this class owns
 * the matrix that places the content and turns touch gestures into changes of that matrix. Every
 * gesture starts from a snapshot in startMatrix and rebuilds the matrix from it on each move, so
 * rounding errors do not pile up. Every change ends in onMatrixChanged and a redraw, and the data
 * passed to the touch-up listener wraps this same matrix.
 */
package com.garreza.photo.widgets.textsticker;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import app.decor.kit.view.sticker.data.DecorateData;
import app.decor.kit.view.sticker.data.DecorateMatrix;
import lib.collage.app.view.sticker.StickerSelectListener;

/**
 * A decoration on the photo (sticker or text): content of a given size placed by a matrix. One
 * finger moves it, two fingers scale and rotate it. A touch that misses the content is not taken,
 * so it reaches the decorations below. The end of every touch is reported to the TouchUpListener.
 */
public abstract class DecorateView extends View {

    /**
     * Receives data at the end of every gesture, including a cancelled one.
     */
    public interface TouchUpListener {
        void onTouchUp(DecorateData data);
    }

    /** Smallest side of the content on screen, in dp. */
    public static final float MIN_SIZE_DP = 20.0f;
    /** Largest side of the content on screen, as a multiple of the screen's larger side. */
    public static final float MAX_SIZE_SCREENS = 3.0f;

    public final DecorateMatrix matrix = new DecorateMatrix();
    public final DecorateData data = new DecorateData(matrix);
    public TouchUpListener touchUpListener;
    public StickerSelectListener selectListener;
    public boolean viewSelected;

    private final Matrix startMatrix = new Matrix();
    private float startX;
    private float startY;
    private float startDistance;
    private float startAngle;
    private boolean dragging;

    public DecorateView(Context context) {
        super(context);
    }

    /** Size of the content in its own coordinates, from (getContentLeft(), getContentTop()). */
    public abstract float getContentWidth();

    public abstract float getContentHeight();

    public float getContentLeft() {
        return 0;
    }

    public float getContentTop() {
        return 0;
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        this.touchUpListener = listener;
    }

    public DecorateData getData() {
        return data;
    }

    public void setMatrix(DecorateMatrix decorateMatrix) {
        // matrix is final and data was built with it, so the new values are copied into it instead
        // of replacing it.
        matrix.set(decorateMatrix);
        onMatrixChanged();
        invalidate();
    }

    public void setTextAndStickerSelectedListner(StickerSelectListener listener) {
        this.selectListener = listener;
    }

    public void setViewSelected(boolean selected) {
        this.viewSelected = selected;
        invalidate();
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    /** Called after every change of the matrix. */
    protected void onMatrixChanged() {
    }

    /** True when the view point lies on the content. */
    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale can't be inverted, so content placed by it can't be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        float left = getContentLeft();
        float top = getContentTop();
        return point[0] >= left && point[1] >= top && point[0] <= left + getContentWidth() && point[1] <= top + getContentHeight();
    }

    /** The content's centre in view coordinates. */
    public float[] getCenter() {
        float[] center = {getContentLeft() + getContentWidth() / 2.0f, getContentTop() + getContentHeight() / 2.0f};
        matrix.mapPoints(center);
        return center;
    }

    /** How much the content is scaled on screen. */
    public float getScale() {
        // mapRadius of a unit length gives the scale even under rotation: content scaled by 2 and
        // turned 30 degrees still gives 2.
        return matrix.mapRadius(1.0f);
    }

    /**
     * Scales around (px, py) by factor, held so that the content's larger side stays between
     * MIN_SIZE_DP and MAX_SIZE_SCREENS screens.
     */
    public void scale(float factor, float px, float py) {
        // Example: content 200×100 at scale 1.5 has a side of 300. With a minimum of 20 dp at
        // density 3 (60 px), a factor of 0.1 would give 30, so the target becomes 60 and the
        // applied factor 0.2.
        float side = Math.max(getContentWidth(), getContentHeight()) * getScale();
        if (side <= 0) {
            // Empty content or a zero scale would divide the target by zero, so scaling is
            // skipped.
            return;
        }
        float min = MIN_SIZE_DP * getResources().getDisplayMetrics().density;
        float max = MAX_SIZE_SCREENS * Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float target = Math.max(min, Math.min(max, side * factor));
        float applied = target / side;
        matrix.postScale(applied, applied, px, py);
        onMatrixChanged();
        invalidate();
    }

    /** Turns the content by degrees around its centre. */
    public void rotate(float degrees) {
        float[] center = getCenter();
        matrix.postRotate(degrees, center[0], center[1]);
        onMatrixChanged();
        invalidate();
    }

    /** Mirrors the content left to right in place. */
    public void flip() {
        // preScale mirrors in content coordinates around the content's own centre, so the
        // on-screen position stays put whatever rotation the matrix holds.
        matrix.preScale(-1.0f, 1.0f, getContentLeft() + getContentWidth() / 2.0f, getContentTop() + getContentHeight() / 2.0f);
        onMatrixChanged();
        invalidate();
    }

    /** Marks this view as the selected one and tells the select listener. */
    protected void select() {
        if (selectListener != null) {
            selectListener.onSelect(this);
        }
        setViewSelected(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN leaves the whole gesture to the views below, so a miss
                // never selects or moves this view.
                if (!containsPoint(event.getX(), event.getY())) {
                    return false;
                }
                select();
                dragging = true;
                startMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the pinch start; a third finger changes nothing
                // here.
                if (event.getPointerCount() == 2) {
                    startMatrix.set(matrix);
                    startDistance = distance(event);
                    startAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return true;
                }
                // startDistance becomes 0 when a finger lifts, which keeps this branch off until
                // the next second-finger down sets it again. Until then, with two or more fingers
                // down, nothing moves.
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float midX = (event.getX(0) + event.getX(1)) / 2.0f;
                    float midY = (event.getY(0) + event.getY(1)) / 2.0f;
                    matrix.set(startMatrix);
                    // Rotation and scale both pivot on the current midpoint of the first two
                    // fingers and are applied to the start snapshot. scale() clamps the size and
                    // also calls onMatrixChanged and invalidate.
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                    scale(distance(event) / startDistance, midX, midY);
                } else if (event.getPointerCount() == 1) {
                    matrix.set(startMatrix);
                    // The drag is the finger's offset from where it started, added to the snapshot
                    // rather than summed event by event.
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                    onMatrixChanged();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen continues as a drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                startMatrix.set(matrix);
                startX = event.getX(remaining);
                startY = event.getY(remaining);
                startDistance = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(data);
                }
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Angle in degrees of the line from the first finger to the second, in −180..180; its
        // change from startAngle is the turn applied.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
