/*
 * process scales the source down and copies it to a mutable bitmap. For a positive radius it then
 * blurs that copy with three box blur passes over its pixel array. The processor owns each bitmap
 * it returns and recycles it on the next process call or on release, so callers must not keep
 * using an earlier result. boxBlur keeps running channel sums, so a pass costs the same for any
 * radius.
 */
package modules.collage.core.engine.grid.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Blurs a photo for the collage background. The photo is first scaled down so its longer side
 * is at most MAX_SIDE, then box-blurred three times, which is close to a gaussian blur.
 */
public class BitmapProcessor {
    /** Longer side of the blurred background. */
    public static final int MAX_SIDE = 480;
    /** Largest blur radius. */
    public static final int MAX_RADIUS = 25;

    private Bitmap output;
    private int lastRadius;

    /**
     * Returns a blurred copy of source with the given radius (clamped to 0..MAX_RADIUS); the
     * previous result is recycled unless it is the source itself.
     */
    public Bitmap process(Context context, Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Clamped before use and kept for getRadius: 40 becomes 25 and -3 becomes 0, and 0 skips
        // the blur so only the scaled copy is returned.
        lastRadius = Math.max(0, Math.min(MAX_RADIUS, radius));
        // Never above 1, so small photos are not enlarged: 1920 x 1080 gives 480 / 1920 = 0.25 and
        // a 480 x 270 result, while 300 x 200 keeps scale 1.
        float scale = Math.min(1.0f, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
        // At least one pixel per side: 4000 x 2 scales by 0.12 to a height that rounds to 0, which
        // becomes 1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // The source may come back unscaled; it is copied so that the caller's photo stays as it is.
        Bitmap result = small.copy(Bitmap.Config.ARGB_8888, true);
        // With scale 1 the scaled bitmap can be the caller's own source, which must survive; any
        // other scaled bitmap is a temporary that the copy replaces.
        if (small != source) {
            small.recycle();
        }
        if (lastRadius > 0) {
            int[] pixels = new int[width * height];
            result.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] buffer = new int[pixels.length];
            // Each pass blurs rows from pixels into buffer, then columns from buffer back into
            // pixels, so after the loop the finished image is in pixels, which setPixels reads.
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, lastRadius, true);
                boxBlur(buffer, pixels, width, height, lastRadius, false);
            }
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        // Recycles the previous call's result just before the new one takes its place.
        release();
        output = result;
        return result;
    }

    /** The radius of the last blur. */
    public int getRadius() {
        return lastRadius;
    }

    public void release() {
        if (output != null && !output.isRecycled()) {
            output.recycle();
        }
        output = null;
    }

    /** A copy of part of the bitmap, optionally filtered. */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height, new Matrix(), filter);
    }

    /** One running-sum box blur along rows (horizontal) or columns, from in to out. */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Every output pixel averages this many samples: radius 2 gives 5, and integer division
        // truncates each channel.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            // Primes the sums for position 0; indices before the start clamp to 0, so with radius
            // 2 the samples are 0, 0, 0, 1, 2 and the edge pixel counts three times.
            for (int i = -radius; i <= radius; i++) {
                int c = in[index(line, clampIndex(i, length), width, horizontal)];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                // Slides the window one step: the sample at i - radius leaves and the one at i +
                // radius + 1 enters, both clamped, so the sums now hold the window for i + 1.
                int leaving = in[index(line, clampIndex(i - radius, length), width, horizontal)];
                int entering = in[index(line, clampIndex(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clampIndex(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }

    /**
     * Pixels are stored row by row; in the vertical pass line is the column x and i the row y.
     */
    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
