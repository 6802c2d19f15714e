/*
 * create turns each code listed for a photo count into a Template through build, in the same order
 * as thumbnails. build splits the code into digits and lays out equal lines along the main axis,
 * each split into equal cells. For a negative code it then swaps the axes. It records each cell's
 * four corners and which of its sides touch the outer edge. Finally it picks the one cell clearly
 * larger than all others as the main cell.
 */
package modules.collage.core.engine.grid.layout;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import base.engine.app.data.layout.template.SlotMapping;

/**
 * Builds the collage layout templates for a number of photos. Every layout is a grid of
 * rectangular cells described by a code: each decimal digit is the number of cells in one row,
 * rows from top to bottom, and a negative code lays the digits out as columns from left to right
 * instead. For example 12 is one cell on top of two, and -12 is one cell beside two stacked ones.
 */
public class LayoutGenerator {

    /** The layout codes offered for 1 to 9 photos, indexed by photo count minus one. */
    public static int[][] thumbnails = new int[][]{
            {1},
            {2, 11},
            {3, 111, 12, 21, -12, -21},
            {22, 4, 1111, 13, 31, -13, -31, 121},
            {23, 32, -23, -32, 122, 212, 221},
            {33, 222, 123, 321, -123, -321},
            {232, 322, 223, -232, 1222},
            {332, 233, 323, 44, -332},
            {333, 234, 432, -234}
    };

    /** One layout template: the corner points of each cell in layout coordinates. */
    public static class Template {
        /** Four corners per cell, clockwise from the top-left one. */
        public List<PointF[]> points = new ArrayList<>();
        /** Cells that show another photo than their own; empty for the grid templates. */
        public List<SlotMapping> slotMappings = new ArrayList<>();
        /** 0 for a grid of straight-edged cells. */
        public int shape = 0;
        /**
         * One entry per cell, parallel to points and in the same order.
         */
        private final List<int[]> borders = new ArrayList<>();
        private final boolean bordered;
        private int mainIndex = -1;

        Template(boolean bordered) {
            this.bordered = bordered;
        }

        /** Whether border lines are drawn around the cells; free (scrapbook) layouts have none. */
        public boolean isBordered() {
            return bordered;
        }

        /**
         * For cell i, one flag per side (left, top, right, bottom): 1 when the side lies on the
         * outer edge of the collage, 0 when it is shared with another cell.
         */
        public int[] getBorders(int i) {
            return borders.get(i);
        }

        /** The template's main cell: the one cell larger than every other, or -1 when none is. */
        public int getMainIndex() {
            return mainIndex;
        }
    }

    public List<Template> layouts = new ArrayList<>();

    /**
     * The layouts for photoCount photos, sized width x height. In free mode the cells are only
     * the starting places of the photos, so the templates have no border lines.
     */
    public static LayoutGenerator create(Context context, int photoCount, int width, int height, boolean free) {
        LayoutGenerator generator = new LayoutGenerator();
        // photoCount must be 1 to 9, since it indexes thumbnails directly.
        for (int code : thumbnails[photoCount - 1]) {
            generator.layouts.add(build(code, width, height, free));
        }
        return generator;
    }

    /** The digits of a code, most significant first: 123 gives {1, 2, 3}. */
    private static int[] digits(int code) {
        // Math.abs drops the minus sign, which build reads separately as the column flag.
        String text = String.valueOf(Math.abs(code));
        int[] digits = new int[text.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = text.charAt(i) - '0';
        }
        return digits;
    }

    public static Template build(int code, int width, int height, boolean free) {
        Template template = new Template(!free);
        boolean columns = code < 0;
        int[] lines = digits(code);
        // Work in row space: rows run along the main axis, cells across it. Columns swap the axes.
        float mainSize = columns ? width : height;
        float crossSize = columns ? height : width;
        for (int line = 0; line < lines.length; line++) {
            float top = mainSize * line / lines.length;
            float bottom = mainSize * (line + 1) / lines.length;
            for (int cell = 0; cell < lines[line]; cell++) {
                // Cells of a line share the cross axis equally: the second line of code 12 on a
                // width of 300 splits at 150.
                float left = crossSize * cell / lines[line];
                float right = crossSize * (cell + 1) / lines[line];
                // Sides in row space, ordered left, top, right, bottom: the first and last cell of
                // a line touch the cross edges, and the first and last line touch the main edges.
                int[] sides = new int[]{cell == 0 ? 1 : 0, line == 0 ? 1 : 0,
                        cell == lines[line] - 1 ? 1 : 0, line == lines.length - 1 ? 1 : 0};
                if (columns) {
                    // Row-space coordinates become (y, x), which keeps the corners clockwise from
                    // the top-left: (top, left) is the top-left corner and (bottom, left) the
                    // top-right.
                    template.points.add(new PointF[]{new PointF(top, left), new PointF(bottom, left),
                            new PointF(bottom, right), new PointF(top, right)});
                    // After the swap a row-space top edge is the real left edge and a row-space
                    // left edge the real top, so the flags are exchanged in pairs.
                    template.borders.add(new int[]{sides[1], sides[0], sides[3], sides[2]});
                } else {
                    template.points.add(new PointF[]{new PointF(left, top), new PointF(right, top),
                            new PointF(right, bottom), new PointF(left, bottom)});
                    template.borders.add(sides);
                }
            }
        }
        // Areas within 0.5 count as equal. A strictly larger area takes over as main, and an equal
        // one clears it. Code 12 on 300 x 300 gives 45000 then 22500 twice, so cell 0 is main.
        // Code 22 gives four equal areas, so the result is -1.
        float largest = 0;
        for (int i = 0; i < template.points.size(); i++) {
            PointF[] cell = template.points.get(i);
            // Corners 0 and 2 are diagonal in both corner orders, so their difference spans the
            // cell.
            float area = Math.abs((cell[2].x - cell[0].x) * (cell[2].y - cell[0].y));
            if (area > largest + 0.5f) {
                largest = area;
                template.mainIndex = i;
            } else if (area > largest - 0.5f) {
                template.mainIndex = -1;
            }
        }
        return template;
    }
}
