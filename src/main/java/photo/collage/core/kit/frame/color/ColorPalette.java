/*
 * Holds twelve colours in a fixed order, platform constants and opaque ARGB values, in a public
 * static array that callers can change.
 */
package photo.collage.core.kit.frame.color;

import android.graphics.Color;

/**
 * The colours offered for the collage border lines.
 */
public class ColorPalette {
    public static int[] colors = new int[]{
            Color.WHITE, Color.BLACK, Color.LTGRAY, Color.DKGRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            0xFF4CAF50, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA
    };
}
