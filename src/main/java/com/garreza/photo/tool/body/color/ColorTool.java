/*
 * Keeps a mask with one weight from 0 to 1 per pixel, which brush dabs raise or, in erase mode,
 * lower. render recolours a fresh copy of sourcePixels by mask times intensity, so a new colour or
 * intensity redraws the whole stroke without repainting it. Each touch paints and then renders,
 * while swatch taps and the intensity bar only render. The tool also shows its own colour panel
 * and hides it again when it closes.
 */
package com.garreza.photo.tool.body.color;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garreza.photo.activity.SlimBodyActivity;
import com.garreza.photo.tool.body.BodyTool;
import com.garreza.photo.widgets.imageview.ScaleImage;

import filtersforselfie.sweet.face.camera.R;

/**
 * Recolours skin or hair where the user draws: the draw and erase buttons switch the brush, the
 * swatches choose the colour and the intensity bar how strongly it is laid over the picture. The
 * recoloured pixels keep their own brightness.
 */
public class ColorTool extends BodyTool {
    /**
     * One weight per pixel, indexed like sourcePixels; values stay within 0 to 1 because dabs are
     * combined with max or min.
     */
    private final float[] mask;
    private final View colorPanel;
    private int color;
    private float intensity;
    private boolean erasing, painted;

    public ColorTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, activity.findViewById(R.id.tool_panel));
        mask = new float[width * height];
        colorPanel = activity.findViewById(R.id.color_panel);
        colorPanel.setVisibility(View.VISIBLE);
        // Overrides the base constructor, which showed the tool panel: the panel stays shown for
        // skin but is hidden in hair-colour mode.
        activity.findViewById(R.id.tool_panel).setVisibility(activity.hairColorMode ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.btn_color_draw).setOnClickListener(v -> erasing = false);
        activity.findViewById(R.id.btn_color_erase).setOnClickListener(v -> erasing = true);
        // The swatches come from the hair row or the skin row, depending on the mode. Each
        // swatch's background must be a ColorDrawable, and the first swatch gives the starting
        // colour.
        ViewGroup swatches = activity.findViewById(activity.hairColorMode ? R.id.rlt_slim_hair_color_transparent : R.id.rlt_slim_skin_color_transparent);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            View swatch = swatches.getChildAt(i);
            swatch.setOnClickListener(v -> {
                color = ((ColorDrawable) v.getBackground()).getColor();
                showPixels(render());
            });
        }
        color = ((ColorDrawable) swatches.getChildAt(0).getBackground()).getColor();
        SeekBar intensityBar = activity.findViewById(R.id.seek_color_intensity);
        intensity = intensityBar.getProgress() / (float) intensityBar.getMax();
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intensity = progress / (float) seekBar.getMax();
                showPixels(render());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onTouchPoint(MotionEvent event, float x, float y) {
        // The brush is 20 dp on screen, which is 60 screen pixels at density 3; toBitmapLength
        // turns that length into picture pixels.
        paint(x, y, imageView.toBitmapLength(imageView.getResources().getDisplayMetrics().density * 20));
        showPixels(render());
    }

    /** Draws (or erases) a soft round dab of the mask at (x, y). */
    public void paint(float x, float y, float radius) {
        int left = Math.max(0, (int) (x - radius)), right = Math.min(width - 1, (int) (x + radius));
        int top = Math.max(0, (int) (y - radius)), bottom = Math.min(height - 1, (int) (y + radius));
        for (int py = top; py <= bottom; py++) {
            for (int px = left; px <= right; px++) {
                float r = (float) Math.hypot(px - x, py - y) / radius;
                if (r < 1) {
                    int i = py * width + px;
                    float dab = 1 - r * r;
                    // Drawing keeps the larger of the old weight and the dab, and erasing keeps
                    // the smaller of the old weight and 1 - dab, so weights never go above 1 or
                    // below 0. For example, r = 0.5 gives a dab of 0.75, so erasing there leaves
                    // at most 0.25.
                    mask[i] = erasing ? Math.min(mask[i], 1 - dab) : Math.max(mask[i], dab);
                    // Set as soon as any pixel is touched, including while erasing; applyColor
                    // depends on it.
                    painted = true;
                }
            }
        }
    }

    public int[] render() {
        int[] out = sourcePixels.clone();
        // The floor of 1 keeps the division below from exploding for a black swatch.
        float colorLum = Math.max(luminance(color), 1);
        for (int i = 0; i < out.length; i++) {
            // a is the blend weight; pixels with no mask, or with zero intensity, stay as they
            // were copied.
            float a = mask[i] * intensity;
            if (a <= 0) {
                continue;
            }
            int c = out[i];
            // k scales the swatch so the result keeps the pixel's own brightness. For example, a
            // pixel of luminance 60 under a swatch of luminance 120 gets the swatch at half
            // brightness.
            float k = luminance(c) / colorLum;
            out[i] = Color.argb(Color.alpha(c),
                    blend(Color.red(c), Color.red(color) * k, a),
                    blend(Color.green(c), Color.green(color) * k, a),
                    blend(Color.blue(c), Color.blue(color) * k, a));
        }
        return out;
    }

    private static float luminance(int c) {
        // The standard luma weights for red, green and blue.
        return 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
    }

    private static int blend(int from, float to, float a) {
        // A linear mix from the old channel value toward the target by a. The target is capped at
        // 255 because k can push it higher; for example, 200 * 1.5 = 300 becomes 255.
        return Math.round(from + (Math.min(255, to) - from) * a);
    }

    /** Lays the drawn colour into the picture as a history step; nothing drawn, nothing changes. */
    public void applyColor() {
        if (painted) {
            apply();
        }
    }

    @Override
    public void apply() {
        // Renders once more, so preview holds the current mask, colour and intensity when it is
        // handed over.
        showPixels(render());
        super.apply();
    }

    @Override
    public void close(boolean committed) {
        // The colour panel belongs to this tool only, so it is hidden here before the shared close
        // runs.
        colorPanel.setVisibility(View.GONE);
        super.close(committed);
    }
}
