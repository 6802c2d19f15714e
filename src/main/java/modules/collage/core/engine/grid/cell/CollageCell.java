/*
 * Keeps one photo's bitmap, a Matrix that maps it onto the view, and the cell rectangle built from
 * the corner points. updateGeometry turns points, offset and spacing into rect, the border path,
 * the clip path and the region. It must run before place, which sets the matrix from rect. In grid
 * mode each transform is then held to the cell by clamp, cover or keepInside; in free mode the
 * matrix changes without limits, and draw recomputes bounds and dirtyRect from the photo's
 * corners. The locked flag, passed in by most calls, decides whether the smallest zoom is the fill
 * scale or the fit scale.
 */
package modules.collage.core.engine.grid.cell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;

import editor.decor.app.core.sticker.config.StickerConfig;
import photo.collage.core.kit.frame.line.LineStyle;

/**
 * One photo of a collage. In grid mode the photo is drawn inside its cell (the template's
 * corner points, moved by the collage offset and inset by the spacing); its matrix pans, zooms,
 * turns and flips it there. In free (scrapbook) mode the photo is a framed print that is moved,
 * turned and scaled anywhere, with a delete button on its top-left corner and a scale-and-turn
 * handle on its bottom-right corner.
 */
public class CollageCell {
    /** Factor of one zoom step. */
    public static final float ZOOM_STEP = 1.1f;
    /** Zoom stops at this many times the scale that fills the cell. */
    public static final float MAX_ZOOM = 4.0f;
    /** One move step, as a part of the cell's size. */
    public static final float MOVE_STEP = 0.05f;
    /** One fine turn step, in degrees. */
    public static final float TURN_STEP = 5.0f;

    /** Limit flags returned by applyTransform. */
    public static final int LIMIT_NONE = 0, LIMIT_MAX_ZOOM = 1, LIMIT_MIN_ZOOM = 2, LIMIT_LEFT = 3,
            LIMIT_RIGHT = 4, LIMIT_TOP = 5, LIMIT_BOTTOM = 6;

    /**
     * Corner points in layout coordinates, without offset. slot() takes their bounding box, so
     * only the extremes matter.
     */
    public PointF[] points;
    /** Maps the photo onto the view. */
    public Matrix matrix = new Matrix();
    /**
     * The cell rectangle rounded outward to whole pixels, rebuilt by updateGeometry.
     */
    public Region region = new Region();
    /** The outline drawn when the cell is selected. */
    public RectF bounds = new RectF();
    /** The cell as drawn, in view coordinates. */
    public RectF rect = new RectF();
    /** The area to redraw after the cell changes. */
    public RectF dirtyRect = new RectF();
    /** The collage origin in the view. */
    public PointF offset = new PointF();

    private Bitmap bitmap;
    /**
     * Per-side outer flags (left, top, right, bottom). outer() reads them only when borderType is
     * not 4.
     */
    private int[] borders;
    private boolean free;
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private final boolean bordered;
    private final int borderType;
    private int layoutWidth;
    private int layoutHeight;
    private boolean locked;
    /**
     * Never negative. It is read only by updateGeometry, so a new value shows after the next
     * geometry rebuild.
     */
    private float space;
    /**
     * Radius of the corner buttons and their touch circles. A 1080 px wide view gives 45 px.
     */
    private final float iconRadius;
    private NinePatchDrawable frameDrawable;
    private final Path path = new Path();
    private final Path clipPath = new Path();
    /**
     * The free-mode starting placement that reset returns to. Only place records it, and only in
     * free mode.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch buffer reused by getScale to avoid allocating on every call.
     */
    private final float[] values = new float[9];

    /**
     * A cell that shows the photo of another slot (imageIndex); its sides count as outer where they
     * lie on the edge of the width x height layout.
     */
    public CollageCell(PointF[] points, Bitmap bitmap, int[] borders, int offsetX, int offsetY, boolean free,
            int index, boolean keepBitmap, Bitmap deleteIcon, Bitmap zoomIcon, int viewWidth, boolean bordered,
            int imageIndex, int width, int height, boolean locked) {
        // Forwards with borderType 1, so the sides are decided by borders or by the layout edges.
        this(points, bitmap, borders, offsetX, offsetY, free, index, keepBitmap, deleteIcon, zoomIcon, viewWidth,
                1, bordered, width, height, locked);
    }

