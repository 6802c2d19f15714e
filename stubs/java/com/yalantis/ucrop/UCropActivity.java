package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for UCrop's crop screen (see UCrop). Shows the picture with a crop frame whose nearest
 * corner follows the finger; Crop writes the framed part to the output URI as JPEG and returns
 * RESULT_OK, Cancel returns RESULT_CANCELED.
 */
public class UCropActivity extends Activity {
    public CropFrameView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR))
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            source = null;
        }
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropFrameView(this, source);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> saveCrop());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel);
        buttons.addView(crop);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void saveCrop() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // A failed write gives RESULT_CANCELED here, unlike UCrop, which answers with its own
            // error result code and puts the exception in the result's extras.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The picture fitted into the view, and the crop frame in picture pixels. */
    public static class CropFrameView extends View {
        public final Bitmap bitmap;
        public final Rect frame;
        private final Paint paint = new Paint();
        private float scale = 1f, left, top;

        public CropFrameView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            frame = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(4f);
        }

        public Bitmap getCroppedBitmap() {
            return Bitmap.createBitmap(bitmap, frame.left, frame.top, Math.max(1, frame.width()), Math.max(1, frame.height()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            left = (getWidth() - bitmap.getWidth() * scale) / 2f;
            top = (getHeight() - bitmap.getHeight() * scale) / 2f;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale), null);
            canvas.drawRect(left + frame.left * scale, top + frame.top * scale, left + frame.right * scale, top + frame.bottom * scale, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = clamp((event.getX() - left) / scale, bitmap.getWidth());
            int y = clamp((event.getY() - top) / scale, bitmap.getHeight());
            // the corner nearest the finger follows it; the frame keeps at least one pixel
            if (Math.abs(x - frame.left) < Math.abs(x - frame.right))
                frame.left = Math.min(x, frame.right - 1);
            else
                frame.right = Math.max(x, frame.left + 1);
            if (Math.abs(y - frame.top) < Math.abs(y - frame.bottom))
                frame.top = Math.min(y, frame.bottom - 1);
            else
                frame.bottom = Math.max(y, frame.top + 1);
            invalidate();
            return true;
        }

        private static int clamp(float value, int max) {
            return (int) Math.max(0, Math.min(max, value));
        }
    }
}
