package studio.collage.lib.grid.core.config;

/**
 * Collage drawing settings shared by every collage view.
 */
public class CollageSettings {
    /** How far, in pixels, the collage layer reaches past its left and right sides. */
    public static float sideMargin = 0.0f;
}
