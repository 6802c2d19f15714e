/*
 * Renders the effect on the CPU. getBitmap reads the source pixels and builds a fully blurred copy
 * for the current mode. It then blends source and copy pixel by pixel through a circular mask and
 * the mode's fade, and caches the result in rendered. Every setter goes through changed(), which
 * drops the cache and redraws. onDraw maps the result onto the view with matrixSetup, and touches
 * are mapped back through its inverse to move the centre in bitmap pixels.
 */
package com.garreza.photo.widgets.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Focal, motion and radial blur over a bitmap (modes 0, 1, 2). Focal: sharp inside a circle of
 * sizeFocal (1..300, a share of the shorter side) around the centre, blurred outside by blurFocal
 * (0..0.002), with a hardness 0..100 edge. Motion: smeared along angleMotion degrees over a length
 * set by setMotionBlur. Radial: zoomed from the centre by valueBlurRadius (0..0.1), sharp in the
 * focal circle. Each mode's fade (0..255) is the blurred layer's opacity. A touch moves the centre.
 */
public class BlurEffectView extends View {
    public final Bitmap sourceBitmap;
    public final int bitmapWidth, bitmapHeight;
    public Matrix matrixSetup = new Matrix();
    public int modeView;
    public float blurFocal = 0.0005f, sizeFocal = 75, hardness = 25;
    public float fadeFocal = 178, fadeMotion = 178, fadeRadial = 178;
    public float distanceMotion = 25, angleMotion;
    public float valueBlurRadius = 0.05f;
    public float centerX, centerY;
    public Bitmap rendered;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurEffectView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        sourceBitmap = bitmap;
        bitmapWidth = width;
        bitmapHeight = height;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    public void setMatrixSetup(Matrix matrix) {
        matrixSetup = matrix;
        invalidate();
    }

    public void setModeView(int mode) { modeView = mode; changed(); }

    public void setBlurFocal(float value) { blurFocal = value; changed(); }

    public void setSizeFocal(float value) { sizeFocal = value; changed(); }

    public void setHardness(float value) { hardness = value; changed(); }

    public void setFadeFocal(float value) { fadeFocal = value; changed(); }

    public void setFadeMotion(float value) { fadeMotion = value; changed(); }

    public void setFadeRadial(float value) { fadeRadial = value; changed(); }

    /** fraction 0..1 of the longest smear; progress is the same as 0..100. */
    public void setMotionBlur(float fraction, int progress) { distanceMotion = fraction * 100; changed(); }

    public float getDistanceMotion() { return distanceMotion; }

    public void setAngleMotion(float degrees) { angleMotion = degrees; changed(); }

    public void setValueBlurRadius(float value) { valueBlurRadius = value; changed(); }

