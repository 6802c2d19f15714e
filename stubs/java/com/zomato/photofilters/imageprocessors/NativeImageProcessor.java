package com.zomato.photofilters.imageprocessors;

/**
 * Stands in for the Zomato photo-filter library's NativeImageProcessor (not served by any registry):
 * the pixel loops in libNativeImageProcessor (stubs/native), which the app loads with
 * System.loadLibrary("NativeImageProcessor").
 */
public final class NativeImageProcessor {
    private NativeImageProcessor() {
    }

    public static native int[] doBrightness(int[] pixels, int value, int width, int height);

    public static native int[] doContrast(int[] pixels, float value, int width, int height);

    public static native int[] doSaturation(int[] pixels, float value, int width, int height);

    public static native int[] doColorOverlay(int[] pixels, int depth, float red, float green, float blue, int width, int height);
}
