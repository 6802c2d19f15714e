package editor.decor.app.core.sticker.config;

/**
 * Line widths shared by the sticker frame and the collage borders.
 */
public class StickerConfig {
    /** Width of the frame drawn around a selected sticker, in pixels. */
    public static float strokeWidth = 3.0f;
    /** Width of the collage cell borders, in pixels. */
    public static float borderWidth = 4.0f;
}