    public void changed() {
        rendered = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(getBitmap(), matrixSetup, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrixSetup.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        centerX = point[0];
        centerY = point[1];
        // The centre follows the finger during the gesture, but the effect is rendered again only
        // on release, since each render walks every pixel.
        if (event.getAction() == MotionEvent.ACTION_UP) changed();
        return true;
    }

    /** The picture with the current effect, at the bitmap's size; works on an unattached view. */
    public Bitmap getBitmap() {
        if (rendered != null) return rendered;
        int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
        int[] in = new int[w * h];
        sourceBitmap.getPixels(in, 0, w, 0, 0, w, h);
        int[] blurred;
        float fade;
        if (modeView == 1) {
            double angle = Math.toRadians(angleMotion);
            // Smear length: distanceMotion 25 on a 1200×800 bitmap gives 0.25 × 1200 / 8 = 37.5 px
            // along the angle's unit vector.
            blurred = smear(in, w, h, distanceMotion / 100f * Math.max(w, h) / 8f, (float) Math.cos(angle), (float) Math.sin(angle));
            fade = fadeMotion;
        } else if (modeView == 2) {
            // valueBlurRadius 0..0.1 becomes a strength of 0..0.4. The default 0.05 gives 0.2, so
            // the farthest sample sits 20% of the way in toward the centre.
            blurred = zoom(in, w, h, valueBlurRadius * 4);
            fade = fadeRadial;
        } else {
            // Box radius: blurFocal 0.0005 on a 1200 px long side gives 0.25 × 1200 / 20 = 15 px;
            // the maximum of 0.002 gives 60.
            blurred = boxBlur(in, w, h, Math.round(blurFocal / 0.002f * Math.max(w, h) / 20f));
            fade = fadeFocal;
        }
        // Example: sizeFocal 75 on a 1200×800 bitmap gives a sharp radius of 75/300 × 800 / 2 =
        // 100 px. Hardness 25 makes the fade ring 100 × 75 / 100 = 75 px wide, and at hardness 100
        // the ring is still at least 1 px.
        float radius = sizeFocal / 300f * Math.min(w, h) / 2f;
        float soft = Math.max(1f, radius * (100 - hardness) / 100f);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float mask = 1;
                // Motion blur covers the whole picture with mask 1. Focal and radial keep the
                // circle sharp and ramp up to full blur across the soft ring.
                if (modeView != 1) {
                    float distance = (float) Math.hypot(x - centerX, y - centerY);
                    mask = Math.max(0, Math.min(1, (distance - radius) / soft));
                }
                float weight = mask * fade / 255f;
                int a = in[y * w + x], b = blurred[y * w + x];
                // Alpha is taken from the source unchanged, and each colour channel is blended
                // separately by weight. For example, mask 1 with fade 178 gives weight 0.7, which
                // keeps 30% of the source.
                out[y * w + x] = (a & 0xff000000) | mix(a, b, weight, 16) | mix(a, b, weight, 8) | mix(a, b, weight, 0);
            }
        }
        rendered = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        return rendered;
    }

    public static int mix(int a, int b, float k, int shift) {
        int ca = (a >> shift) & 255, cb = (b >> shift) & 255;
        // Linear blend of one 8-bit channel: k = 0 keeps a and k = 1 gives b. The result is
        // shifted back to its place in the pixel.
        return Math.round(ca + (cb - ca) * k) << shift;
    }

    /** Three passes of a box blur of radius r each way. */
    public static int[] boxBlur(int[] in, int w, int h, int r) {
        // Works on a copy, so the input array is never changed; a radius below 1 returns that copy
        // unblurred.
        int[] a = in.clone(), b = new int[in.length];
        if (r < 1) return a;
        for (int pass = 0; pass < 3; pass++) {
            // Each pass blurs rows (step 1, rows w apart) and then columns (step w, columns 1
            // apart), swapping the two arrays so the result ends in a. Three box passes
            // approximate a Gaussian blur.
            boxLine(a, b, w, h, r, 1, w);
            boxLine(b, a, h, w, r, w, 1);
        }
        return a;
    }

    /** Averages each run of 2r+1 pixels (a running sum) along lines of length n, step apart; lines stride apart. */
    public static void boxLine(int[] src, int[] dst, int n, int lines, int r, int step, int stride) {
        for (int line = 0; line < lines; line++) {
            int base = line * stride, sr = 0, sg = 0, sb = 0, count = 0;
            // Preloads pixels 0..r−1, so the window adds pixel i + r before writing pixel i. Near
            // the ends of a line count is smaller, so only the pixels that exist are averaged.
            for (int j = 0; j < Math.min(n, r); j++) {
                int p = src[base + j * step];
                sr += (p >> 16) & 255; sg += (p >> 8) & 255; sb += p & 255; count++;
            }
            for (int i = 0; i < n; i++) {
                if (i + r < n) {
                    int p = src[base + (i + r) * step];
                    sr += (p >> 16) & 255; sg += (p >> 8) & 255; sb += p & 255; count++;
                }
                if (i - r - 1 >= 0) {
                    int p = src[base + (i - r - 1) * step];
                    sr -= (p >> 16) & 255; sg -= (p >> 8) & 255; sb -= p & 255; count--;
                }
                // Example: with r = 2, position 0 averages pixels 0..2 (count 3) and position 5
                // averages pixels 3..7 (count 5). Alpha is kept from the source pixel.
                dst[base + i * step] = (src[base + i * step] & 0xff000000) | (sr / count << 16) | (sg / count << 8) | (sb / count);
            }
        }
    }

    /** Averages samples along (dx, dy) over length px, centred on each pixel. */
    public static int[] smear(int[] in, int w, int h, float length, float dx, float dy) {
        // The sample count is the length rounded and held to 1..24: a length of 37.5 takes 24
        // samples about 1.6 px apart.
        int samples = Math.max(1, Math.min(24, Math.round(length)));
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sr = 0, sg = 0, sb = 0;
                for (int s = 0; s < samples; s++) {
                    // t runs from −length/2 to +length/2, so the smear is centred on the pixel;
                    // samples beyond the edges are clamped to the border pixels.
                    float t = samples == 1 ? 0 : (s / (samples - 1f) - 0.5f) * length;
                    int p = in[clamp(Math.round(y + dy * t), h) * w + clamp(Math.round(x + dx * t), w)];
                    sr += (p >> 16) & 255; sg += (p >> 8) & 255; sb += p & 255;
                }
                out[y * w + x] = (in[y * w + x] & 0xff000000) | (sr / samples << 16) | (sg / samples << 8) | (sb / samples);
            }
        }
        return out;
    }

    /** Averages samples along the line to the centre, up to strength (share of the distance) inwards. */
    public int[] zoom(int[] in, int w, int h, float strength) {
        int samples = 16;
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sr = 0, sg = 0, sb = 0;
                for (int s = 0; s < samples; s++) {
                    // The scale runs from 1 (the pixel itself) down to 1 − strength, so the sample
                    // points walk toward the centre; a pixel at the centre gets no blur.
                    float scale = 1 - strength * s / (samples - 1f);
                    int p = in[clamp(Math.round(centerY + (y - centerY) * scale), h) * w + clamp(Math.round(centerX + (x - centerX) * scale), w)];
                    sr += (p >> 16) & 255; sg += (p >> 8) & 255; sb += p & 255;
                }
                out[y * w + x] = (in[y * w + x] & 0xff000000) | (sr / samples << 16) | (sg / samples << 8) | (sb / samples);
            }
        }
        return out;
    }

    public static int clamp(int v, int size) {
        return v < 0 ? 0 : v >= size ? size - 1 : v;
    }
}
