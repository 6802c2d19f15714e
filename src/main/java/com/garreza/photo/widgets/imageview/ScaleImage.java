/*
 * Builds the image matrix from two parts. fitMatrix centres and scales the drawable into the view,
 * and zoomMatrix holds the user's pinch and two-finger pan on top of it. fit() recomputes the
 * first part whenever the bitmap or view size changes and keeps the zoom; refresh() also drops the
 * zoom. Both conversions to bitmap coordinates invert the combined matrix, so they stay correct at
 * any zoom.
 */
package com.garreza.photo.widgets.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its bitmap in the centre and zooms and pans it with two fingers. Tools
 * map touches to bitmap pixels through toBitmapPoint.
 */
public class ScaleImage extends AppCompatImageView {
    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    /** Fits the bitmap again and drops the zoom. */
    public void refresh() {
        zoomMatrix.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        if (getDrawable() == null) {
            return;
        }
        RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // CENTER keeps the aspect ratio: a 2000×1000 bitmap in a 1000×1000 view scales by 0.5 and
        // sits 250 px down.
        fitMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix m = new Matrix(fitMatrix);
        // postConcat applies the zoom after the fit, so zoom focus points and pan offsets are in
        // view pixels.
        m.postConcat(zoomMatrix);
        setImageMatrix(m);
    }

    /** The bitmap pixel under the view point (x, y). */
    public float[] toBitmapPoint(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    /** How many bitmap pixels one view pixel covers. */
    public float toBitmapLength(float length) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // mapRadius gives the scaled length of a vector: 10 view px at a total scale of 0.5
        // becomes 20 bitmap px.
        return inverse.mapRadius(length);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The picture pans only while two or more fingers move and no pinch is being recognised,
        // so one finger never moves it.
        if (event.getPointerCount() > 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        // The position is saved after every event, including a down, so the next move's delta
        // starts from the last known point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
