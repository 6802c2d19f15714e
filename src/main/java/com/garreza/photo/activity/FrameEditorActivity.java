/*
 * Runs a photo editor screen. The chosen image is decoded into sourceBitmap and drawn by the inner
 * EditorCanvasView, with an optional frame overlay and mask; sticker, text and watermark views are
 * stacked above the canvas. Tool buttons switch ViewFlipper pages through showToolPage or open
 * fragments for crop, blur, motion, glitch, brush and similar effects. Each fragment receives
 * backupBitmap or sourceBitmap, and most hand their result back through an EditListener that makes
 * it the new photo via setBlurEraserBitmap. The activity and the canvas share sourceBitmap,
 * backupBitmap, imageMatrix, overlayBitmap, maskBitmap and activeMode directly, so onCreate must
 * set them up in order before the canvas is built.
 */
package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decor.kit.view.sticker.data.DecorateData;
import app.decor.kit.view.sticker.data.DecorateMatrix;
import app.decor.kit.view.sticker.effect.io.FileUtils;
import app.editor.base.adapter.LoadTask;
import app.editor.base.adapter.OverlayListener;
import app.editor.core.widget.sticker.StickerItem;
import app.editor.core.widget.sticker.StickerLayout;
import app.editor.model.effect.EffectParams;
import app.editor.task.BackgroundTask;
import app.filter.core.model.text.TextData;
import app.filter.data.WatermarkLoader;
import app.filter.permission.PermissionHelper;
import app.filter.ui.BlurEffectFragment;
import app.filter.ui.BlurFragment;
import app.filter.ui.CropFragment;
import app.filter.ui.FilterFragment;
import app.filter.ui.FrameImageFragment;
import app.filter.ui.FullFilterFragment;
import app.filter.ui.GlitchFragment;
import app.filter.ui.MotionFragment;
import app.filter.ui.PreviewFragment;
import app.filter.ui.StickerFragment;
import app.filter.ui.StickerFragmentE;
import app.filter.util.BitmapMatrixUtils;
import app.filter.util.ViewUtils;
import app.filter.view.overlay.BackgroundHelper;
import app.filter.view.sticker.SkewView;
import app.media.picker.ImagePicker;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.helper.DialogUtils;
import com.garreza.photo.helper.EventTracker;
import com.garreza.photo.helper.ShopRouter;
import com.garreza.photo.sticker.StickerState;
import com.garreza.photo.util.ActivityHelper;
import com.garreza.photo.util.AppState;
import com.garreza.photo.util.DensityUtils;
import com.garreza.photo.util.NetworkUtils;
import com.garreza.photo.util.PathUtils;
import com.garreza.photo.view.ActionHandler;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.garreza.photo.widgets.textview.TextViewMainFont;
import com.google.android.gms.ads.AdSize;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import core.editor.lib.photo.ads.SponsorConfig;
import core.editor.lib.photo.ads.SponsorLoader;
import editor.collage.app.view.sticker.EditorCallback;
import editor.collage.app.view.sticker.StickerView;
import editor.core.app.adapter.ColorAdapter;
import editor.core.app.share.ShareHelper;
import filtersforselfie.sweet.face.camera.R;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.wasabeef.blurry.Blurry;
import modules.photo.app.view.sticker.StickerData;
import modules.photo.app.view.text.TextStickerView;
import permissions.dispatcher.PermissionRequest;
import photo.editor.app.adapter.PatternAdapter;
import photo.editor.app.adapter.WatermarkAdapter;
import photo.editor.core.view.brush.BrushHelper;
import studio.editor.core.fragment.PipFragment;
import studio.editor.core.widget.sticker.EraserView;

