package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

/**
 * Stands in for GPUImage 2.1.0's colour blend (see GPUImage in this folder), the same formula as
 * its shader: the second image's hue and saturation with the first image's luminosity, weighted
 * by the second image's alpha; the first image's alpha is kept.
 */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {

    @Override
    protected int blend(int base, int overlay) {
        float overlayAlpha = Color.alpha(overlay) / 255f;
        float[] baseRgb = {Color.red(base) / 255f, Color.green(base) / 255f, Color.blue(base) / 255f};
        float[] mixed = setLum(new float[]{Color.red(overlay) / 255f, Color.green(overlay) / 255f,
                Color.blue(overlay) / 255f}, lum(baseRgb));
        int[] out = new int[3];
        for (int c = 0; c < 3; c++) {
            float value = baseRgb[c] * (1 - overlayAlpha) + mixed[c] * overlayAlpha;
            out[c] = Math.round(Math.max(0, Math.min(1, value)) * 255);
        }
        return Color.argb(Color.alpha(base), out[0], out[1], out[2]);
    }

    static float lum(float[] c) {
        return 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2];
    }

    static float[] setLum(float[] c, float l) {
        float d = l - lum(c);
        float[] r = {c[0] + d, c[1] + d, c[2] + d};
        float lr = lum(r);
        float n = Math.min(r[0], Math.min(r[1], r[2]));
        float x = Math.max(r[0], Math.max(r[1], r[2]));
        for (int i = 0; i < 3; i++) {
            if (n < 0) {
                r[i] = lr + (r[i] - lr) * lr / (lr - n);
            }
            if (x > 1) {
                r[i] = lr + (r[i] - lr) * (1 - lr) / (x - lr);
            }
        }
        return r;
    }
}
