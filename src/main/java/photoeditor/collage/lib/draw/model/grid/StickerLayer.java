/*
 * Turns a grid layout's cell polygons into draggable dividers and moves them. prepare scans every
 * corner for inner vertical and horizontal lines and groups the corners on each line into a
 * StickerPart. moveBy then shifts the part at pressedIndex within bounds taken from the cells it
 * touches. normalize clamps corners to the layout and re-centres the handles. Because the cells
 * and the parts hold the same PointF objects, writing a part's points reshapes the cells directly.
 */
package photoeditor.collage.lib.draw.model.grid;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

import studio.collage.lib.grid.core.model.StickerPart;

/**
 * The draggable dividers of one grid layout. The corner points are the cells' own PointF
 * objects, so moving a divider reshapes the cells that share it.
 */
public class StickerLayer {
    /**
     * Corners within half a pixel of a line count as lying on it, and lines within half a pixel of
     * each other count as one divider.
     */
    private static final float TOLERANCE = 0.5f;

    /** Dividers keep at least this distance from the opposite side of every cell they bound. */
    public float radius;
    public boolean showArrows = true;
    public boolean selectable;
    public ArrayList<StickerPart> parts = new ArrayList<>();
    /** The divider being dragged, or -1. */
    public int pressedIndex = -1;

    private final ArrayList<ArrayList<PointF>> cells;
    private final int width;
    private final int height;
    private final int shape;

    public StickerLayer(Context context, ArrayList<ArrayList<PointF>> cells, int width, int height, int shape) {
        this.cells = cells;
        this.width = width;
        this.height = height;
        this.shape = shape;
    }

    /** Finds the dividers: the inner lines on which cell corners lie. */
    public void prepare() {
        // The list is rebuilt from scratch, so calling prepare again after the cells change gives
        // a fresh set.
        parts.clear();
        for (int axis = 0; axis < 2; axis++) {
            boolean vertical = axis == 0;
            float limit = vertical ? width : height;
            for (ArrayList<PointF> cell : cells) {
                for (PointF point : cell) {
                    float value = vertical ? point.x : point.y;
                    // Corners on the outer border are not dividers, and a line that was already
                    // found is not added twice.
                    if (value < TOLERANCE || value > limit - TOLERANCE || find(vertical, value) != null) {
                        continue;
                    }
                    StickerPart part = new StickerPart();
                    part.ratio = vertical ? Float.POSITIVE_INFINITY : 0.0f;
                    for (ArrayList<PointF> other : cells) {
                        for (PointF p : other) {
                            // Collects every corner on that whole line across all cells, so
                            // collinear segments form one divider; a corner object shared by two
                            // cells is added once for each.
                            if (Math.abs((vertical ? p.x : p.y) - value) < TOLERANCE) {
                                part.points.add(p);
                            }
                        }
                    }
                    parts.add(part);
                }
            }
        }
        // Nothing can be dragged when the layout has no inner lines; normalize then places every
        // handle.
        selectable = !parts.isEmpty();
        normalize();
    }

    private StickerPart find(boolean vertical, float value) {
        for (StickerPart part : parts) {
            if (part.isVertical() == vertical && Math.abs(position(part) - value) < TOLERANCE) {
                return part;
            }
        }
        return null;
    }

    private static float position(StickerPart part) {
        // Any point gives the position because all of them lie on the line; prepare always adds at
        // least the corner that started the divider.
        PointF first = part.points.get(0);
        return part.isVertical() ? first.x : first.y;
    }

    /**
     * Moves the pressed divider across its line by the matching part of (dx, dy), stopping
     * radius short of the far side of every cell it bounds.
     */
    public void moveBy(float dx, float dy) {
        if (pressedIndex < 0 || pressedIndex >= parts.size()) {
            return;
        }
        StickerPart part = parts.get(pressedIndex);
        boolean vertical = part.isVertical();
        float current = position(part);
        // Only motion across the divider counts: dx for a vertical divider, dy for a horizontal
        // one.
        float target = current + (vertical ? dx : dy);
        float low = radius;
        float high = (vertical ? width : height) - radius;
        for (ArrayList<PointF> cell : cells) {
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            boolean touches = false;
            for (PointF p : cell) {
                float value = vertical ? p.x : p.y;
                min = Math.min(min, value);
                max = Math.max(max, value);
                if (part.points.contains(p)) {
                    touches = true;
                }
            }
            if (!touches) {
                continue;
            }
            // A cell whose far side (max) is the divider lies before it and raises the lower
            // bound. A cell whose near side is the divider lies after it and lowers the upper
            // bound. With width 100, radius 10 and a divider at 50 between two halves, the range
            // is [10, 90], so dx 45 stops at 90.
            if (Math.abs(max - current) < TOLERANCE) {
                low = Math.max(low, min + radius);
            } else if (Math.abs(min - current) < TOLERANCE) {
                high = Math.min(high, max - radius);
            }
        }
        // With no room left, the divider stays where it is.
        if (low > high) {
            return;
        }
        float moved = Math.max(low, Math.min(high, target));
        // Writing into the shared PointF objects reshapes every cell that uses them at once.
        for (PointF p : part.points) {
            if (vertical) {
                p.x = moved;
            } else {
                p.y = moved;
            }
        }
    }

    /** Keeps every corner inside the layout and puts each handle back at its divider's middle. */
    public void normalize() {
        for (ArrayList<PointF> cell : cells) {
            for (PointF p : cell) {
                p.x = Math.max(0, Math.min(width, p.x));
                p.y = Math.max(0, Math.min(height, p.y));
            }
        }
        for (StickerPart part : parts) {
            boolean vertical = part.isVertical();
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (PointF p : part.points) {
                float along = vertical ? p.y : p.x;
                min = Math.min(min, along);
                max = Math.max(max, along);
            }
            float across = position(part);
            // The handle sits on the divider's line, halfway along the span of its corners.
            part.center.set(vertical ? across : (min + max) / 2, vertical ? (min + max) / 2 : across);
        }
    }
}