    /**
     * @param borders   per side (left, top, right, bottom) 1 when the side is on the collage's
     *                  outer edge; null counts every side as inner
     * @param viewWidth width of the collage view, which sizes the buttons and lines
     * @param borderType 4 for the template's main cell, whose four sides all get the whole
     *                   spacing, 1 for the others
     * @param width     width of the layout the points are in
     * @param height    height of the layout the points are in
     */
    public CollageCell(PointF[] points, Bitmap bitmap, int[] borders, int offsetX, int offsetY, boolean free,
            int index, boolean keepBitmap, Bitmap deleteIcon, Bitmap zoomIcon, int viewWidth, int borderType,
            boolean bordered, int width, int height, boolean locked) {
        this.points = points;
        this.bitmap = bitmap;
        this.borders = borders;
        this.free = free;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.bordered = bordered;
        this.borderType = borderType;
        this.layoutWidth = width;
        this.layoutHeight = height;
        this.locked = locked;
        this.iconRadius = viewWidth / 24.0f;
        offset.set(offsetX, offsetY);
        borderPaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Outline at least 2 px; a 1080 px view gives 4.5 px.
        outlinePaint.setStrokeWidth(Math.max(2.0f, viewWidth / 240.0f));
        // Geometry first: place sizes and centres the photo from rect.
        updateGeometry();
        place();
    }

    /** Smaller side of the cell before spacing. */
    public float getMinSize() {
        // Unaffected by the offset or the spacing, since it only measures the points' bounding
        // box.
        RectF slot = slot();
        return Math.min(slot.width(), slot.height());
    }

    public void setPathEffect(PathEffect effect) {
        imagePaint.setPathEffect(effect);
        borderPaint.setPathEffect(effect);
        // The clip path is derived from imagePaint's effect in updateGeometry, so it has to be
        // rebuilt.
        updateGeometry();
    }