/**
 * Implements EditorCallback: sticker pickers hand items to onStickerAdd, which builds a
 * StickerView and adds it to stickerContainer, while onStickerChanged has an empty body. The
 * API-level annotation covers calls such as Display.getSize, which initScreenAndAds also guards
 * with an SDK check.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {


    /**
     * Normal tool icons, indexed like toolButtons and like ViewFlipper pages 0 to 8;
     * highlightToolButton puts entry i back on button i when that button stops being highlighted.
     */
    public static final int[] toolIcons;
    /**
     * Highlighted counterparts of toolIcons at the same indexes; both arrays hold nine entries,
     * matching the nine buttons initToolButtons collects.
     */
    public static final int[] selectedToolIcons;
    public LinearLayout alphaOptionsLayout;
    public LinearLayout eraserSizeLayout;
    /**
     * The photo being edited. Decoding, cropping, rotating and fragment results replace it;
     * EditorCanvasView draws it through imageMatrix, and onDestroy recycles it.
     */
    public Bitmap sourceBitmap;
    public LinearLayout blurControlsLayout;
    public ImageButton eraserButton;
    public RelativeLayout motionBlurLayout;
    public ImageButton restoreButton;
    public ImageButton resetButton;
    public LinearLayout hairColorLayout;
    public int displayWidth;
    /**
     * Maps sourceBitmap pixels to canvas pixels. fitImage rebuilds it from scratch, while drags,
     * pinches and two-finger rotation post further transforms onto it; the canvas keeps a copy in
     * savedMatrix that resetMatrix restores.
     */
    public Matrix imageMatrix = new Matrix();
    public Bundle savedState;
    public Matrix savedMatrix;
    public SeekBar overlayAlphaSeekBar;
    public LinearLayoutManager toolLayoutManager;
    public Matrix tempMatrix = new Matrix();
    public EraserView eraserView;
    public LinearLayoutManager overlayLayoutManager;

    public StickerView stickerView;
    public RecyclerView overlayRecyclerView;
    public RelativeLayout eraserPanel;
    public View loadingView;

    public LinearLayout mainControlsLayout;
    /**
     * True from startEraser until back or finishEraser closes the eraser; onBackPressed checks it
     * to decide whether back closes the eraser instead of leaving the screen.
     */
    public boolean eraserActive = false;
    /**
     * The drawing surface. applyFrameBitmap swaps in a fresh instance, so code reads this field
     * each time instead of holding its own reference.
     */
    public EditorCanvasView editorView;
    public RelativeLayout pipPanel;
    public boolean isRestoreMode;
    public Animation slideUpIn;
    public SeekBar pipForegroundSeekBar;
    public boolean hasChanges;
    public Animation slideDownOut;
    public SeekBar motionBlurAngleSeekBar;
    public boolean isSaved;
    public Animation fadeIn;
    public SeekBar pipBackgroundSeekBar;
    public Animation fadeOut;
    public SeekBar focalZoomVerticalSeekBar;
    public Bitmap resultBitmap;
    /**
     * Handles back presses during sticker editing through handleBackPressed; onBackPressed and
     * onRestoreInstanceState create it again when it is missing.
     */
    public StickerLayout stickerController;
    public SeekBar focalZoomHorizontalSeekBar;

    /**
     * Built lazily by initToolButtons the first time highlightToolButton runs; index i is the
     * button for tool page i.
     */
    public Button[] toolButtons;

    public FrameLayout stickerContainer;
    public Bitmap backgroundBitmap;
    public FrameLayout watermarkContainer;
    /**
     * Reused by applyGpuFilter for every hair colour tint; each call replaces its image and
     * filter, so the instance holds only the last tint's state.
     */
    public GPUImage gpuImage;
    public String[] assetNames;
    public float displayScale;
    public ImageView previewImageView;
    public ViewFlipper viewFlipper;
    public ImageView overlayImageView;
    public GPUImage previewFilterEngine;
    /**
     * The sticker most recently made by onCopy; the next copy replaces it.
     */
    public StickerView duplicatedSticker;
    public int selectedItemPosition;

    public StickerFragment stickerFragment;
    public FrameImageFragment frameImageFragment;
    public FullFilterFragment fullFilterFragment;
    public View overlayView;
    public GlitchFragment glitchFragment;
    public FilterFragment filterFragment;
    public View maskView;
    public BlurEffectFragment effectFragment;
    public OverlayListener overlayListener;

    public HorizontalScrollView toolScrollView;
    public OverlayListener backgroundListener;
    public StickerFragmentE brushFragment;
    public List<StickerItem> stickerItems;
    public String imagePath;
    public MotionFragment motionFragment;
    public WaterMarkView watermarkView;
    public boolean isImageLoaded;
    public BlurFragment blurFragment;
    public ActionHandler actionHandler;
    public CropFragment cropFragment;
    public float imageScale;
    /**
     * Filter preset position reported by the full filter fragment; cropImage and applyFrameBitmap
     * pass it back to applyFilterPreset so a new source keeps the chosen preset. -1 means none was
     * reported.
     */
    public int selectedOverlayPos = -1;
    public Bitmap stickerBitmap;
    public int selectedFrameIndex;
    public Bitmap stickerMaskBitmap;
    public SeekBar sizeSeekBar;
    public LinearLayout blurLayout;
    public SeekBar hardnessEraserSeekBar;
    public int imageWidth;
    public TextView titleText;
    public TextView sizeCountText;
    /**
     * Adapter of the background pattern list; initPatternList replaces it each time the list
     * switches between categories and the pictures of one category.
     */
    public LoadTask patternAdapter;
    public TextView hardnessCountText;
    public Bitmap originalBitmap;
    public RecyclerView toolRecyclerView;
    /**
     * Circle preview of eraser size and hardness; it is shown only while one of the two eraser
     * bars is being dragged.
     */
    public CircleSizePaint circleSizePaint;
    public Bitmap editedBitmap;
    public RecyclerView stickerRecyclerView;
    public ImageButton undoButton;
    public Bitmap maskBitmap;
    public FrameLayout stickerOptionsContainer;
    public LinearLayout eraserLayout;
    public FrameLayout fragmentContainer;
    public LinearLayout eraserHardnessLayout;
    public int previewColumns = 4;
    public int gridColumns = 5;
    public int toolColumns = 3;

    /**
     * The activity itself, kept as a field so inner listeners and helpers can pass it where a
     * FragmentActivity is needed.
     */
    public FragmentActivity activity = this;
    public Context context = this;
    public int sampleSize = 2;
    /**
     * Places overlayBitmap, the frame, on screen: fitImage builds it as a scale by fallbackScale
     * followed by a move to offsetX, offsetY.
     */
    public Matrix drawMatrix = new Matrix();
    public Matrix savedDrawMatrix = new Matrix();
    public int touchMode = 0;
    /**
     * The values -1 and -2 stop onStickerAdd from selecting newly added asset stickers;
     * handleIntentExtras sets -2 when a frame of type 0 was chosen before launch.
     */
    public int currentMode = 0;
    public int selectedFrame = -1;
    /**
     * Container the text helper puts its editing fragment into; initViews raises it, and
     * textHelper.attach and restoreState receive it.
     */
    public int fragmentContainerId = filtersforselfie.sweet.face.camera.R.id.pip_text_view_fragment_container;
    public int selectedBackground = -1;
    public boolean showWatermark = true;
    /**
     * Foreground alpha, last set from the foreground bar. A new canvas starts with opaque paints,
     * so applyFrameBitmap and cropImage copy this value back into bitmapPaint.
     */
    public int overlayAlpha = 255;
    /**
     * Receives the crop fragment's outcome; the fragment is removed in both cases, and only onCrop
     * changes the image.
     */
    public CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            // Cancel only removes the fragment; the photo stays as it was.
            transaction.remove(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            transaction.commitAllowingStateLoss();
        }

        @Override
        public void onCrop(int x, int y, int width, int height) {
            // The crop replaces the photo first; the fragment's source reference is then dropped,
            // the fragment removed, and the watermark rebuilt over the cropped picture.
            FrameEditorActivity.this.editorView.cropImage(x, y, width, height);
            FrameEditorActivity.getCropFragment(FrameEditorActivity.this).setSourceBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            transaction.commitAllowingStateLoss();
            FrameEditorActivity.callLoadSelectedBitmap(FrameEditorActivity.this);
        }
    };
    /**
     * Shared by the sticker opacity and blur bars, the pip foreground, background and blur bars,
     * and the motion blur and focal zoom bars; the bar's id decides what changes. Opacity, blur
     * and the two pip alpha bars act on every progress change, while motion blur and focal zoom
     * act only when the finger lifts.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (bar.getId() == filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_opacity) {
                if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBitmapAlpha(progress);
                }
            } else if (bar.getId() == filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_blur) {
                if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // toBlurRadius turns the bar position into a radius before the sticker
                    // re-blurs.
                    int blurRadius = (int) ViewUtils.toBlurRadius(progress);
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBlurSticker(blurRadius);
                }
            } else {
                Paint paint;
                if (bar.getId() == filtersforselfie.sweet.face.camera.R.id.skb_pip_foreground) {
                    // Only the foreground bar records its value in overlayAlpha. The background
                    // bar changes maskPaint alone.
                    FrameEditorActivity.setForegroundAlpha(FrameEditorActivity.this, progress);
                    // With a frame, bitmapPaint draws the frame overlay; without one it draws the
                    // photo itself, so this bar fades whichever of the two is on top.
                    paint = FrameEditorActivity.this.editorView.bitmapPaint;
                } else {
                    if (bar.getId() != filtersforselfie.sweet.face.camera.R.id.skb_pip_background) {
                        return;
                    }
                    // maskPaint draws the mask layer, and the photo is then drawn into that layer
                    // with SRC_IN, so lowering this alpha fades the photo inside the frame.
                    paint = FrameEditorActivity.this.editorView.maskPaint;
                }
                paint.setAlpha(progress);
                FrameEditorActivity.this.editorView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            int id = bar.getId();
            if (id != filtersforselfie.sweet.face.camera.R.id.pip_blur_seek_bar) {
                if (id != filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_motion_blur_distance
                        && id != filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_motion_blur_angle) {
                    if ((id == filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_focal_zoom_vertical
                            || id == filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_focal_zoom_horizontal)
                            && FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                        // Both focal zoom values are read from their bars, so releasing either one
                        // sends the pair together.
                        FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this)
                                .setFocalZoom(FrameEditorActivity.getFocalZoomVerticalSeekBar(FrameEditorActivity.this).getProgress(),
                                FrameEditorActivity.getFocalZoomHorizontalSeekBar(FrameEditorActivity.this).getProgress());
                    }
                } else if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // Dividing by 1.0F only turns the int progress into a float; the distance
                    // equals the bar position.
                    float distance = FrameEditorActivity.getMotionBlurDistanceSeekBar(FrameEditorActivity.this).getProgress() / 1.0F;
                    // The angle bar runs 0 to 100 once onEditStickerBtnClick sets its max, so 3.6
                    // degrees per step covers a full turn: position 25 gives 90 degrees, position
                    // 100 gives 360.
                    float angle = FrameEditorActivity.getMotionBlurAngleSeekBar(FrameEditorActivity.this).getProgress() * 3.6F;
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setMotionBlur(distance, angle);
                }
            }
        }
    };
    public List<String> overlayPaths = new ArrayList<>();
    public boolean stickerEditing = false;
    public boolean isBlurApplied = false;
    public boolean stickerMenuOpen = false;
    public boolean isOverlayApplied = false;
    public boolean isFilterApplied = false;
    public boolean isCropApplied = false;
    public boolean autoApply = true;
    public List<StickerItem> frameItems = new ArrayList<>();
    public List<StickerItem> backgroundItems = new ArrayList<>();
    public List<StickerItem> overlayItems = new ArrayList<>();
    public List<StickerItem> effectItems = new ArrayList<>();
    public boolean isEdited = false;
    public int selectedFramePosition = -1;
    public boolean isSaving = false;
    public boolean isSharing = false;
    public boolean firstResume = true;
    public ArrayList<View> customViews = new ArrayList<>();
    /**
     * Keeps the eraser's undo and redo buttons enabled only while EraserView reports steps to undo
     * or redo; each callback looks its button up by id.
     */
    public EraserView.UndoRedoListener eraserUndoRedoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoDisabled() {
            FrameEditorActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.btn_eraser_undo)
                    .setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            FrameEditorActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.btn_eraser_redo)
                    .setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            FrameEditorActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.btn_eraser_redo)
                    .setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            FrameEditorActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.btn_eraser_undo)
                    .setEnabled(true);
        }
    };
    /**
     * Listens to every StickerView made here, since onStickerAdd and onCopy both attach it, for
     * copy, close and selection.
     */
    public StickerView.StickerViewListener stickerEditModeListener = new StickerView.StickerViewListener() {
        @Override
        public void onCopy(Bitmap bitmap, Matrix matrix) {
            // The copy gets the bitmap the original hands over, the shared delete and zoom icons,
            // and the same listeners, so it behaves like any other sticker.
            FrameEditorActivity activity = FrameEditorActivity.this;
            FrameEditorActivity.setDuplicatedSticker(activity, new StickerView(activity, bitmap, null, activity.stickerBitmap, activity.stickerMaskBitmap, "", ""));
            FrameEditorActivity.this.duplicatedSticker
                    .setTextAndStickerSelectedListner(StickerLayout.getTouchListener(FrameEditorActivity.this.stickerContainer));
            FrameEditorActivity.this.duplicatedSticker
                    .setStickerViewEditModeListener(FrameEditorActivity.getStickerEditModeListener(FrameEditorActivity.this));
            // the copy is placed beside the original
            matrix.postTranslate(100.0F, 0.0F);
            // postTranslate acts after the copied transform, so the shift is in screen space: an
            // original whose matrix puts it at x 50 gives a copy at x 150.
            FrameEditorActivity.this.duplicatedSticker.setMatix(matrix);
            FrameEditorActivity activity1 = FrameEditorActivity.this;
            // Selecting before adding deselects every other sticker, so the copy is the only
            // selected one once it is in the container.
            activity1.selectSticker(activity1.duplicatedSticker);
            FrameEditorActivity activity2 = FrameEditorActivity.this;
            activity2.stickerContainer.addView(activity2.duplicatedSticker);
        }

        @Override
        public void onStickerClosed(StickerView sticker) {
            // Closing clears the selected sticker and hides the options; if no sticker menu is
            // open, sticker editing ends and the tool panel slides back in.
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.getStickerOptionsContainer(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getMainControlsLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            if (!FrameEditorActivity.this.stickerMenuOpen) {
                FrameEditorActivity.setStickerEditing(FrameEditorActivity.this, false);
                FrameEditorActivity.callSetStickerMenuVisible(FrameEditorActivity.this, false);
            }
            FrameEditorActivity.callSyncColorSticker(FrameEditorActivity.this);
        }

        // Entering edit mode marks sticker editing and clears the list selection (-1). It shows
        // the sticker options and hides the other panels.
        @Override
        public void onStickerSelected(StickerView sticker) {
            FrameEditorActivity.setStickerEditing(FrameEditorActivity.this, true);
            FrameEditorActivity.this.showToolPage(9);
            FrameEditorActivity.setSelectedItemPosition(FrameEditorActivity.this, -1);
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, sticker);
            FrameEditorActivity.getStickerOptionsContainer(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getMainControlsLayout(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getEraserPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getAlphaOptionsLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getHairColorLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerOptionsContainer(FrameEditorActivity.this).bringToFront();
            FrameEditorActivity.getMotionBlurLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getBlurControlsLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getFocalZoomLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            // The tool bar and flipper slide down so the sticker options have the bottom of the
            // screen.
            FrameEditorActivity.this.hideBottomPanels();
        }
    };
    public MotionFragment.EditListener motionListener = new MotionFragment.EditListener() {
        @Override
        public void onImageApplied(Bitmap bitmap) {
            // The motion result becomes the photo through setBlurEraserBitmap, which also clears
            // backupBitmap and refits the canvas; the fragment's source reference is dropped
            // before it is removed.
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getMotionFragment(FrameEditorActivity.this).setSourceBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getMotionFragment(FrameEditorActivity.this));
            // commitAllowingStateLoss lets the removal go through even if the callback arrives
            // after the activity saved its state.
            transaction.commitAllowingStateLoss();
            // Rebuilds the watermark view over the new picture.
            FrameEditorActivity.callLoadSelectedBitmap(FrameEditorActivity.this);
        }

        @Override
        public void onEditFinished(boolean cancelled) {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            // Cancel only removes the fragment; the picture is left unchanged.
            transaction.remove(FrameEditorActivity.getMotionFragment(FrameEditorActivity.this));
            transaction.commitAllowingStateLoss();
        }
    };
    public MotionFragment.EditListener effectListener = new MotionFragment.EditListener() {
        @Override
        public void onImageApplied(Bitmap bitmap) {
            // Same flow as motionListener, except that the effect fragment keeps its source
            // reference.
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
            transaction.commitAllowingStateLoss();
            FrameEditorActivity.callLoadSelectedBitmap(FrameEditorActivity.this);
        }

        @Override
        public void onEditFinished(boolean cancelled) {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
            transaction.commitAllowingStateLoss();
        }
    };
    public MotionFragment.EditListener blurCallback = new MotionFragment.EditListener() {
        @Override
        public void onImageApplied(Bitmap bitmap) {
            // A blur result becomes the photo; an open effect fragment is removed as well, in its
            // own transaction. The watermark view is left as it was.
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            transaction.commitAllowingStateLoss();
            if (FrameEditorActivity.getEffectFragment(FrameEditorActivity.this) != null) {
                FragmentTransaction effectTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                effectTransaction.remove(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
                effectTransaction.commitAllowingStateLoss();
            }
        }

        @Override
        public void onEditFinished(boolean cancelled) {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            transaction.commitAllowingStateLoss();
        }
    };
    public Bitmap backupBitmap;

    public LinearLayout skewLayout;
    public RelativeLayout rootLayout;
    public ColorAdapter colorAdapter;

    public Bundle intentExtras;
    public SeekBar opacitySeekBar;
    public Matrix blurMatrix;
    public RecyclerView watermarkList;
    public View noneImageView;
    public boolean hasOverlayItems;
    public RelativeLayout focalZoomLayout;
    public SeekBar motionBlurDistanceSeekBar;
    public boolean hasFrames;
    public SeekBar intensitySeekBar;
    public SeekBar blurStickerSeekBar;
    public GPUImage sourceGpuImage;
    public StickerView frameView;
    public int lastToolId;
    public View selectedToolView;
    public PatternAdapter overlayAdapter;

    public BackgroundTask backgroundTask;
    public boolean isLoading;
    public float adHeight;
    public int selectedFrameRes;
    public int sourceFrame;
    public Bitmap previewBitmap;

    public EffectParams effectParams;
    public Bitmap overlayBitmap;

    public int blurMode = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix baseMatrix = new Matrix();
    public boolean hasPendingEdit = false;
    public List<StickerItem> currentPatterns = new ArrayList<>();
    public boolean stickerPending = false;
    public boolean stickerReady = false;
    public boolean autoOpenFilters = true;
    public ImageButton eraseModeButton;
    public ImageButton restoreModeButton;
    public ImageButton zoomModeButton;
    public RelativeLayout editorContainer;
    public Matrix secondaryMatrix;
    public RelativeLayout toolRelativeLayout;
    public RelativeLayout controlsRelativeLayout;
    public Animation slideBottomTopIn;
    public Animation slideTopBottomIn;
    public SeekBar blurStrengthSeekBar;
    public Animation slideTopBottomOut;
    public Animation slideBottomTopOut;
    public ImagePicker imagePicker;
    public Bitmap colorBitmap;
    public BackgroundHelper textHelper;

    public float bottomBarHeight;
    public SkewView skewController;
    public View addTextWatermarkView;
    public PipFragment pipFragment;
    public OverlayListener effectAdapter;
    public boolean watermarkWasShown;
    public FrameLayout stickerToolContainer;
    public int stepCount = 5;
    public int screenHeight = 0, screenWidth = 0;
    public int activeMode = -1;

    public boolean skewActive = false;
    public boolean hairColorPanelActive = false;
    public boolean alphaPanelActive = false;
    public boolean blurStickerPanelActive = false;
    public boolean toolLocked = false;
    public ImageView backFrameButton;

    public View bottomBar;
    public LinearLayout transparentPanel;

    public TextView frameTransparentText;
    public int highlightedToolIndex = -1;
    public List<String> cutNames = new ArrayList<String>();
    public boolean restoreEnabled = false;

    public boolean hideFrame;
    public boolean cutAssetsFound;
    public int imageOrientation;
    public int maxImageSize = 1500;
    public Bitmap pendingBitmap;
    public List<StickerItem> decorationList = new ArrayList<>();
    public FullFilterFragment toolFragment;
    public PreviewFragment echoFragment;

    public View addBackgroundButton;

    public List<StickerItem> stickerList = new ArrayList<>();
    public ImageView frameOverlayBackButton;
    public LinearLayoutManager frameOverlayLayoutManager;

    public OverlayListener frameAdapter;
    public RecyclerView overlayList;
    public RecyclerView patternList;
    public String[] frameFolderNames;
    public boolean needsBackgroundLoad = true;
    public List<StickerItem> frameList = new ArrayList<>();
    public int saveType = 3;
    public int alphaValue = 255;

    public LinearLayout zoomModeLayout;
    public Bitmap workingBitmap;
    public Matrix displayMatrix;
    public LinearLayoutManager watermarkLayoutManager;
    public Animation showAnimation;
    public Animation hideAnimation;
    public OverlayListener adHelper;
    public boolean initialized;
    public float scaleFactor;
    public ImageButton backButton;
    public LinearLayout eraseModeLayout;
    public LinearLayout restoreModeLayout;
    public boolean firstLoad = true;
    public List<StickerItem> frameStickerList = new ArrayList<>();
    public String[] fileNames;
    public View headerView;
    public View footerView;
    public OverlayListener secondaryOverlayListener;
    public Bitmap blurBitmap;
    public FrameLayout pipContainer;
    public int actionSave = 4;
    public int actionInstagram = 5;
    public int actionShare = 3;
    public int currentIndex = 0;

    public Animation faidIn;
    public Animation faidOut;

    public int flipHorizontalMode = 4;
    public int flipVerticalMode = 5;
    public int rotateMode = 3;
    public boolean isBusy = false;


    static {
        // Loads the native library the photo filter classes rely on before any instance runs
        // applyGpuFilter; the two icon arrays are then filled in the order shared with
        // toolButtons.
        System.loadLibrary("NativeImageProcessor");
        toolIcons = new int[]{filtersforselfie.sweet.face.camera.R.drawable.ic_add_frame,
                filtersforselfie.sweet.face.camera.R.drawable.background,
                filtersforselfie.sweet.face.camera.R.drawable.magic_wand,
                filtersforselfie.sweet.face.camera.R.drawable.like,
                filtersforselfie.sweet.face.camera.R.drawable.transparency_white,
                filtersforselfie.sweet.face.camera.R.drawable.blur_white,
                filtersforselfie.sweet.face.camera.R.drawable.watermark,
                filtersforselfie.sweet.face.camera.R.drawable.eraser_nomal,
                filtersforselfie.sweet.face.camera.R.drawable.ic_overlay};
        selectedToolIcons = new int[]{filtersforselfie.sweet.face.camera.R.drawable.ic_add_frame_sel,
                filtersforselfie.sweet.face.camera.R.drawable.background_blue,
                filtersforselfie.sweet.face.camera.R.drawable.magic_wand_blue,
                filtersforselfie.sweet.face.camera.R.drawable.like_blue,
                filtersforselfie.sweet.face.camera.R.drawable.transparency,
                filtersforselfie.sweet.face.camera.R.drawable.blur_blue,
                filtersforselfie.sweet.face.camera.R.drawable.watermark_blue,
                filtersforselfie.sweet.face.camera.R.drawable.eraser_selected,
                filtersforselfie.sweet.face.camera.R.drawable.ic_overlay_blue};
    }


    /**
     * Static accessors and setters that the inner listeners and tasks call with this activity;
     * each setter stores its argument and returns it unchanged.
     */
    public static ActionHandler getActionHandler(FrameEditorActivity activity) {
        return activity.actionHandler;
    }


    public static ArrayList getDecorationViews(FrameEditorActivity activity) {
        return activity.customViews;
    }


    public static void callAddPendingViews(FrameEditorActivity activity) {
        activity.addPendingViews();
    }


    public static HorizontalScrollView getToolScrollView(FrameEditorActivity activity) {
        return activity.toolScrollView;
    }


    public static EraserView getEraserView(FrameEditorActivity activity) {
        return activity.eraserView;
    }


    public static TextView getEraserSizeText(FrameEditorActivity activity) {
        return activity.sizeCountText;
    }


    public static CircleSizePaint getEraserPreview(FrameEditorActivity activity) {
        return activity.circleSizePaint;
    }


    public static TextView getEraserHardnessText(FrameEditorActivity activity) {
        return activity.hardnessCountText;
    }


    public static FullFilterFragment getFullFilterFragment(FrameEditorActivity activity) {
        return activity.fullFilterFragment;
    }


    public static SeekBar getMotionBlurAngleSeekBar(FrameEditorActivity activity) {
        return activity.motionBlurAngleSeekBar;
    }


    public static FrameImageFragment getFrameImageFragment(FrameEditorActivity activity) {
        return activity.frameImageFragment;
    }


    public static GlitchFragment getGlitchFragment(FrameEditorActivity activity) {
        return activity.glitchFragment;
    }



    public static MotionFragment getMotionFragment(FrameEditorActivity activity) {
        return activity.motionFragment;
    }


    public static BlurEffectFragment getEffectFragment(FrameEditorActivity activity) {
        return activity.effectFragment;
    }


    public static BlurFragment getBlurFragment(FrameEditorActivity activity) {
        return activity.blurFragment;
    }


    public static SeekBar getFocalZoomVerticalSeekBar(FrameEditorActivity activity) {
        return activity.focalZoomVerticalSeekBar;
    }


    public static SeekBar getFocalZoomHorizontalSeekBar(FrameEditorActivity activity) {
        return activity.focalZoomHorizontalSeekBar;
    }


    public static boolean isStickerEditing(FrameEditorActivity activity) {
        return activity.stickerEditing;
    }


    /**
     * Returns the stored position so the call can be used inside an expression.
     */
    public static int setSelectedItemPosition(FrameEditorActivity activity, int position) {
        activity.selectedItemPosition = position;
        return position;
    }


    public static CropFragment getCropFragment(FrameEditorActivity activity) {
        return activity.cropFragment;
    }


    public static StickerView setSelectedSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.stickerView = sticker;
        return sticker;
    }



    public static void callApplyBitmap(FrameEditorActivity activity, Bitmap bitmap) {
        activity.applyBitmap(bitmap);
    }


    public static void callAddBitmapSticker(FrameEditorActivity activity, Bitmap bitmap, boolean addInOptionList) {
        activity.addBitmapSticker(bitmap, addInOptionList);
    }


    /**
     * Only false does anything: it slides the tool panel back in. true leaves everything as it is.
     */
    public static void callSetStickerMenuVisible(FrameEditorActivity activity, boolean visible) {
        if (!visible) activity.animateToolPanel();
    }


    /**
     * Stores the foreground alpha that applyFrameBitmap and cropImage later reapply to a new
     * canvas.
     */
    public static int setForegroundAlpha(FrameEditorActivity activity, int alpha) {
        activity.overlayAlpha = alpha;
        return alpha;
    }


    public static StickerView setDuplicatedSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.duplicatedSticker = sticker;
        return sticker;
    }


    public static void callLoadSelectedBitmap(FrameEditorActivity activity) {
        activity.loadSelectedBitmap();
    }


    public static boolean setStickerMenuOpen(FrameEditorActivity activity, boolean open) {
        activity.stickerMenuOpen = open;
        return open;
    }


    public static int setSelectedFramePosition(FrameEditorActivity activity, int position) {
        activity.selectedFramePosition = position;
        return position;
    }


    public static FrameLayout getStickerOptionsContainer(FrameEditorActivity activity) {
        return activity.stickerOptionsContainer;
    }


    public static boolean setStickerEditing(FrameEditorActivity activity, boolean editing) {
        activity.stickerEditing = editing;
        return editing;
    }


    public static int setOverlayPosition(FrameEditorActivity activity, int position) {
        activity.selectedOverlayPos = position;
        return position;
    }


    /**
     * Each static accessor returns exactly the field in its body.
     */
    public static LinearLayout getMainControlsLayout(FrameEditorActivity editorActivity) {
        return editorActivity.mainControlsLayout;
    }


    public static RelativeLayout getEraserPanel(FrameEditorActivity editorActivity) {
        return editorActivity.eraserPanel;
    }


    public static LinearLayout getAlphaOptionsLayout(FrameEditorActivity editorActivity) {
        return editorActivity.alphaOptionsLayout;
    }


    public static LinearLayout getHairColorLayout(FrameEditorActivity editorActivity) {
        return editorActivity.hairColorLayout;
    }


    public static RelativeLayout getMotionBlurLayout(FrameEditorActivity editorActivity) {
        return editorActivity.motionBlurLayout;
    }


    public static LinearLayout getBlurControlsLayout(FrameEditorActivity editorActivity) {
        return editorActivity.blurControlsLayout;
    }


    public static RelativeLayout getFocalZoomLayout(FrameEditorActivity editorActivity) {
        return editorActivity.focalZoomLayout;
    }


    public static void callSyncColorSticker(FrameEditorActivity editorActivity) {
        editorActivity.syncColorSticker();
    }


    public static StickerView getSelectedSticker(FrameEditorActivity editorActivity) {
        return editorActivity.stickerView;
    }


    public static boolean callHasStickers(FrameEditorActivity editorActivity) {
        return editorActivity.hasStickers();
    }


    public static void callDoNothing(FrameEditorActivity editorActivity) {
        editorActivity.doNothing();
    }


    public static StickerView getFrameView(FrameEditorActivity editorActivity) {
        return editorActivity.frameView;
    }


    public static StickerView.StickerViewListener getStickerEditModeListener(FrameEditorActivity editorActivity) {
        return editorActivity.stickerEditModeListener;
    }


    public static GPUImage getSourceGpuImage(FrameEditorActivity editorActivity) {
        return editorActivity.sourceGpuImage;
    }


    public static boolean isAutoApply(FrameEditorActivity editorActivity) {
        return editorActivity.autoApply;
    }


    public static int getOverlayAlpha(FrameEditorActivity editorActivity) {
        return editorActivity.overlayAlpha;
    }


    public static EffectParams getEffectParams(FrameEditorActivity editorActivity) {
        return editorActivity.effectParams;
    }


    public static FilterFragment getFilterFragment(FrameEditorActivity editorActivity) {
        return editorActivity.filterFragment;
    }


    public static int getSelectedOverlayPos(FrameEditorActivity editorActivity) {
        return editorActivity.selectedOverlayPos;
    }


    public static WaterMarkView getWatermarkView(FrameEditorActivity editorActivity) {
        return editorActivity.watermarkView;
    }


    public static int getSelectedFrameRes(FrameEditorActivity editorActivity) {
        return editorActivity.selectedFrameRes;
    }


    public static float getAdHeight(FrameEditorActivity editorActivity) {
        return editorActivity.adHeight;
    }


    public static SeekBar getMotionBlurDistanceSeekBar(FrameEditorActivity editorActivity) {
        return editorActivity.motionBlurDistanceSeekBar;
    }


    /**
     * Only confirming the dialog discards edits; release and finish then run together through
     * ActivityHelper.
     */
    public final void showDiscardDialog() {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard),
                true, true, (dialog, which) -> {
                    ActivityHelper.runWhenReady(this, () -> {
                        ActivityHelper.release(this);
                        finish();
                    });

                });
    }


    public void setupShopFragment() {
        // The sticker shop fragment is looked up by tag first, so a fragment restored after
        // recreation is reused instead of a second copy being added.
        if (stickerFragment == null) {
            stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (stickerFragment == null) {
                stickerFragment = StickerFragment.newInstance(getIntent().getExtras(), false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fml_sticker_shop_container, stickerFragment, "ShopFragmentTab");
                transaction.commit();
            }
        }
    }


    /**
     * Wires the eraser size and hardness bars. Each change goes to the eraser, its label, the
     * preview circle and the preferences, and dragging either bar shows the circle.
     */
    public final void setupEraserSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // When no eraser is open, moving the bar changes nothing here.
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    EraserView eraser = FrameEditorActivity.getEraserView(FrameEditorActivity.this);
                    FrameEditorActivity editorActivity = FrameEditorActivity.this;
                    // eraser size is scaled up to a fifth of the sticker width
                    eraser.setSizeEraser((int) editorActivity.interpolate(progress, 0.0F,
                            FrameEditorActivity.getSelectedSticker(editorActivity).getContentWidth() / 5));
                    FrameEditorActivity.getEraserSizeText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this).setSize(progress);
                    // Stored under sizeEraserSticker; startEraser reads it back with a default of
                    // 50, so the next eraser opens at the same size.
                    DensityUtils.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Before dragging starts, the preview takes the eraser's current hardness and size
                // so the circle matches the brush.
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getEraserPreview(FrameEditorActivity.this).setShow(false);
            }
        });
        hardnessEraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getEraserView(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.getEraserHardnessText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this).setHardness(progress);
                    // Stored under hardnessEraser for the next startEraser.
                    DensityUtils.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getEraserPreview(FrameEditorActivity.this).setShow(false);
            }
        });
        // The opacity and sticker blur bars are handled by the shared seekBarListener.
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurStickerSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }


    public final void exitStickerMode() {
        // Leaves sticker mode without flattening: every StickerView is dropped while text stickers
        // stay, the tool panel slides back, the header returns to its editor state and the tool
        // page closes.
        removeStickerViews();
        // false skips the BlurLoadTask render, so nothing is drawn into the picture.
        saveFrame(false);
        hasPendingEdit = false;
        if (viewFlipper.getDisplayedChild() != 9) {
            showToolPage(9);
            lastToolId = -1;
        }
        // isShown confirms the sticker options are on screen before the selected sticker's handles
        // are turned off.
        if (mainControlsLayout.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }


    public final void openBlur() {
        // The blur fragment starts from the filtered backupBitmap when blurMode is 0 or 2 and that
        // bitmap is still usable, else from sourceBitmap; with blurMode at its starting value of
        // 2, an applied filter is what gets blurred.
        showToolPage(9);
        Bitmap bitmap;
        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            if (blurMode == 0 || blurMode == 2) {
                bitmap = backupBitmap;
            } else {
                bitmap = sourceBitmap;
            }
        } else {
            bitmap = sourceBitmap;
        }
        // The tag is read only when the fragment is created; a fragment already attached keeps the
        // mode it was created with.
        showBlurFragment("blur", bitmap, null);
        lastToolId = -1;
    }


    public final void openColorSplash() {
        // Same source choice as openBlur, but the tool page is left as it is.
        Bitmap bitmap;
        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            if (blurMode == 0 || blurMode == 2) {
                bitmap = backupBitmap;
            } else {
                bitmap = sourceBitmap;
            }
        } else {
            bitmap = sourceBitmap;
        }
        showBlurFragment("colorSplash", bitmap, null);
    }


    public final void setupStickerContainers() {
        // The sticker and watermark containers are raised above the canvas. Every child later
        // added to stickerContainer goes through ChildHierarchyListener, which casts it to
        // DecorateView.
        this.stickerContainer = findViewById(R.id.sticker_view_container);
        this.stickerContainer.bringToFront();
        this.stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());
        this.watermarkContainer = findViewById(R.id.watermark_view_container);
        this.watermarkContainer.bringToFront();
    }


    public final void handleIntentExtras() {
        // Reads the launch extras once onCreate has built everything and opens the tool they ask
        // for. A return from the shop is handled first; then at most one open flag is acted on;
        // last, tool buttons may be hidden and the footer hint may run.
        boolean openMotion;
        boolean openPip;
        boolean openGlitch;
        boolean openSplash;
        boolean openBrush;
        boolean openCrop;
        boolean openBlur;
        String selectedSticker;
        // Stays true only for a shop return whose item type is frame; that case alone skips
        // showPipSticker below, because the frame image fragment opens instead.
        boolean shopFlag = true;
        // coming back from the shop with a freshly chosen item
        if (this.intentExtras.getBoolean("shop", false)) {
            String typeItem = this.intentExtras.getString("typeItem");
            if ("background".equalsIgnoreCase(typeItem)) {
                shopFlag = false;
                // Posting with no delay runs the lookup after onCreate returns. selectFrameByName
                // loads the pack whose name contains the package, and selectFrameAt(0) applies its
                // first picture; with no match, currentPatterns keeps whatever it held.
                new Handler().postDelayed(() -> {
                    selectFrameByName(this.intentExtras.getString("package"));
                    this.selectFrameAt(0);
                }, 0);
            } else if ("frame".equalsIgnoreCase(typeItem)) {
                this.frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if (this.frameImageFragment == null || !this.frameImageFragment.isVisible()) {
                    showFrameImageFragment();
                }
                // The fragment is looked up again inside the delayed task, because it may only be
                // attached after this method returns. The package is shown only if it is found and
                // visible.
                new Handler().postDelayed(() -> {
                    String packageName = this.intentExtras.getString("package");
                    this.frameImageFragment = (FrameImageFragment) this.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                    if (this.frameImageFragment != null && this.frameImageFragment.isVisible()) {
                        this.frameImageFragment.showPackage(packageName);
                        this.frameImageFragment.selectFrame(0);
                    }
                }, 100);
            } else if ("sticker".equalsIgnoreCase(typeItem)) {
                // stickerPending is set before the delayed addSticker, so the hasFrames branch
                // below skips overlay selection for this launch.
                this.stickerPending = true;
                // addSticker reloads the shop fragment with this package and opens the sticker
                // page 50 ms later.
                new Handler().postDelayed(() -> addSticker(intentExtras.getString("package")), 50);
                shopFlag = false;
            } else {
                shopFlag = false;
            }
        } else {
            shopFlag = false;
        }
        // -3 marks the cut-out launch that loadEditorImage handles; page 1 opens after 100 ms with
        // its button recorded as the open tool.
        if (this.sourceFrame == -3) {
            new Handler().postDelayed(() -> {
                showToolPage(1);
                lastToolId = R.id.button_pip;
            }, 100);
        }
        // The sticker page opens here unless a frame shop return kept shopFlag true.
        if (this.autoOpenFilters && !shopFlag) {
            showPipSticker();
        }
        openMotion = this.intentExtras.getBoolean("openMotion", false);
        openPip = this.intentExtras.getBoolean("openPIP", false);
        openGlitch = this.intentExtras.getBoolean("openGlitch", false);
        openSplash = this.intentExtras.getBoolean("openSplash", false);
        openBrush = this.intentExtras.getBoolean("openBrush", false);
        openCrop = this.intentExtras.getBoolean("openCrop", false);
        openBlur = this.intentExtras.getBoolean("openBlur", false);
        selectedSticker = this.intentExtras.getString("selectedSticker", null);
        // The flags are tried in this order and only the first true one opens its tool; the pip,
        // glitch, splash and brush branches also reveal their footer button.
        if (openMotion) {
            selectMotionTool();
        } else if (openPip) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            showPipFragment();
        } else if (openGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            showGlitchFragment();
        } else if (openSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            openColorSplash();
        } else if (openBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (openCrop) {
            // Crop opens its fragment above the sticker page that showPipSticker then selects.
            showCropFragment();
            showPipSticker();
        } else if (openBlur) {
            openBlur();
        } else if (this.hasFrames && !this.stickerPending && this.stickerReady) {
                showToolPage(0);
                showNextOverlay(0);
                this.selectFrameOverlay();
        } else if (selectedSticker != null && !selectedSticker.equals("") && !selectedSticker.equals("sticker")) {
            // _default_overlay asks for a saved overlay preset: the item at selectedStickerPos in
            // StickerState.items is run through the filter fragment, selected in the list and
            // scrolled into view.
            if (selectedSticker.equals("_default_overlay")) {
                if (this.overlayAdapter != null) {
                    showToolPage(8);
                    int selectedStickerPos = this.intentExtras.getInt("selectedStickerPos", -1);
                    // An index below 0 or past the end of the list leaves page 8 open with nothing
                    // applied.
                    if (selectedStickerPos >= 0 && StickerState.items != null && StickerState.items.size() > selectedStickerPos) {
                        StickerItem stickerItem = StickerState.items.get(selectedStickerPos);
                        this.filterFragment.setPreset(true, stickerItem.source);
                        this.filterFragment.startProcessTask();
                        this.overlayAdapter.setSelectedPosition(selectedStickerPos);
                        if (this.overlayLayoutManager != null) {
                            this.overlayLayoutManager.scrollToPosition(selectedStickerPos);
                        }
                    }
                }
            } else {
                showPipSticker();
            }
        } else {
            // With no sticker requested, selectedFrameType picks the frame state: 0 applies the
            // frame after selectedFrameRes, 2 opens the frame page, -2 closes the tool page, and
            // other values change nothing.
            int currentSelectedFrameType = this.intentExtras.getInt("selectedFrameType", -1);
            this.intentExtras.getString("selectedPackFrame", null);
            if (currentSelectedFrameType == 0) {
                // showNextOverlay adds one to its argument, so a selectedFrameRes of 0 applies
                // adapter item 1.
                this.showNextOverlay(this.intentExtras.getInt("selectedFrameRes", 0));
                this.selectFrameOverlay();
                if (currentSelectedFrameType == 1) {
                    this.currentMode = -1;
                } else if (currentSelectedFrameType == 0) {
                    // -2 keeps asset stickers added later from being auto-selected in
                    // onStickerAdd.
                    this.currentMode = -2;
                }
            } else if (currentSelectedFrameType == 2) {
                this.selectFrameOverlay();
            } else if (currentSelectedFrameType == -2) {
                showToolPage(9);
                lastToolId = -1;
            }
        }
        // Each flag hides one footer button; absent keys default to false, leaving the buttons
        // visible.
        boolean hideEffect = this.intentExtras.getBoolean("hideEffect", false);
        boolean hideBlur = this.intentExtras.getBoolean("hideBlur", false);
        boolean hideGlitch = this.intentExtras.getBoolean("hideGlitch", false);
        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }
        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }
        if (this.autoApply) {
            // All five sticker option bars get zero margins.
            setBarMargins(0, 0, 0, 0);
        }
        if (ShopRouter.shouldScrollFooter(this)) {
            // The container is looked up now so the delayed lambdas below can measure its first
            // children.
            LinearLayout footerContainer = findViewById(R.id.square_footer_inner_container);
            // Hint animation: after 500 ms the footer scrolls by the measured width of child 0 or
            // 1, depending on hasOverlayItems. At 1500 ms fullScroll(View.FOCUS_LEFT)
            // returns it to the start.
            this.toolScrollView.postDelayed(() -> toolScrollView.scrollTo(footerContainer.getChildAt(this.hasOverlayItems ? 0 : 1).getMeasuredWidth(), 0), 500);
            this.toolScrollView.postDelayed(() -> toolScrollView.fullScroll(View.FOCUS_LEFT), 1500);
        }
    }


    public final void setupOverlayList() {
        // Shows the overlay button and lists the saved overlay presets; picking one runs the
        // filter fragment on that preset's source, and the ImageCallback set in showFilterFragment
        // stores the output in backupBitmap.
        findViewById(R.id.button_overlay).setVisibility(View.VISIBLE);
        final LinearLayout transparentRow = findViewById(R.id.ll_editor_overlay_transparent);
        // The overlay list reads StickerState.items directly; handleIntentExtras indexes
        // the same list.
        this.overlayAdapter = new PatternAdapter(StickerState.items, this, R.layout.item_overlay_pattern);

        this.overlayAdapter.setNoneItemEnabled(false);
        this.overlayAdapter.setLockEnabled(true);
        this.overlayAdapter.setOnItemClickListener((StickerItem stickerItem, int position) -> {
            // Taps on the item already selected are ignored.
            if (this.overlayAdapter.getSelectedPosition() != position) {
                int visibility;
                // Item 0 clears the filtered result and hides the transparency row; any other item
                // starts its preset and shows the row.
                if (position == 0) {
                    // With backupBitmap cleared, drawContent falls back to sourceBitmap.
                    backupBitmap = null;
                    if (this.editorView != null) {
                        this.editorView.postInvalidate();
                    }
                    visibility = View.GONE;
                } else {
                    this.filterFragment.setPreset(true, stickerItem.source);
                    filterFragment.startProcessTask();
                    visibility = View.VISIBLE;
                }
                transparentRow.setVisibility(visibility);
                this.overlayAdapter.setSelectedPosition(position);
            }
        });
        this.overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(this.overlayLayoutManager);
        recyclerView.setAdapter(this.overlayAdapter);
        SeekBar seekBar = findViewById(R.id.skb_overlay_transparent);
        ViewUtils.styleSeekBar(this, seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is sent to the filter fragment; intermediate moves are
                // ignored.
                int progress = seekBar.getProgress();
                FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).setOverlayAlpha(progress);
            }
        });
    }


    public void applyEffectPreview() {
        // Hands the full filter fragment the photo and the current effect parameters, then shows
        // it above the canvas.
        this.fullFilterFragment.applyPreview(this.sourceBitmap, this.effectParams);
        togglePipEffectFragment(true);
    }


    public final void setupWatermarkList() {
        // Builds the watermark choices from frameItems with a None entry and the first item
        // preselected; picking one makes the watermark visible.
        final WatermarkAdapter watermarkAdapter = new WatermarkAdapter(this.frameItems, this, R.layout.item_watermark);
        watermarkAdapter.setNoneItemEnabled(true);
        watermarkAdapter.setDownloadEnabled(false);
        watermarkAdapter.setLabelEnabled(false);
        watermarkAdapter.setSelectedPosition(0);
        watermarkAdapter.setOnItemClickListener(new PatternAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem stickerItem, int position) {
                watermarkAdapter.setSelectedPosition(position);
                FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).setVisible(true);
            }
        });
        watermarkList.setAdapter(watermarkAdapter);
        watermarkList.setItemAnimator(new DefaultItemAnimator());
        // Builds the first WaterMarkView from whichever bitmap loadSelectedBitmap picks.
        loadSelectedBitmap();
        // The None view clears the list selection and removes the watermark.
        this.noneImageView.setOnClickListener(view -> {
            watermarkAdapter.setSelectedPosition(-1);
            this.watermarkView.remove();
        });
    }


    public final void removeStickerViews() {
        // Collects StickerViews first and removes them afterwards, because removing while walking
        // by index would shift later children down and skip some of them.
        int childCount = stickerContainer.getChildCount();
        List<View> stickerViews = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                stickerViews.add(childAt);
            }
        }
        for (int i = 0; i < stickerViews.size(); i++) {
            View view = stickerViews.get(i);
            stickerContainer.removeView(view);
        }
    }


    public final void showStickerHeader() {
        // In auto-apply mode the screen turns into sticker mode: the panels slide away, save
        // becomes a done tick, the title reads Sticker, and a visible watermark is removed and
        // remembered.
        if (this.autoApply) {
            hideBottomPanels();
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            hideVisibleWatermark();
        }
    }


    public final void loadSelectedBitmap() {
        Bitmap bitmap;
        // Picks the bitmap the watermark is laid over: sourceBitmap with no frame, or the frame's
        // asset when activeMode is a frame position. Any other value, or a missing adapter, leaves
        // the watermark as it is.
        if (activeMode == -1)
            bitmap = sourceBitmap;
        else if (effectAdapter != null && activeMode >= 0) {
            StickerItem item = effectAdapter.getItem(activeMode);
            // Decodes the frame asset again on every call; nothing is cached here.
            bitmap = loadAssetBitmap(item.getPath());
        } else
            return;
        applyWaterMark(bitmap);
    }


    public final void setupHeader() {
        // Undoes showStickerHeader in auto-apply mode: the save icon, the Editor title, and
        // hideWatermark, which acts only if hideVisibleWatermark had found the watermark shown.
        if (autoApply) {
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Editor");
            hideWatermark();
        }
    }


    public final void removeCustomViews() {
        // Moves every TextStickerView out of stickerContainer into customViews. BlurLoadTask
        // clears the container after flattening and then adds these back, so texts survive when
        // the stickers are baked into the photo.
        customViews.clear();
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View v = stickerContainer.getChildAt(i);
            if (v instanceof TextStickerView) {
                customViews.add(v);
            }
        }

        for (int i = 0; i < customViews.size(); i++) {
            View view = customViews.get(i);
            for (int j = 0; j < stickerContainer.getChildCount(); j++) {
                if (view == stickerContainer.getChildAt(j))
                    stickerContainer.removeView(view);
            }
        }
    }


    public final void checkLoadingError() {
        // A missing picture ends the screen with a long toast; the toast's offsets are halved
        // before it is centred.
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }


    public final void selectFrameOverlay() {
        lastToolId = R.id.button_frame_overlay;
        // Page 0 matches the position of button_frame_overlay in toolButtons.
        showToolPage(0);
    }


    public final void doNothing() {
    }


    public final void selectMotionTool() {
        // Page 9 lies outside toolButtons' indices 0 to 8. lastToolId is set to -1 because no
        // tool button owns this page.
        showToolPage(9);
        lastToolId = -1;
        showMotionFragment();
    }


    /**
     * True when assets/cut lists at least one entry; a listing failure counts as none.
     */
    public final boolean hasCutAssets() {
        try {
            return getAssets().list("cut").length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Page 3 matches button_pip_sticker's slot in toolButtons.
     */
    public final void showPipSticker() {
        // The matrix is saved before sticker work so that cancel can restore it through
        // resetMatrix.
        editorView.saveMatrix();
        showToolPage(3);
        lastToolId = R.id.button_pip_sticker;
    }


    public final void updateStickerButtonVisibility() {
        // The sticker button shows when bundled or default stickers exist, or when a downloaded
        // folder under /s/ has a valid name and more than one file; otherwise it is hidden. An
        // IOException leaves it as it was.
        try {
            String[] stickers = getAssets().list("stickers");
            String[] defaultStickers = getAssets().list("stickerDefault");
            File[] folders = ViewUtils.getDirectory(this, "/s/", "").listFiles();

            if (stickers != null && stickers.length > 0) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
                return;
            } else if (defaultStickers != null && defaultStickers.length > 0) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
                return;
            } else if (folders != null && folders.length > 0) {
                boolean visible = false;
                for (int i = 0; i < folders.length; i++) {
                    if (folders[i].isDirectory() && ViewUtils.isValidName(folders[i].getName())) {
                        if (folders[i].listFiles().length > 1) {
                            visible = true;
                            break;
                        }
                    }
                }
                if (visible)
                    findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public final void showFrameImageFragment() {

        // Opens the frame image fragment in its own container, creating it once and reusing it by
        // tag. Its source follows the blurMode rule, and an applied result becomes the photo and
        // rebuilds the watermark.
        MotionFragment.EditListener listener = new MotionFragment.EditListener() {
            @Override
            public void onImageApplied(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(getFrameImageFragment(FrameEditorActivity.this));
                fragmentTransaction.commitAllowingStateLoss();
                callLoadSelectedBitmap(FrameEditorActivity.this);
            }

            @Override
            public void onEditFinished(boolean isLightTheme) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(getFrameImageFragment(FrameEditorActivity.this));
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        findViewById(R.id.frame_image_fragment_container).bringToFront();
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");

        if (frameImageFragment == null) {

            frameImageFragment = new FrameImageFragment();

            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                frameImageFragment.setSourceBitmap(backupBitmap);
            else
                frameImageFragment.setSourceBitmap(sourceBitmap);

            frameImageFragment.setListener(listener);
            frameImageFragment.setArguments(getIntent().getExtras());

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment");
            fragmentTransaction.commit();
        } else {

            // A reused fragment still gets a fresh listener, so its callbacks reach this activity
            // instance.
            frameImageFragment.setListener(listener);

            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                frameImageFragment.setSourceBitmap(backupBitmap);
            else
                frameImageFragment.setSourceBitmap(sourceBitmap);
        }
    }


    public final void initScreenAndAds() {
        // Sets up the action handler and the screen size, then reserves or collapses the ad area.
        actionHandler = new ActionHandler(this);
        // 140 dp in pixels is a first value; the layout listener in initViews replaces it with the
        // footer's measured height.
        bottomBarHeight = getResources().getDisplayMetrics().density * 140;

        WindowManager windowManager = getWindowManager();
        // Display.getSize exists from API 13; the other branch uses the older getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display screen = windowManager.getDefaultDisplay();
            screenWidth = screen.getWidth();
            screenHeight = screen.getHeight();
        }

        editorContainer = findViewById(R.id.layout_pip_main);

        FrameLayout fml_frame_sponsored = findViewById(R.id.fml_frame_sponsored);
        // adHeight is subtracted from the picture's available height and shifts its vertical
        // centre in fitImage and the save code; offline it is 0 and the ad container collapses.
        if (NetworkUtils.isNetworkAvailable()) {
            adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = 0;
            fml_frame_sponsored.getLayoutParams().height = 0;
        }

        // Premium users never see the ad container; others load it only while online.
        if (ShopRouter.isPremium(context)) {
            fml_frame_sponsored.setVisibility(View.GONE);
        } else {
            if (NetworkUtils.isNetworkAvailable())
                SponsorLoader.show(this, fml_frame_sponsored, 1, SponsorConfig.getInstance().getPlacement(this));
        }
    }


    public final void showGlitchFragment() {

        // Same create-or-reuse pattern as the other effect fragments, using the glitch_fragment
        // tag in motion_fragment_container; the result becomes the photo and the watermark is
        // rebuilt.
        MotionFragment.EditListener resultListener = new MotionFragment.EditListener() {
            @Override
            public void onImageApplied(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(getGlitchFragment(FrameEditorActivity.this));
                fragmentTransaction.commitAllowingStateLoss();
                callLoadSelectedBitmap(FrameEditorActivity.this);
            }

            @Override
            public void onEditFinished(boolean isLightTheme) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(getGlitchFragment(FrameEditorActivity.this));
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();
        glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");

        // First create a new screen
        if (glitchFragment == null) {

            glitchFragment = new GlitchFragment();

            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                glitchFragment.setSourceBitmap(backupBitmap);
            else
                glitchFragment.setSourceBitmap(sourceBitmap);

            glitchFragment.setResultListener(resultListener);

            glitchFragment.setArguments(getIntent().getExtras());

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            fragmentTransaction.commit();
        } else {

            glitchFragment.setResultListener(resultListener);
            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                glitchFragment.setSourceBitmap(backupBitmap);
            else
                glitchFragment.setSourceBitmap(sourceBitmap);
        }
    }


    public final void initToolButtons() {
        // Fills the nine slots in the order shared with toolIcons, selectedToolIcons and
        // ViewFlipper pages 0 to 8; changing one order means changing all of them.
        toolButtons = new Button[9];
        toolButtons[0] = findViewById(R.id.button_frame_overlay);
        toolButtons[1] = findViewById(R.id.button_pip);
        toolButtons[2] = findViewById(R.id.button_pip_layout);
        toolButtons[3] = findViewById(R.id.button_pip_sticker);
        toolButtons[4] = findViewById(R.id.button_pip_blender);
        toolButtons[5] = findViewById(R.id.button_pip_blur);
        toolButtons[6] = findViewById(R.id.button_pip_watermark);
        toolButtons[7] = findViewById(R.id.button_pip_cartoon);
        toolButtons[8] = findViewById(R.id.button_overlay);
    }


    public final void showPipFragment() {
        // Closes the tool page first, then opens the pip fragment over the canvas with the same
        // source choice and result handling as the other effect fragments.
        showToolPage(9);
        lastToolId = -1;
        MotionFragment.EditListener resultListener = new MotionFragment.EditListener() {
            @Override
            public void onImageApplied(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(FrameEditorActivity.this.pipFragment);
                fragmentTransaction.commitAllowingStateLoss();
                callLoadSelectedBitmap(FrameEditorActivity.this);
            }

            @Override
            public void onEditFinished(boolean isLightTheme) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(FrameEditorActivity.this.pipFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();
        pipFragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");

        // First create a new screen
        if (pipFragment == null) {

            pipFragment = new PipFragment();

            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                pipFragment.setSourceBitmap(backupBitmap);
            else
                pipFragment.setSourceBitmap(sourceBitmap);

            pipFragment.setListener(resultListener);

            pipFragment.setArguments(getIntent().getExtras());

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.motion_fragment_container, pipFragment, "pip_fragment");
            fragmentTransaction.commit();
        } else {

            pipFragment.setListener(resultListener);
            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                pipFragment.setSourceBitmap(backupBitmap);
            else
                pipFragment.setSourceBitmap(sourceBitmap);
        }
    }


    /**
     * Each panel toggle keeps its flag and mainControlsLayout's visibility in step. The flag
     * should always be set together with the layout change.
     */
    public final void hideBlurStickerPanel() {
        blurStickerPanelActive = false;
        mainControlsLayout.setVisibility(View.VISIBLE);
        blurControlsLayout.setVisibility(View.GONE);
    }


    public final void syncColorSticker() {
        // Highlights the selected sticker's stored colour in the colour list; without a sticker or
        // adapter nothing changes.
        if (stickerView != null && colorAdapter != null) {
            colorAdapter.selectColor(stickerView.getColorStickerIndex());
        }
    }


    public final void hideHairColorPanel() {
        hairColorPanelActive = false;
        mainControlsLayout.setVisibility(View.VISIBLE);
        hairColorLayout.setVisibility(View.GONE);
    }


    public final void hideAlphaPanel() {
        alphaPanelActive = false;
        mainControlsLayout.setVisibility(View.VISIBLE);
        alphaOptionsLayout.setVisibility(View.GONE);
    }


    public final void animateToolPanel() {
        // Drops the footer below its own height with no delay, then slides it and the flipper back
        // to rest over 200 ms; hideBottomPanels makes the opposite move.
        toolScrollView.animate().translationY(toolScrollView.getHeight())
                .setDuration(0).start();
        toolScrollView.animate().translationY(0).setDuration(200)
                .start();
        viewFlipper.animate().translationY(0).setDuration(200).start();
    }


    public final void showBlurStickerPanel() {
        blurStickerPanelActive = true;
        mainControlsLayout.setVisibility(View.GONE);
        blurControlsLayout.setVisibility(View.VISIBLE);
        // ViewUtils.toProgress turns the sticker's blur back into a bar position, so the bar opens
        // where it was left.
        blurStickerSeekBar.setProgress(ViewUtils.toProgress(stickerView.getBlurSticker()));
    }


    public final void hideWatermark() {
        // Acts only after hideVisibleWatermark recorded a shown watermark.
        if (watermarkWasShown && watermarkView != null) {
            watermarkView.setVisible(false);
        }
    }


    public final void showHairColorPanel() {
        // Swaps the main sticker options for the colour palette; hideHairColorPanel reverses it.
        hairColorPanelActive = true;
        mainControlsLayout.setVisibility(View.GONE);
        hairColorLayout.setVisibility(View.VISIBLE);
    }


    public final void deselectAllStickers() {
        // Turns off the handles of every StickerView; text stickers are skipped.
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View view = stickerContainer.getChildAt(i);
                if (view != null && view instanceof StickerView) {
                    ((StickerView) view).setViewSelected(false);
                }
            }
        }
    }


    public final void startEraser() {
        // Opens the eraser over the selected sticker, which must not be null. The eraser copies
        // the sticker's alpha, reports undo and redo states, and is given imageMatrix and the
        // canvas.
        eraserActive = true;
        eraserView = null;
        eraserView = new EraserView(this, stickerView);
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(eraserUndoRedoListener);

        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(editorView);

        // Runs after a 50 ms delay instead of inline. The brush size depends on
        // the sticker content width.
        eraserView.postDelayed(() -> {
            eraseModeButton.setSelected(true);
            zoomModeButton.setSelected(false);
            restoreModeButton.setSelected(false);

            // Size and hardness come from the stored preferences, 50 when absent. Setting the bars
            // fires their listeners, which apply and store the same values once more.
            final int strength = DensityUtils.getInt(FrameEditorActivity.this, "sizeEraserSticker", 50);
            final int hardness = DensityUtils.getInt(FrameEditorActivity.this, "hardnessEraser", 50);

            sizeSeekBar.setProgress(strength);
            hardnessEraserSeekBar.setProgress(hardness);

            // For example, strength 50 on a sticker 400 pixels wide gives interpolate(50, 0, 80),
            // which is 40 pixels.
            eraserView.setSizeEraser((int) interpolate(strength, 0, stickerView.getContentWidth() / 5));
            eraserView.setHardnessEraser(hardness);

        }, 50);

        // The eraser lives in the sticker tool container; refreshStickers then redraws every
        // StickerView.
        stickerToolContainer.addView(eraserView);
        refreshStickers();

        eraserPanel.setVisibility(View.VISIBLE);
        eraserPanel.bringToFront();
        // INVISIBLE keeps the main options' space in the layout while the eraser panel sits on
        // top.
        mainControlsLayout.setVisibility(View.INVISIBLE);

        // Without auto-apply the watermark is removed while erasing; finishEraser acts on the
        // state remembered here.
        if (!autoApply) {
            hideVisibleWatermark();
        }
    }


    public final void startSkew() {
        skewActive = true;
        // The skew controller starts from the sticker's saved bitmap. The sticker's own alpha is
        // set to 0 while the controller is attached, and it is hidden so its corners take no touch.
        skewController = new SkewView(this, stickerView, stickerView.getSavedStickerBitmap());
        stickerView.setBitmapAlpha(0);
        stickerView.setVisibility(View.INVISIBLE);
        stickerToolContainer.addView(skewController);
        skewLayout.setVisibility(View.VISIBLE);
        mainControlsLayout.setVisibility(View.INVISIBLE);
    }


    public final void showAlphaPanel() {
        alphaPanelActive = true;
        mainControlsLayout.setVisibility(View.GONE);
        alphaOptionsLayout.setVisibility(View.VISIBLE);
        // The opacity bar opens at the sticker's current alpha.
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }


    public final StickerView findSelectedSticker() {
        // Returns the first selected StickerView in child order, or null.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                StickerView stickerView = ((StickerView) view);
                if (stickerView.isViewSelected()) {
                    return stickerView;
                }
            }
        }
        return null;
    }


    public final void initViews(Bundle savedInstanceState) {
                // Finishes layout once the canvas and flipper exist: widens the shop container,
                // orders the layers, measures the footer, creates the text and sticker helpers,
                // wires the pip bars and creates the shop and full filter fragments.
                FrameLayout shopLayout = findViewById(R.id.fml_sticker_shop_container);
                ViewGroup.LayoutParams params = shopLayout.getLayoutParams();
                // The shop container keeps its XML height, so the pages stay below the photo.
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                shopLayout.setLayoutParams(params);

                // Bring views to front for proper layering
                viewFlipper.bringToFront();
                findViewById(R.id.rlt_pip_decoration_line).bringToFront();

                toolScrollView = findViewById(R.id.pip_footer);
                // The listener runs after the first layout, removes itself and records the
                // footer's measured height as bottomBarHeight, which updateDimensions subtracts
                // from the fitting box.
                toolScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // removeGlobalOnLayoutListener is the pre-API 16 name of the same
                            // call.
                            toolScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            toolScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        FrameEditorActivity.this.bottomBarHeight = toolScrollView.getHeight();
                    }

                });
                toolScrollView.bringToFront();
                findViewById(R.id.pip_header).bringToFront();
                findViewById(R.id.rlt_collage_decoration).bringToFront();
                // The text fragment container ends up above the footer and header.
                findViewById(fragmentContainerId).bringToFront();

                /** init sticker controller **/
                textHelper = new BackgroundHelper();
                stickerController = new StickerLayout();

                // Set the helpers up again when the activity is recreated
                if (savedInstanceState != null) {
                    if (textHelper != null)
                        textHelper.attach(activity, stickerContainer, fragmentContainerId);
                    if (stickerController != null)
                        stickerController.setup(activity, stickerContainer);
                }

                // updateTransparentLabel switches this panel and its label.
                transparentPanel = findViewById(R.id.ll_frame_transparent_photo);
                frameTransparentText = findViewById(R.id.txt_frame_transparent_frame);

                SeekBar foregroundSeekBar = findViewById(R.id.skb_pip_foreground);
                foregroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
                ViewUtils.styleSeekBar(this, foregroundSeekBar);

                SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
                backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
                ViewUtils.styleSeekBar(this, backgroundSeekBar);

                SeekBar pipBlurSeekBar = findViewById(R.id.pip_blur_seek_bar);
                pipBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
                ViewUtils.styleSeekBar(this, pipBlurSeekBar);

                // A fresh parameter set; the full filter fragment and the crop code read it, and
                // applyStateCopy replaces it.
                effectParams = new EffectParams();
                // Called on the UI thread, runOnUiThread runs the block at once, so both fragments
                // exist when initViews returns.
                runOnUiThread(() -> {
                    setupShopFragment();
                    showFullFrameFragment();
                });

        // Creates the GPU helpers and the hair colour list, then shows the sticker button only if
        // stickers are available.
        initEditorComponents();
        updateStickerButtonVisibility();
    }


    public final void loadEditorImage() {
        // Builds sourceBitmap. A normal launch decodes imagePath into a mutable bitmap, resizes it
        // and applies the orientation; the cut-out launch, sourceFrame -3, starts from a cut asset
        // or a blank background and adds the cut result as a sticker.
        cutAssetsFound = hasCutAssets();
        // isBg is true only for a return from the shop with a background item.
        boolean isBg = intentExtras.getBoolean("shop", false)
                && "background".equalsIgnoreCase(intentExtras.getString("typeItem"));
        if (!(sourceFrame == -3)) {
            try {
                // Any failure here leaves sourceBitmap unset, and checkLoadingError then closes
                // the screen.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
                // case enlarge image
                if (bitmap.getWidth() < 500) {
                    // Narrow images are enlarged first, and the enlarged result is still checked
                    // against maxImageSize below.
                    bitmap = ViewUtils.enlarge(bitmap);
                }
                if (bitmap.getWidth() > maxImageSize) {
                    // With maxImageSize 1500, a 4000 pixel wide image is shrunk, while one 1200
                    // wide is left alone.
                    bitmap = ViewUtils.shrink(bitmap, maxImageSize);
                }
                // rotateBitmap uses the path and the orientation extra to turn the picture
                // upright.
                sourceBitmap = ViewUtils.rotateBitmap(bitmap, imagePath, imageOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The echo button is kept for the cut-out launch only.
            findViewById(R.id.btn_sticker_echo).setVisibility(View.GONE);
        } else {
            if (cutAssetsFound) {
                // A background shop return starts from a blank 500 by 500 bitmap, otherwise from
                // the first cut asset; cacheBitmaps sets both sourceBitmap and backupBitmap from
                // it.
                cacheBitmaps(isBg ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadCutBitmap());
                // Cut-out mode switches auto-apply off, which changes how back, save, cancel and
                // the header behave.
                autoApply = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_cut).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            // The frame overlay button is hidden in cut-out mode.
            hideFrame = true;
            // The cut result is read from the internal file tmp191119, and a missing file is only
            // logged. Posting delays addBitmapSticker until onCreate has finished, when
            // stickerContainer exists.
            try (InputStream cutStream = openFileInput("tmp191119")) {
                Bitmap img = BitmapFactory.decodeStream(cutStream);
                Handler handler = new Handler();
                handler.post(() -> addBitmapSticker(img, true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs on both paths and closes the screen when no picture was produced.
        checkLoadingError();
    }


    public final List<StickerItem> loadStickerList() {
        // Builds the category level of the background list: one item per visible cut asset folder,
        // then one per downloaded folder under files/bg. cutNames is rebuilt in the same order, so
        // list position i and cutNames.get(i) describe the same folder.
        backFrameButton.setVisibility(View.GONE);
        cutNames.clear();
        List<StickerItem> list = new ArrayList<>();
        /** Load data of sticker **/
        try {
            String cutFolders[] = getAssets().list("cut");
            if(cutFolders != null && cutFolders.length > 0) {
                for(int i = 0; i < cutFolders.length; i++){
                    if(!ViewUtils.isHidden(cutFolders[i])) {
                        try {
                            String[] folderFiles = getAssets().list("cut/" + cutFolders[i]);
                            if(folderFiles != null) {
                                // findCutAsset returns the first valid folder whose name contains
                                // this one, so the thumbnail can come from a different folder with
                                // a longer name.
                                String assetFolder = findCutAsset(cutFolders[i]);
                                StickerItem item = new StickerItem(-1, "cut/" + assetFolder);
                                item.setType(3);
                                list.add(item);
                                cutNames.add(cutFolders[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        File file = new File(getFilesDir(), "bg");
        String[] bgFolders = file.list();

        if(bgFolders != null && bgFolders.length > 0) {
            for(int i = 0; i < bgFolders.length; i++){
                File folder = new File(file, bgFolders[i]);
                String[] folderFiles = folder.list();
                if(folderFiles != null) {
                    // The item path is the folder name plus .dat, beside the folder rather than
                    // inside it.
                    StickerItem item = new StickerItem(-1, file.getAbsolutePath() + "/" + bgFolders[i] + ".dat");
                    item.setType(StickerItem.TYPE_FILE);
                    list.add(item);
                    cutNames.add(bgFolders[i]);
                }
            }
        }
        return list;
    }


    public void showBlurFragment(String tag, Bitmap bitmap, Bitmap maskMap) {
        // Opens the blur fragment in blur_fragment_container. A new fragment gets the tag's mode,
        // the given bitmap and an optional mask; the eraser_sticker mode edits the selected
        // sticker and writes the result back to it instead of to the photo.
        FrameLayout container = findViewById(R.id.blur_fragment_container);
        container.bringToFront();

        /** Find fragment blur **/
        blurFragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (blurFragment == null) {
            blurFragment = BlurFragment.newInstance(tag);
            blurFragment.setCallback(blurCallback);

            if (tag.equalsIgnoreCase("eraser_sticker")) {
                blurFragment.setStickerView(stickerView);
                // The canvas offset lets the fragment line the sticker up with the picture.
                blurFragment.setOffset(editorView.getOffsetX(), editorView.getOffsetY());
                blurFragment.setCallback(new MotionFragment.EditListener() {
                    @Override
                    public void onImageApplied(Bitmap bitmap) {
                        // The result replaces the sticker's bitmap; the photo is left alone.
                        FrameEditorActivity.this.eraserActive = false;
                        FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
                        FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                        transaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
                        transaction.commitAllowingStateLoss();
                    }

                    @Override
                    public void onEditFinished(boolean cancel) {
                        FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
                        FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                        transaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
                        transaction.commitAllowingStateLoss();
                    }
                });
            }
            if (maskMap != null) blurFragment.setMaskBitmap(maskMap);
            blurFragment.setSourceBitmap(bitmap);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.blur_fragment_container, blurFragment, "blur_fragment");
            transaction.commit();
        } else {
            // An attached fragment keeps its mode; tag, bitmap and maskMap are ignored here and
            // the source follows the blurMode rule.
            blurFragment.setCallback(blurCallback);
            Bitmap source;
            if (backupBitmap != null && !backupBitmap.isRecycled()) {
                source = (blurMode == 0 || blurMode == 2) ? backupBitmap : sourceBitmap;
            } else {
                source = sourceBitmap;
            }
            blurFragment.setSourceBitmap(source);
        }
    }


    public Matrix getTransformMatrix() {
        // Returns the shared transformMatrix set to imageMatrix followed by baseMatrix. baseMatrix
        // is reset to identity first, so the result equals imageMatrix; each call overwrites the
        // instance handed out by the previous one.
        transformMatrix.reset();

        baseMatrix.reset();

        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(baseMatrix);

        return transformMatrix;
    }


    /**
     * Maps a 0..100 percentage linearly onto [minV, maxV]. For example, percent 25 with range
     * 0.2..1.0 gives 0.8 * 25 / 100 + 0.2 = 0.4. Values outside 0..100 are not clamped and
     * extrapolate past the range.
     */
    public float interpolate(int percent, float minV, float maxV) {
        return (maxV - minV) * percent / 100f + minV;
    }


    public final int getImageRotation(Uri uri) {
        // Returns the orientation read for the picked image, or 0 for a null uri or a failed read.
        int rotation = 0;
        if (uri != null) {
            String path = PathUtils.getPathFromUri(this, uri);
            try {
                rotation = ViewUtils.readOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rotation;
    }


    public Bitmap createBlankBitmap(Bitmap b) {
        // Makes the mask for a frame: opaque black at the frame's size. drawContent draws the
        // photo into it with SRC_IN, and since every mask pixel is opaque, the photo fills the
        // whole frame rectangle and nothing outside it.
        Bitmap blankBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawColor(Color.BLACK);
        return blankBitmap;
    }


    /**
     * color goes to drawColor as a full ARGB colour int, not as an alpha value alone. Each copy
     * is an independent mutable bitmap.
     */
    public Bitmap applyGpuFilter(Bitmap bitmap, int color) {
        // Tints by blending a solid colour bitmap over the input on the GPU, then raises
        // brightness by 50 with the native filter loaded in the static block. colorBitmap keeps
        // the last solid colour until onDestroy recycles it.
        gpuImage.setImage(bitmap);
        colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorBitmap);
        canvas.drawColor(color);
        GPUImageTwoInputFilter gpuFilter = new GPUImageColorBlendFilter();
        gpuFilter.setBitmap(colorBitmap);
        gpuImage.setFilter(gpuFilter);
        Bitmap result1 = gpuImage.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true);
        Bitmap result2 = result1.copy(Bitmap.Config.ARGB_8888, true);
        Filter filterItem = new Filter();
        filterItem.addSubFilter(new BrightnessSubFilter(50));

        return filterItem.processFilter(result2.copy(Bitmap.Config.ARGB_8888, true));
    }



    public final List<StickerItem> loadStickersFrom(String name, int type) {
        // Lists the pictures of one background category. Type 3 reads the asset folder cut/name;
        // TYPE_FILE reads the downloaded folder files/bg/name, skipping any file whose name
        // contains .io. The back button appears unless restoreEnabled is set.
        if (!restoreEnabled)
            backFrameButton.setVisibility(View.VISIBLE);
        List<StickerItem> list = new ArrayList<>();
        if (type == 3) {
            try {
                String[] fileNames = getAssets().list("cut/" + name);
                for (String fileName : fileNames) {
                    StickerItem item = new StickerItem(-1, "cut/" + name + "/" + fileName);
                    item.setType(3);
                    list.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(type == StickerItem.TYPE_FILE){
            File file = new File(new File(getFilesDir(), "bg"), name);
            for(String fileName : file.list()){
                if(!fileName.contains(".io")) {
                    StickerItem item = new StickerItem(-1, file.getAbsolutePath() + "/" + fileName);
                    item.setType(StickerItem.TYPE_FILE);
                    list.add(item);
                }
            }
        }
        return list;
    }


    public final void setBarMargins(int left, int top, int right, int bottom) {
        // Applies the same margins to the five sticker option bars.
        setViewMargins(skewLayout, left, top, right, bottom);
        setViewMargins(mainControlsLayout, left, top, right, bottom);
        setViewMargins(alphaOptionsLayout, left, top, right, bottom);
        setViewMargins(blurControlsLayout, left, top, right, bottom);
        setViewMargins(hairColorLayout, left, top, right, bottom);
    }


    public final void setImagePair(int mode, Bitmap overlay, Bitmap mask) {
        // Switches frame mode on or off. With both bitmaps, activeMode becomes the frame position,
        // the previous frame and mask are recycled and replaced, and the canvas refits; with
        // either missing, frame mode ends and the canvas refits around the photo alone. Negative
        // positions are stored as 0.
        if (mode < 0) mode = 0;
        if (overlay != null && mask != null) {
            activeMode = mode;
            if (overlayBitmap != null) overlayBitmap.recycle();
            overlayBitmap = overlay;
            if (maskBitmap != null) maskBitmap.recycle();
            maskBitmap = mask;
            if (editorView != null) {
                editorView.fitImage();
                editorView.invalidate();
            }
            // The keyboard is hidden whenever a frame is applied.
            ViewUtils.hideKeyboard(this);
        } else {
            overlayBitmap = null;
            maskBitmap = null;
            activeMode = -1;
            if (editorView != null) {
                editorView.fitImage();
                editorView.invalidate();
            }
        }
    }


    public final void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left unchanged.
        if ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }


    /**
     * Set animations for the view flipper
     *
     * @param in  Animation for view which will displayed
     * @param out Animation for view which will be hidden
     */
    public final void setFlipAnimations(Animation in, Animation out) {
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
    }


    /**
     * Type 3 takes the bitmap branch of onStickerAdd. After that call, frameView is the new
     * sticker unless the bitmap was null, in which case reset() acts on whichever sticker was
     * there before.
     */
    public final void addBitmapSticker(Bitmap bmp, boolean firstImport) {
        StickerItem item = new StickerItem();
        item.setBitmap(bmp);
        item.setType(StickerItem.TYPE_BITMAP);
        onStickerAdd(item, 0);
        if(firstImport){
            frameView.reset();
            doNothing();
        }
        if(cutAssetsFound){
            deselectAllStickers();
        }
    }


    public void applyMatrixToStickers(Matrix matrix) {
        // Re-places every child of stickerContainer after the picture moved: each view with a
        // matrix gets its origin matrix followed by transformMatrix. Every child is cast to
        // DecorateView. The argument is only checked for null; the product reads transformMatrix,
        // which callers fill through getTransformMatrix.
        if(matrix != null){
            if(stickerContainer != null && stickerContainer.getChildCount() > 0){
                int count = stickerContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    DecorateView frameView = (DecorateView) stickerContainer.getChildAt(i);
                    DecorateData data = frameView.getData();
                    DecorateMatrix decorateMatrix = data.getMatrix();
                    if(decorateMatrix != null){
                        frameView.setMatrix(decorateMatrix);
                        DecorateMatrix adjustedMatrix = new DecorateMatrix(data.getOriginMatrix());
                        adjustedMatrix.postConcat(transformMatrix);
                        frameView.setMatrix(adjustedMatrix);
                        frameView.postInvalidate();
                    }
                }
            }
        }
    }


    /**
     * Add sticker to view
     *
     * @param sticker the sticker item to show
     */
    @Override
    public void onStickerAdd(StickerItem sticker, int type) {
        // The delete and zoom handle icons are decoded once and shared by every sticker.
        if (stickerBitmap == null)
            stickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        if (stickerMaskBitmap == null)
            stickerMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);

        // Three sources: a downloaded file, a bundled asset, or a bitmap already in memory. Each
        // success makes frameView the new sticker, wires the shared listeners, adds it and scales
        // it to 40 percent of a screen fit; a failed decode shows a toast.
        if (sticker.getType() == StickerItem.TYPE_FILE) {
            Bitmap bitmap = FileUtils.decodeFile(this, sticker.filePath, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                frameView = new StickerView(this, bitmap, null, stickerBitmap, stickerMaskBitmap, sticker.config, null);
                frameView.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(stickerContainer));
                frameView.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(frameView);
                stickerContainer.addView(frameView);
                fitStickerToScreen(frameView);
            }
        } else if (sticker.getType() == StickerItem.TYPE_ASSET) {
            Bitmap bitmap = FileUtils.decodeAsset(sticker.assetPath, -1);
            if (bitmap != null) {
                frameView = new StickerView(this, bitmap, null, stickerBitmap, stickerMaskBitmap, sticker.config, sticker.assetPath);
                frameView.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(stickerContainer));
                frameView.setStickerViewEditModeListener(stickerEditModeListener);
                // Asset stickers added while currentMode is -1 or -2 are left unselected.
                if (currentMode != -1 && currentMode != -2)
                    selectSticker(frameView);
                stickerContainer.addView(frameView);
                fitStickerToScreen(frameView);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            Bitmap bitmap = sticker.getBitmap();
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                frameView = new StickerView(this, bitmap, null, stickerBitmap, stickerMaskBitmap, sticker.config, null);
                frameView.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(stickerContainer));
                frameView.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(frameView);
                stickerContainer.addView(frameView);
                fitStickerToScreen(frameView);
            }
        }
        // hasPendingEdit is set even after a failed decode, so save and cancel treat sticker mode
        // as open.
        hasPendingEdit = true;
        showStickerHeader();
    }



    public void selectSticker(StickerView selectedSticker) {
        // Deselects every StickerView in the container, then selects the given one, which need not
        // be a child yet.
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        selectedSticker.setViewSelected(true);
    }


    public void showPermissionRationale(final PermissionRequest callback) {
        // Explains the storage permission in a dialog that cannot be dismissed; its two buttons
        // continue or cancel the pending request.
        new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false)
                .setMessage(R.string.permission_write_storage_rationale)
                .show();
    }


    public final void initPatternList(List<StickerItem> items, boolean pattern) {

        // Rebuilds the background list at one of two levels. With pattern true it lists categories
        // named by cutNames and a tap opens that category's pictures; with pattern false a tap
        // loads the picture as the new photo.
        int patternLayout = R.layout.item_frame_02;
        if (pattern) {
            patternLayout = R.layout.item_frame_03;
        }

        patternAdapter = new LoadTask(items, activity, pattern, patternLayout);
        if (pattern) {
            patternAdapter.setNames(cutNames);
        }
        patternAdapter.setItemClickListener(new OverlayListener.ItemClickListener() {
            @Override
            public void onItemSelected(StickerItem item, int pos) {
                if (pattern) {
                    // pos indexes cutNames because the category list and cutNames were built
                    // together in loadStickerList.
                    currentPatterns = loadStickersFrom(cutNames.get(pos), item.getType());

                    initPatternList(currentPatterns, false);
                } else {
                    loadFrameItem(item, pos);
                }
            }
        });
        patternAdapter.setSelectionListener(new LoadTask.SelectionListener() {
            @Override
            public void onSelectionChanged(int oldPos, int currentPos) {
                // Selection marks are set directly on bound holders; a position with no bound
                // holder is skipped.
                LoadTask.ItemHolder old = ((LoadTask.ItemHolder) patternList.findViewHolderForAdapterPosition(oldPos));
                if (old != null) {
                    old.selectionIndicator.setVisibility(View.INVISIBLE);
                }
                LoadTask.ItemHolder current = ((LoadTask.ItemHolder) patternList.findViewHolderForAdapterPosition(currentPos));
                if (current != null) {
                    current.selectionIndicator.setVisibility(View.VISIBLE);
                }
            }
        });

        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The add-background button shows only at category level.
        if (pattern) {
            addBackgroundButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
        }
        patternList = findViewById(R.id.recyclerView_pattern);
        patternList.setLayoutManager(layoutManager);
        patternList.setLayoutAnimation(animationController);
        patternList.setAdapter(patternAdapter);
        patternList.setItemAnimator(new DefaultItemAnimator());
    }


    public final void updateTransparentLabel(boolean photo) {
        // true means no frame: the blender button and transparency panel hide and the label names
        // the photo; false shows the panel for the frame.
        if (photo) {
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            transparentPanel.setVisibility(View.GONE);
            frameTransparentText.setText(getString(R.string.transparent_photo));
        } else {
            transparentPanel.setVisibility(View.VISIBLE);
            frameTransparentText.setText(getString(R.string.transparent_frame));
        }
    }


    public final Bitmap loadCutBitmap() {
        // Decodes the first file of the first folder under assets/cut, in AssetManager's listing
        // order; an IOException returns null.
        Bitmap bitmap = null;

        try {
            String[] cutFolders = getAssets().list("cut");
            String[] cutAssets = getAssets().list("cut/" + cutFolders[0]);

            final String assetName = cutFolders[0] + "/" + cutAssets[0];

            InputStream cutStream = getAssets().open("cut/" + assetName);
            bitmap = BitmapFactory.decodeStream(cutStream);
            cutStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    public final String findCutAsset(final String nickname) {
        // Returns the first valid cut folder whose name contains nickname, or null. Matching is by
        // substring, so sun matches sunset as well.
        String output = null;

        try {
            String[] cutFolders = getAssets().list("cut");

            for (int i = 0; i < cutFolders.length; i++) {
                final String folderName = cutFolders[i];

                if (ViewUtils.isValidName(folderName)) {
                    if (folderName.contains(nickname)) {
                        output = folderName;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return output;
    }


    public final void applyFrameResource(final int pos, int resId) {
        // Marks the position in the frame list and applies a frame decoded from a drawable
        // resource.
        if (effectAdapter != null) {
            effectAdapter.setSelectedPosition(pos);
        }

        final Bitmap frame = BitmapFactory.decodeResource(getResources(), resId);
        applyFrame(frame, pos);
    }


    public final void applyFrameBitmap(Bitmap bitmap) {
        // Makes a background picture the new photo: the filter fragment gets the new source and
        // reapplies the current preset, the canvas is replaced by a new EditorCanvasView whose
        // constructor fits the picture, and the watermark is rebuilt.
        cacheBitmaps(bitmap);

        if (filterFragment != null) {
            filterFragment.setSourceBitmap(sourceBitmap);
            // Effect parameters are pushed only when an offset is set.
            if (effectParams.offsetX != 0 || effectParams.offsetY != 0) {
                filterFragment.updateEffect(effectParams);
            }
            filterFragment.applyFilterPreset(selectedOverlayPos, effectParams);
        }

        editorContainer.removeView(editorView);

        editorView = new EditorCanvasView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // New paints start opaque, so the stored foreground alpha is applied again.
        editorView.bitmapPaint.setAlpha(overlayAlpha);
        // Index 0 puts the canvas beneath every other child of editorContainer.
        editorContainer.addView(editorView, 0, params);

        loadSelectedBitmap();
    }


    public final void applyFrame(final Bitmap frame, final int pos) {
        // A null frame ends frame mode and rebuilds the watermark over the photo; a real frame
        // gets an opaque black mask of its size and the watermark is laid over the frame.
        if (frame == null) {
            setImagePair(pos, null, null);
            updateTransparentLabel(true);
            loadSelectedBitmap();
        } else {
            setImagePair(pos, frame, createBlankBitmap(frame));
            updateTransparentLabel(false);
            applyWaterMark(frame);
        }
    }


    @Override
    public void onStickerChanged(StickerItem item, int position) {

    }


    public final void fitStickerToScreen(StickerView stickerView) {
        // createFitMatrix fits the sticker bitmap to the screen; the matrix is then scaled to 40
        // percent about the bitmap centre as mapped by that fit, so the sticker stays centred at
        // 0.4 of its full-screen size.
        Matrix matrix = BitmapMatrixUtils.createFitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        float[] center = new float[]{stickerView.getSavedStickerBitmap().getWidth() / 2f, stickerView.getSavedStickerBitmap().getHeight() / 2f};
        matrix.mapPoints(center);

        matrix.postScale(0.4f, 0.4f, center[0], center[1]);

        stickerView.setMatix(matrix);

    }


    public final void initOverlayList(List<StickerItem> items, boolean pattern) {

        // Builds the frame overlay list at one of two levels, like initPatternList: folder
        // thumbnails when pattern is true, whose tap lists that folder, or frames, whose tap
        // applies the frame.
        effectAdapter = new OverlayListener(items, this, R.layout.item_overlay_pattern);
        effectAdapter.setCenterItems(true);
        effectAdapter.setShowNumbers(false);
        effectAdapter.setLoop(true);
        effectAdapter.setAnimated(false);
        effectAdapter.setItemClickListener(new OverlayListener.ItemClickListener() {
            @Override
            public void onItemSelected(StickerItem item, int pos) {
                if (pattern) {
                    // pos indexes frameFolderNames because loadFrameAssets built the folder list
                    // in the same order.
                    decorationList = loadFramesFromFolder(frameFolderNames[pos]);
                    initOverlayList(decorationList, false);
                } else {
                    applyOverlayItem(item, pos);
                }
            }
        });

        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

        frameOverlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        overlayList = findViewById(R.id.rcv_frame_overlay_list);
        overlayList.setLayoutAnimation(animationController);
        overlayList.setLayoutManager(frameOverlayLayoutManager);
        overlayList.setAdapter(effectAdapter);
    }


    // Closes the eraser; when applying, its result replaces the edited sticker's bitmap
    public final void finishEraser(boolean applyChanges) {
        EraserView eraser = eraserView;
        if (eraser == null) {
            return;
        }
        if (applyChanges) {
            stickerView.setBitmapSticker(eraser.getSourceBitmap());
            stickerView.setPosition(0.0F, 0.0F, 0, 0, 0);
        }
        // commitErase runs whether or not the changes are kept.
        eraserView.commitErase();
        refreshStickers();
        // The sticker takes back the alpha the eraser held.
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        stickerToolContainer.removeView(eraserView);
        eraserView = null;
        eraserPanel.setVisibility(View.GONE);
        mainControlsLayout.setVisibility(View.VISIBLE);
        // Without auto-apply, hideWatermark acts on the state startEraser recorded.
        if (!autoApply) {
            hideWatermark();
        }
    }


    public final List<StickerItem> loadFrameAssets() {
        // Lists one thumbnail per folder under assets/frames, its first file, and keeps the folder
        // names in frameFolderNames for initOverlayList.
        frameOverlayBackButton.setVisibility(View.GONE);
        List<StickerItem> list = new ArrayList();
        try {
            frameFolderNames = getAssets().list("frames");

            if (frameFolderNames != null && frameFolderNames.length > 0) {
                for (int i = 0; i < frameFolderNames.length; i++) {
                    String[] fileNames = null;
                    try {
                        fileNames = getAssets().list("frames/" + frameFolderNames[i]);
                        // An empty folder makes fileNames[0] throw an exception the inner catch
                        // does not take, so the outer catch ends the scan with the items read so
                        // far.
                        StickerItem sticker = new StickerItem(-1, "frames/" + frameFolderNames[i] + "/" + fileNames[0]);
                        sticker.setType(3);
                        list.add(sticker);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {

        }

        return list;

    }


    public final Bitmap loadAssetBitmap(String path) {
        // Decodes an asset; a missing asset returns null, which applyFrame treats as no frame.
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

        } catch (IOException e) {
        }
        return bitmap;
    }


    // Closes the skew editor; when applying, its result becomes the edited sticker's source
    public final void finishSkew(boolean applyChanges) {
        SkewView skew = skewController;
        if (skew == null) {
            return;
        }
        if (applyChanges) {
            stickerView.setStickerSource(skew.getSourceBitmap());
            stickerView.setPosition(0.0F, 0.0F, 0, 0, 0);
        }
        stickerView.setBitmapAlpha(255);
        stickerView.setVisibility(View.VISIBLE);
        stickerToolContainer.removeView(skewController);
        skewController = null;
        skewLayout.setVisibility(View.GONE);
        mainControlsLayout.setVisibility(View.VISIBLE);
        skewActive = false;
    }


    /**
     * Requires the launching intent to carry extras; sourceFrame defaults to 0 and hideFrame to
     * false.
     */
    public final void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        sourceFrame = intentExtras.getInt("fromFrame", 0);
        imagePath = intentExtras.getString("selectedImagePath");
        // MAX_SIZE caps the decoded width in loadEditorImage, 1500 by default.
        maxImageSize = intentExtras.getInt("MAX_SIZE", 1500);
        imageOrientation = intentExtras.getInt("orientationImage");
        hideFrame = intentExtras.getBoolean("hideFrame", false);
        // autoApply starts true on each launch; the cut-out path in loadEditorImage turns it off.
        autoApply = true;
    }


    public final List<StickerItem> loadFramesFromFolder(String folderName) {
        // Lists every file of one frame folder as an asset item and shows the back button to the
        // folder level.
        frameOverlayBackButton.setVisibility(View.VISIBLE);
        List<StickerItem> list = new ArrayList();
        try {
            String[] fileNames = getAssets().list("frames/" + folderName);
            for (String fileName : fileNames) {
                StickerItem sticker = new StickerItem(-1, "frames/" + folderName + "/" + fileName);
                sticker.setType(3);

                list.add(sticker);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;

    }


    public final void showNextOverlay(int pos) {
        // Applies the frame after pos: pos 0 selects and applies item 1. The list is scrolled only
        // when that item lies past position 4.
        if (effectAdapter != null) {
            StickerItem item = effectAdapter.getItem(pos + 1);
            effectAdapter.setSelectedPosition(pos + 1);
            applyOverlayItem(item, pos + 1);

            if (pos + 1 > 4) {
                overlayList.getLayoutManager().scrollToPosition(pos + 1);
            }

        }
    }


    public final void applyWaterMark(Bitmap bitmap) {
        // The new watermark keeps the removed state of the one it replaces
        boolean removed = false;
        if (watermarkView != null) {
            removed = watermarkView.isRemoved();
        }
        watermarkContainer.removeView(watermarkView);
        watermarkView = null;

        // The tap callback toggles the watermark bar together with page 6, and does nothing while
        // the add-text view is visible.
        watermarkView = new WaterMarkView(activity, bitmap, editorView.offsetX, editorView.offsetY, editorView.fitScale, removed, () -> {
            if (addTextWatermarkView != null && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }

            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.INVISIBLE);
                showToolPage(9);
                lastToolId = -1;
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                showToolPage(6);
                lastToolId = R.id.button_pip_watermark;
            }
        });
        watermarkContainer.addView(watermarkView);
        watermarkView.invalidate();

    }


    public final void loadFrameItem(final StickerItem item, final int pos) {
        // Decodes the chosen picture on a new thread into pendingBitmap, then on the main thread
        // makes it the photo and ends frame mode. A type other than 3 or TYPE_FILE leaves
        // pendingBitmap holding the previous load's bitmap.
        patternAdapter.setSelected(pos);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (item.getType() == 3) {
                    pendingBitmap = loadAssetBitmap(item.getPath());
                } else if (item.getType() == StickerItem.TYPE_FILE) {
                    pendingBitmap = BitmapFactory.decodeFile(item.getPath());
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // applyFrameBitmap runs before setImagePair, so the new canvas is the one
                        // refitted when frame mode ends.
                        applyFrameBitmap(pendingBitmap);
                        setImagePair(pos, null, null);
                        updateTransparentLabel(true);
                    }
                });

            }
        }).start();

    }


    public final void saveFrame(boolean reset) {
        // Slides the tool panel back and restores the editor header; with reset true it also
        // starts BlurLoadTask, which flattens the stickers into the photo.
        animateToolPanel();

        if (reset) {
            BlurLoadTask renderTask = new BlurLoadTask();
            renderTask.execute();
        }

        setupHeader();
    }


    public final void showEchoFragment() {
        // Needs a selected sticker. A new echo fragment receives the photo, imageMatrix and that
        // sticker; its save callback replaces the sticker with a fresh one made from the result
        // bitmap.
        final StickerView selectedSticker = findSelectedSticker();
        if (selectedSticker == null) {
            return;
        }

        echoFragment = (PreviewFragment) getSupportFragmentManager().findFragmentByTag("echoFragment");
        if (echoFragment == null) {
            echoFragment = new PreviewFragment();
            // A reused fragment keeps the source it was created with; only its callbacks change.
            echoFragment.setSource(sourceBitmap, imageMatrix, selectedSticker);
        }
        echoFragment.setSaveCallback(new MotionFragment.EditListener() {
            @Override
            public void onImageApplied(Bitmap bmp) {
                // The sticker captured when the fragment opened, not the current selection, is the
                // one removed.
                stickerContainer.removeView(selectedSticker);
                callAddBitmapSticker(FrameEditorActivity.this, bmp, true);

                if (echoFragment.isVisible()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(echoFragment);
                    ft.commitAllowingStateLoss();
                }
            }

            @Override
            public void onEditFinished(boolean cancel) {

                if (echoFragment.isVisible()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(echoFragment);
                    ft.commitAllowingStateLoss();
                }
            }
        });

        if (!echoFragment.isAdded()) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.blur_fragment_container, echoFragment, "echoFragment");
        ft.commit();
        }
        findViewById(R.id.blur_fragment_container).bringToFront();

    }


    public final void cacheBitmaps(Bitmap bitmap) {
        // Sets the photo and the filtered backup from the same bitmap, so the canvas shows the
        // unfiltered picture until a filter result arrives.
        sourceBitmap = Bitmap.createBitmap(bitmap);
        backupBitmap = Bitmap.createBitmap(bitmap);
    }


    /**
     * A rotated or flipped photo becomes the source. The filter controller renders its current
     * filter again on it, and the canvas refits without losing the turn it counts for the frame.
     */
    public final void applyBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // Clearing backupBitmap keeps an old filter result from being drawn in place of the new
        // geometry.
        backupBitmap = null;
        getFilterFragment(this).replaceBitmap(bitmap);
        getFilterFragment(this).refreshAll();
        editorView.imageWidth = bitmap.getWidth();
        editorView.imageHeight = bitmap.getHeight();
        // fitImage resets rotation to 0, so the count of quarter turns is saved and put back
        // around it.
        int turned = editorView.rotation;
        editorView.fitImage();
        editorView.rotation = turned;
    }


    public final void applyOverlayItem(StickerItem item, int pos) {
        // Marks the position and applies the frame decoded from the item's asset path.
        effectAdapter.setSelectedPosition(pos);
        applyFrame(loadAssetBitmap(item.getPath()), pos);
    }


    public void togglePipEffectFragment(boolean show) {
        // Shows or hides the full filter fragment only when that changes its state, then raises
        // its container.
        if (show && fullFilterFragment.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(fullFilterFragment);
            transaction.commit();
        }
        if (!show && fullFilterFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fullFilterFragment);
            transaction.commit();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }


    public final boolean hasStickers() {
        // Only StickerViews count; text stickers do not.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);

            if (child instanceof StickerView) {
                return true;
            }
        }

        return false;
    }


    public void pickImageFromGallery(int request) {
        // Opens a chooser for any image; without an app to handle it a short toast appears
        // instead.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), request);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }


    public final void selectFrameByName(String stickerName) {
        // Opens the first category whose name contains stickerName; stickerList supplies that
        // category's type at the same index, so stickerList and cutNames must come from the same
        // loadStickerList call.
        int index = -1;
        for (int i = 0; i < cutNames.size(); i++) {

            if (cutNames.get(i).contains(stickerName)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            currentPatterns = loadStickersFrom(cutNames.get(index), stickerList.get(index).getType());
            initPatternList(currentPatterns, false);
        }

    }


    public final void refreshStickers() {
        // Lets every StickerView redraw itself.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).refresh();
            }
        }
    }


    public void openShop(int request) {
        // The request code also travels as the request extra; onActivityResult handles 2311 for
        // stickers and 2313 for backgrounds.
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", request);
        startActivityForResult(intent, request);
    }


    public final void addSticker(String stickerPath) {
        // Reloads the shop fragment's stickers for the given path, shows the page it returns and
        // selects the sticker, then opens the sticker page.
        if (stickerFragment != null) {
            int page = stickerFragment.populateStickers(stickerPath);
            stickerFragment.releaseResources();
            stickerFragment.selectPage(page);
        }
        if (stickerFragment != null) {
            stickerFragment.selectSticker(stickerPath);
        }

        showToolPage(3);
        lastToolId = R.id.button_pip_sticker;

        EventTracker.logEvent(this, "Frame-Sticker");
    }


    // Removes a visible watermark and remembers that it was shown
    public final void hideVisibleWatermark() {
        if (watermarkView != null) {
            watermarkWasShown = !watermarkView.isRemoved();
            if (watermarkWasShown) {
                watermarkView.remove();
            }
        }
    }


    /**
     * Only actionShare and actionSave log an event; other request codes save without logging.
     */
    public void saveImage(int request) {
        // The task runs in the background; the event is logged right away, before saving finishes.
        new SaveAndShareTask().execute(request);

        if (request == actionShare) {
            EventTracker.logEvent(this, "Frame-SaveNormal");
        } else if (request == actionSave) {
            EventTracker.logEvent(this, "Frame-SaveQuit");
        }
    }


    public void shareImage(final String path) {
        // Opens the save-and-share screen with the saved file's path once ActivityHelper allows
        // it; a null path opens nothing.
        ActivityHelper.runWhenReady(this, () -> {
            Intent intent = new Intent(context, SaveAndShareActivity.class);
            if (path != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CHOOSE", path);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }


    public final void hideBottomPanels() {
        // Both the footer and the flipper move down by the footer's height.
        toolScrollView.animate().translationY(toolScrollView.getHeight()).setDuration(200).start();
        viewFlipper.animate().translationY(toolScrollView.getHeight()).setDuration(200).start();
    }


    public final void selectFrameAt(int index) {
        // Out-of-range indexes fall back to 0, so currentPatterns must hold at least one item.
        if (index >= currentPatterns.size()) {
            index = 0;
        }
        loadFrameItem(currentPatterns.get(index), index);

    }


    public final void initFrameViews() {
        // The add-background button opens the shop with request 2313 and the back button returns
        // to the category level; the category list is then built and shown.
        addBackgroundButton = findViewById(filtersforselfie.sweet.face.camera.R.id.btnAddBackground);
        addBackgroundButton.setOnClickListener(view -> openShop(2313));
        backFrameButton = findViewById(filtersforselfie.sweet.face.camera.R.id.back_frame);
        backFrameButton.setOnClickListener(view -> initPatternList(loadStickerList(), true));
        stickerList = loadStickerList();
        initPatternList(stickerList, true);
    }


    /**
     * Page 9 is the state with no tool open and no button highlighted. Pages 2 to 7 slide down when
     * coming from page 9 and slide up from any other page. Page 1 slides up only when coming from
     * page 0. Showing the page already displayed changes only the highlight and replays no
     * animation.
     */
    public void showToolPage(int toolIndex) {
        ViewFlipper viewFlipper = this.viewFlipper;
        if (viewFlipper != null) {
            int currentPage = viewFlipper.getDisplayedChild();

            // Pages 0 and 8 always slide in with the same pair of animations whatever page was
            // showing, and page 9 always uses the opposite pair.
            if (toolIndex == 0) {
                highlightToolButton(0);
                if (currentPage != 0) {
                    setFlipAnimations(slideTopBottomIn, slideBottomTopOut);
                    viewFlipper.setDisplayedChild(0);
                }
            } else if (toolIndex == 1) {
                highlightToolButton(1);
                if (currentPage != 1) {
                    if (currentPage == 0) {
                        setFlipAnimations(this.slideBottomTopIn, this.slideTopBottomOut);
                    } else {
                        setFlipAnimations(this.slideTopBottomIn, this.slideBottomTopOut);
                    }
                    this.viewFlipper.setDisplayedChild(1);
                }
            } else if (toolIndex == 2) {
                highlightToolButton(2);
                if (currentPage != 2) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.slideTopBottomIn, this.slideBottomTopOut);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.slideTopBottomOut);
                    }
                    this.viewFlipper.setDisplayedChild(2);
                }
            } else if (toolIndex == 3) {
                highlightToolButton(3);
                if (currentPage != 3) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.slideTopBottomIn, this.slideBottomTopOut);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.slideTopBottomOut);
                    }
                    this.viewFlipper.setDisplayedChild(3);
                }
            } else if (toolIndex == 4) {
                highlightToolButton(4);
                if (currentPage != 4) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.slideTopBottomIn, this.slideBottomTopOut);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.slideTopBottomOut);
                    }
                    this.viewFlipper.setDisplayedChild(4);
                }
            } else if (toolIndex == 5) {
                highlightToolButton(5);
                if (currentPage != 5) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.slideTopBottomIn, this.slideBottomTopOut);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.slideTopBottomOut);
                    }
                    this.viewFlipper.setDisplayedChild(5);
                }
            } else if (toolIndex == 6) {
                highlightToolButton(6);
                if (currentPage != 6) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.slideTopBottomIn, this.slideBottomTopOut);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.slideTopBottomOut);
                    }
                    this.viewFlipper.setDisplayedChild(6);
                }
            } else if (toolIndex == 7) {
                highlightToolButton(7);
                if (currentPage != 7) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.slideTopBottomIn, this.slideBottomTopOut);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.slideTopBottomOut);
                    }
                    this.viewFlipper.setDisplayedChild(7);
                }
            } else if (toolIndex == 8) {
                highlightToolButton(8);
                if (currentPage != 8) {
                    setFlipAnimations(slideTopBottomIn, slideBottomTopOut);
                    viewFlipper.setDisplayedChild(8);
                }
            } else if (toolIndex == 9) {
                highlightToolButton(-1);
                if (currentPage != 9) {
                    setFlipAnimations(this.slideBottomTopIn, this.slideTopBottomOut);
                    this.viewFlipper.setDisplayedChild(9);
                }
            }
        }
    }


    public final void initEditorComponents() {
        // Creates the two GPU helpers, loads the photo into the second on a background thread, and
        // sets up the hair colour list.
        gpuImage = new GPUImage(this);
        sourceGpuImage = new GPUImage(this);

        if (needsBackgroundLoad) {
            new Thread() {
                @Override
                public void run() {
                    if (sourceBitmap != null) {
                        getSourceGpuImage(FrameEditorActivity.this).setImage(sourceBitmap);
                        // needsBackgroundLoad is cleared only if the photo existed when the thread
                        // ran.
                        needsBackgroundLoad = false;
                    }
                }
            }.start();
        }

        RecyclerView colorRecycler = findViewById(filtersforselfie.sweet.face.camera.R.id.rcv_frame_hair_color);
        // The hair colour palette is set here, the first time an editor needs it.
        if (AppState.colors == null) AppState.colors = getResources().getIntArray(R.array.hair_colors_frame);
        colorAdapter = new ColorAdapter(this, colorRecycler, AppState.colors);
        colorAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorSelected(int colorPosition) {
                getSelectedSticker(FrameEditorActivity.this).setColorBitmap(
                        applyGpuFilter(
                                getSelectedSticker(FrameEditorActivity.this).originalBitmap,
                                colorPosition
                        )
                );
            }

            @Override
            public void onColorSelected(int position, int type) {
                // The index is stored on the sticker so syncColorSticker can reselect it later;
                // position 2 tints with AppState.colors[2].
                getSelectedSticker(FrameEditorActivity.this).setColorStickerIndex(position);
                int color = AppState.colors[position];
                getSelectedSticker(FrameEditorActivity.this).setColorBitmap(
                        applyGpuFilter(
                                getSelectedSticker(FrameEditorActivity.this).originalBitmap,
                                color
                        )
                );
            }
        });

        colorRecycler.setClipToPadding(false);
        colorRecycler.setClipChildren(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorAdapter);
    }


    /**
     * Restores the previously selected button to its toolIcons icon and white text, then gives
     * the new button its selectedToolIcons icon. highlightedToolIndex must index both toolButtons and
     * toolIcons. An index outside selectedToolIcons, such as -1, highlights nothing.
     */
    public final void highlightToolButton(int buttonIndex) {
        if (toolButtons == null)
            initToolButtons();
        if (highlightedToolIndex >= 0) {
            Button prevButton = toolButtons[highlightedToolIndex];
            prevButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(FrameEditorActivity.this, toolIcons[highlightedToolIndex]), null, null);
            prevButton.setTextColor(ContextCompat.getColor(FrameEditorActivity.this, filtersforselfie.sweet.face.camera.R.color.white));
        }
        if (buttonIndex >= 0 && buttonIndex < selectedToolIcons.length) {
            toolButtons[buttonIndex].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedToolIcons[buttonIndex]), null, null);
        }

        highlightedToolIndex = buttonIndex;
    }


    public final void initAnimationsAndCanvas() {
        // Creates the first canvas, whose constructor reads sourceBitmap, so loadEditorImage must
        // already have run; it also fetches the flipper and the four slide animations showToolPage
        // uses.
        EditorCanvasView editorCanvasView = new EditorCanvasView(this);
        this.editorView = editorCanvasView;
        // The canvas sits centred in editorContainer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        editorContainer.addView(editorCanvasView, params);
        this.viewFlipper = findViewById(filtersforselfie.sweet.face.camera.R.id.pip_view_flipper);
        this.slideTopBottomIn = AnimationUtils.loadAnimation(this, filtersforselfie.sweet.face.camera.R.anim.slide_top_bottom_for_start);
        this.slideTopBottomOut = AnimationUtils.loadAnimation(this, filtersforselfie.sweet.face.camera.R.anim.slide_top_bottom_for_exit);
        this.slideBottomTopIn = AnimationUtils.loadAnimation(this, filtersforselfie.sweet.face.camera.R.anim.slide_bottom_top_for_start);
        this.slideBottomTopOut = AnimationUtils.loadAnimation(this, filtersforselfie.sweet.face.camera.R.anim.slide_bottom_top_for_exit);
    }


    public final void initFrameOverlays() {
        // Decides whether frame overlays are offered. Bundled frame folders, or any file in the
        // downloaded /f/ directory, make hasFrames true, show the frame button and hide the
        // blender.
        frameOverlayBackButton = findViewById(filtersforselfie.sweet.face.camera.R.id.back_frame1);
        Button frameOverlayButton = findViewById(filtersforselfie.sweet.face.camera.R.id.button_frame_overlay);
        if (hideFrame) {
            frameOverlayButton.setVisibility(View.GONE);
        } else {
            frameList = loadFrameAssets();
            File file = ViewUtils.getDirectory(this, "/f/", "");

            File[] files;
            boolean hasFiles;
            if (file != null && (files = file.listFiles()) != null && files.length > 0) {
                hasFiles = true;
            } else {
                hasFiles = false;
            }
            hasFrames = (frameList.size() > 0) || hasFiles;
            if (hasFrames) {
                frameOverlayButton.setVisibility(View.VISIBLE);
                findViewById(filtersforselfie.sweet.face.camera.R.id.button_pip_blender).setVisibility(View.GONE);
                frameOverlayBackButton.setOnClickListener(view -> initOverlayList(loadFrameAssets(), true));
                // With a single folder, its frames are listed at once and the back button stays
                // hidden.
                if (frameList.size() == 1) {
                    frameOverlayBackButton.setVisibility(View.GONE);
                    decorationList = loadFramesFromFolder(frameFolderNames[0]);
                    initOverlayList(decorationList, false);
                } else {
                    initOverlayList(frameList, true);
                }
            }
        }

    }


    public final void initSeekBars() {
        // All four sticker effect bars report to seekBarListener, which acts on them when tracking
        // stops.
        motionBlurLayout = findViewById(filtersforselfie.sweet.face.camera.R.id.ll_sticker_edit_motion_blur);
        focalZoomLayout = findViewById(filtersforselfie.sweet.face.camera.R.id.ll_sticker_edit_focal_zoom);

        motionBlurDistanceSeekBar = findViewById(filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_motion_blur_distance);
        motionBlurDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        motionBlurAngleSeekBar = findViewById(filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomHorizontalSeekBar = findViewById(filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_focal_zoom_horizontal);
        focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomVerticalSeekBar = findViewById(filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }


    public void myClickHandler(View viewSender) {
        // Any tap closes an open eraser without keeping its changes.
        finishEraser(false);

        // Echo works on the selected sticker, so its tap keeps the selection.
        if (stickerView != null && viewSender.getId() != R.id.btn_sticker_echo) {
            stickerView.setViewSelected(false);
        }

        int viewId = viewSender.getId();

        // Branches that open a page record their id in lastToolId; branches that close the page
        // set -1, so the next tap on any button acts.
        if (lastToolId != viewId) {
            if (viewId == filtersforselfie.sweet.face.camera.R.id.button_frame_overlay) {
                showToolPage(0);
                lastToolId = viewId;
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_overlay) {
                showToolPage(8);
                lastToolId = viewId;
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_sticker) {
                // The sticker tool ends frame mode and saves the matrix so cancel can restore it.
                setImagePair(0, null, null);
                showToolPage(3);
                lastToolId = viewId;
                EventTracker.logEvent(this, "Frame-Sticker");
                editorView.saveMatrix();
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_text) {
                showToolPage(9);
                if (textHelper != null) {
                    // The text helper opens its editor in the text fragment container.
                    textHelper.attach(activity, stickerContainer, fragmentContainerId);
                }
                lastToolId = -1;
                EventTracker.logEvent(this, "Frame-Text");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_adj) {
                showToolPage(9);
                // Adjustments open the full filter fragment over a closed tool page.
                applyEffectPreview();
                lastToolId = -1;
                EventTracker.logEvent(this, "Frame-Adjustment");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip) {
                showToolPage(1);
                lastToolId = viewId;
                EventTracker.logEvent(this, "Frame-FrameBtn");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_save_pip_image) {
                // Save: without auto-apply there is never a pending sticker edit. A pending edit
                // is flattened first, with the matrix reset, texts set aside and stickers rendered
                // into the photo; otherwise ShareHelper starts the save flow with saveType.
                if (!autoApply) {
                    hasPendingEdit = false;
                }
                if (hasPendingEdit) {
                    editorView.resetMatrix();
                    hasPendingEdit = false;
                    removeCustomViews();
                    saveFrame(true);
                } else {
                    ShareHelper.share(this, saveType);
                }
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_cancel_pip_image) {
                // Cancel: a pending sticker edit is dropped and the matrix restored; with nothing
                // pending the discard dialog appears.
                if (!autoApply) {
                    hasPendingEdit = false;
                }
                if (hasPendingEdit) {
                    editorView.resetMatrix();
                    exitStickerMode();
                } else {
                    showDiscardDialog();
                }
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_layout) {
                showToolPage(2);
                lastToolId = viewId;
                EventTracker.logEvent(this, "Frame-Tool");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_straighten_rotate_left) {
                // Rotate and flip buttons neither change lastToolId nor switch pages, so the open
                // page stays open. The codes are 3 for left, 2 for right, 4 for horizontal flip
                // and 5 for vertical flip.
                editorView.setScaleMatrix(rotateMode);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_straighten_rotate_right) {
                editorView.setScaleMatrix(2);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_straighten_flip_horizontal) {
                editorView.setScaleMatrix(flipHorizontalMode);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_straighten_flip_vertical) {
                editorView.setScaleMatrix(flipVerticalMode);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_crop) {
                showToolPage(9);
                showCropFragment();
                lastToolId = -1;
                EventTracker.logEvent(this, "Frame-Crop");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_blur) {
                openBlur();
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_brush) {
                showBrushFragment();
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_blender) {
                showToolPage(4);
                lastToolId = viewId;
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.btn_sticker_shop) {
                // Request 2311 comes back to the sticker branch of onActivityResult.
                openShop(2311);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_cut) {
                showToolPage(9);
                lastToolId = -1;
                // Request 9 leads through onActivityResult to the cut screen.
                pickImageFromGallery(9);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_dispersion) {
                showToolPage(9);
                lastToolId = -1;
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_motion) {
                selectMotionTool();
            } else if (viewId != filtersforselfie.sweet.face.camera.R.id.button_pip_watermark) {
                if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_pip) {
                    showPipFragment();
                } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_glitch) {
                    showGlitchFragment();
                } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_color) {
                    openColorSplash();
                } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_blur_effect) {
                    showEffectFragment();
                } else if (viewId == filtersforselfie.sweet.face.camera.R.id.btn_sticker_echo) {
                    showEchoFragment();
                } else if (fullFilterFragment != null && fullFilterFragment.isVisible()) {
                    fullFilterFragment.myClickHandler(viewSender);
                }
            } else {
                showToolPage(6);
                lastToolId = viewId;
            }
        } else {
            // Tapping the tool that is already open closes its page.
            showToolPage(9);
            lastToolId = -1;
        }
    }


    public final void initStickerEditViews() {
        // Looks up the sticker option panels and eraser controls, then wires their listeners.
        stickerOptionsContainer = findViewById(R.id.fl_sticker_edit);
        stickerToolContainer = findViewById(R.id.fl_eraser_sticker);
        mainControlsLayout = findViewById(R.id.ll_sticker_edit_option);
        eraserPanel = findViewById(R.id.ll_sticker_edit_eraser);
        alphaOptionsLayout = findViewById(R.id.ll_sticker_edit_transparent);
        skewLayout = findViewById(R.id.ll_sticker_skew);
        blurControlsLayout = findViewById(R.id.ll_sticker_edit_blur);
        hairColorLayout = findViewById(R.id.ll_sticker_hair_color);
        sizeCountText = findViewById(R.id.tvSizeCount);
        hardnessCountText = findViewById(R.id.tvHardnessCount);
        sizeSeekBar = findViewById(R.id.seekbar_size_cut);
        hardnessEraserSeekBar = findViewById(R.id.seekbar_hardness_cut);
        // The starting positions are set before setupEraserSeekBars attaches listeners, so no
        // listener fires for them.
        sizeSeekBar.setProgress(25);
        hardnessEraserSeekBar.setProgress(75);
        opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        blurStickerSeekBar = findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);
        backButton = findViewById(R.id.btnBackEraser);
        eraseModeLayout = findViewById(R.id.layout_eraser);
        restoreModeLayout = findViewById(R.id.layout_redraw);
        zoomModeLayout = findViewById(R.id.layout_zoom);
        zoomModeButton = findViewById(R.id.btn_zoom_cut);
        eraseModeButton = findViewById(R.id.btn_eraser_cut);
        // Erase mode starts selected.
        eraseModeButton.setSelected(true);
        restoreModeButton = findViewById(R.id.btn_redraw_cut);
        setupEraserSeekBars();
        setupModeListeners();
        ViewUtils.styleSeekBar(this, opacitySeekBar);
    }


    public final void initWatermarkViews() {
        addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        watermarkLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        noneImageView = findViewById(R.id.imvNone);
        bottomBar = findViewById(R.id.watermarkView);
        watermarkList = findViewById(R.id.recyclerView_Watermark);
        watermarkList.setLayoutManager(watermarkLayoutManager);
        // frameItems must be loaded before setupWatermarkList builds its adapter from it.
        frameItems = WatermarkLoader.loadWatermarks(activity);
        setupWatermarkList();
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a completed download the stickers are repopulated and
        // the returned page selected; otherwise a non-empty sticker name is selected directly.
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            // The shop result is read only when data came back.
            if (data != null) {
                String stickerName = data.getStringExtra("is_use_sticker");
                if (data.getBooleanExtra("is_download_completed", false)) {
                    if (stickerFragment != null) {
                        int page = stickerFragment.populateStickers(stickerName);
                        stickerFragment.releaseResources();
                        stickerFragment.selectPage(page);
                    }
                } else if (stickerName != null && !stickerName.equals("")) {
                    if (stickerFragment != null) {
                        stickerFragment.selectSticker(stickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK && data != null) {
            // Request 9: the picked image's orientation is read from the returned uri, then
            // ImagePicker prepares it and CutActivity opens with request 10.
            final int orientation = getImageRotation(data.getData());
            final ImagePicker picker = new ImagePicker(this);
            picker.setCallback(new ImagePicker.Callback() {
                @Override
                public void onReady() {
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", picker.imagePath);
                    cutIntent.putExtra("orientationImage", orientation);
                    cutIntent.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(cutIntent, 10);
                }

                @Override
                public void onDenied() {
                    // A denied permission shows the picker again.
                    picker.show();
                }

                @Override
                public void onCancelled() {
                    picker.dismiss();
                }
            });
            picker.handleResult(data, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // Request 10: CutActivity leaves its result in the internal file tmp191119, which
            // becomes a new sticker with its position reset.
            try (InputStream cutStream = openFileInput("tmp191119")) {
                addBitmapSticker(BitmapFactory.decodeStream(cutStream), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request 1 goes to imagePicker when one exists.
            if (imagePicker != null) {
                imagePicker.handleResult(data, 1);
            }
        } else if (!(requestCode == 1 && resultCode == RESULT_CANCELED)) {
            // Request 216: the returned image becomes the photo with its orientation applied; the
            // frame sticker is refitted, the pattern selection cleared, the canvas refitted and
            // the watermark rebuilt.
            if (requestCode == 216 && resultCode == RESULT_OK) {
                int rotationAngle = 0;
                String tempImagePath = PathUtils.getPathFromUri(this, data.getData());
                try {
                    rotationAngle = ViewUtils.readOrientation(tempImagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = ViewUtils.rotateBitmap(BitmapFactory.decodeFile(tempImagePath), tempImagePath, rotationAngle);
                cacheBitmaps(bitmap);
                if (frameView != null) {
                    fitStickerToScreen(frameView);
                }
                if (patternAdapter != null) {
                    patternAdapter.setSelected(-1);
                }
                if (editorView != null) {
                    editorView.fitImage();
                    editorView.invalidate();
                }
                updateTransparentLabel(true);
                applyWaterMark(bitmap);
            } else if (requestCode == ShopActivity.REQUEST_FRAME && resultCode == RESULT_OK) {
                // A frame shop return is applied only while the frame image fragment is visible:
                // frames reload after a download, and a named frame is selected.
                if (data != null) {
                    frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                    if (frameImageFragment != null && frameImageFragment.isVisible()) {
                        if (data.getBooleanExtra("is_download_completed", false)) {
                            frameImageFragment.reloadFrames();
                        }
                        String stickerName = data.getStringExtra("is_use_sticker");
                        if (stickerName != null && !stickerName.equals("")) {
                            frameImageFragment.selectFrame(stickerName);
                        }
                    }
                }
            } else if (requestCode == 2313 && resultCode == RESULT_OK && data != null) {
                // Request 2313: after a download the category data is rebuilt, then a named pack
                // is opened.
                if (data.getBooleanExtra("is_download_completed", false)) {
                    stickerList = loadStickerList();
                }
                String stickerName = data.getStringExtra("is_use_sticker");
                if (stickerName != null && !stickerName.equals("")) {
                    selectFrameByName(stickerName);
                }
            }
        }
    }


    /** Closes the innermost open panel or fragment; only when none is open, asks to discard. */
    @Override
    public void onBackPressed() {
        // Without auto-apply, back first closes an open sticker tool: skew, eraser, colour, alpha
        // or blur, in that order. The pending edit flag is dropped either way.
        if (!autoApply) {
            hasPendingEdit = false;
            if (skewActive) {
                if (skewController != null) {
                    finishSkew(false);
                }
                // Back is consumed even when no sticker is selected, and skewActive is left as it
                // was here.
                return;
            } else if (eraserActive) {
                eraserActive = false;
                if (eraserView != null) {
                    finishEraser(false);
                }
                return;
            } else if (hairColorPanelActive) {
                hairColorPanelActive = false;
                hideHairColorPanel();
                return;
            } else if (alphaPanelActive) {
                alphaPanelActive = false;
                hideAlphaPanel();
                return;
            } else if (blurStickerPanelActive) {
                blurStickerPanelActive = false;
                hideBlurStickerPanel();
                return;
            }
        }
        // A pending sticker edit in auto-apply mode restores the saved matrix, then closes the
        // innermost sticker tool, or leaves sticker mode when none is open.
        if (hasPendingEdit) {
            editorView.resetMatrix();
            if (eraserActive) {
                eraserActive = false;
                finishEraser(false);
            } else if (skewActive) {
                finishSkew(false);
            } else if (hairColorPanelActive) {
                hairColorPanelActive = false;
                hideHairColorPanel();
            } else if (alphaPanelActive) {
                alphaPanelActive = false;
                hideAlphaPanel();
            } else if (blurStickerPanelActive) {
                blurStickerPanelActive = false;
                hideBlurStickerPanel();
            } else {
                exitStickerMode();
            }
            return;
        }
        if (stickerController == null) {
            stickerController = new StickerLayout();
        }
        if (textHelper == null) {
            textHelper = new BackgroundHelper();
        }
        // Otherwise the first visible fragment, checked in this order, is closed through its own
        // cancel path.
        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.cancelCrop();
        } else if (motionFragment != null && motionFragment.isVisible()) {
            motionFragment.notifyResult();
        } else if (glitchFragment != null && glitchFragment.isVisible()) {
            glitchFragment.cancelEditing();
        } else if (frameImageFragment != null && frameImageFragment.isVisible()) {
            frameImageFragment.closeFragment();
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.closeFragment();
        } else if (textHelper == null || !textHelper.dismissEditor(activity)) {
            if (effectFragment != null && effectFragment.isVisible()) {
                effectFragment.saveEffect();
            } else if (brushFragment != null && brushFragment.isVisible()) {
                brushFragment.closeFragment();
            } else if (echoFragment != null && echoFragment.isVisible()) {
                echoFragment.notifyCancel();
            } else if (fullFilterFragment != null && fullFilterFragment.isVisible()) {
                // Unchanged filters just hide the fragment; changed ones go through
                // closeFilterPanel.
                if (!fullFilterFragment.hasChanges()) {
                    togglePipEffectFragment(false);
                } else if (fullFilterFragment != null && fullFilterFragment.isVisible()) {
                    fullFilterFragment.closeFilterPanel();
                }
            } else if (viewFlipper.getDisplayedChild() != 9) {
                showToolPage(9);
                lastToolId = -1;
            } else {
                if (textHelper != null && textHelper.dismissFragment(activity)) {
                    return;
                }
                if (stickerController != null && stickerController.handleBackPressed()) {
                    return;
                }
                if (textHelper != null) {
                    // While the sticker container holds a selection, back hides the sticker
                    // controls and never reaches the discard dialog.
                    if (stickerContainer != null && BackgroundHelper.hasSelection(stickerContainer)) {
                        if (mainControlsLayout.getVisibility() == View.VISIBLE) {
                            mainControlsLayout.setVisibility(View.GONE);
                        }
                        return;
                    }
                }
                showDiscardDialog();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean hasItems = true;
        // The window feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // Order matters: extras before loadEditorImage, the picture before the canvas, the canvas
        // and flipper before initViews, and handleIntentExtras last, once every list and fragment
        // exists.
        initScreenAndAds();
        initStickerEditViews();
        readIntentExtras();
        initSeekBars();
        initFrameViews();
        loadEditorImage();
        initAnimationsAndCanvas();
        showFilterFragment();
        setupStickerContainers();
        List<StickerItem> savedItems = StickerState.items;
        // Overlays are listed only when the shared StickerState holds at least one item; a null or
        // empty list leaves hasOverlayItems false.
        if (savedItems == null || savedItems.size() <= 0) {
            hasItems = false;
        }
        hasOverlayItems = hasItems;
        if (hasOverlayItems) {
            setupOverlayList();
        }
        initFrameOverlays();
        initWatermarkViews();
        initViews(savedInstanceState);
        handleIntentExtras();
    }


    @Override
    public void onDestroy() {
        // Recycles the mask, frame, photo and colour bitmaps.
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = null;
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
        if (colorBitmap != null) {
            colorBitmap.recycle();
        }
        super.onDestroy();
    }


    public void onEditStickerBtnClick(View view) {
        RelativeLayout relativeLayout;
        // Cases ending in break fall through to the line after the switch, which hides the layout
        // they chose; every other case returns.
        switch (view.getId()) {
            case R.id.apply_skew:
                finishSkew(true);
                return;
            case R.id.btn_blur_sticker_done:
                hideBlurStickerPanel();
                return;
            case R.id.btn_eraser_redo:
                // Undo and redo need an open eraser.
                eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                finishEraser(true);
                return;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                mainControlsLayout.setVisibility(View.VISIBLE);
                relativeLayout = focalZoomLayout;
                break;
            case R.id.btn_frame_hair_color:
                showHairColorPanel();
                return;
            case R.id.btn_frame_hair_color_back:
                hideHairColorPanel();
                return;
            case R.id.btn_frame_hair_color_none:
                // defaultColorBitmap brings back the sticker's colour from before any tint.
                stickerView.setColorBitmap(stickerView.defaultColorBitmap);
                return;
            case R.id.btn_motion_blur_sticker_done:
                mainControlsLayout.setVisibility(View.VISIBLE);
                relativeLayout = motionBlurLayout;
                break;
            case R.id.btn_sticker_blur:
                showBlurStickerPanel();
                return;
            case R.id.btn_sticker_eraser:
                startEraser();
                return;
            case R.id.btn_sticker_focal_zoom:
                mainControlsLayout.setVisibility(View.GONE);
                focalZoomLayout.setVisibility(View.VISIBLE);
                focalZoomHorizontalSeekBar.setProgress(stickerView.getFocalZoomHorizontal());
                focalZoomVerticalSeekBar.setProgress(stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                mainControlsLayout.setVisibility(View.GONE);
                motionBlurLayout.setVisibility(View.VISIBLE);
                // Truncated to int, so a distance of 37.8 shows as 37. The max is set first, so
                // setProgress is clamped to 100.
                int blurDistance = (int) (1.0f * stickerView.getMotionBlurDistance());
                motionBlurDistanceSeekBar.setMax(100);
                motionBlurDistanceSeekBar.setProgress(blurDistance);
                // Inverse of the 3.6 factor in seekBarListener: an angle of 90 gives position 25.
                int blurAngle = Math.round(stickerView.getMotionBlurAngle() / 3.6f);
                motionBlurAngleSeekBar.setMax(100);
                motionBlurAngleSeekBar.setProgress(blurAngle);
                return;
            case R.id.btn_sticker_skew:
                startSkew();
                return;
            case R.id.btn_sticker_transparent:
                showAlphaPanel();
                return;
            case R.id.btn_transparent_sticker_done:
                hideAlphaPanel();
                return;
            case R.id.resetSkew:
                skewController.resetSkew();
                return;
            default:
                return;
        }
        relativeLayout.setVisibility(View.GONE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper routes the result by request code.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Helpers and containers are created again if missing, so restoreState always receives a
        // helper and a container.
        if (textHelper == null) {
            textHelper = new BackgroundHelper();
        }
        if (stickerController == null) {
            stickerController = new StickerLayout();
        }
        if (stickerContainer == null) {
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        if (watermarkContainer == null) {
            watermarkContainer = findViewById(R.id.watermark_view_container);
            watermarkContainer.bringToFront();
        }
        if (textHelper != null) {
            // The text helper rebuilds its text views in stickerContainer from the saved bundle.
            textHelper.restoreState(activity, savedInstanceState, stickerContainer, fragmentContainerId, null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Text sticker state goes into the bundle before the superclass saves.
        if (textHelper != null) {
            textHelper.saveState(savedInstanceState, stickerContainer, null);
        }
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onStop() {
        super.onStop();
        // A running background task is cancelled when the screen stops.
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
        }
    }


    public final void addPendingViews() {
        // Adds back the text views removeCustomViews set aside, in their old order.
        for (int i = 0; i < customViews.size(); i++) {
            stickerContainer.addView(customViews.get(i));
        }
    }


    public final void showBrushFragment() {
        // The brush fragment is found by tag or created and gets a fresh callback every time; the
        // source is chosen before the added check, so a reused fragment still gets the current
        // picture, and only a new one is added.
        findViewById(R.id.motion_fragment_container).bringToFront();
        brushFragment = (StickerFragmentE) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (brushFragment == null) {
            brushFragment = StickerFragmentE.newInstance();
        }

        brushFragment.setCallback(new MotionFragment.EditListener() {
            @Override
            public void onEditFinished(boolean isChanged) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(brushFragment);
                ft.commitAllowingStateLoss();
            }

            @Override
            public void onImageApplied(Bitmap drawMaskBitmap) {
                editorView.setBlurEraserBitmap(drawMaskBitmap);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(brushFragment);
                ft.commitAllowingStateLoss();
                FrameEditorActivity.callLoadSelectedBitmap(FrameEditorActivity.this);
            }
        });

        // The filtered bitmap is only used in modes 0 and 2, and only while it is still usable
        if ((blurMode == 0 || blurMode == 2) && null != backupBitmap && !backupBitmap.isRecycled()) {
            brushFragment.setSourceBitmap(backupBitmap);
        } else {
            brushFragment.setSourceBitmap(sourceBitmap);
        }

        if (brushFragment.isAdded()) return;
        brushFragment.setArguments(getIntent().getExtras());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.motion_fragment_container, brushFragment, "brushFragment");
        ft.commit();
    }


    public void showCropFragment() {
        // Creates or reuses the crop fragment by tag; both paths attach cropListener and the
        // current source.
        findViewById(R.id.crop_fragment_container).bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(cropListener);
            if ((blurMode == 0 || blurMode == 2) && null != backupBitmap && !backupBitmap.isRecycled()) {
                cropFragment.setSourceBitmap(backupBitmap);
            } else {
                cropFragment.setSourceBitmap(sourceBitmap);
            }

            cropFragment.setArguments(getIntent().getExtras());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            ft.commit();
        } else {

            cropFragment.setCropListener(cropListener);

            if ((blurMode == 0 || blurMode == 2) && null != backupBitmap && !backupBitmap.isRecycled()) {
                cropFragment.setSourceBitmap(backupBitmap);
            } else {
                cropFragment.setSourceBitmap(sourceBitmap);
            }

        }
    }


    public final void showEffectFragment() {
        // Creates or reuses the effect fragment by tag; both paths attach effectListener and the
        // current source.
        findViewById(R.id.motion_fragment_container).bringToFront();
        effectFragment = (BlurEffectFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        if (effectFragment == null) {
            effectFragment = BlurEffectFragment.newInstance();
            effectFragment.setListener(effectListener);
            if ((blurMode == 0 || blurMode == 2) && null != backupBitmap && !backupBitmap.isRecycled()) {
                effectFragment.setSourceBitmap(backupBitmap);
            } else {
                effectFragment.setSourceBitmap(sourceBitmap);
            }
            effectFragment.setArguments(getIntent().getExtras());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.motion_fragment_container, effectFragment, "effect_fragment");
            ft.commit();
        } else {

            effectFragment.setListener(effectListener);

            if ((blurMode == 0 || blurMode == 2) && null != backupBitmap && !backupBitmap.isRecycled()) {
                effectFragment.setSourceBitmap(backupBitmap);
            } else {
                effectFragment.setSourceBitmap(sourceBitmap);
            }

        }
    }


    public final void showFilterFragment() {
        // Creates the filter fragment once and binds it to this activity; its results land in
        // backupBitmap, which drawContent shows in blur modes 0 and 2.
        if (null == filterFragment) {
            filterFragment = FilterFragment.newInstance();
            filterFragment.setSourceBitmap(sourceBitmap);
            filterFragment.setPreviewEnabled(true);
            filterFragment.initWithActivity(FrameEditorActivity.this);
            filterFragment.setImageCallback(new FilterFragment.ImageCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // Filter output replaces backupBitmap, which the other show methods prefer
                    // in modes 0 and 2. postInvalidate can be called from any thread.
                    backupBitmap = bitmap;
                    editorView.postInvalidate();
                }

                @Override
                public void onBitmapUpdated(Bitmap bitmap) {
                    backupBitmap = bitmap;
                    editorView.postInvalidate();
                }
            });
        }
    }


    public void showFullFrameFragment() {
        // Creates or finds the full filter fragment, adds it if new and hides it at once;
        // applyEffectPreview and togglePipEffectFragment show it later.
        if (null == fullFilterFragment) {
            fullFilterFragment = (FullFilterFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (null == fullFilterFragment) {
                fullFilterFragment = new FullFilterFragment();
                fullFilterFragment.setArguments(getIntent().getExtras());
                fullFilterFragment.setPreviewBitmap(sourceBitmap);

                // Exceptions from the commit are ignored.
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.pip_effect_fragment_container, fullFilterFragment, "FULL_FRAGMENT");
                    ft.commit();
                } catch (Exception ex) {
                }
            } else {
                fullFilterFragment.applyPreview(sourceBitmap, effectParams);
            }

            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.hide(fullFilterFragment);
                ft.commit();
            } catch (Exception ex) {

            }

            fullFilterFragment.setFilterListener(new FullFilterFragment.FilterListener() {
                @Override
                public void onCancel() {
                    // Cancel hides the fragment and redraws the unchanged picture.
                    togglePipEffectFragment(false);
                    editorView.postInvalidate();
                }

                @Override
                public void onPositionChanged(int position) {
                    // The position is kept for cropImage and applyFrameBitmap, which reapply the
                    // preset.
                    FrameEditorActivity.setOverlayPosition(FrameEditorActivity.this, position);
                }

                @Override
                public void onApply(Bitmap bitmap, EffectParams params) {
                    // The applied result replaces backupBitmap, and the params are copied into
                    // the editor state before redrawing.
                    backupBitmap = bitmap;
                    editorView.applyStateCopy(params);
                    editorView.postInvalidate();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.hide(FrameEditorActivity.getFullFilterFragment(FrameEditorActivity.this));
                    ft.commit();
                    editorView.postInvalidate();

                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.pip_effect_fragment_container).bringToFront();
                }
            });
        }
    }


    public final void showMotionFragment() {
        // Same create-or-reuse steps as the other effect fragments, with the motion_fragment tag
        // and motionListener.
        findViewById(R.id.motion_fragment_container).bringToFront();
        motionFragment = (MotionFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        if (motionFragment == null) {

            motionFragment = MotionFragment.newInstance();
            motionFragment.setListener(motionListener);
            if ((blurMode == 0 || blurMode == 2) && null != backupBitmap && !backupBitmap.isRecycled()) {
                motionFragment.setSourceBitmap(backupBitmap);
            } else {
                motionFragment.setSourceBitmap(sourceBitmap);
            }

            motionFragment.setArguments(getIntent().getExtras());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.motion_fragment_container, motionFragment, "motion_fragment");
            ft.commit();
        } else {

            motionFragment.setListener(motionListener);

            if ((blurMode == 0 || blurMode == 2) && null != backupBitmap && !backupBitmap.isRecycled()) {
                motionFragment.setSourceBitmap(backupBitmap);
            } else {
                motionFragment.setSourceBitmap(sourceBitmap);
            }
        }

    }


    /**
     * Erase, restore and zoom set their modes on eraserView, and exactly one icon is left
     * selected. Without an eraserView, only the icons change.
     */
    public final void setupModeListeners() {
        // The back arrow goes through onBackPressed, which closes the eraser first when auto-apply
        // is off.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        eraseModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eraserView != null) {
                    eraserView.setMode(EraserView.MODE_ERASE);
                }
                eraseModeButton.setSelected(true);
                restoreModeButton.setSelected(false);
                zoomModeButton.setSelected(false);

            }
        });

        restoreModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eraserView != null) {
                    eraserView.setMode(EraserView.MODE_RESTORE);
                }
                eraseModeButton.setSelected(false);
                zoomModeButton.setSelected(false);
                restoreModeButton.setSelected(true);

            }
        });
        zoomModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseModeButton.setSelected(false);
                zoomModeButton.setSelected(true);
                restoreModeButton.setSelected(false);
                if (eraserView != null) {
                    eraserView.setMode(EraserView.MODE_ZOOM);
                }
            }
        });
    }


    /**
     * Gives each child added to stickerContainer a touch-up hook that stores the current transform
     * in its data, so applyMatrixToStickers can later place it relative to the picture. Every
     * child must be a DecorateView.
     */
    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // getTransformMatrix returns a shared instance; applyMatrix receives it as it
                    // stands at touch-up.
                    data.applyMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }


    /**
     * Asks the media scanner to index one saved file: it connects on construction, scans once
     * connected, and disconnects when the scan completes.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }


    /**
     * Flattens the stickers into the photo: the canvas renders photo and stickers off the main
     * thread, then on the main thread the container is cleared, set-aside text views return, and
     * the render becomes the new photo.
     */
    public class BlurLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voids) {
            return FrameEditorActivity.this.editorView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The progress shown in onPreExecute is hidden first.
            getActionHandler(FrameEditorActivity.this).hide();
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!getDecorationViews(FrameEditorActivity.this).isEmpty()) {
                callAddPendingViews(FrameEditorActivity.this);
            }
            setSelectedSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getActionHandler(FrameEditorActivity.this).show();
        }
    }


    /**
     * Saves the canvas to a file in the background, then acts on the request code: save closes the
     * screen, actionInstagram sends to one app package, and share opens the share screen.
     */
    public class SaveAndShareTask extends BackgroundTask<Object, Object, Object> {
        public int saveActionType = 0;
        public String savedPath = null;

        public SaveAndShareTask() {
        }

        @Override
        public Object doInBackground(Object... args) {
            if (null != args) {
                // The first argument is the request code from saveImage.
                saveActionType = (Integer) args[0];
            }
            savedPath = EditorCanvasView.saveToFileOf(FrameEditorActivity.this.editorView);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            FrameEditorActivity.getActionHandler(FrameEditorActivity.this).hide();
            // A null path means writing failed; an error toast appears and nothing else runs.
            if (savedPath == null) {
                Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
                return;
            }
            // Save: a centred toast names the folder and the screen closes.
            if (saveActionType == actionSave) {
                super.onPostExecute(result);
                Toast toast =
                        Toast.makeText(context, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();

                finish();
            } else if (saveActionType == actionInstagram) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // From API 24 the receiving app is granted read access to the uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, ViewUtils.getFileUri(FrameEditorActivity.this, new File(savedPath), false));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, FrameEditorActivity.this.getString(R.string.hashtag_twitter) + " ");
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    // When that app is missing, the toast appears and the general share screen
                    // opens instead.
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
            // Every saved file goes to the media scanner; a null mime type lets the scanner infer
            // it from the file name.
            new MediaScanHelper(getApplicationContext(), new File(savedPath), null);
        }

        @Override
        public void onPreExecute() {
            FrameEditorActivity.getActionHandler(FrameEditorActivity.this).show();
        }
    }



    /**
     * The canvas: fits the photo or frame between the ad area and the footer, draws it with the
     * frame mask, handles drag, pinch and rotation, and renders the final image for saving. It
     * reads and writes the activity's bitmaps and matrices directly.
     */
    public class EditorCanvasView extends View {
        public float displayWidth;
        /**
         * Screen height left for the picture, computed in fitImage.
         */
        public float availableHeight;
        public float lastSize;

        /**
         * Longest side of saved and rendered images in dp; ViewUtils.dpToPx converts it to pixels.
         */
        public int maxSize = 1280;
        /**
         * Top-left corner of the fitted picture or frame on screen.
         */
        public float offsetX;
        public float offsetY;

        /**
         * Fitting box: screen width by screen height minus bottomBarHeight, set in
         * updateDimensions.
         */
        public float boxWidth;
        public float boxHeight;

        public RectF bounds = new RectF();

        public RectF imageRect = new RectF();

        public int activePointerId = -1;
        public RectF cropRect = new RectF();

        /**
         * Flag value 3 combines anti-aliasing with bitmap filtering.
         */
        public Paint bitmapPaint = new Paint(3);
        /**
         * Draws the photo with SRC_IN into the mask layer, keeping it only where the mask has
         * alpha.
         */
        public Paint bitmapPaint2 = new Paint(3);
        public RectF clipBounds = new RectF();
        public Paint maskPaint = new Paint(3);

        /**
         * fallbackScale fits the frame or photo on top; fitScale is the photo's own fit, which the
         * watermark also receives.
         */
        public float fallbackScale, fitScale;

        public float imageHeight, imageWidth;

        public float[] imageCenterPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path borderPath = new Path(), gridPath = new Path();
        public Path clipPath = new Path(), cropBottomPath = new Path();

        public boolean isDragging = false;

        public RectF tempRect = new RectF();

        public GestureDetector gestureDetector;

        public BrushHelper matrixHelper;
        public ScaleGestureDetector scaleDetector;

        /**
         * lastAngle is the detector angle of the previous rotate step; snapThreshold is in
         * degrees.
         */
        public float lastAngle = 0.0f, snapThreshold = 4;

        public Paint guidePaint = new Paint();

        /**
         * The radius setBlurBitmap last applied; a repeated request is skipped.
         */
        public int blurLevel = 0;

        public int pendingAlpha = 0;

        public float lastOffsetX = 0, lastOffsetY = 0;

        /**
         * Copy of imageMatrix taken by saveMatrix and restored by resetMatrix.
         */
        public Matrix savedMatrix = new Matrix();
        public float fitOffsetY;
        public float fitOffsetX;
        public float lastTouchX;
        public float lastTouchY;
        public RectF rectF = new RectF();
        public float[] mapPoints = new float[2];
        public RectF rect = new RectF();
        // true when the last touch went down outside the mask bounds
        public boolean touchOutsideMask = true;
        /**
         * Net quarter turns in degrees since the last fit: +90 per right turn, -90 per left, reset
         * by fitImage.
         */
        public int rotation = 0;
        public float touchDownX;
        public float touchDownY;
        public float lastX;
        public float lastY;
        public float pivotX;
        public float pivotY;
        public float oldDistance;
        public float oldRotation;
        public float newRotation;
        public RectF bitmapRect = new RectF();
        public RectF destRect = new RectF();
        public RectF boundsRect = new RectF();
        public float[] points = new float[2];
        public RectF srcRect = new RectF();
        public boolean firstDraw = true;
        public Paint overlayPaint = new Paint(3);
        public PointF midPoint = new PointF();
        public Path drawPath = new Path();
        public boolean snapToAngle = false;
        public RectF snapRect = new RectF();
        public BrushHelper.RotationListener rotationListener =
                new BrushHelper.RotationListener() {
            @Override
            public void onRotate(BrushHelper detector) {
                // Each step rotates imageMatrix by the change in detector angle about the
                // picture's centre.
                float angle = detector.getAngle();
                float currentAngle = EditorCanvasView.this.getRotationDegrees(FrameEditorActivity.this.imageMatrix);
                // Stay snapped while the image already lies on a right angle and the gesture moved only a little
                if (currentAngle == 0.0F || currentAngle == 90.0F || currentAngle == 180.0F
                        || currentAngle == -180.0F || currentAngle == -90.0F) {
                    // At a right angle, a change below 4 degrees is dropped, so the picture stays
                    // at the right angle until the gesture moves further.
                    if (Math.abs(lastAngle - angle) < snapThreshold) {
                        snapToAngle = true;
                        return;
                    }
                }
                // The chain's final else clears snapToAngle only when no right angle is near.
                // Example: currentAngle -88, lastAngle 10, angle 11 gives -87, which is within 3
                // of -90, so it snaps.
                if (Math.abs(currentAngle - lastAngle + angle) < snapThreshold) {
                    snapToAngle = true;
                } else if (Math.abs(90.0F - (currentAngle - lastAngle + angle)) < snapThreshold) {
                    snapToAngle = true;
                } else if (Math.abs(180.0F - (currentAngle - lastAngle + angle)) < snapThreshold) {
                    snapToAngle = true;
                } else if (Math.abs(-180.0F - (currentAngle - lastAngle + angle)) < snapThreshold) {
                    snapToAngle = true;
                } else if (Math.abs(-90.0F - (currentAngle - lastAngle + angle)) < snapThreshold) {
                    snapToAngle = true;
                } else {
                    snapToAngle = false;
                }
                PointF centerOfImage = EditorCanvasView.this.getCenterOfImage();
                // lastAngle - angle is the step since the last callback; angles 10 then 12 rotate
                // by -2 degrees.
                FrameEditorActivity.this.imageMatrix.postRotate(lastAngle - angle, centerOfImage.x, centerOfImage.y);
                lastAngle = angle;
                invalidate();
            }
        };
        public int viewWidth = 0;
        public int viewHeight = 0;
        public Matrix canvasMatrix = new Matrix();
        public Path brushPath = new Path();
        public Path erasePath = new Path();
        public float strokeWidth;
        public float x;
        public float y;


        public float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // A rotation by t stores cos t at MSCALE_X and -sin t at MSKEW_X, so this yields minus
            // the rotation, rounded to whole degrees: after postRotate(30) it returns -30. Uniform
            // scaling does not change the result.
            return (float) Math.round(Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X])));
        }


        public final void refreshBounds() {
            // Updates the picture's screen bounds and its unscaled rectangle, then moves the
            // stickers with the picture.
            bounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            imageMatrix.mapRect(bounds);

            imageRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getTransformMatrix());
        }

        public EditorCanvasView(Context context) {
            // Needs sourceBitmap set, since fitImage and the size fields read it. It fits the
            // picture, creates the scale, scroll and rotation detectors, and sets up the dashed
            // guide paint.
            super(context);

            bitmapPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            displayWidth = (float) screenWidth;

            fitImage();
            updateDimensions();

            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());

            gestureDetector = new GestureDetector(context, new ScrollGestureListener());

            imageWidth = sourceBitmap.getWidth();

            imageHeight =  sourceBitmap.getHeight();

            matrixHelper = new BrushHelper(rotationListener);

            tempRect.set(0, 0, imageWidth, imageHeight);

            // dash length of the guide lines, derived from the screen width
            float guideStroke = screenWidth / 40.0f;

            // A zero screen width would give no dash, so 5 is used instead; with 1080 pixels the
            // dash is 27 and the stroke 4.5.
            if (guideStroke <= 0.0f) {
                guideStroke = 5.0f;
            }

            float lineMargin = guideStroke / 6.0f;

            if (lineMargin <= 0.0f) {
                lineMargin = 5.0f;
            }

            guidePaint.setStrokeWidth(lineMargin);
            guidePaint.setPathEffect(new DashPathEffect(new float[] {guideStroke, guideStroke}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);



            updateGuides();
        }

        /**
         * Static accessors used by the nested gesture listeners and by SaveAndShareTask.
         */
        public static float getLastOffsetX(EditorCanvasView view) {
            return view.lastOffsetX;
        }

        public static float getLastOffsetY(EditorCanvasView view) {
            return view.lastOffsetY;
        }

        public static void refreshBoundsOf(EditorCanvasView view) {
            view.refreshBounds();
        }

        public static String saveToFileOf(EditorCanvasView view) {
            return view.saveToFile();
        }

        public static float getLastSize(EditorCanvasView view) {
            return view.lastSize;
        }

        /**
         * Crops the source bitmap to the area from (cropX, cropY) to (cropWidth, cropHeight).
         */
        public void cropImage(int cropX, int cropY, int cropWidth, int cropHeight)
        {
            Bitmap bitmapCopy = sourceBitmap;

            // The limits are clamped to the picture: with imageWidth 1000, a cropWidth of 1200
            // becomes 1000.
            if (cropWidth > imageWidth)
            {
                cropWidth = (int) imageWidth;
            }

            if (cropHeight > imageHeight)
            {
                cropHeight = (int) imageHeight;
            }

            // An empty or inverted area changes nothing; cropX 100 with cropWidth 600 gives a
            // result 500 pixels wide.
            if (cropWidth - cropX > 0 && cropHeight - cropY > 0)
            {

                sourceBitmap = Bitmap.createBitmap(bitmapCopy, cropX, cropY, cropWidth - cropX, cropHeight - cropY);
                // backupBitmap points at the crop too, so no earlier filter result is drawn over
                // it until the preset is applied again.
                backupBitmap = sourceBitmap;

                getFilterFragment(FrameEditorActivity.this).replaceBitmap(sourceBitmap);

                if (getEffectParams(FrameEditorActivity.this).offsetX != 0 || getEffectParams(FrameEditorActivity.this).offsetY != 0) {
                    getFilterFragment(FrameEditorActivity.this).updateEffect(getEffectParams(FrameEditorActivity.this));
                }

                getFilterFragment(FrameEditorActivity.this).applyFilterPreset(getSelectedOverlayPos(FrameEditorActivity.this),
                        getEffectParams(FrameEditorActivity.this));


                editorView.bitmapPaint.setAlpha(getOverlayAlpha(FrameEditorActivity.this));

                // The old bitmap is recycled only when createBitmap returned a different object.
                if (bitmapCopy != sourceBitmap) {
                    bitmapCopy.recycle();
                }
                imageHeight = sourceBitmap.getHeight();
                imageWidth = sourceBitmap.getWidth();
                tempRect.set(0, 0, imageWidth, imageHeight);

                fitImage();
                updateGuides();

                // setScaleMatrix(0) refits the picture and moves the watermark.
                setScaleMatrix(0);
            }
        }

        public final void drawContent(Canvas canvas) {
            // In frame mode the mask is drawn in an offscreen layer, the photo is drawn into it
            // with SRC_IN, the layer is merged, and the frame overlay goes on top; without a frame
            // only the photo is drawn.
            if (activeMode != -1) {
                clipBounds.set(0.0f, 0.0f, (float) (screenWidth),
                        (float) (screenHeight));

                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    // The layer keeps SRC_IN to the mask alone, so the photo does not combine with
                    // anything drawn earlier on the canvas.
                    int saveLayer = canvas.saveLayer(clipBounds, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(maskBitmap, blurMatrix, maskPaint);

                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        // The filtered backup is drawn in modes 0 and 2 while it is usable,
                        // otherwise the photo.
                        Bitmap displayBitmap = (backupBitmap != null && !backupBitmap.isRecycled())
                                ? ((blurMode == 0 || blurMode == 2) ? backupBitmap : sourceBitmap)
                                : sourceBitmap;
                        canvas.drawBitmap(displayBitmap, imageMatrix, bitmapPaint2);
                    }

                    canvas.restoreToCount(saveLayer);
                }

                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, drawMatrix, bitmapPaint);
                }
            } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {

                Bitmap displayBitmap = (backupBitmap != null && !backupBitmap.isRecycled())
                        ? ((blurMode == 0 || blurMode == 2) ? backupBitmap : sourceBitmap)
                        : sourceBitmap;

                canvas.drawBitmap(displayBitmap, imageMatrix, bitmapPaint);
            }

            // While dragging, the centre guides are mapped through imageMatrix and drawn dashed.
            if (isDragging) {
                clipPath.transform(imageMatrix, borderPath);
                cropBottomPath.transform(imageMatrix, gridPath);
                canvas.drawPath(borderPath, guidePaint);
                canvas.drawPath(gridPath, guidePaint);
            }

        }

        public void fitMatrixToView(Matrix targetMatrix, float bitmapWidth, float bitmapHeight)
        {
            // Cover fit: the larger ratio fills the box and the overflow is split evenly. A 500 by
            // 500 bitmap in a 1000 by 800 box scales by 2 to 1000 by 1000 and sits 100 above
            // offsetY.
            targetMatrix.reset();

            float scaleFactor = Math.max(boxWidth / bitmapWidth, boxHeight / bitmapHeight);
            float offsetX = this.offsetX + (boxWidth - bitmapWidth * scaleFactor) / 2f;
            float offsetY = this.offsetY + (boxHeight - bitmapHeight * scaleFactor) / 2f;

            targetMatrix.postScale(scaleFactor, scaleFactor);
            targetMatrix.postTranslate(offsetX, offsetY);
        }

        public void applyStateCopy(EffectParams params)
        {
            // Copies into the activity's effectParams, so later edits to params do not reach it.
            effectParams = new EffectParams(params);
        }

        public boolean fitsAtFullWidth(Bitmap sourceBitmap)
        {
            // True when the bitmap scaled to the display width fits in availableHeight: 2000 by
            // 1500 on a 1080 display becomes 810 high, so it fits when at least 810 pixels are
            // available.
            float resizeFactor = displayWidth / (float) sourceBitmap.getWidth();
            return availableHeight >= resizeFactor * (float) sourceBitmap.getHeight();
        }

        public void resetMatrix() {
            // Brings back the matrix from saveMatrix and re-places the stickers.
            imageMatrix.set(savedMatrix);
            refreshBounds();
            invalidate();
        }

        public void applyMatrixTransform(Matrix matrix) {
            // Bakes a rotation or flip into a new bitmap with filtering, which applyBitmap makes
            // the photo.
            Bitmap transformed = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

            callApplyBitmap(FrameEditorActivity.this, transformed);
        }

        /**
         * Renders the edited image with its stickers, texts and watermark and writes it to
         * external storage; PNG when a paint is translucent, JPEG otherwise.
         *
         * @return the path of the written file, or null when it could not be written
         */
        public final String saveToFile() {
            int frameSize;

            int sourceWidth, sourceHeight, frameWidth, frameHeight;
            float leftMargin, topMargin;
            float scaleFactor;
            Bitmap exportBitmap;
            Canvas drawingCanvas;
            Matrix exportMatrix;

            // frameSize is the pixel length of the output's longest side.
            frameSize = ViewUtils.dpToPx(context, maxSize);
            // Without a frame, the same fit as fitImage finds where the photo sits on screen.
            if (activeMode == -1) {
                sourceWidth = sourceBitmap.getWidth();
                sourceHeight = sourceBitmap.getHeight();

                float resizeRatio;
                if (fitsAtFullWidth(sourceBitmap)) {
                    resizeRatio = displayWidth / sourceBitmap.getWidth();
                    leftMargin = (int) ((screenWidth - boxWidth) / 2.0f);
                } else {
                    resizeRatio = availableHeight / sourceBitmap.getHeight();
                    leftMargin = screenWidth / 2.0f - (sourceBitmap.getWidth() * resizeRatio) / 2.0f;
                }
                // Centers the frame vertically in screenHeight, offset by half of the ad height.
                topMargin = (screenHeight + getAdHeight(FrameEditorActivity.this)) / 2.0f - (sourceBitmap.getHeight() * resizeRatio) / 2.0f;

                // The on-screen picture size, which the output then scales up or down.
                frameWidth = (int) (sourceWidth * resizeRatio);
                frameHeight = (int) (sourceHeight * resizeRatio);

                // A 1080 by 810 picture with frameSize 2560 gives a factor of about 2.37 and a
                // 2560 by 1920 output.
                scaleFactor = (float) frameSize / Math.max(frameHeight, frameWidth);

                // A side that would round to 0 keeps its screen size.
                if ((int) (frameWidth * scaleFactor) > 0) {
                    frameWidth = (int) (frameWidth * scaleFactor);
                }
                if ((int) (frameHeight * scaleFactor) > 0) {
                    frameHeight = (int) (frameHeight * scaleFactor);
                }


                exportBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                drawingCanvas = new Canvas(exportBitmap);
                exportMatrix = new Matrix();
            } else {
                // In frame mode the frame's screen corner is the origin and the frame's size sets
                // the output.
                leftMargin = offsetX;
                topMargin = offsetY;

                sourceWidth = overlayBitmap.getWidth();
                sourceHeight = overlayBitmap.getHeight();
                float scale;
                if (fitsAtFullWidth(overlayBitmap)) {
                    scale = Math.min(boxWidth / sourceWidth, boxHeight / sourceHeight);
                } else {
                    scale = fallbackScale;
                }
                frameWidth = (int) (sourceWidth * scale);
                frameHeight = (int) (sourceHeight * scale);
                scaleFactor = (float) frameSize / Math.max(frameHeight, frameWidth);

                if ((int) (frameWidth * scaleFactor) > 0) {
                    frameWidth = (int) (frameWidth * scaleFactor);
                }
                if ((int) (frameHeight * scaleFactor) > 0) {
                    frameHeight = (int) (frameHeight * scaleFactor);
                }

                exportBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                drawingCanvas = new Canvas(exportBitmap);
                exportMatrix = new Matrix();
            }

            exportMatrix.reset();
            // Translating by minus the margins moves the picture's screen corner to the origin
            // before the scale, so screen positions map straight into the output.
            exportMatrix.postTranslate(-leftMargin, -topMargin);
            exportMatrix.postScale(scaleFactor, scaleFactor);
            drawingCanvas.setMatrix(exportMatrix);

            drawContent(drawingCanvas);
            // This save is restored after the stickers, which returns the canvas to exportMatrix
            // for the watermark.
            drawingCanvas.save();

            boolean requiresTransparency = false;

            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                Matrix localTransform = new Matrix();
                if (child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    StickerData data = sticker.getStickerData();
                    localTransform.set(data.getMatrix());

                    // Each sticker's own screen matrix gets the same shift and scale, so it lands
                    // where it was shown.
                    localTransform.postTranslate(-leftMargin, -topMargin);
                    localTransform.postScale(scaleFactor, scaleFactor);
                    drawingCanvas.setMatrix(localTransform);
                    Bitmap stickerBitmap = sticker.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        drawingCanvas.drawBitmap(stickerBitmap, data.xOffset, data.yOffset, sticker.stickerPaint);
                    }
                } else if (child instanceof TextStickerView) {
                    TextData textData = ((TextStickerView) child).getTextData();
                    // A text with a default matrix is drawn with the shift and scale alone.
                    if (!textData.hasDefaultMatrix()) {
                        localTransform.set(textData.getMatrix());
                    }
                    localTransform.postTranslate(-leftMargin, -topMargin);
                    localTransform.postScale(scaleFactor, scaleFactor);
                    drawingCanvas.setMatrix(localTransform);
                    BackgroundHelper.draw(drawingCanvas, textData, FrameEditorActivity.this.screenWidth);
                }
            }

            drawingCanvas.restore();

            // The watermark text is drawn under exportMatrix at the positions the watermark view
            // reports, only when it is not hidden.
            if (getWatermarkView(FrameEditorActivity.this) != null && !getWatermarkView(FrameEditorActivity.this).isHidden()) {
                drawingCanvas.drawText(getWatermarkView(FrameEditorActivity.this).getWaterMarkText(),
                        getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                        getWatermarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
            }

            // A faded foreground or mask needs alpha in the file, so PNG is used; otherwise JPEG
            // at quality 90.
            if (editorView.bitmapPaint.getAlpha() < 255 || editorView.maskPaint.getAlpha() < 255) {
                requiresTransparency = true;
            }

            // External storage, the directory string and the current time in milliseconds, so each
            // save gets a new file.
            String fileName = Environment.getExternalStorageDirectory().toString()
                    + FrameEditorActivity.this.getString(filtersforselfie.sweet.face.camera.R.string.directory)
                    + String.valueOf(System.currentTimeMillis()) + (requiresTransparency ? ".png" : ".jpg");

            File outputFile = new File(fileName);
            outputFile.getParentFile().mkdirs();

            try {
                OutputStream outputStream = new FileOutputStream(fileName);
                // compress reports a failed write by returning false rather than by throwing.
                if (requiresTransparency) {
                    if (!exportBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) fileName = null;
                } else {
                    if (!exportBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) fileName = null;
                }
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fileName = null;
            } catch (IOException e) {
                e.printStackTrace();
                fileName = null;
            }

            // The export bitmap is recycled after writing, whether it succeeded or not.
            exportBitmap.recycle();
            return fileName;
        }

        /**
         * Renders the edited image with its stickers into a new bitmap.
         */
        public Bitmap renderBitmap() {

            // Same geometry as saveToFile, but without text stickers or watermark, and the bitmap
            // is returned instead of written.
            int frameSize = ViewUtils.dpToPx(context, maxSize);
            Bitmap outputBitmap;

            Canvas localCanvas;

            float leftMargin, topMargin;
            float scale;
            Matrix localMatrix;
            if (activeMode == -1) {
                float width = sourceBitmap.getWidth();
                float height = sourceBitmap.getHeight();


                float screenScale;
                if (fitsAtFullWidth(sourceBitmap)) {
                    screenScale = displayWidth / sourceBitmap.getWidth();
                    leftMargin = (int) ((screenWidth - boxWidth) / 2.0f);
                } else {
                    screenScale = availableHeight / sourceBitmap.getHeight();
                    leftMargin = screenWidth / 2.0f - (sourceBitmap.getWidth() * screenScale) / 2.0f;
                }
                topMargin = (screenHeight + getAdHeight(FrameEditorActivity.this)) / 2.0F - (sourceBitmap.getHeight() * screenScale) / 2.0F;

                int zoomWidth = (int) (width * screenScale);
                int zoomHeight = (int) (height * screenScale);

                scale = (float) frameSize / Math.max(zoomHeight, zoomWidth);

                if ((int) (zoomWidth * scale) > 0) {
                    zoomWidth = (int) (zoomWidth * scale);
                }
                if ((int) (zoomHeight * scale) > 0) {
                    zoomHeight = (int) (zoomHeight * scale);
                }

                outputBitmap = Bitmap.createBitmap(zoomWidth, zoomHeight, Bitmap.Config.ARGB_8888);

                localCanvas = new Canvas(outputBitmap);
                localMatrix = new Matrix();
            } else {
                leftMargin = this.offsetX;
                topMargin = this.offsetY;
                float width = overlayBitmap.getWidth();
                float height = overlayBitmap.getHeight();

                float screenScale;
                if (fitsAtFullWidth(overlayBitmap)) {
                    screenScale = Math.min(boxWidth / width, boxHeight / height);
                } else {
                    screenScale = fallbackScale;
                }

                int zoomWidth = (int) (width * screenScale);
                int zoomHeight = (int) (height * screenScale);

                scale = (float) frameSize / Math.max(zoomHeight, zoomWidth);

                if ((int) (zoomWidth * scale) > 0) {
                    zoomWidth = (int) (zoomWidth * scale);
                }
                if ((int) (zoomHeight * scale) > 0) {
                    zoomHeight = (int) (zoomHeight * scale);
                }

                outputBitmap = Bitmap.createBitmap(zoomWidth, zoomHeight, Bitmap.Config.ARGB_8888);

                localCanvas = new Canvas(outputBitmap);
                localMatrix = new Matrix();
            }

            localMatrix.reset();
            localMatrix.postTranslate(-leftMargin, -topMargin);
            localMatrix.postScale(scale, scale);
            localCanvas.setMatrix(localMatrix);

            drawContent(localCanvas);
            localCanvas.save();

            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix stickerMatrix = new Matrix();
                View child = stickerContainer.getChildAt(i);
                if ((child instanceof StickerView)) {


                    StickerView stickerView = (StickerView) child;
                    StickerData data = stickerView.getStickerData();
                    stickerMatrix.set(data.getMatrix());

                    stickerMatrix.postTranslate(-leftMargin, -topMargin);
                    stickerMatrix.postScale(scale, scale);
                    localCanvas.setMatrix(stickerMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if ((stickerBitmap != null) && (!stickerBitmap.isRecycled())) {
                        localCanvas.drawBitmap(stickerBitmap, data.xOffset, data.yOffset, stickerView.stickerPaint);
                    }
                }
            }
            localCanvas.restore();

            return outputBitmap;
        }

        public void fitImage() {
            // Recomputes every fit from the screen, ad and header sizes: availableHeight,
            // fallbackScale and the offsets for the top picture, imageMatrix for the photo,
            // drawMatrix for the frame, blurMatrix for the mask, and cropRect for touch tests.
            if (sourceBitmap != null) {
                updateDimensions();
                rotation = 0;
                displayWidth = screenWidth;

                // With a mask, the target is the mask's size, so maxRatio scales the photo to
                // cover it; without one both ratios are 1.
                float targetWidth = (maskBitmap == null) ? (float) sourceBitmap.getWidth() : (float) maskBitmap.getWidth();
                float targetHeight = (maskBitmap == null) ? (float) sourceBitmap.getHeight() : (float) maskBitmap.getHeight();
                float sourceWidth = sourceBitmap.getWidth();
                float sourceHeight = sourceBitmap.getHeight();
                float widthRatio = targetWidth / sourceWidth;
                float heightRatio = targetHeight / sourceHeight;
                float maxRatio = Math.max(widthRatio, heightRatio);

                // A zero selectedFrameRes falls back to the header height.
                float reservedHeight = getSelectedFrameRes(FrameEditorActivity.this);
                if (reservedHeight == 0) {
                    reservedHeight = getResources().getDimension(R.dimen.header_height);
                }
                // The height left for the picture is the screen minus padding, ad banner,
                // header and frame.
                availableHeight = (float) (screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - getAdHeight(FrameEditorActivity.this) - getResources().getDimension(R.dimen.header_height) - reservedHeight);
                // The frame, when there is one, decides the fit; otherwise the photo.
                boolean fitsAtFullWidth = (overlayBitmap == null) ? fitsAtFullWidth(sourceBitmap) : fitsAtFullWidth(overlayBitmap);
                float bitmapWidth = (overlayBitmap == null) ? (float) sourceBitmap.getWidth() : (float) overlayBitmap.getWidth();
                float bitmapHeight = (overlayBitmap == null) ? (float) sourceBitmap.getHeight() : (float) overlayBitmap.getHeight();
                // Full width: the scale fills the screen width and offsetX centres the box.
                // Otherwise the height fills availableHeight and offsetX centres the narrower
                // picture.
                if (fitsAtFullWidth) {
                    fallbackScale = displayWidth / bitmapWidth;
                    offsetX = (int) ((((float) screenWidth) - boxWidth) / 2);
                } else {
                    fallbackScale = availableHeight / bitmapHeight;
                    offsetX = (screenWidth / 2f) - ((bitmapWidth * fallbackScale) / 2f);
                }
                // Centers vertically in the band from the ad height down to the screen bottom,
                // whose midpoint is (screenHeight + adHeight) / 2.
                offsetY = ((screenHeight + getAdHeight(FrameEditorActivity.this)) / 2f) - ((bitmapHeight * fallbackScale) / 2f);

                // Without a frame, imageMatrix is the fit scale followed by the centring move.
                if (activeMode == -1) {
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }

                    imageMatrix.reset();
                    if (fitsAtFullWidth(sourceBitmap)) {
                        fitScale = displayWidth / (float) sourceBitmap.getWidth();
                        fitOffsetX = (int) ((((float) screenWidth) - boxWidth) / 2);
                    } else {
                        fitScale = availableHeight / (float) sourceBitmap.getHeight();
                        fitOffsetX = (float) screenWidth / 2 - (float) sourceBitmap.getWidth() * fitScale / 2;
                    }
                    fitOffsetY = ((screenHeight + getAdHeight(FrameEditorActivity.this)) / 2f) - ((sourceBitmap.getHeight() * fitScale) / 2f);
                    imageMatrix.postScale(fitScale, fitScale);
                    imageMatrix.postTranslate(fitOffsetX, fitOffsetY);

                } else {
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    // In frame mode fitScale follows the frame, and imageMatrix starts with the
                    // cover scale into mask pixels.
                    fitScale = fallbackScale;

                    imageMatrix.reset();
                    imageMatrix.postScale(maxRatio, maxRatio);
                }
                // offset that centers the scaled source over the mask, in mask pixels
                float[] sourceOffset = {
                    -((sourceWidth * maxRatio) - targetWidth) / 2f,
                    -((maxRatio * sourceHeight) - targetHeight) / 2f
                };

                // The frame and the mask share one placement: fallbackScale then the move to
                // offsetX, offsetY.
                drawMatrix = new Matrix();
                drawMatrix.reset();

                drawMatrix.postScale(fallbackScale, fallbackScale);
                drawMatrix.postTranslate(offsetX, offsetY);

                blurMatrix = new Matrix();
                blurMatrix.reset();

                blurMatrix.postScale(fallbackScale, fallbackScale);

                if (activeMode != -1) {
                    imageMatrix.postScale(fallbackScale, fallbackScale);
                }

                blurMatrix.postTranslate(offsetX, offsetY);

                if (activeMode != -1) {
                    // The photo is centred over the mask. An 800 by 600 photo in a 400 by 400 mask
                    // gives maxRatio 0.667, a 533 by 400 photo, and a shift of 66.7 mask pixels
                    // left before the screen scale.
                    imageMatrix.postTranslate(offsetX + sourceOffset[0] * fallbackScale, offsetY + sourceOffset[1] * fallbackScale);

                    // cropRect is the mask's screen rectangle, which onTouchEvent uses to accept
                    // drags only inside the frame.
                    cropRect.set(0, 0, (float) maskBitmap.getWidth(), (float) maskBitmap.getHeight());

                    blurMatrix.mapRect(cropRect);
                }

                applyMatrixToStickers(getTransformMatrix());
            }
        }

        public final void updateGuides() {
            // Builds centre guide lines in picture pixels, each reaching one fifth past the edges;
            // drawContent maps them through imageMatrix.
            clipPath.reset();
            cropBottomPath.reset();
            clipPath.moveTo(imageWidth / 2f, -imageHeight / 5f);
            clipPath.lineTo(imageWidth / 2f, imageHeight * 6f / 5f);
            cropBottomPath.moveTo(-imageWidth / 5f, imageHeight / 2f);
            cropBottomPath.lineTo(imageWidth * 6f / 5f, imageHeight / 2f);
        }

        public void saveMatrix() {
            savedMatrix.set(imageMatrix);
        }

        public PointF getCenterOfImage() {
            // Returns the picture centre on screen in a shared PointF that the next call
            // overwrites.
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (imageCenterPoints == null) {
                imageCenterPoints = new float[2];
            }
            imageCenterPoints[0] = imageWidth / 2.0f;
            imageCenterPoints[1] = imageHeight / 2.0f;
            imageMatrix.mapPoints(imageCenterPoints);
            centerPoint.set(imageCenterPoints[0], imageCenterPoints[1]);
            return centerPoint;
        }

        public float[] getCenterOfMask() {
            // Mask centre on screen through blurMatrix, in a shared array; a mask must exist.
            mapPoints[0] = maskBitmap.getWidth() / 2.0f;
            mapPoints[1] = maskBitmap.getHeight() / 2.0f;
            blurMatrix.mapPoints(mapPoints);
            return mapPoints;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public void updateDimensions() {
            boxWidth = screenWidth;
            boxHeight = screenHeight - bottomBarHeight;
            updateGuides();
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event first.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // While stickers are edited in auto-apply mode, only the detectors move the picture; a
            // two-finger event records its midpoint as the pinch centre.
            if (isStickerEditing(FrameEditorActivity.this) && isAutoApply(FrameEditorActivity.this)) {
                // remember the pinch focus for scaling
                if (event.getPointerCount() == 2) {
                    lastOffsetX = (event.getX(0) + event.getX(1)) / 2;
                    lastOffsetY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            }
            // The rotation helper gets the event before the frame check, so two-finger rotation
            // works with or without a frame.
            matrixHelper.handleTouch(event);
            int action = event.getAction();
            // Without a frame, dragging is left to the scroll detector.
            if (activeMode == -1) {
                return false;
            }
            // Pointer-down falls through with no case, but stickers are still re-synced below.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    float downX = event.getX();
                    float downY = event.getY();
                    lastTouchX = downX;
                    lastTouchY = downY;
                    activePointerId = event.getPointerId(0);
                    // A drag is accepted only when it starts inside the frame's screen rectangle.
                    if (downX >= cropRect.left && downX <= cropRect.right && downY >= cropRect.top && downY <= cropRect.bottom) {
                        touchOutsideMask = false;
                    } else {
                        touchOutsideMask = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Xử lý sự kiện UP
                    activePointerId = -1;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchOutsideMask) {
                        return false;
                    }
                    // The move follows the tracked pointer's position.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    float moveX = event.getX(pointerIndex);
                    float moveY = event.getY(pointerIndex);
                    imageMatrix.postTranslate(moveX - lastTouchX, moveY - lastTouchY);
                    refreshBounds();
                    lastTouchX = moveX;
                    lastTouchY = moveY;
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Xử lý sự kiện CANCEL
                    activePointerId = -1;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    lastAngle = 0;
                    isDragging = false;
                    // The index of the pointer that went up.
                    int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // If the tracked pointer lifted, tracking moves to the other of the first two
                    // pointers, whose position becomes the new reference.
                    if (event.getPointerId(index) == activePointerId) {
                        index = index == 0 ? 1 : 0;
                        lastTouchX = event.getX(index);
                        lastTouchY = event.getY(index);
                        activePointerId = event.getPointerId(index);
                    }
                    break;
            }
            // Stickers follow the picture after every event.
            applyMatrixToStickers(getTransformMatrix());
            postInvalidate();
            return true;
        }

        public void setBlurBitmap(int level) {
            // Blurs the photo with Blurry into backupBitmap, which drawContent shows in modes 0
            // and 2. Negative levels count as 0, and a repeated level does nothing.
            if (level < 0) {
                level = 0;
            }
            if (blurLevel != level) {
                // Blurry hands its result only to an ImageView, at the source's size.
                ImageView blurTarget = new ImageView(context);
                Blurry.with(context).radius(level).from(sourceBitmap).into(blurTarget);
                // The result is read back from the ImageView's drawable.
                backupBitmap = ((BitmapDrawable) blurTarget.getDrawable()).getBitmap();
                blurLevel = level;
                postInvalidate();
            }
        }

        public void setBlurEraserBitmap(Bitmap blurEraserBitmap) {
            // Makes a fragment result the photo. backupBitmap is cleared so no earlier filter
            // result hides it, the filter fragment gets the new source, and setScaleMatrix(0)
            // refits.
            backupBitmap = null;
            sourceBitmap = blurEraserBitmap;
            getFilterFragment(FrameEditorActivity.this).replaceBitmap(sourceBitmap);
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap brushesBitmap) {
            // Unlike setBlurEraserBitmap, backupBitmap is kept and the filter fragment refreshes
            // all its state.
            sourceBitmap = brushesBitmap;
            getFilterFragment(FrameEditorActivity.this).replaceBitmap(sourceBitmap);
            getFilterFragment(FrameEditorActivity.this).refreshAll();
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap dispersionBitmap) {
            sourceBitmap = dispersionBitmap;
            getFilterFragment(FrameEditorActivity.this).replaceBitmap(sourceBitmap);
            getFilterFragment(FrameEditorActivity.this).refreshAll();
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        // mode 0: reset, 1: fit, 2/3: rotate by +90/-90, 4/5: flip horizontally/vertically
        public void setScaleMatrix(int mode) {
            float rotationDegrees;
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (mode == 0) {
                if (getFrameView(FrameEditorActivity.this) != null) {
                    // The frame turns opposite to the image, so turning it by rotation undoes its
                    // accumulated turn before fitImage resets rotation to 0.
                    getFrameView(FrameEditorActivity.this).rotate(rotation);
                }
                // fitImage rebuilds imageMatrix and clears rotation; the watermark view must
                // exist, since update is called on it.
                fitImage();
                getWatermarkView(FrameEditorActivity.this).update();
            } else if (mode == 1) {
                // Mode 1 needs a mask: imageMatrix is cover-fitted to the mask's size.
                fitMatrixToView(imageMatrix, maskBitmap.getWidth(), maskBitmap.getHeight());
            } else if (mode == 3) {
                rotation -= 90;
                rotationDegrees = -90.0f;
                // The turn is baked into a new bitmap about its centre; applyBitmap then makes it
                // the photo and refits.
                matrix.postRotate(rotationDegrees, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                applyMatrixTransform(matrix);
                if (getFrameView(FrameEditorActivity.this) != null) {
                    getFrameView(FrameEditorActivity.this).rotate(90.0f);
                }
            } else if (mode == 2) {
                rotation += 90;
                rotationDegrees = 90.0f;
                matrix.postRotate(rotationDegrees, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                applyMatrixTransform(matrix);
                if (getFrameView(FrameEditorActivity.this) != null) {
                    getFrameView(FrameEditorActivity.this).rotate(-90.0f);
                }
            } else if (mode == 4) {
                matrix.postScale(-1.0f, 1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                applyMatrixTransform(matrix);
                if (getFrameView(FrameEditorActivity.this) != null) {
                    // Both flips call the frame's flip, which takes no axis.
                    getFrameView(FrameEditorActivity.this).flip();
                }
            } else if (mode == 5) {
                matrix.postScale(1.0f, -1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                applyMatrixTransform(matrix);
                if (getFrameView(FrameEditorActivity.this) != null) {
                    getFrameView(FrameEditorActivity.this).flip();
                }
            }
            applyMatrixToStickers(getTransformMatrix());
            postInvalidate();
        }

        /**
         * Pans the picture from scroll gestures.
         */
        public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
            public ScrollGestureListener() {
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float scrollX, float scrollY) {
                // Scroll distances are previous minus current, hence the negation. In a frame,
                // onTouchEvent's ACTION_MOVE already moves the image, except while stickers are edited.
                if (activeMode == -1 || (isStickerEditing(FrameEditorActivity.this) && isAutoApply(FrameEditorActivity.this)))
                    imageMatrix.postTranslate(-scrollX, -scrollY);
                // Bounds and stickers are refreshed even when this listener did not move the
                // picture.
                EditorCanvasView.refreshBoundsOf(EditorCanvasView.this);
                EditorCanvasView.this.invalidate();
                return true;
            }
        }

        /**
         * Zooms the picture from pinch gestures.
         */
        public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleGestureListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (isStickerEditing(FrameEditorActivity.this) && isAutoApply(FrameEditorActivity.this)) {
                    // Sticker editing zooms about the pinch midpoint that onTouchEvent records.
                    imageMatrix.postScale(
                            scaleFactor,
                            scaleFactor, EditorCanvasView.getLastOffsetX(EditorCanvasView.this), EditorCanvasView.getLastOffsetY(EditorCanvasView.this));

                } else if (detector.isInProgress()) {
                    float[] maskCenter = getCenterOfMask();
                    // Other cases clamp each step to 0.1 to 5 and zoom about the mask centre; an
                    // ordinary step such as 1.05 passes unchanged.
                    float zoomFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(zoomFactor, zoomFactor, maskCenter[0], maskCenter[1]);
                } else {
                    float[] maskCenter = getCenterOfMask();
                    float zoomFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(zoomFactor, zoomFactor, maskCenter[0], maskCenter[1]);
                }
                EditorCanvasView.refreshBoundsOf(EditorCanvasView.this);
                EditorCanvasView.this.invalidate();
                return true;
            }
        }
}
}
