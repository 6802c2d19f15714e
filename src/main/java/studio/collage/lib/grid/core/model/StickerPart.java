/*
 * Holds one draggable collage divider: the shared corners it moves, its orientation encoded in
 * ratio, and a handle point that touches are tested against.
 */
package studio.collage.lib.grid.core.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A divider between collage cells that can be dragged: the cell corners lying on one straight
 * line, with a handle at the middle of the line.
 */
public class StickerPart {
    /** A hidden divider draws no handle. */
    public boolean hidden;
    /** A locked divider cannot be picked up. */
    public boolean locked;
    /** The middle of the divider, where its handle is drawn. */
    public PointF center = new PointF();
    /** Slope of the divider: infinite for a vertical one, 0 for a horizontal one. */
    public float ratio;
    /** The shared cell corners that move with the divider. */
    public List<PointF> points = new ArrayList<>();

    /** Whether (x, y) is within tolerance of the handle. */
    public boolean hitTest(float x, float y, float tolerance) {
        float dx = x - center.x;
        float dy = y - center.y;
        // Compares squared distances with the edge included. Centre (100, 100), point (103, 104)
        // and tolerance 5 give 25 ≤ 25, which is a hit.
        return dx * dx + dy * dy <= tolerance * tolerance;
    }

    public boolean isVertical() {
        // Either infinity counts as vertical; any finite ratio is horizontal.
        return Float.isInfinite(ratio);
    }
}
