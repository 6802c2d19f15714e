/*
 * Lets the user trace a free-hand outline on a bitmap, cuts that area out as a separate bitmap,
 * and draws it as a trail through StickerOverlayView.drawTrail. The view is measured at the
 * bitmap's own pixel size, so touch coordinates are used as bitmap coordinates without mapping.
 * Touches work in two modes: before a cut they build points and path, after a cut they move
 * offsetX and offsetY. cutRegion sets croppedBitmap, its bounds and the starting offset, then
 * calls the listener; reset returns the view to tracing.
 */
package app.filter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.filter.overlay.StickerOverlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion tool's canvas, at the bitmap's own size. A finger stroke outlines a region; once it is
 * closed the region is cut out and repeated imageCount times along a trail (drag to aim the trail),
 * fading towards its end, with the region itself on top.
 */
public class CropImageView extends View {
    public final Bitmap sourceBitmap;
    public final CropListener listener;
    /**
     * One point per path vertex, in view pixels, which are bitmap pixels here.
     */
    public final ArrayList<Point> points = new ArrayList<>();
    public final Path path = new Path();
    public final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint copyPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Bitmap croppedBitmap;
    /**
     * The cut-out's top-left corner in the bitmap, never below 0; getListPoint subtracts it.
     */
    public int boundLeft, boundTop;
    /**
     * Passed to drawTrail as the number of copies.
     */
    public int imageCount = 5;
    public float offsetX, offsetY;
    public float lastX, lastY;

    public interface CropListener {
        void showEraserControls();
    }

    public CropImageView(Context context, Bitmap bitmap, CropListener listener) {
        super(context);
        this.sourceBitmap = bitmap;
        this.listener = listener;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(4);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setImageCount(int count) {
        imageCount = count;
        invalidate();
    }

    /** Whether a region has been cut out. */
    public boolean hasRegion() {
        return croppedBitmap != null;
    }

    /** Forgets the region and the trail. */
    public void reset() {
        points.clear();
        path.reset();
        croppedBitmap = null;
        invalidate();
    }

    /** The photo with the region's trail, at the bitmap's size. */
    public Bitmap getResult() {
        // Draws on a mutable copy, so sourceBitmap stays unchanged.
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawEffect(new Canvas(result));
        return result;
    }

    public void drawEffect(Canvas canvas) {
        // With no region there is nothing to add, and getResult is a plain copy.
        if (croppedBitmap == null) return;
        StickerOverlayView.drawTrail(canvas, croppedBitmap, copyPaint, imageCount, boundLeft, boundTop, offsetX, offsetY);
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public void setCroppedBitmap(Bitmap bitmap) {
        // Leaves boundLeft and boundTop as they are, so the new bitmap is drawn at the last cut's
        // position.
        croppedBitmap = bitmap;
        invalidate();
    }

    public List<Point> getPointsList() {
        // The live list, not a copy; reset and a new outline clear it.
        return points;
    }

    /** The outline relative to the cut-out's top-left corner. */
    public ArrayList<Point> getListPoint() {
        ArrayList<Point> list = new ArrayList<>();
        // A point (120, 80) with bounds at (100, 50) becomes (20, 30).
        for (Point p : points) list.add(new Point(p.x - boundLeft, p.y - boundTop));
        return list;
    }

    public int getBoundLeft() {
        return boundLeft;
    }

    public int getBoundTop() {
        return boundTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: always exactly the bitmap's size, whatever room the parent
        // offers.
        setMeasuredDimension(sourceBitmap.getWidth(), sourceBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        // The dashed outline shows only while tracing; after a cut the trail replaces it.
        if (croppedBitmap != null) drawEffect(canvas);
        else canvas.drawPath(path, pathPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = Math.round(event.getX()), y = Math.round(event.getY());
        if (croppedBitmap != null) {
            // With a region cut out, dragging aims the trail.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Adds the movement since the previous event. lastX and lastY are updated on every
                // action, DOWN included, so a new drag starts from its own first point instead of
                // jumping.
                offsetX += event.getX() - lastX;
                offsetY += event.getY() - lastY;
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous outline.
                points.clear();
                path.reset();
                path.moveTo(x, y);
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_UP:
                // close joins the last point back to the first, so the path encloses an area.
                path.close();
                // Fewer than three points cannot enclose an area, so a tap or a short line keeps
                // the view in tracing mode.
                if (points.size() > 2) cutRegion();
                break;
        }
        invalidate();
        return true;
    }

    /** Cuts the outlined region out of the photo, transparent outside the outline. */
    public void cutRegion() {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Bounds are widened to whole pixels and clamped to the bitmap: a horizontal span of 10.4
        // to 50.2 gives left 10 and right min(width, 52).
        boundLeft = Math.max(0, (int) bounds.left);
        boundTop = Math.max(0, (int) bounds.top);
        int right = Math.min(sourceBitmap.getWidth(), (int) Math.ceil(bounds.right) + 1);
        int bottom = Math.min(sourceBitmap.getHeight(), (int) Math.ceil(bounds.bottom) + 1);
        // A cut narrower than 2 px either way is dropped, and tracing stays on.
        if (right - boundLeft < 2 || bottom - boundTop < 2) return;
        Bitmap cut = Bitmap.createBitmap(right - boundLeft, bottom - boundTop, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Moving the origin by minus the bounds puts the bounds' corner at the cut's (0, 0).
        canvas.translate(-boundLeft, -boundTop);
        // Fills the outline opaque with the default fill style, as a mask.
        canvas.drawPath(path, paint);
        // SRC_IN keeps the photo only where the mask is drawn, so everything outside the outline
        // stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        croppedBitmap = cut;
        // The trail starts shifted left by 60% of the cut's width, for example -120 for a 200 px
        // wide cut.
        offsetX = -cut.getWidth() * 0.6f;
        offsetY = 0;
        // Called after croppedBitmap is set, so hasRegion already returns true for the listener.
        listener.showEraserControls();
    }
}
