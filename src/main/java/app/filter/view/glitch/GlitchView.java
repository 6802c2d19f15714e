/*
 * Every output pixel is computed on the CPU from the source's int pixels by the current mode. On
 * screen, onDraw renders a copy shrunk to the displayed scale and caches it in renderedBitmap. It
 * draws that copy stretched back to source size and then through setUpMatrix. The setters drop
 * only the caches their change affects and ask for a redraw. getPreview and getResultBitmap render
 * the full-size source on the calling thread each time. Because offsets scale with picture size
 * and the random source has a fixed seed, the preview and the saved result look alike.
 */
package app.filter.view.glitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Renders one glitch effect over a bitmap on the CPU. Modes: -1 none, 0 RGB split, 1 RB, 2 GB,
 * 3 RG, 4 negative, 5 swirl, 6 pixel, 9 emboss, 10 sepia, 11 bulge, 12 cross-hatch, 13 glitch
 * slices, 14 neon edges, 15 droste, 16 scanline, 17 red paper, 18 colour tint, 19 TV VHS. The
 * translate value (0..100) is each effect's strength.
 */
public class GlitchView extends View {
    public final Bitmap sourceBitmap;
    /**
     * Maps source-bitmap pixels to the view; its x scale also sets how small the screen copy is.
     */
    public Matrix setUpMatrix = new Matrix();
    public int mode = -1;
    public int translateValue = 10;
    /**
     * The shrunken source used for the screen; it survives mode and value changes and is dropped
     * only when the matrix changes.
     */
    public Bitmap displayBitmap;
    /**
     * The effect applied to displayBitmap; null means onDraw must render it again.
     */
    public Bitmap renderedBitmap;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GlitchView(Context context, Bitmap bitmap) {
        super(context);
        this.sourceBitmap = bitmap;
    }

    public void setSetUpMatrix(Matrix matrix) {
        this.setUpMatrix = matrix;
        // Both caches go, because the copy's size depends on the matrix scale.
        displayBitmap = null;
        renderedBitmap = null;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Only the rendered copy goes; the shrunken source is still valid.
        renderedBitmap = null;
        invalidate();
    }

    public void setTranslateValues(int value) {
        this.translateValue = value;
        renderedBitmap = null;
        invalidate();
    }

    /** The effect at the source bitmap's own size. */
    public Bitmap getPreview() {
        // Returns a new bitmap each call; it is rendered at full size and does not touch the
        // screen caches.
        return render(sourceBitmap);
    }

    public Bitmap getResultBitmap() {
        return render(sourceBitmap);
    }

