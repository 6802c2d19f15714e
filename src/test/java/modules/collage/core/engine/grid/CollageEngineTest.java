/*
 * Checks the grid collage engine with real Android graphics: layout templates, cell spacing and
 * fill, zoom and move limits, divider dragging, main-cell spacing and the background blur.
 * Assertions compare cell shapes through box, which reduces a cell's corner points to a bounding
 * rectangle. The cell helper builds a rectangular CollageCell whose sides are all marked outer.
 * Each test makes its own bitmaps, templates and cells, so no state carries from one test to the
 * next.
 */
package modules.collage.core.engine.grid;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import modules.collage.core.engine.grid.cell.CollageCell;
import modules.collage.core.engine.grid.effect.BitmapProcessor;
import modules.collage.core.engine.grid.layout.LayoutGenerator;
import photoeditor.collage.lib.draw.model.grid.StickerLayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics mode runs Android's real graphics code, which the Matrix, Region and pixel
 * checks below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEngineTest {

    /**
     * Bounding rectangle of a cell's corners; for example,
     * {(450,300),(900,300),(900,600),(450,600)} gives (450,300,900,600).
     */
    private static RectF box(PointF[] points) {
        // Starting as a zero-size rectangle at the first point means union can only grow it;
        // starting from new RectF() would pull the origin (0,0) into every box.
        RectF box = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF p : points) box.union(p.x, p.y);
        return box;
    }

    /**
     * Corners run clockwise from the top-left, and the flags {1,1,1,1} mark every side as outer,
     * as getBorders does for a single cell that fills the frame; the last argument is the lock
     * that the zoom and move tests switch.
     */
    private static CollageCell cell(Bitmap photo, float left, float top, float right, float bottom, boolean locked) {
        PointF[] points = {new PointF(left, top), new PointF(right, top), new PointF(right, bottom), new PointF(left, bottom)};
        return new CollageCell(points, photo, new int[]{1, 1, 1, 1}, 0, 0, false, 0, false, null, null, 1000, 1, true,
                1000, 1000, locked);
    }

    /** Every layout for 1..9 photos has one cell per photo, the cells tile the area, and outer sides are flagged. */
    @Test
    public void layoutsTileTheAreaWithOneCellPerPhoto() {
        // Every photo count from 1 to 9 is checked. The area is 900 by 600, so width and height
        // differ and a swapped axis fails the side and area checks.
        for (int count = 1; count <= 9; count++) {
            LayoutGenerator generator = LayoutGenerator.create(null, count, 900, 600, false);
            // thumbnails is indexed from zero while count starts at 1, hence count - 1.
            assertEquals(LayoutGenerator.thumbnails[count - 1].length, generator.layouts.size());
            for (LayoutGenerator.Template template : generator.layouts) {
                assertEquals(count, template.points.size());
                float area = 0;
                for (int i = 0; i < count; i++) {
                    RectF box = box(template.points.get(i));
                    area += box.width() * box.height();
                    // The flags run left, top, right, bottom. The near sides compare exactly with
                    // 0, and the far sides allow 0.01 because divided coordinates may not land
                    // exactly on 900 or 600.
                    int[] sides = template.getBorders(i);
                    assertEquals(box.left == 0 ? 1 : 0, sides[0]);
                    assertEquals(box.top == 0 ? 1 : 0, sides[1]);
                    assertEquals(Math.abs(box.right - 900) < 0.01 ? 1 : 0, sides[2]);
                    assertEquals(Math.abs(box.bottom - 600) < 0.01 ? 1 : 0, sides[3]);
                }
                // Summed bounding-box areas must equal 900 × 600 = 540000 within 1. This holds
                // only for rectangular cells, and a gap could hide an overlap of the same size.
                assertEquals(900 * 600, area, 1);
            }
        }
        // -12: one full-height column on the left, two stacked cells on the right
        LayoutGenerator.Template columns = LayoutGenerator.build(-12, 900, 600, false);
        // Half the width (450) and half the height (300) set both boxes; index 2 is the lower cell
        // of the right column.
        assertEquals(new RectF(0, 0, 450, 600), box(columns.points.get(0)));
        assertEquals(new RectF(450, 300, 900, 600), box(columns.points.get(2)));
        // free layouts draw no border lines
        assertTrue(!LayoutGenerator.build(2, 10, 10, true).isBordered());
    }

    /** Spacing insets outer sides fully and shared sides by half; a locked photo fills its cell centred. */
    @Test
    public void spacingAndFill() {
        // The photo is 2:1, so fill and fit scales differ in each cell below.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        LayoutGenerator.Template template = LayoutGenerator.build(2, 1000, 500, false);
        CollageCell left = new CollageCell(template.points.get(0), photo, template.getBorders(0), 0, 0, false, 0,
                false, null, null, 1000, 1, true, 1000, 500, true);
        left.setSpace(20, 1000, 1000);
        left.applyGrid(false, true);
        left.applyLock(false, true);
        // The outer sides lose the full 20 and the shared right side loses half, so right = 500 −
        // 10 = 490 and bottom = 500 − 20 = 480.
        assertEquals(new RectF(20, 20, 490, 480), left.rect);
        left.applyTransform(1, true);
        // Mapping the photo's full bounds through the cell matrix gives the area it covers on
        // screen; containing rect means no part of the cell is left bare.
        RectF shown = new RectF(0, 0, 200, 100);
        left.matrix.mapRect(shown);
        assertTrue(shown.contains(left.rect));
        assertEquals(left.rect.centerX(), shown.centerX(), 0.01);
        // The cell is 470 × 460, so fill = max(470/200, 460/100) = 4.6; the photo shows at 920 ×
        // 460, centred over the 470-wide cell.
        assertEquals(460 / 100f, left.getScale(), 0.001);
    }

    /** Zoom stops at MAX_ZOOM times the fill scale; a locked cell cannot zoom below fill, an unlocked one goes to fit. */
    @Test
    public void zoomLimits() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A 400-square cell and a 200 × 100 photo give fill scale max(2, 4) = 4 and fit scale
        // min(2, 4) = 2.
        CollageCell locked = cell(photo, 0, 0, 400, 400, true);
        // A locked cell already sits at fill scale, so the step that code 9 requests is refused at
        // once.
        assertEquals(CollageCell.LIMIT_MIN_ZOOM, locked.applyTransform(9, true));
        int flag = 0;
        // The 40-step cap makes a missing limit fail the test instead of looping forever.
        for (int i = 0; i < 40 && flag == 0; i++) flag = locked.applyTransform(8, true);
        assertEquals(CollageCell.LIMIT_MAX_ZOOM, flag);
        // The fill scale of 4 times a zoom cap of 4.
        assertEquals(4 * 4.0f, locked.getScale(), 0.01);

        CollageCell unlocked = cell(photo, 0, 0, 400, 400, false);
        // flag still holds LIMIT_MAX_ZOOM from the loop above, so this loop starts stepping.
        for (int i = 0; i < 40 && flag != CollageCell.LIMIT_MIN_ZOOM; i++) flag = unlocked.applyTransform(9, false);
        assertEquals(CollageCell.LIMIT_MIN_ZOOM, flag);
        // Unlocked, zoom stops at the fit scale min(400/200, 400/100) = 2.
        assertEquals(2.0f, unlocked.getScale(), 0.01);
        RectF shown = new RectF(0, 0, 200, 100);
        unlocked.matrix.mapRect(shown);
        // At scale 2 the photo is 400 × 200, centred vertically in the 400-high cell: top = (400 −
        // 200)/2 = 100.
        assertEquals(100, shown.top, 0.01);
        assertEquals(400, shown.width(), 0.01);
    }

    /** Moving stops where a covering photo would uncover the cell (flags 3..6); turns and flips keep it covering. */
    @Test
    public void moveLimitsAndTurns() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Fill scale max(100/200, 100/100) = 1 puts the 200 × 100 photo at x −50..150, leaving 50
        // of slack on each side horizontally.
        CollageCell cell = cell(photo, 0, 0, 100, 100, true);
        int flag = 0;
        for (int i = 0; i < 100 && flag == 0; i++) flag = cell.applyTransform(10, true);
        assertEquals(CollageCell.LIMIT_LEFT, flag);
        RectF shown = new RectF(0, 0, 200, 100);
        cell.matrix.mapRect(shown);
        // The stop leaves the photo's right edge on the cell's right edge, so it spans −100..100.
        assertEquals(100, shown.right, 0.01);
        // At scale 1 the photo is exactly as tall as the cell, so there is no vertical room and
        // either vertical move stops at once.
        assertEquals(CollageCell.LIMIT_TOP, cell.applyTransform(12, true));
        assertEquals(CollageCell.LIMIT_BOTTOM, cell.applyTransform(13, true));
        assertEquals(CollageCell.LIMIT_NONE, cell.applyTransform(11, true));
        cell.applyTransform(7, true);
        cell.applyTransform(2, true);
        cell.applyTransform(4, true);
        // The photo's four mapped corners are checked, not just its bounds, because a turned
        // photo's bounding box can contain the cell while its slanted edges leave the cell's
        // corners bare.
        float[] corners = {0, 0, 200, 0, 200, 100, 0, 100};
        cell.matrix.mapPoints(corners);
        android.graphics.Path quad = new android.graphics.Path();
        quad.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) quad.lineTo(corners[i], corners[i + 1]);
        quad.close();
        android.graphics.Region covered = new android.graphics.Region();
        // The clip region is needed for setPath and is large enough to hold every mapped corner.
        covered.setPath(quad, new android.graphics.Region(-1000, -1000, 1000, 1000));
        RectF bounds = new RectF(0, 0, 200, 100);
        cell.matrix.mapRect(bounds);
        assertTrue(bounds.contains(cell.rect));
        // Region.contains takes whole pixels, so the cell's opposite corner pixels (0,0) and
        // (99,99) stand for the 100-square cell.
        assertTrue(covered.contains(0, 0) && covered.contains(99, 99));
    }

    /** A 2x2 grid has one vertical and one horizontal divider; dragging stops radius short and reshapes the cells. */
    @Test
    public void dividersMoveSharedCorners() {
        LayoutGenerator.Template template = LayoutGenerator.build(22, 400, 400, false);
        // The lists hold the template's own PointF objects, not copies, so corners the layer moves
        // show up in template.points, which the later asserts read.
        ArrayList<ArrayList<PointF>> cells = new ArrayList<>();
        for (PointF[] points : template.points) {
            ArrayList<PointF> list = new ArrayList<>();
            for (PointF p : points) list.add(p);
            cells.add(list);
        }
        StickerLayer layer = new StickerLayer(null, cells, 400, 400, template.shape);
        // parts is read only after prepare; radius is set afterwards and limits the drag below.
        layer.prepare();
        layer.radius = 50;
        assertEquals(2, layer.parts.size());
        // The order of the two parts is not fixed, so the vertical one is found by asking each
        // part.
        int vertical = layer.parts.get(0).isVertical() ? 0 : 1;
        assertEquals(new PointF(200, 200), layer.parts.get(vertical).center);
        // The tap is 5 px off the centre on each axis, inside a tolerance of 10.
        assertTrue(layer.parts.get(vertical).hitTest(205, 195, 10));
        layer.pressedIndex = vertical;
        // The drag far overshoots, so the divider stops radius short of the right edge: 400 − 50 =
        // 350.
        layer.moveBy(500, 0);
        layer.normalize();
        assertEquals(350, box(template.points.get(0)).right, 0.01);
        assertEquals(350, box(template.points.get(3)).left, 0.01);
        assertEquals(350, layer.parts.get(vertical).center.x, 0.01);
        CollageCell cell = new CollageCell(template.points.get(1), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888),
                template.getBorders(1), 0, 0, false, 1, false, null, null, 400, 1, true, 400, 400, true);
        // No spacing is set, so rect is the reshaped top-right cell itself: x 350..400 and y
        // 0..200.
        assertEquals(new RectF(350, 0, 400, 200), cell.rect);
    }

    /** The main cell is the one larger than every other; it takes the whole spacing on all sides, and a cell
     * without border flags finds its outer sides from the layout size. */
    @Test
    public void mainCellAndOuterSides() {
        LayoutGenerator.Template oneOverTwo = LayoutGenerator.build(12, 400, 400, false);
        assertEquals(0, oneOverTwo.getMainIndex());
        // In these layouts no cell is larger than every other, so there is no main cell and the
        // index is −1.
        assertEquals(-1, LayoutGenerator.build(22, 400, 400, false).getMainIndex());
        assertEquals(-1, LayoutGenerator.build(121, 400, 400, false).getMainIndex());
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        CollageCell main = new CollageCell(oneOverTwo.points.get(0), photo, oneOverTwo.getBorders(0), 0, 0, false, 0,
                false, null, null, 400, 4, true, 400, 400, false);
        main.setSpace(20, 400, 400);
        main.applyGrid(false, false);
        // The main cell is the top half (0..400 × 0..200) and loses the full 20 on every side,
        // including the shared bottom: 200 − 20 = 180.
        assertEquals(new RectF(20, 20, 380, 180), main.rect);
        // With null border flags, the outer sides come from the 400 × 400 size.
        CollageCell mapped = new CollageCell(oneOverTwo.points.get(2), photo, null, 0, 0, false, 2, false, null, null,
                400, true, 1, 400, 400, false);
        mapped.setSpace(20, 400, 400);
        mapped.applyGrid(false, false);
        // The bottom-right cell (200..400 square) gets 20 on its outer right and bottom sides
        // (380) and half, 10, on its shared left and top sides (210).
        assertEquals(new RectF(210, 210, 380, 380), mapped.rect);
    }

    /** The background blur softens a hard edge and clamps the radius to 25. */
    @Test
    public void blurSoftensEdges() {
        Bitmap photo = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        // The left half is black and the right half white, with a hard edge at x = 50.
        for (int x = 50; x < 100; x++) for (int y = 0; y < 20; y++) photo.setPixel(x, y, Color.WHITE);
        BitmapProcessor processor = new BitmapProcessor();
        Bitmap blurred = processor.process(null, photo, 40);
        // The requested radius of 40 is clamped to 25.
        assertEquals(25, processor.getRadius());
        int edge = Color.red(blurred.getPixel(50, 10));
        // At the edge, the blur mixes both halves into a grey well away from 0 and 255.
        assertTrue(edge > 40 && edge < 215);
        // x = 99 is 49 px from the edge, more than the radius of 25, so it stays near white.
        assertTrue(Color.red(blurred.getPixel(99, 10)) > 240);
        // The source bitmap keeps its hard edge, so process leaves its input's pixels unchanged.
        assertArrayEquals(new int[]{Color.WHITE, Color.BLACK}, new int[]{photo.getPixel(50, 0), photo.getPixel(49, 0)});
    }
}
