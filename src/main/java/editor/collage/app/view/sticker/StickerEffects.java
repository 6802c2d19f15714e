/*
 * Builds blur effects on packed ARGB ints. Each effect copies the source pixels into an array,
 * leaves the source bitmap untouched and returns a new ARGB_8888 bitmap. blur runs sliding-window
 * box passes along rows and then columns. motionBlur and focalZoom only build a list of
 * scale-and-shift steps, and average samples the source once per step for each output pixel.
 */
package editor.collage.app.view.sticker;

import android.graphics.Bitmap;

/**
 * The pixel effects of StickerView. Each returns a new bitmap of the same size; pixels that fall
 * outside the source count as transparent.
 */
final class StickerEffects {

    private StickerEffects() {
    }

    /** Box blur of the given radius, run twice across and twice down. */
    static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each round blurs rows from pixels into buffer and then columns from buffer back into
        // pixels, so after both rounds the result is in pixels again; repeated box blurs give a
        // softer, rounder falloff than one pass.
        for (int pass = 0; pass < 2; pass++) {
            boxPass(pixels, buffer, w, h, radius, true);
            boxPass(buffer, pixels, w, h, radius, false);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Keeps a running sum of the window for each row or column: it first adds positions -radius
     * through radius, then for each output drops the pixel leaving and adds the one entering. The
     * divisor stays window even where positions fall outside, so edges fade toward transparent.
     * With radius 1, output 0 is (0 + p0 + p1) / 3.
     */
    private static void boxPass(int[] in, int[] out, int w, int h, int radius, boolean across) {
        int lines = across ? h : w;
        int length = across ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // Sums are longs; a window of many 255 values would still fit in an int, but longs
            // leave room.
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = pixelAt(in, w, across, line, i, length);
                // Alpha uses an unsigned shift because the sign bit belongs to the alpha byte; the
                // other channels are masked.
                a += p >>> 24; r += (p >> 16) & 255; g += (p >> 8) & 255; b += p & 255;
            }
            for (int i = 0; i < length; i++) {
                int index = across ? line * w + i : i * w + line;
                // Integer division truncates each channel, so the blur can darken very slightly
                // over passes.
                out[index] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
                int leaving = pixelAt(in, w, across, line, i - radius, length);
                int entering = pixelAt(in, w, across, line, i + radius + 1, length);
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 255) - ((leaving >> 16) & 255);
                g += ((entering >> 8) & 255) - ((leaving >> 8) & 255);
                b += (entering & 255) - (leaving & 255);
            }
        }
    }

    private static int pixelAt(int[] in, int w, boolean across, int line, int i, int length) {
        if (i < 0 || i >= length) {
            // Outside the line counts as a fully transparent black pixel.
            return 0;
        }
        return across ? in[line * w + i] : in[i * w + line];
    }

    /** Average of copies shifted up to distance pixels along angle degrees. */
    static Bitmap motionBlur(Bitmap source, float distance, float angle) {
        // One copy per pixel of distance, clamped to between 2 and 24: a distance of 10 gives 10
        // copies, and 50 gives 24.
        int copies = Math.max(2, Math.min(24, (int) distance));
        float dx = (float) Math.cos(Math.toRadians(angle)) * distance;
        float dy = (float) Math.sin(Math.toRadians(angle)) * distance;
        float[][] steps = new float[copies][];
        for (int k = 0; k < copies; k++) {
            // t runs from 0 to 1, so the first copy is unshifted and the last is shifted by the
            // full distance; with angle 0 and distance 10 the shifts are 0, 10/9, 20/9 and so on
            // up to 10 px along x.
            float t = k / (float) (copies - 1);
            steps[k] = new float[]{1, 1, dx * t, dy * t};
        }
        return average(source, steps);
    }

    /** Average of copies grown around the centre by up to half across and down (0 to 100). */
    static Bitmap focalZoom(Bitmap source, int horizontal, int vertical) {
        int copies = 8;
        float[][] steps = new float[copies][];
        for (int k = 0; k < copies; k++) {
            float t = k / (float) (copies - 1);
            // Eight scales from 1 up to 1 + strength/200; a strength of 100 gives 1.5, and 0
            // leaves that axis unscaled.
            steps[k] = new float[]{1 + t * horizontal / 200.0f, 1 + t * vertical / 200.0f, 0, 0};
        }
        return average(source, steps);
    }

    /** Each step is {scaleX, scaleY, shiftX, shiftY}, scaled around the centre then shifted. */
    private static Bitmap average(Bitmap source, float[][] steps) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        float cx = w / 2.0f;
        float cy = h / 2.0f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (float[] step : steps) {
                    // Works backwards from each output pixel centre: it undoes the shift, then
                    // divides the offset from the centre by the scale. With scale 1.5 and w = 100,
                    // output x = 99 samples floor(50 + 49.5/1.5) = 83.
                    int sx = (int) Math.floor(cx + (x + 0.5f - cx - step[2]) / step[0]);
                    int sy = (int) Math.floor(cy + (y + 0.5f - cy - step[3]) / step[1]);
                    if (sx >= 0 && sy >= 0 && sx < w && sy < h) {
                        int p = in[sy * w + sx];
                        a += p >>> 24; r += (p >> 16) & 255; g += (p >> 8) & 255; b += p & 255;
                    }
                }
                // Samples that land outside still count in n, so the edges fade toward transparent
                // as copies slide off the bitmap.
                int n = steps.length;
                out[y * w + x] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
