/*
 * Derives pixel sizes for the sticker panel from the system display metrics, and keeps a screen
 * size in static fields that setupFullScreen or ViewUtils.init must fill before other code reads
 * them.
 */
package app.filter.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Sizes of the screen and of the sticker panel.
 */
public class ScreenUtils {

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The sticker pages: two rows of the five-column sticker grid. */
    public static int getPagerHeight() {
        // For example, 1080 px wide gives 432 px, with integer division.
        return Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 5;
    }

    /** The strip of sticker packs above the pages: 56 dp. */
    public static int getHeaderHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Truncated to whole pixels: 56 dp at density 2.75 is 154 px.
        return (int) (56 * metrics.density);
    }

    /** The sticker panel: the pack strip above its pages. */
    public static int getPanelHeight() {
        return getHeaderHeight() + getPagerHeight();
    }

    /** One cell of a colour grid: a 40 dp swatch with its 5 dp margins. */
    public static int getItemSize() {
        // At density 3 this is 150 px.
        return (int) (50 * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * These stay 0 until setupFullScreen or ViewUtils.init runs.
     */
    public static int screenWidth;
    public static int screenHeight;

    /** Lays the screen out full screen and records its size for the panels that size themselves by it. */
    public static void setupFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
