/*
 * Holds the filter panel's static tables. Each texture and overlay list has "none" at index 0, and
 * blendModes is indexed in step with textureIds.
 */
package app.filter.config;

import android.app.Activity;

import filtersforselfie.sweet.face.camera.R;

/** The texture and overlay images of the filter panel and how each texture is blended. */
public class FilterConfig {
    public static final int BLEND_SCREEN = 0;
    public static final int BLEND_MULTIPLY = 1;
    public static final int BLEND_OVERLAY = 2;
    /** Index 0 of each list is "none". */
    public static int[] textureIds = {R.drawable.no_pattern_frame, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3};
    /**
     * Must keep the same length as textureIds, because texture i is blended with blendModes[i].
     */
    public static int[] blendModes = {BLEND_SCREEN, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN};
    public static int[] overlayIds = {R.drawable.no_pattern_frame, R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3};
    public static boolean lowResolution;

    public interface FilterCallback {
        void onChanged();
    }

    public interface ReadyCallback {
        void onReady();
    }

    public interface FinishCallback {
        void onFinish();
    }

    public static int getThumbPadding(Activity activity) {
        // For example, density 2.0 gives 8 px.
        return (int) (4 * activity.getResources().getDisplayMetrics().density);
    }

    /** Bytes the VM may still allocate. */
    public static double availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // The used heap is totalMemory minus freeMemory, and that is subtracted from maxMemory.
        // For example, 256 MB max with 100 MB taken and 30 MB of it free gives 256 − 70 = 186 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /** Back to the defaults: items past each list's free limit stay locked. */
    public static void initFilters(Activity activity) {
        // Only the lowResolution flag is reset here; the activity argument is not used.
        lowResolution = false;
    }
}
