/*
 * Holds the border line colour in one shared mutable static, white until reassigned.
 */
package photo.collage.core.kit.frame.line;

import android.graphics.Color;

/**
 * Colour of the border lines drawn around the collage cells.
 */
public class LineStyle {
    public static int color = Color.WHITE;
}