    public void stop() {
        displayBitmap = null;
        renderedBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderedBitmap == null) {
            // The screen copy is rendered at the displayed size.
            float[] values = new float[9];
            setUpMatrix.getValues(values);
            // Capped at 1, so the copy is never larger than the source. A 4000-pixel-wide source
            // shown at 0.25 gets a 1000-wide copy.
            float scale = Math.min(1f, values[Matrix.MSCALE_X]);
            if (displayBitmap == null) {
                displayBitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, Math.round(sourceBitmap.getWidth() * scale)),
                        Math.max(1, Math.round(sourceBitmap.getHeight() * scale)), true);
            }
            renderedBitmap = render(displayBitmap);
        }
        Matrix matrix = new Matrix();
        // Stretches the copy back to source size before setUpMatrix, for example 4000 / 1000 = 4,
        // so it lands exactly where the source would.
        matrix.setScale(sourceBitmap.getWidth() / (float) renderedBitmap.getWidth(), sourceBitmap.getHeight() / (float) renderedBitmap.getHeight());
        matrix.postConcat(setUpMatrix);
        canvas.drawBitmap(renderedBitmap, matrix, paint);
    }

    /** Applies the current mode to a copy of bitmap. */
    public Bitmap render(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        // Maps the 0..100 strength to 0..1.
        float t = translateValue / 100f;
        // Offsets are relative to the picture's size, so the screen copy and the result agree.
        int shift = Math.max(1, Math.round(t * Math.max(w, h) / 10f));
        // The fixed seed gives the same bands and noise on every render of the same picture size.
        Random random = new Random(7);
        int[] sliceShift = new int[h];
        for (int y = 0; y < h; ) {
            // Rows are cut into bands 1 to h/12 rows tall. About one band in three gets a sideways
            // offset between −shift and shift; the rest stay at 0.
            int band = 1 + random.nextInt(Math.max(1, h / 12));
            int s = random.nextInt(3) == 0 ? random.nextInt(2 * shift + 1) - shift : 0;
            for (int k = 0; k < band && y < h; k++, y++) sliceShift[y] = s;
        }
        // Swirl and bulge act only inside this circle, whose radius is half the shorter side.
        float cx = w / 2f, cy = h / 2f, radius = Math.min(w, h) / 2f;
        // Half the scale of shift. At t = 0.1 on a 4000-pixel side, that gives 20-pixel blocks.
        int block = Math.max(1, Math.round(t * Math.max(w, h) / 20f));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Alpha is taken from the source pixel and written back unchanged in every mode.
                int p = in[y * w + x], a = p >>> 24, r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
                switch (mode) {
                    // Red is read shift pixels to the right and blue shift pixels to the left;
                    // reads past the edge repeat the border pixel.
                    case 0: r = red(in, w, h, x + shift, y); b = blue(in, w, h, x - shift, y); break;
                    case 1: r = red(in, w, h, x + shift, y); b = blue(in, w, h, x - shift, y); g = 0; break;
                    case 2: g = green(in, w, h, x + shift, y); b = blue(in, w, h, x - shift, y); r = 0; break;
                    case 3: r = red(in, w, h, x + shift, y); g = green(in, w, h, x - shift, y); b = 0; break;
                    case 4: r = 255 - r; g = 255 - g; b = 255 - b; break;
                    // These modes work backwards: for each output pixel they find a source point
                    // and copy the nearest pixel there.
                    case 5: case 11: case 15: {
                        float dx = x - cx, dy = y - cy, d = (float) Math.hypot(dx, dy);
                        float sx = x, sy = y;
                        if (mode == 5 && d < radius) {
                            // The turn is 4t radians at the centre and falls off quadratically to
                            // 0 at the rim, so the circle's edge joins the untouched picture.
                            double angle = t * 4 * (1 - d / radius) * (1 - d / radius);
                            sx = (float) (cx + dx * Math.cos(angle) - dy * Math.sin(angle));
                            sy = (float) (cy + dx * Math.sin(angle) + dy * Math.cos(angle));
                        } else if (mode == 11 && d < radius) {
                            // A factor below 1 samples nearer the centre, which magnifies it. At
                            // the centre, f is 1 − t, so t = 1 shows only the centre pixel there.
                            float f = 1 - t * (1 - d / radius);
                            sx = cx + dx * f;
                            sy = cy + dy * f;
                        } else if (mode == 15) {
                            // Each ring further in shows the whole picture again, 1 + t times smaller.
                            float zoom = 1 + Math.max(0.2f, t), level = 1;
                            float nx = dx, ny = dy;
                            // Pushes the point outward one ring at a time until it leaves the
                            // shrunk box. At the exact centre, nx and ny stay 0, so only the level
                            // cap of 64 ends the loop.
                            while (Math.abs(nx) < cx / zoom && Math.abs(ny) < cy / zoom && level < 64) { nx *= zoom; ny *= zoom; level *= zoom; }
                            sx = cx + nx;
                            sy = cy + ny;
                        }
                        p = in[clamp(Math.round(sy), h) * w + clamp(Math.round(sx), w)];
                        r = (p >> 16) & 255; g = (p >> 8) & 255; b = p & 255;
                        break;
                    }
                    case 6: {
                        // Every pixel in a block × block cell takes the cell's top-left pixel.
                        p = in[(y / block * block) * w + (x / block * block)];
                        r = (p >> 16) & 255; g = (p >> 8) & 255; b = p & 255;
                        break;
                    }
                    case 9: {
                        int q = in[clamp(y - 1, h) * w + clamp(x - 1, w)];
                        // Compared with the upper-left neighbour; flat areas become 128 grey, and
                        // the gain runs from 1 at t = 0 to 5 at t = 1.
                        int diff = luma(p) - luma(q);
                        r = g = b = clamp255(128 + Math.round(diff * (1 + 4 * t)));
                        break;
                    }
                    case 10: {
                        // The weights add up to more than 1 (white gives about 344 red), so each
                        // channel is clamped to 255.
                        int sr = clamp255((int) (0.393 * r + 0.769 * g + 0.189 * b)), sg = clamp255((int) (0.349 * r + 0.686 * g + 0.168 * b)), sb = clamp255((int) (0.272 * r + 0.534 * g + 0.131 * b));
                        r = sr; g = sg; b = sb;
                        break;
                    }
                    case 12: {
                        int l = luma(p), spacing = Math.max(3, block * 2);
                        // Darker pixels get more line sets: below 200 one diagonal, below 140 the
                        // crossing diagonal, and below 80 a second offset diagonal. The h ×
                        // spacing term keeps x − y positive, so % never returns a negative value.
                        boolean line = (l < 200 && (x + y) % spacing == 0) || (l < 140 && (x - y + h * spacing) % spacing == 0) || (l < 80 && (x + y) % spacing == spacing / 2);
                        r = g = b = line ? 0 : 255;
                        break;
                    }
                    case 13: {
                        // Moves the row by its band's offset, then splits red and blue half a
                        // shift either way around green.
                        int sx = x + sliceShift[y];
                        r = red(in, w, h, sx + shift / 2, y); g = green(in, w, h, sx, y); b = blue(in, w, h, sx - shift / 2, y);
                        break;
                    }
                    case 14: {
                        // Brightness differences across the left and right neighbours, then the
                        // upper and lower ones, measure the edge strength.
                        int gx = luma(in[y * w + clamp(x + 1, w)]) - luma(in[y * w + clamp(x - 1, w)]);
                        int gy = luma(in[clamp(y + 1, h) * w + x]) - luma(in[clamp(y - 1, h) * w + x]);
                        float edge = Math.min(1f, (float) Math.hypot(gx, gy) / 255f * (1 + 4 * t));
                        // Weak edges go dark. Strong ones keep a boosted version of their colour,
                        // plus up to 60 green and 120 blue.
                        r = clamp255(Math.round(r * edge * 1.5f)); g = clamp255(Math.round(g * edge * 1.5f + 60 * edge)); b = clamp255(Math.round(b * edge * 1.5f + 120 * edge));
                        break;
                    }
                    case 16: case 19: {
                        if (mode == 19) {
                            // Half the band offset of mode 13, plus noise from −20 to 20, added
                            // equally to all three channels of each pixel.
                            int sx = x + sliceShift[y] / 2;
                            r = red(in, w, h, sx + shift / 2, y); g = green(in, w, h, sx, y); b = blue(in, w, h, sx - shift / 2, y);
                            int noise = random.nextInt(41) - 20;
                            r = clamp255(r + noise); g = clamp255(g + noise); b = clamp255(b + noise);
                        }
                        // Horizontal stripes block / 2 rows tall; every other stripe is dimmed. At
                        // t = 0.5 the factor is 1 − 0.3 = 0.7, and it never goes above 0.88.
                        if ((y / Math.max(1, block / 2)) % 2 == 1) {
                            float dark = 1 - 0.6f * Math.max(0.2f, t);
                            r = Math.round(r * dark); g = Math.round(g * dark); b = Math.round(b * dark);
                        }
                        break;
                    }
                    case 17: {
                        int l = luma(p);
                        // Red mixes brightness with a lift of up to 102 at t = 1; green and blue
                        // keep only a darkened brightness.
                        r = clamp255(Math.round(l * 0.6f + 255 * 0.4f * (0.5f + t / 2)));
                        g = b = Math.round(l * (1 - 0.5f * Math.max(0.2f, t)));
                        break;
                    }
                    case 18: {
                        float k = Math.max(0.1f, t);
                        // Blends each channel with a pink tint scaled by brightness; k is at least
                        // 0.1, so some tint is always applied.
                        r = Math.round(r * (1 - k) + 250 * k * luma(p) / 255f);
                        g = Math.round(g * (1 - k) + 120 * k * luma(p) / 255f);
                        b = Math.round(b * (1 - k) + 200 * k * luma(p) / 255f);
                        break;
                    }
                    default: break;
                }
                out[y * w + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    public static int clamp(int v, int size) {
        // Out-of-range coordinates take the nearest edge index, which repeats the border instead
        // of reading outside the array.
        return v < 0 ? 0 : v >= size ? size - 1 : v;
    }

    public static int clamp255(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    public static int luma(int p) {
        // Integer weights that add up to 1000, so white gives 255 and the result always stays
        // within 0..255.
        return (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
    }

    public static int red(int[] in, int w, int h, int x, int y) {
        // Coordinates are clamped first, so callers may pass offsets past any edge.
        return (in[clamp(y, h) * w + clamp(x, w)] >> 16) & 255;
    }

    public static int green(int[] in, int w, int h, int x, int y) {
        return (in[clamp(y, h) * w + clamp(x, w)] >> 8) & 255;
    }

    public static int blue(int[] in, int w, int h, int x, int y) {
        return in[clamp(y, h) * w + clamp(x, w)] & 255;
    }
}
