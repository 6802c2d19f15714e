/*
 * Builds the picture-in-picture edit screen. setSourceBitmap must come before the view is created,
 * because onCreateView renders a preview at once. The style buttons and the blur bar update style
 * and blurLevel, then re-render the preview from a cached downscaled copy. Apply runs render on
 * the full sourceBitmap and hands the result to the listener; cancel reports no change.
 */
package studio.editor.core.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.filter.ui.MotionFragment;
import filtersforselfie.sweet.face.camera.R;

/**
 * Picture in picture: the photo blurred and dimmed as background, and the sharp photo in a framed
 * shape (circle, square, rounded, portrait) in the middle. The bar sets the background blur; apply
 * hands back the picture at the photo's size.
 */
public class PipFragment extends Fragment {
    /**
     * A button's position in this array is the style value that render reads: 0 circle, 1 square,
     * 2 rounded, 3 portrait.
     */
    public static final int[] STYLE_BUTTONS = {R.id.btn_pip_circle, R.id.btn_pip_square, R.id.btn_pip_rounded, R.id.btn_pip_portrait};
    public MotionFragment.EditListener listener;
    public Bitmap sourceBitmap;
    public Bitmap previewSource;
    public ImageView previewView;
    public int style;
    public int blurLevel = 50;

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Drops the cached preview copy so that the next refresh scales the new photo.
        this.previewSource = null;
        if (previewView != null) refreshPreview();
    }

    public void setListener(MotionFragment.EditListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pip, container, false);
        previewView = rootView.findViewById(R.id.imv_pip_preview);
        for (int i = 0; i < STYLE_BUTTONS.length; i++) {
            final int index = i;
            rootView.findViewById(STYLE_BUTTONS[i]).setOnClickListener(v -> {
                style = index;
                refreshPreview();
            });
        }
        SeekBar blur = rootView.findViewById(R.id.skb_pip_blur);
        blur.setProgress(blurLevel);
        blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only stores the value while dragging; the preview is rebuilt when the finger
                // lifts, not on every step.
                blurLevel = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshPreview();
            }
        });
        rootView.findViewById(R.id.btn_pip_cancel).setOnClickListener(v -> listener.onEditFinished(false));
        // Renders from the full-size source, not the preview copy, so the result has the photo's
        // own size.
        rootView.findViewById(R.id.btn_pip_apply).setOnClickListener(v -> listener.onImageApplied(render(sourceBitmap)));
        refreshPreview();
        return rootView;
    }

    /** The preview is rendered from a copy at most 600 px across. */
    public void refreshPreview() {
        if (previewSource == null) {
            // A 3000×2000 photo gives scale 0.2 and a 600×400 copy. Smaller photos keep their
            // size, and Math.max keeps each side at least 1.
            float scale = Math.min(1f, 600f / Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
            previewSource = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, Math.round(sourceBitmap.getWidth() * scale)),
                    Math.max(1, Math.round(sourceBitmap.getHeight() * scale)), true);
        }
        previewView.setImageBitmap(render(previewSource));
    }

    public Bitmap render(Bitmap photo) {
        int w = photo.getWidth(), h = photo.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Background: shrunk by up to 1/20 and grown back, then dimmed.
        int factor = 1 + blurLevel / 5;
        Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, w / factor), Math.max(1, h / factor), true);
        canvas.drawBitmap(Bitmap.createScaledBitmap(small, w, h, true), 0, 0, null);
        canvas.drawColor(Color.argb(70, 0, 0, 0));
        // Foreground: the photo centred in the shape, covering it.
        float side = Math.min(w, h) * 0.6f;
        RectF box = style == 3 ? new RectF(w / 2f - side * 0.375f, h / 2f - side / 2, w / 2f + side * 0.375f, h / 2f + side / 2)
                : new RectF(w / 2f - side / 2, h / 2f - side / 2, w / 2f + side / 2, h / 2f + side / 2);
        Path shape = new Path();
        // Styles 1 and 3, and any other value, get a plain rectangle.
        if (style == 0) shape.addOval(box, Path.Direction.CW);
        else if (style == 2) shape.addRoundRect(box, side / 6, side / 6, Path.Direction.CW);
        else shape.addRect(box, Path.Direction.CW);
        // The larger ratio makes the scaled photo cover the box in both directions. Here 0.48 and
        // 0.6 give 0.6, so the 1000×800 photo becomes 600×480 and overflows the box only sideways.
        float cover = Math.max(box.width() / w, box.height() / h);
        Matrix matrix = new Matrix();
        matrix.setScale(cover, cover);
        // Centres the scaled photo on the box: (500 - 300, 400 - 240) = (200, 160). The path then
        // clips it to the shape.
        matrix.postTranslate(box.centerX() - w * cover / 2, box.centerY() - h * cover / 2);
        BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fill.setShader(shader);
        canvas.drawPath(shape, fill);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        // A fortieth of the side, but at least 2 px: 12 px for side 480.
        border.setStrokeWidth(Math.max(2, side / 40));
        canvas.drawPath(shape, border);
        return result;
    }
}
