package app.filter.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes of the screen and of the sticker panel.
 */
public class ScreenUtils {

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The sticker pages: two rows of the five-column sticker grid. */
    public static int getPagerHeight() {
        return Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 5;
    }

    /** The strip of sticker packs above the pages: 56 dp. */
    public static int getHeaderHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (56 * metrics.density);
    }
}
