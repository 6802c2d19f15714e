package com.garreza.photo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.filter.ui.EraserFragment;
import app.filter.view.eraser.EraserView;
import app.filter.view.eraser.UndoRedoListener;
import filtersforselfie.sweet.face.camera.R;

/**
 * The cut-out screen. The photo comes from the file in extra "path" (turned by "orientationImage"
 * degrees) or, without a path, from the private file tmp191119 (the motion tool's cut-out, or the
 * home screen's cropped photo). The EraserFragment panel erases and restores parts of it; done writes
 * the cut-out as PNG back to tmp191119 and returns RESULT_OK.
 */
public class CutActivity extends AppCompatActivity implements EraserFragment.EraserListener, UndoRedoListener {
    public static final String RESULT_FILE = "tmp191119";
    public CutView cutView;
    public EraserView eraserPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        Bitmap bitmap = loadBitmap();
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cutView = new CutView(this, bitmap);
        ((FrameLayout) findViewById(R.id.cut_canvas_container)).addView(cutView);
        findViewById(R.id.btn_cut_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_cut_done).setOnClickListener(v -> saveAndFinish());
        EraserFragment panel = EraserFragment.newInstance(40, 50);
        panel.setListener(this);
        panel.setActionListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.cut_eraser_fragment_container, panel, "cut_eraser_fragment").commit();
    }

    public Bitmap loadBitmap() {
        String path = getIntent().getStringExtra("path");
        try (InputStream in = path != null ? new FileInputStream(path) : openFileInput(RESULT_FILE)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int orientation = getIntent().getIntExtra("orientationImage", 0);
            if (bitmap != null && orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveAndFinish() {
        try (FileOutputStream out = openFileOutput(RESULT_FILE, Context.MODE_PRIVATE)) {
            cutView.workBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, getIntent());
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void updateUndoRedo() {
        if (eraserPanel == null) return;
        eraserPanel.setUndoEnabled(!cutView.undoStack.isEmpty());
        eraserPanel.setRedoEnabled(!cutView.redoStack.isEmpty());
    }

    @Override
    public void attachView(EraserView view) {
        eraserPanel = view;
    }

    @Override
    public void onSizeChangeFinished() {
    }

    @Override
    public void onSizeChanged(int value) {
        cutView.brushSize = Math.max(2, value);
    }

    @Override
    public void onHardnessChangeFinished() {
    }

    @Override
    public void onHardnessChanged(int value) {
        cutView.hardness = value;
    }

    @Override
    public void setEraserActive(boolean active) {
        cutView.eraserActive = active;
    }

    @Override
    public void onEraserClicked() {
        cutView.restoring = false;
    }

    @Override
    public void onRedrawClicked() {
        cutView.restoring = true;
    }

    @Override
    public void onUndo() {
        cutView.step(cutView.undoStack, cutView.redoStack);
        updateUndoRedo();
    }

    @Override
    public void onRedo() {
        cutView.step(cutView.redoStack, cutView.undoStack);
        updateUndoRedo();
    }

    /**
     * The photo fitted to the view. A stroke erases (clears) or restores (paints the original back)
     * along the finger, in brushSize screen pixels with edges as soft as hardness allows. With the
     * eraser off (zoom), one finger pans and two fingers zoom.
     */
    public class CutView extends View {
        public final Bitmap originalBitmap;
        public final Bitmap workBitmap;
        public final ArrayList<Bitmap> undoStack = new ArrayList<>();
        public final ArrayList<Bitmap> redoStack = new ArrayList<>();
        public final Matrix viewMatrix = new Matrix();
        public final Matrix inverse = new Matrix();
        public final Path stroke = new Path();
        public int brushSize = 40;
        public int hardness = 50;
        public boolean restoring;
        public boolean eraserActive = true;
        public float lastX, lastY, lastSpan;

        public CutView(Context context, Bitmap bitmap) {
            super(context);
            originalBitmap = bitmap;
            workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min(w / (float) workBitmap.getWidth(), h / (float) workBitmap.getHeight());
            viewMatrix.setScale(scale, scale);
            viewMatrix.postTranslate((w - workBitmap.getWidth() * scale) / 2, (h - workBitmap.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(workBitmap, viewMatrix, null);
        }

        public Paint brushPaint() {
            viewMatrix.invert(inverse);
            float width = inverse.mapRadius(brushSize);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            if (hardness < 100) paint.setMaskFilter(new BlurMaskFilter(Math.max(1, width / 2 * (100 - hardness) / 100f), BlurMaskFilter.Blur.NORMAL));
            if (restoring) {
                paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
            return paint;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!eraserActive) return zoom(event);
            viewMatrix.invert(inverse);
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    undoStack.add(workBitmap.copy(Bitmap.Config.ARGB_8888, false));
                    if (undoStack.size() > 10) undoStack.remove(0);
                    redoStack.clear();
                    stroke.reset();
                    stroke.moveTo(p[0], p[1]);
                    stroke.lineTo(p[0] + 0.1f, p[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    stroke.lineTo(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_UP:
                    updateUndoRedo();
                    break;
            }
            // The whole stroke is drawn again from the state before it, so soft edges don't pile up.
            if (!undoStack.isEmpty()) {
                Canvas canvas = new Canvas(workBitmap);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(undoStack.get(undoStack.size() - 1), 0, 0, null);
                canvas.drawPath(stroke, brushPaint());
            }
            invalidate();
            return true;
        }

        public boolean zoom(MotionEvent event) {
            if (event.getPointerCount() == 2) {
                float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpan > 0) {
                    viewMatrix.postScale(span / lastSpan, span / lastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                lastSpan = span;
            } else {
                lastSpan = 0;
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) viewMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
            }
            invalidate();
            return true;
        }

        /** Moves the current picture onto one stack and takes the top of the other. */
        public void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
            if (from.isEmpty()) return;
            to.add(workBitmap.copy(Bitmap.Config.ARGB_8888, false));
            Canvas canvas = new Canvas(workBitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(from.remove(from.size() - 1), 0, 0, null);
            invalidate();
        }
    }
}
