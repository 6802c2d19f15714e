/*
 * Declares only the callbacks for the four choices: cleared, a colour, a pattern given by index
 * and bitmap, or a photo bitmap; nothing here calls them.
 */
package photo.editor.core.background;

import android.graphics.Bitmap;

/**
 * The collage background choice: no background, a colour, a tiled pattern or a photo.
 */
public class BackgroundFragment {

    /** Told when the user picks a background in the background picker (FontManager). */
    public interface OnBackgroundChangedListener {
        void onBackgroundCleared();

        void onColorSelected(int color);

        void onPatternSelected(int index, Bitmap bitmap);

        void onBitmapSelected(Bitmap bitmap);
    }
}