    public void setFrameDrawable(NinePatchDrawable drawable) {
        this.frameDrawable = drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Shows another photo; unless keepMatrix, it is placed anew (filling the cell in a grid). */
    public void setBitmap(Bitmap bitmap, boolean keepMatrix, boolean locked) {
        this.bitmap = bitmap;
        this.locked = locked;
        // With keepMatrix the old matrix stays, so a photo of another size keeps the old scale and
        // position.
        if (!keepMatrix) {
            place();
        }
    }

    /** Puts a free photo back where it started. */
    public void reset() {
        // In grid mode startMatrix is never recorded, so this sets the identity matrix.
        matrix.set(startMatrix);
    }

    public void getValues(float[] values) {
        matrix.getValues(values);
    }

    /** Sets the spacing between the cells, in pixels; outer sides get all of it, inner sides half. */
    public void setSpace(float space, int width, int height) {
        this.space = Math.max(0, space);
    }

    /** Recomputes the cell's shape after the spacing or the corner points changed. */
    public void applyGrid(boolean update, boolean locked) {
        // Rebuilds rect, the paths and the region only; the photo's matrix is left as it was.
        updateGeometry();
    }

    /** With the grid locked the photo is kept covering its whole cell. */
    public void applyLock(boolean update, boolean locked) {
        this.locked = locked;
        if (locked && !free) {
            cover();
        }
    }

    /** Free mode: whether (x, y) is on the photo. */
    public boolean contains(float x, float y) {
        // The tap is taken into photo coordinates and compared with the bitmap's size, which also
        // works when the photo is turned.
        float[] point = toBitmap(x, y);
        return bitmap != null && point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth()
                && point[1] <= bitmap.getHeight();
    }

    /**
     * The context-menu transforms. Codes: 0 fit the whole photo in, 1 fill the cell centred, 2 and
     * 3 turn right and left, 4 and 5 flip horizontally and vertically, 6 and 7 turn a little left
     * and right, 8 and 9 zoom in and out, 10 to 13 move left, right, up and down. Returns a
     * LIMIT_ flag when the photo is already at the zoom or move limit, else LIMIT_NONE.
     */
    public int applyTransform(int code, boolean locked) {
        this.locked = locked;
        if (bitmap == null) {
            return LIMIT_NONE;
        }
        // Turns, flips and fine turns pivot on the cell's centre, not on the photo's centre.
        float cx = rect.centerX();
        float cy = rect.centerY();
        switch (code) {
            case 0:
                fit(fitScale());
                break;
            case 1:
                place();
                break;
            case 2:
                matrix.postRotate(90, cx, cy);
                break;
            case 3:
                matrix.postRotate(-90, cx, cy);
                break;
            case 4:
                matrix.postScale(-1, 1, cx, cy);
                break;
            case 5:
                matrix.postScale(1, -1, cx, cy);
                break;
            case 6:
                matrix.postRotate(-TURN_STEP, cx, cy);
                break;
            case 7:
                matrix.postRotate(TURN_STEP, cx, cy);
                break;
            case 8:
            case 9:
                // Zoom and move return their own limit flags and skip the cover step below; zoom
                // keeps the photo in place itself.
                return zoom(code == 8 ? ZOOM_STEP : 1 / ZOOM_STEP, cx, cy);
            case 10:
            case 11:
            case 12:
            case 13:
                return step(code);
            default:
                return LIMIT_NONE;
        }
        // With the grid locked, a turn, flip or fit that leaves a gap is scaled and moved back to
        // cover the cell.
        if (locked && !free) {
            cover();
        }
        return LIMIT_NONE;
    }

    /** Called when the grid lock changes: a locked grid makes every photo cover its cell again. */
    public void onLockChanged(boolean locked) {
        this.locked = locked;
        if (locked && !free) {
            cover();
        }
    }

    /** Gives the cell new corner points (a new aspect ratio); null borders keep the old ones. */
    public void relayout(PointF[] points, int[] borders, int offsetX, int offsetY, boolean free, int index,
            int width, int height, boolean locked) {
        this.points = points;
        if (borders != null) {
            this.borders = borders;
        }
        this.free = free;
        this.locked = locked;
        this.layoutWidth = width;
        this.layoutHeight = height;
        offset.set(offsetX, offsetY);
        updateGeometry();
        // place resets the matrix, so any pan, zoom or turn is lost on relayout.
        place();
    }

    /** The photo to crop. */
    public Bitmap getCropBitmap() {
        return bitmap;
    }

    /** Lets go of the photo; the photos themselves belong to the activity, which recycles them. */
    public void release() {
        // Only drops the reference; draw and drawLayer return early from then on.
        bitmap = null;
        path.reset();
        clipPath.reset();
        region.setEmpty();
    }

    /** Free mode: draws the framed photo, and when selected its outline and buttons. */
    public void draw(Canvas canvas, int width, int height, boolean selected, boolean snapped) {
        // A recycled bitmap cannot be drawn, so the cell skips it.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        if (frameDrawable != null) {
            // The frame reaches 4% of the larger side past each edge, in bitmap coordinates, so it
            // scales and turns with the photo. A 1000x800 photo gets bounds -40, -40 to 1040, 840.
            int pad = Math.round(Math.max(bitmap.getWidth(), bitmap.getHeight()) * 0.04f);
            frameDrawable.setBounds(-pad, -pad, bitmap.getWidth() + pad, bitmap.getHeight() + pad);
            frameDrawable.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, imagePaint);
        canvas.restore();
        float[] corners = corners();
        // The axis-aligned box of the four mapped corners. dirtyRect grows it by iconRadius so the
        // buttons centred on the corners are redrawn too.
        bounds.set(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            bounds.union(corners[i], corners[i + 1]);
        }
        dirtyRect.set(bounds);
        dirtyRect.inset(-iconRadius, -iconRadius);
        if (selected) {
            // A turn snapped onto a right angle shows in green.
            outlinePaint.setColor(snapped ? Color.GREEN : Color.RED);
            Path outline = new Path();
            outline.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                outline.lineTo(corners[i], corners[i + 1]);
            }
            outline.close();
            canvas.drawPath(outline, outlinePaint);
            // Delete sits on the first mapped corner (bitmap 0,0) and the handle on the third
            // (w,h), matching near(0) and near(4).
            drawIcon(canvas, deleteIcon, corners[0], corners[1]);
            drawIcon(canvas, zoomIcon, corners[4], corners[5]);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null && !icon.isRecycled()) {
            // The icon is stretched into a square with sides of 2 x iconRadius, centred on the
            // corner.
            RectF target = new RectF(x - iconRadius, y - iconRadius, x + iconRadius, y + iconRadius);
            canvas.drawBitmap(icon, null, target, imagePaint);
        }
    }

    /**
     * Grid mode: draws the photo clipped to the cell (with the corner effect) and the cell's
     * border line in LineStyle.color, StickerConfig.borderWidth wide. layer, selected, forSave and
     * single are the caller's drawing state; every cell is drawn the same way.
     */
    public void drawLayer(Canvas canvas, int width, int height, int layer, boolean selected, boolean forSave,
            boolean single) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // The clip path carries the path effect, so the photo follows the cell's corner shape.
        canvas.clipPath(clipPath);
        canvas.drawBitmap(bitmap, matrix, imagePaint);
        canvas.restore();
        if (bordered && StickerConfig.borderWidth > 0) {
            borderPaint.setColor(LineStyle.color);
            borderPaint.setStrokeWidth(StickerConfig.borderWidth);
            // The border follows the plain rect path, but borderPaint carries the same path
            // effect. The stroke is centred on the cell edge, so half of it lies over the photo.
            canvas.drawPath(path, borderPaint);
        }
    }

    /** Grid pinch: scales about (px, py), kept between the fit (or, locked, fill) scale and MAX_ZOOM. */
    public void scale(float sx, float sy, float px, float py) {
        float current = getScale();
        // Only sx is used, so the pinch stays uniform. With fill 0.5 the cap is 2.0: from current
        // 0.5, sx 5 asks for 2.5, so the target is 2.0 and factor 4.
        float target = Math.max(minScale(), Math.min(fillScale() * MAX_ZOOM, current * sx));
        float factor = target / current;
        matrix.postScale(factor, factor, px, py);
        if (locked) {
            cover();
        }
    }

    /** Free mode: scales about the photo's centre. */
    public void scale(float sx, float sy) {
        float[] center = getCenterPoint();
        // Unlike the grid pinch, no limits apply here, and sx and sy may differ.
        matrix.postScale(sx, sy, center[0], center[1]);
    }

    /** Turns the photo about its centre by degrees. */
    public void rotate(float degrees) {
        float[] center = getCenterPoint();
        matrix.postRotate(degrees, center[0], center[1]);
    }

    public float[] getCenterPoint() {
        if (bitmap == null) {
            // Null when there is no photo.
            return null;
        }
        float[] center = new float[]{bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f};
        matrix.mapPoints(center);
        return center;
    }

    /** Free mode: whether (x, y) is on the scale-and-turn handle at the bottom-right corner. */
    public boolean isOnZoomHandle(float x, float y) {
        return near(4, x, y);
    }

    /** Free mode: whether (x, y) is on the delete button at the top-left corner. */
    public boolean isOnDeleteButton(float x, float y) {
        return near(0, x, y);
    }

    private boolean near(int corner, float x, float y) {
        if (bitmap == null) {
            return false;
        }
        float[] corners = corners();
        float dx = x - corners[corner];
        float dy = y - corners[corner + 1];
        // Squared distances, so a tap at most iconRadius from the corner counts as a hit.
        return dx * dx + dy * dy <= iconRadius * iconRadius;
    }

    /** The photo's current scale. */
    public float getScale() {
        matrix.getValues(values);
        // The length of the mapped x axis. It stays right after a turn or flip; scale 2 turned 90
        // degrees gives MSCALE_X 0 and MSKEW_Y 2, so 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Moves the photo; in a grid it may not uncover a cell it covers, nor leave one it fits in. */
    public void move(float dx, float dy, boolean locked) {
        this.locked = locked;
        if (!free) {
            RectF mapped = mapped();
            // Works on the photo's axis-aligned bounding box, so a turned photo is limited by that
            // box.
            dx = clamp(dx, mapped.left, mapped.right, rect.left, rect.right);
            dy = clamp(dy, mapped.top, mapped.bottom, rect.top, rect.bottom);
        }
        matrix.postTranslate(dx, dy);
    }

    /** Rebuilds the cell after its corner points moved (a divider was dragged). */
    public void offsetBy(PointF offset, boolean locked) {
        // The offset is replaced, not added to. The matrix is not moved with the cell; only a
        // locked grid is made to cover it again.
        this.offset.set(offset);
        this.locked = locked;
        updateGeometry();
        if (locked && !free) {
            cover();
        }
    }

    // ---- geometry

    private RectF slot() {
        // Starts at the first point rather than at zero, so the union cannot pull in the origin.
        RectF slot = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF p : points) {
            slot.union(p.x, p.y);
        }
        slot.offset(offset.x, offset.y);
        return slot;
    }

    private void updateGeometry() {
        RectF slot = slot();
        float half = space / 2;
        // With space 20, a slot from 0 to 500 with an outer left side and an inner right side
        // gives 20 to 490. A neighbour's 10 px inset makes up the other half of the gap.
        rect.set(slot.left + (outer(0) ? space : half), slot.top + (outer(1) ? space : half),
                slot.right - (outer(2) ? space : half), slot.bottom - (outer(3) ? space : half));
        if (rect.width() < 1) {
            // When the spacing is larger than the slot, the side collapses to the slot's centre
            // instead of turning negative.
            rect.left = rect.right = slot.centerX();
        }
        if (rect.height() < 1) {
            rect.top = rect.bottom = slot.centerY();
        }
        path.reset();
        path.addRect(rect, Path.Direction.CW);
        if (imagePaint.getPathEffect() != null) {
            // getFillPath applies the effect to the rectangle, such as rounded corners, and gives
            // the outline to clip with.
            imagePaint.getFillPath(path, clipPath);
        } else {
            clipPath.set(path);
        }
        Rect whole = new Rect();
        rect.roundOut(whole);
        region.set(whole);
        if (!free) {
            // In free mode, draw sets these from the photo's corners instead.
            bounds.set(rect);
            dirtyRect.set(rect);
        }
    }

    private boolean outer(int side) {
        if (borderType == 4) {
            return true;
        }
        if (borders != null) {
            return borders[side] == 1;
        }
        RectF box = slot();
        box.offset(-offset.x, -offset.y);
        // Without flags, a side is outer when it lies within half a pixel of the layout edge. With
        // a width of 1000, a right edge at 999.6 leaves a gap of 0.4 and counts as outer.
        float[] gaps = {box.left, box.top, layoutWidth - box.right, layoutHeight - box.bottom};
        return gaps[side] < 0.5f;
    }

    /** Fills the cell (grid) or fits the photo in its place (free), centred and unturned. */
    private void place() {
        if (bitmap == null) {
            return;
        }
        if (free) {
            // Free photos start at 90% of the fit scale, and that placement becomes startMatrix.
            fit(fitScale() * 0.9f);
            startMatrix.set(matrix);
        } else {
            // The grid fills the cell. For a 400x300 cell and an 800x800 photo, fill is max(0.5,
            // 0.375) = 0.5, so the 400x400 image overflows 50 px top and bottom.
            fit(fillScale());
        }
    }

    private void fit(float scale) {
        // setScale clears any turn or flip. The translation centres the photo: with scale 0.5 in a
        // 0..400 by 0..300 cell it is (0, -50).
        matrix.setScale(scale, scale);
        matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2,
                rect.centerY() - bitmap.getHeight() * scale / 2);
    }

    private float fillScale() {
        // Callers check for a null bitmap first, since this divides by its size.
        return Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
    }

    private float fitScale() {
        return Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
    }

    private float minScale() {
        return locked ? fillScale() : fitScale();
    }

    private int zoom(float factor, float cx, float cy) {
        float current = getScale();
        float max = fillScale() * MAX_ZOOM;
        float min = minScale();
        // The 0.1% margins make the limits report even when float error leaves the scale just
        // short of them.
        if (factor > 1 && current >= max * 0.999f) {
            return LIMIT_MAX_ZOOM;
        }
        if (factor < 1 && current <= min * 1.001f) {
            return LIMIT_MIN_ZOOM;
        }
        // With fill 0.5 the cap is 2.0, so a zoom in from 1.98 stops at 2.0 rather than 2.178.
        float target = Math.max(min, Math.min(max, current * factor));
        matrix.postScale(target / current, target / current, cx, cy);
        if (!free) {
            keepInside();
        }
        return LIMIT_NONE;
    }

    private int step(int code) {
        RectF mapped = mapped();
        boolean horizontal = code == 10 || code == 11;
        float sign = code == 10 || code == 12 ? -1 : 1;
        // A step is 5% of the cell's size in that direction; a 400 px wide cell moves 20 px left
        // for code 10.
        float wanted = sign * MOVE_STEP * (horizontal ? rect.width() : rect.height());
        float allowed = horizontal ? clamp(wanted, mapped.left, mapped.right, rect.left, rect.right)
                : clamp(wanted, mapped.top, mapped.bottom, rect.top, rect.bottom);
        if (Math.abs(allowed) < 0.5f) {
            // When under half a pixel can move, the code maps to its flag: 10 gives LIMIT_LEFT
            // (3), 11 RIGHT, 12 TOP, 13 BOTTOM.
            return code - 7;
        }
        matrix.postTranslate(horizontal ? allowed : 0, horizontal ? 0 : allowed);
        return LIMIT_NONE;
    }

    /**
     * How far the photo side [low, high] may move by delta inside the cell side [start, end]: a
     * photo larger than the cell keeps covering it, a smaller one stays inside it.
     */
    private static float clamp(float delta, float low, float high, float start, float end) {
        float min;
        float max;
        // Cell 0..400 and photo -100..500: min -100 and max 100, so a delta of -20 passes. Photo
        // 0..600: max 0, so a move right of 20 becomes 0.
        if (high - low >= end - start) {
            min = end - high;
            max = start - low;
        } else {
            min = start - low;
            max = end - high;
        }
        // Zero always stays within range, so a photo already past a limit is not pushed back, only
        // kept from going further.
        return Math.max(Math.min(min, 0), Math.min(Math.max(max, 0), delta));
    }

    /** Scales the photo up and moves it so that it covers the whole cell. */
    private void cover() {
        if (bitmap == null) {
            return;
        }
        RectF mapped = mapped();
        // Scales up only, about the cell's centre. A 300x300 box in a 400x300 cell gets factor
        // 1.333.
        float factor = Math.max(rect.width() / mapped.width(), rect.height() / mapped.height());
        if (factor > 1) {
            matrix.postScale(factor, factor, rect.centerX(), rect.centerY());
            mapped = mapped();
        }
        // After scaling, any gap on either side is closed by moving that edge back to the cell's
        // edge.
        float dx = mapped.left > rect.left ? rect.left - mapped.left : mapped.right < rect.right ? rect.right - mapped.right : 0;
        float dy = mapped.top > rect.top ? rect.top - mapped.top : mapped.bottom < rect.bottom ? rect.bottom - mapped.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    /** After a zoom, pulls the photo back so it neither uncovers nor leaves the cell. */
    private void keepInside() {
        RectF mapped = mapped();
        float dx;
        float dy;
        // Per axis: a side as large as the cell must leave no gap, while a smaller side must not
        // stick out.
        if (mapped.width() >= rect.width()) {
            dx = mapped.left > rect.left ? rect.left - mapped.left : mapped.right < rect.right ? rect.right - mapped.right : 0;
        } else {
            dx = mapped.left < rect.left ? rect.left - mapped.left : mapped.right > rect.right ? rect.right - mapped.right : 0;
        }
        if (mapped.height() >= rect.height()) {
            dy = mapped.top > rect.top ? rect.top - mapped.top : mapped.bottom < rect.bottom ? rect.bottom - mapped.bottom : 0;
        } else {
            dy = mapped.top < rect.top ? rect.top - mapped.top : mapped.bottom > rect.bottom ? rect.bottom - mapped.bottom : 0;
        }
        matrix.postTranslate(dx, dy);
    }

    /** The photo's bounding box in the view. */
    private RectF mapped() {
        RectF mapped = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // mapRect gives the axis-aligned bounds, so for a turned photo this box is larger than the
        // photo.
        matrix.mapRect(mapped);
        return mapped;
    }

    /** The photo's corners in the view, clockwise from its top-left: x0, y0, ... x3, y3. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Order is (0,0), (w,0), (w,h), (0,h) in bitmap space; after a flip or turn the order on
        // screen changes with it.
        float[] corners = new float[]{0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners);
        return corners;
    }

    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = new float[]{x, y};
        // A matrix that cannot be inverted, such as one with scale 0, leaves the point in view
        // coordinates.
        if (matrix.invert(inverse)) {
            inverse.mapPoints(point);
        }
        return point;
    }
}
