/*
 * Paints brush strokes over a bitmap and returns the painted bitmap through a
 * MotionFragment.EditListener. setSourceBitmap and setCallback must be called before the view is
 * created: onCreateView builds the BrushCanvas from sourceBitmap, and the buttons call callback.
 * The swatches and the bar write color and brushSize straight into the canvas, which reads them
 * only when a stroke starts, so a change affects later strokes only. Strokes are kept in the
 * bitmap's pixel space, so getResult paints them at full resolution whatever the on-screen scale.
 */
package app.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import filtersforselfie.sweet.face.camera.R;

/**
 * The brush tool: paints coloured strokes on the photo. A swatch row picks the colour, the bar the
 * width, undo takes back the last stroke; apply hands back the painted photo.
 */
public class StickerFragmentE extends Fragment {
    /**
     * Swatches are added in this order, left to right.
     */
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.rgb(255, 152, 0), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    public MotionFragment.EditListener callback;
    public Bitmap sourceBitmap;
    public BrushCanvas brushCanvas;

    public static StickerFragmentE newInstance() {
        return new StickerFragmentE();
    }

    public void setCallback(MotionFragment.EditListener callback) {
        this.callback = callback;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brush, container, false);
        brushCanvas = new BrushCanvas(getContext(), sourceBitmap);
        ((FrameLayout) rootView.findViewById(R.id.brush_canvas_container)).addView(brushCanvas);
        LinearLayout colors = rootView.findViewById(R.id.brush_color_list);
        // 36 dp in pixels, for example 108 px at density 3.
        int side = (int) (36 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            // Each lambda captures its own loop value, so each swatch sets its own colour.
            swatch.setOnClickListener(v -> brushCanvas.color = color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            // One sixth of the side on each end, so each swatch takes 48 dp of the row.
            params.setMargins(side / 6, 0, side / 6, 0);
            colors.addView(swatch, params);
        }
        SeekBar size = rootView.findViewById(R.id.brush_size_seekbar);
        // Starts the bar at the canvas's default width of 20.
        size.setProgress(brushCanvas.brushSize);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1 so a stroke never gets width 0.
                brushCanvas.brushSize = Math.max(1, progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rootView.findViewById(R.id.btn_brush_undo).setOnClickListener(v -> brushCanvas.undo());
        rootView.findViewById(R.id.btn_brush_cancel).setOnClickListener(v -> callback.onEditFinished(false));
        // getResult draws into a new bitmap, so sourceBitmap itself is never painted on.
        rootView.findViewById(R.id.btn_brush_apply).setOnClickListener(v -> callback.onImageApplied(brushCanvas.getResult()));
        return rootView;
    }

    /** Back from the host: closes, telling whether anything was painted. */
    public void closeFragment() {
        // True only while at least one stroke remains after any undos; the cancel button always
        // reports false.
        callback.onEditFinished(brushCanvas != null && !brushCanvas.strokes.isEmpty());
    }

    /** The photo fitted to the view with the strokes over it; strokes are kept in photo pixels. */
    public static class BrushCanvas extends View {
        public final Bitmap sourceBitmap;
        /**
         * strokes and paints are parallel lists: paints.get(i) draws strokes.get(i), and they are
         * always added and removed together.
         */
        public final ArrayList<Path> strokes = new ArrayList<>();
        public final ArrayList<Paint> paints = new ArrayList<>();
        /**
         * viewMatrix maps bitmap pixels to view pixels; inverse maps touches back into bitmap
         * pixels.
         */
        public final Matrix viewMatrix = new Matrix();
        public final Matrix inverse = new Matrix();
        public int color = Color.WHITE;
        public int brushSize = 20;

        public BrushCanvas(Context context, Bitmap sourceBitmap) {
            super(context);
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit inside the view: a 2000x1000 bitmap in a 1000x1000 view gets scale 0.5, then an
            // offset of (0, 250) that centres it vertically.
            float scale = Math.min(w / (float) sourceBitmap.getWidth(), h / (float) sourceBitmap.getHeight());
            viewMatrix.setScale(scale, scale);
            viewMatrix.postTranslate((w - sourceBitmap.getWidth() * scale) / 2, (h - sourceBitmap.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // save and restore keep viewMatrix from affecting anything drawn on this canvas
            // afterwards.
            canvas.save();
            canvas.concat(viewMatrix);
            drawPicture(canvas);
            canvas.restore();
        }

        public void drawPicture(Canvas canvas) {
            // Draws in bitmap coordinates, so the same code serves the screen through viewMatrix
            // and getResult without scaling.
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            for (int i = 0; i < strokes.size(); i++) canvas.drawPath(strokes.get(i), paints.get(i));
        }

        public Bitmap getResult() {
            // The result has the source's size, so a 2000x1000 photo gives a 2000x1000 painted
            // bitmap.
            Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawPicture(new Canvas(result));
            return result;
        }

        public void undo() {
            if (strokes.isEmpty()) return;
            strokes.remove(strokes.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The inverse is recomputed on every event because onSizeChanged may have changed
            // viewMatrix.
            viewMatrix.invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(color);
                // mapRadius turns the on-screen width into bitmap pixels: at scale 0.5, brushSize
                // 20 becomes 40, so the line still looks 20 px wide on screen.
                paint.setStrokeWidth(inverse.mapRadius(brushSize));
                Path path = new Path();
                path.moveTo(point[0], point[1]);
                // The tiny segment makes a tap without movement still draw a round dot.
                path.lineTo(point[0] + 0.1f, point[1]);
                strokes.add(path);
                paints.add(paint);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
                strokes.get(strokes.size() - 1).lineTo(point[0], point[1]);
            }
            invalidate();
            return true;
        }
    }
}
