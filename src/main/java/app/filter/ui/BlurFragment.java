/*
 * Builds a MaskBrushView from the bitmaps the host sets before the view is created, and adds an
 * EraserFragment panel that drives it as both listener and action listener. The brush view is the
 * only state the buttons read. Cancel reports false, apply passes getResult() to the callback, and
 * closeFragment reports whether the undo stack holds a stroke. The static helpers make a full-size
 * grey or blurred layer when no mask was given.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.filter.view.eraser.MaskBrushView;
import editor.collage.app.view.sticker.StickerView;
import filtersforselfie.sweet.face.camera.R;

/**
 * The mask-brush tool. The photo is shown under an effect layer that covers it all: "blur" a blurred
 * copy, "colorSplash" a grey copy, "effect" the mask bitmap (e.g. BlurEffectFragment's result);
 * "eraser_sticker" shows the sticker alone. The EraserFragment panel erases the layer where the
 * photo should show through, restores it, zooms and undoes; apply hands back the picture.
 */
public class BlurFragment extends Fragment {
    public String tag;
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    public StickerView stickerView;
    public float offsetX, offsetY;
    public MotionFragment.EditListener callback;
    public MaskBrushView brushView;

    public static BlurFragment newInstance(String tag) {
        BlurFragment fragment = new BlurFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(MotionFragment.EditListener callback) {
        this.callback = callback;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        this.maskBitmap = bitmap;
    }

    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    /** Where the sticker sits on the editor's picture. */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blur, container, false);
        // A missing tag is null, which matches neither name and so gets the blurred layer.
        tag = getArguments().getString("tag");
        if ("eraser_sticker".equalsIgnoreCase(tag)) {
            // With a sticker view its saved sticker bitmap is brushed, otherwise the source
            // bitmap, and no photo lies under it.
            brushView = new MaskBrushView(getContext(), null, stickerView != null ? stickerView.getSavedStickerBitmap() : sourceBitmap);
        } else {
            // A mask set by the host wins over the tag; without one, colorSplash gets a grey copy
            // and every other tag a blurred copy.
            Bitmap layer = maskBitmap != null ? maskBitmap : "colorSplash".equalsIgnoreCase(tag) ? greyCopy(sourceBitmap) : blurredCopy(sourceBitmap);
            brushView = new MaskBrushView(getContext(), sourceBitmap, layer);
        }
        ((FrameLayout) rootView.findViewById(R.id.blur_canvas_container)).addView(brushView);
        rootView.findViewById(R.id.btn_blur_cancel).setOnClickListener(v -> callback.onEditFinished(false));
        rootView.findViewById(R.id.btn_blur_apply).setOnClickListener(v -> callback.onImageApplied(brushView.getResult()));
        // The tag lookup keeps a rebuilt view from adding a second panel while the child fragment
        // manager still holds the first.
        if (getChildFragmentManager().findFragmentByTag("blur_eraser") == null) {
            EraserFragment panel = EraserFragment.newInstance(40, 50);
            panel.setListener(brushView);
            panel.setActionListener(brushView);
            getChildFragmentManager().beginTransaction().add(R.id.blur_eraser_container, panel, "blur_eraser").commit();
        }
        return rootView;
    }

    /** Back from the host: closes, telling whether anything was brushed. */
    public void closeFragment() {
        // A null brush view, before the view exists, counts as nothing brushed.
        callback.onEditFinished(brushView != null && !brushView.undoStack.isEmpty());
    }

    public static Bitmap greyCopy(Bitmap bitmap) {
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    /** Blurred by shrinking to an eighth and growing back, twice. */
    public static Bitmap blurredCopy(Bitmap bitmap) {
        Bitmap blurred = bitmap;
        for (int i = 0; i < 2; i++) {
            // Each pass shrinks the current result to an eighth of the original size, at least 1
            // pixel, and grows it back with filtering: an 800 by 600 photo passes through 100 by
            // 75 twice.
            Bitmap small = Bitmap.createScaledBitmap(blurred, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
            blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        // The copy gives a mutable ARGB_8888 bitmap, whatever config the source had.
        return blurred.copy(Bitmap.Config.ARGB_8888, true);
    }
}
