package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import b.m.a.n;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.editor.app.common.OverlayListener;
import app.filter.ui.BlurEffectFragment;
import app.filter.ui.CropFragment;
import app.filter.ui.FilterFragment;
import app.filter.ui.FullFilterFragment;
import app.filter.ui.GlitchFragment;
import app.filter.ui.MotionFragment;
import app.filter.ui.StickerFragmentE;
import com.editor.app.util.ViewUtils;
import com.editor.app.view.gesture.RotationGestureDetector;
import com.editor.app.view.sticker.EditorCallback;
import com.editor.app.view.sticker.EraserView;
import com.editor.app.view.sticker.StickerItem;
import com.imaging.lib.core.model.decorate.DecorateData;
import com.imaging.lib.core.model.effect.EffectParams;
import com.imaging.lib.core.task.BackgroundTask;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2 implements EditorCallback {

    public LinearLayout zoomModeLayout;
    public Bitmap filteredBitmap;
    public ImageButton drawModeIcon;
    public ImageButton eraseModeIcon;
    public ImageButton zoomModeIcon;
    public Matrix bitmapMatrix;
    public Matrix maskMatrix;
    public Matrix savedMatrix;
    public EraserView eraserView;
    public EditorCanvasView editorView;
    public SeekBar blurSeekBar;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public String[] fileNames;
    public FullFilterFragment fullFilterFragment;
    public View headerView;
    public GlitchFragment glitchFragment;
    public FilterFragment filterFragment;
    public View footerView;
    public BlurEffectFragment effectFragment;
    public OverlayListener overlayListener;
    public OverlayListener secondaryOverlayListener;
    public StickerFragmentE brushFragment;
    public MotionFragment motionFragment;
    public CropFragment cropFragment;
    public EffectParams effectParams;
    public int screenWidth;
    public Bitmap previewBitmap;
    public Bitmap blurBitmap;
    public ImageButton backButton;
    public Bitmap sourceBitmap;
    public LinearLayout drawModeLayout;
    public FrameLayout pipContainer;
    public LinearLayout eraseModeLayout;
    public int actionSave = 4;
    public int actionInstagram = 5;
    public int actionShare = 3;
    public b.m.a.c_2 activity = this;
    public Context context = this;
    public int effectMode = 2;
    public Matrix drawMatrix = new Matrix();
    public Matrix tempMatrix = new Matrix();
    public int currentIndex = 0;
    public List<StickerItem> stickerList = new ArrayList<>();
    public List<StickerItem> frameList = new ArrayList<>();
    public List<StickerItem> overlayList = new ArrayList<>();

    /**
     * Each instance opens its own scanner connection in the constructor and releases it only after
     * its single scan completes.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String path;
        public MediaScannerConnection connection;

        public MediaScanHelper(Context context, File file, String type) {
            path = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // scanFile is issued from this callback because the scanner only accepts requests
            // after the connection is established.
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Every child added to the watched group is cast to DecorateView, so adding any other view
     * type throws ClassCastException.
     */
    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // On each touch-up the decoration's data is mapped through the activity's
                    // current transform matrix, so its stored geometry follows later image
                    // transforms.
                    data.applyTransform(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public final void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        brushFragment = (StickerFragmentE) p().a("brushFragment");
        if (brushFragment == null) {
            brushFragment = StickerFragmentE.newInstance();
        }

        // The callback is replaced on every call, including when a fragment found by tag is
        // reused.
        brushFragment.setCallback(new StickerFragmentE.Callback() {
            @Override
            public void onCancel() {
                n ft = p().a();
                ft.d(brushFragment);
                ft.a();
            }

            @Override
            public void onApply(Bitmap drawMaskBitmap) {
                // The brush result becomes the editor's blur eraser before the fragment is removed
                // and the editor refreshed.
                editorView.setBlurEraserBitmap(drawMaskBitmap);

                n ft = p().a();
                ft.d(brushFragment);
                ft.a();
                FrameEditorActivity.refreshEditor(FrameEditorActivity.this);
            }
        });

        // The filtered bitmap is only used in modes 0 and 2, and only while it is still usable
        if ((effectMode == 0 || effectMode == 2) && null != filteredBitmap && !filteredBitmap.isRecycled()) {
            brushFragment.setSourceBitmap(filteredBitmap);
        } else {
            brushFragment.setSourceBitmap(sourceBitmap);
        }
        if ((effectMode == 0 || effectMode == 2) && null != filteredBitmap && !filteredBitmap.isRecycled()) {
            brushFragment.setSourceBitmap(filteredBitmap);
        } else {
            brushFragment.setSourceBitmap(sourceBitmap);
        }

        brushFragment.m(getIntent().getExtras());

        n ft = p().a();
        ft.a(R.id.motion_fragment_container, brushFragment, "brushFragmemt");
        ft.b();
    }

    /**
     * The first call creates and adds the fragment. Later calls add nothing and only refresh its
     * listener and source bitmap, choosing the bitmap by the same rule as showBrushFragment.
     */
    public void showCropFragment() {
        ((FrameLayout) findViewById(R.id.crop_fragment_container)).bringToFront();
        cropFragment = (CropFragment) p().a("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(cropListener);
            if ((effectMode == 0 || effectMode == 2) && null != filteredBitmap && !filteredBitmap.isRecycled()) {
                cropFragment.setSourceBitmap(filteredBitmap);
            } else {
                cropFragment.setSourceBitmap(sourceBitmap);
            }

            cropFragment.m(getIntent().getExtras());

            n ft = p().a();
            ft.a(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            ft.b();
        } else {

            // Refreshing the existing fragment lets it work on the current bitmap rather than the
            // one it was first given.
            cropFragment.setCropListener(cropListener);

            if ((effectMode == 0 || effectMode == 2) && null != filteredBitmap && !filteredBitmap.isRecycled()) {
                cropFragment.setSourceBitmap(filteredBitmap);
            } else {
                cropFragment.setSourceBitmap(sourceBitmap);
            }

        }
    }

    /**
     * Follows the same create-or-refresh pattern as showCropFragment, in the motion container.
     */
    public final void showEffectFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        effectFragment = (BlurEffectFragment) p().a("effect_fragment");
        if (effectFragment == null) {
            effectFragment = BlurEffectFragment.newInstance();
            effectFragment.setListener(effectListener);
            if ((effectMode == 0 || effectMode == 2) && null != filteredBitmap && !filteredBitmap.isRecycled()) {
                effectFragment.setSourceBitmap(filteredBitmap);
            } else {
                effectFragment.setSourceBitmap(sourceBitmap);
            }
            effectFragment.m(getIntent().getExtras());

            n ft = p().a();
            ft.a(R.id.motion_fragment_container, effectFragment, "effect_fragment");
            ft.b();
        } else {

            effectFragment.setListener(effectListener);

            if ((effectMode == 0 || effectMode == 2) && null != filteredBitmap && !filteredBitmap.isRecycled()) {
                effectFragment.setSourceBitmap(filteredBitmap);
            } else {
                effectFragment.setSourceBitmap(sourceBitmap);
            }

        }
    }

    /**
     * Builds the fragment only while the field is null. Later calls do nothing, so a later change
     * to sourceBitmap is not passed to it.
     */
    public final void showFilterFragment() {
        if (null == filterFragment) {
            filterFragment = FilterFragment.newInstance();
            filterFragment.setSourceBitmap(sourceBitmap);
            filterFragment.setPreviewEnabled(true);
            filterFragment.initWithActivity(FrameEditorActivity.this);
            filterFragment.setImageCallback(new FilterFragment.ImageCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // Filter output replaces filteredBitmap, which the other show methods prefer
                    // in modes 0 and 2. postInvalidate can be called from any thread.
                    filteredBitmap = bitmap;
                    editorView.postInvalidate();
                }

                @Override
                public void onBitmapUpdated(Bitmap bitmap) {
                    filteredBitmap = bitmap;
                    editorView.postInvalidate();
                }
            });
        }
    }

    /**
     * The whole body runs only while the field is null, so the listener is attached once. Later
     * calls are ignored.
     */
    public void showFullFrameFragment() {
        if (null == fullFilterFragment) {
            fullFilterFragment = (FullFilterFragment) p().a("FULL_FRAGMENT");
            if (null == fullFilterFragment) {
                fullFilterFragment = new FullFilterFragment();
                fullFilterFragment.m(getIntent().getExtras());
                fullFilterFragment.setPreviewBitmap(sourceBitmap);

                try {
                    n ft = p().a();
                    ft.a(R.id.pip_effect_fragment_container, fullFilterFragment, "FULL_FRAGMENT");
                    ft.b();
                } catch (Exception ex) {
                }
            } else {
                // A fragment already registered under this tag gets a fresh preview from
                // sourceBitmap and effectParams instead of being added again.
                fullFilterFragment.applyPreview(sourceBitmap, effectParams);
            }

            // Failures of this transaction are swallowed, and setup continues with the listener.
            try {
                n ft = p().a();
                ft.c(fullFilterFragment);
                ft.b();
            } catch (Exception ex) {

            }

            fullFilterFragment.setFilterListener(new FullFilterFragment.FilterListener() {
                @Override
                public void onCancel() {
                    togglePipEffectFragment(false);
                    editorView.postInvalidate();
                }

                @Override
                public void onPositionChanged(int position) {
                    FrameEditorActivity.setBlurLevel(FrameEditorActivity.this, position);
                }

                @Override
                public void onApply(Bitmap bitmap, EffectParams params) {
                    // The applied result replaces filteredBitmap, and the params are copied into
                    // the editor state before redrawing.
                    filteredBitmap = bitmap;
                    editorView.applyStateCopy(params);
                    editorView.postInvalidate();
                    n ft = p().a();
                    ft.c(FrameEditorActivity.getFullFilterFragment(FrameEditorActivity.this));
                    ft.b();
                    editorView.postInvalidate();

                }
            });
            // Raises the container above the other fragment containers so the filter panel is
            // visible.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.pip_effect_fragment_container).bringToFront();
                }
            });
        }
    }

    /**
     * Follows the same create-or-refresh pattern as showEffectFragment, in the same motion
     * container.
     */
    public final void showMotionFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        motionFragment = (MotionFragment) p().a("motion_fragment");
        if (motionFragment == null) {

            motionFragment = MotionFragment.newInstance();
            motionFragment.setListener(motionListener);
            if ((effectMode == 0 || effectMode == 2) && null != filteredBitmap && !filteredBitmap.isRecycled()) {
                motionFragment.setSourceBitmap(filteredBitmap);
            } else {
                motionFragment.setSourceBitmap(sourceBitmap);
            }

            motionFragment.m(getIntent().getExtras());

            n ft = p().a();
            ft.a(R.id.motion_fragment_container, motionFragment, "motion_fragment");
            ft.b();
        } else {

            motionFragment.setListener(motionListener);

            if ((effectMode == 0 || effectMode == 2) && null != filteredBitmap && !filteredBitmap.isRecycled()) {
                motionFragment.setSourceBitmap(filteredBitmap);
            } else {
                motionFragment.setSourceBitmap(sourceBitmap);
            }
        }

    }

    /**
     * Draw, erase and zoom set modes 2, 3 and 4 on eraserView, and exactly one icon is left
     * selected. Without an eraserView, only the icons change.
     */
    public final void setupModeListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        drawModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eraserView != null) {
                    eraserView.setMode(2);
                }
                drawModeIcon.setSelected(true);
                eraseModeIcon.setSelected(false);
                zoomModeIcon.setSelected(false);

            }
        });

        eraseModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eraserView != null) {
                    eraserView.setMode(3);
                }
                drawModeIcon.setSelected(false);
                zoomModeIcon.setSelected(false);
                eraseModeIcon.setSelected(true);

            }
        });
        zoomModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawModeIcon.setSelected(false);
                zoomModeIcon.setSelected(true);
                eraseModeIcon.setSelected(false);
                if (eraserView != null) {
                    eraserView.setMode(4);
                }
            }
        });
    }

    /**
     * Renders the editor off the UI thread. Completion then runs in this order: hide the progress
     * dialog, clear the sticker container, re-apply any pending views, drop the selection, and
     * install the rendered bitmap as the blur eraser.
     */
    public class BlurLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... args) {
            return editorView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismissLoading();
            // The container is emptied before pending views are applied, so only the pending views
            // remain in it.
            stickerContainer.removeAllViews();
            if (!FrameEditorActivity.getPendingViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.applyPendingViews(FrameEditorActivity.this);
            }
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, null);
            editorView.setBlurEraserBitmap(result);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).showLoading();
        }
    }

    public class SaveAndShareTask extends BackgroundTask<Object, Object, Object> {
        public int saveActionType = 0;
        public String savedPath = null;

        public SaveAndShareTask() {
        }

        @Override
        public Object doInBackground(Object... args) {
            if (null != args) {
                // args[0] must be an Integer action code: actionSave 4, actionInstagram 5 or
                // actionShare 3. A null array leaves 0, which only saves and scans. An empty array
                // or a non-Integer first element throws here.
                saveActionType = (Integer) args[0];
            }
            savedPath = EditorCanvasView.saveImage(FrameEditorActivity.this.editorView);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismissLoading();
            if (saveActionType == actionSave) {
                super.onPostExecute(result);
                Toast toast =
                        Toast.makeText(context, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                // Centres the toast with half of its default offsets.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();

                new MediaScanHelper(getApplicationContext(), new File(savedPath), null);
                // Only the plain save action ends the activity. The share paths keep the editor
                // open.
                finish();
            } else if (saveActionType == actionInstagram) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    if (Build.VERSION.SDK_INT >= 24) {
                        // From API 24 the receiving app needs a read grant to open the shared URI.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, ViewUtils.getFileUri(FrameEditorActivity.this, new File(savedPath), false));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, FrameEditorActivity.this.getString(R.string.hashtag_twitter) + " ");
                    // Restricting the intent to Instagram makes startActivity throw when that app
                    // is absent. The catch then shows a toast and falls back to the general share.
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast toast =
                            Toast.makeText(context, FrameEditorActivity.this.getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();

                    shareImage(savedPath);
                }
            } else {
                if (saveActionType == actionShare) {
                    shareImage(savedPath);
                }
            }
            new MediaScanHelper(getApplicationContext(), new File(savedPath), null);
        }

        @Override
        public void onPreExecute() {
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).showLoading();
        }
    }

    public class EditorCanvasView extends View {
        public float touchDownX;
        public float touchDownY;
        public float touchLastX;
        public float touchLastY;
        public float lastX;
        public float lastY;
        public float pivotX;
        public float pivotY;
        public float oldDistance;
        public float oldRotation;
        public float newRotation;
        public int maxSize = 1280;
        public RectF bitmapRect = new RectF();
        public RectF destRect = new RectF();
        public int activePointerId = -1;
        public RectF boundsRect = new RectF();
        /**
         * Flag 3 is ANTI_ALIAS_FLAG (1) plus FILTER_BITMAP_FLAG (2), so scaled and rotated bitmaps
         * are drawn smoothed.
         */
        public Paint bitmapPaint = new Paint(3);
        public Paint maskPaint = new Paint(3);
        public float[] points = new float[2];
        public RectF srcRect = new RectF();
        public boolean firstDraw = true;
        public Paint overlayPaint = new Paint(3);
        public float[] mappedPoints = new float[2];
        public PointF midPoint = new PointF();
        public Path clipPath = new Path();
        public Path drawPath = new Path();
        public boolean snapToAngle = false;
        public RectF snapRect = new RectF();
        public float lastAngle = 0.0F;
        /**
         * Tolerance in degrees for both snap checks. A difference of exactly 4 does not count,
         * because the comparisons use strict less-than.
         */
        public float snapThreshold = 4.0F;
        public RotationGestureDetector.OnRotationGestureListener rotationListener =
                new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void onRotation(RotationGestureDetector detector) {
                float angle = detector.getAngle();
                // The checks below compare this value to 0, ±90 and ±180 by exact float equality.
                float currentAngle = EditorCanvasView.this.getMatrixRotation(FrameEditorActivity.this.bitmapMatrix);
                // Stay snapped while the image already lies on a right angle and the gesture moved only a little
                if (currentAngle == 0.0F || currentAngle == 90.0F || currentAngle == 180.0F
                        || currentAngle == -180.0F || currentAngle == -90.0F) {
                    // Returning here leaves lastAngle unchanged, so the gesture angle keeps
                    // building against it. With lastAngle 0 and the image at 0, an angle of 3
                    // keeps the image still; at 5 the gap reaches the threshold and the image
                    // turns by -5 in one step.
                    if (Math.abs(lastAngle - angle) < snapThreshold) {
                        snapToAngle = true;
                        return;
                    }
                }
                if (Math.abs(currentAngle - lastAngle + angle) < snapThreshold) {
                    snapToAngle = true;
                }
                if (Math.abs(90.0F - (currentAngle - lastAngle + angle)) < snapThreshold) {
                    snapToAngle = true;
                }
                if (Math.abs(180.0F - (currentAngle - lastAngle + angle)) < snapThreshold) {
                    snapToAngle = true;
                }
                if (Math.abs(-180.0F - (currentAngle - lastAngle + angle)) < snapThreshold) {
                    snapToAngle = true;
                }
                // This else sets the final value of snapToAngle for this callback. Example:
                // currentAngle -88, lastAngle 10, angle 11 gives -87, which is within 3 of -90, so
                // it snaps.
                if (Math.abs(-90.0F - (currentAngle - lastAngle + angle)) < snapThreshold) {
                    snapToAngle = true;
                } else {
                    snapToAngle = false;
                }
                PointF centerOfImage = EditorCanvasView.this.getCenterOfImage();
                // The rotation is the change since the previous callback, turned about the image
                // centre. With lastAngle 10 and angle 13 the matrix turns by -3; lastAngle is
                // saved afterwards so the next call is relative to this one.
                FrameEditorActivity.this.bitmapMatrix.postRotate(lastAngle - angle, centerOfImage.x, centerOfImage.y);
                lastAngle = angle;
                invalidate();
            }
        };
        public Paint linePaint = new Paint();
        public int viewWidth = 0;
        public int viewHeight = 0;
        public float offsetX = 0.0F;
        public float offsetY = 0.0F;
        public Matrix canvasMatrix = new Matrix();
        public Path brushPath = new Path();
        public Path erasePath = new Path();
        public float strokeWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float x;
        public float y;
        public RotationGestureDetector rotationDetector;
    }
}
