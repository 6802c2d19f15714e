/*
 * Turns a Paint's text alignment into the editor's 0/1/2 index.
 */
package app.editor.core.widget.drawing.text;

import android.graphics.Paint;

/**
 * Paint settings as the text editor counts them.
 */
public class PaintUtils {

    /** 0 for left, 1 for centre, 2 for right alignment. */
    public static int getAlignment(Paint paint) {
        Paint.Align align = paint.getTextAlign();
        if (align == Paint.Align.CENTER) {
            return 1;
        }
        // Any alignment that is neither CENTER nor RIGHT, LEFT included, counts as 0.
        return align == Paint.Align.RIGHT ? 2 : 0;
    }
}
