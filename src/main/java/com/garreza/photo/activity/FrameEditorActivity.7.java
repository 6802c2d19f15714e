package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import app.filter.core.OverlayListener;
import app.filter.core.LoadTask;
import app.filter.data.WatermarkLoader;
import app.filter.permission.PermissionHelper;
import app.filter.state.StickerState;
import app.filter.ui.BlurFragment;
import app.filter.ui.StickerFragmentE;
import app.filter.ui.PreviewFragment;
import app.filter.ui.BlurEffectFragment;
import app.filter.ui.CropFragment;
import app.filter.ui.FrameImageFragment;
import app.filter.ui.FullFilterFragment;
import app.filter.ui.GlitchFragment;
import app.filter.ui.MotionFragment;
import app.filter.ui.StickerFragmentS;
import app.filter.ui.StickerFragment;
import app.filter.util.PathUtils;
import app.filter.util.ViewUtils;
import app.filter.view.overlay.BackgroundHelper;
import app.filter.view.sticker.EditorCallback;
import app.filter.view.sticker.SkewView;
import app.filter.view.sticker.StickerEraser;
import app.filter.view.sticker.StickerItem;
import app.filter.view.sticker.StickerLayout;
import app.filter.view.sticker.StickerView;
import app.media.decorate.DecorateData;
import app.media.picker.ImagePicker;
import app.media.task.BackgroundTask;
import filtersforselfie.sweet.face.camera.R;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen for frames, stickers, watermarks and effect panels. Most state is kept in public
 * fields that the panels and fragments read and change directly.
 */
@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2
        implements EditorCallback {

    public LinearLayout mainControlsLayout;
    public LinearLayout restoreModeLayout;
    public Bitmap workingBitmap;
    public LinearLayout bottomLayout;
    public ImageButton brushModeButton;
    public RelativeLayout editPanel;
    public ImageButton eraserModeButton;
    public LinearLayout alphaOptionsLayout;
    public ImageButton clearModeButton;
    public RelativeLayout editorContainer;
    public LinearLayout overlayLayout;
    public Matrix displayMatrix;
    public SeekBar opacitySeekBar;
    public StickerEraser eraserView;
    public LinearLayoutManager watermarkLayoutManager;
    public StickerView stickerView;
    public RecyclerView watermarkList;
    public RelativeLayout brushLayout;
    public View noneImageView;
    public LinearLayout blurControlsLayout;
    public boolean footerScrolled;
    public EditorCanvas editorView;
    public RelativeLayout blurRelativeLayout;
    public Animation showAnimation;
    public SeekBar blurSeekBar;
    public SeekBar hardnessSeekBar;
    public Animation hideAnimation;
    public SeekBar blurStickerSeekBar;
    public Animation fadeAnimation;
    public SeekBar alphaSeekBar;
    public StickerLayout stickerController;
    public SeekBar brushSizeSeekBar;
    public Button[] toolButtons;
    public ImagePicker imagePicker;
    public FrameLayout stickerContainer;
    public Bitmap colorBitmap;
    public FrameLayout watermarkContainer;
    public PreviewFragment blurFragment;
    public BackgroundHelper blurEffect;
    public ViewFlipper viewFlipper;
    public StickerView frameView;
    public int lastToolId;
    public StickerFragment stickerFragment;
    public SkewView selectedSticker;
    public FrameImageFragment frameImageFragment;
    public FullFilterFragment activeFragment;
    public View addTextWatermarkView;
    public GlitchFragment glitchFragment;
    public View bottomBar;
    public BlurEffectFragment effectFragment;
    public OverlayListener adHelper;
    public HorizontalScrollView toolScrollView;
    public StickerFragmentS stickerFragmentS;
    public StickerFragmentE brushFragment;
    public List<StickerItem> frameItems;
    public MotionFragment motionFragment;
    public BackgroundTask backgroundTask;
    public boolean initialized;
    public BlurFragment blurFragment2;
    public CropFragment bitmapProcessor;
    public float scaleFactor;
    public SeekBar sizeSeekBar;
    public SeekBar hardnessEraserSeekBar;
    public TextView sizeCountText;
    public LoadTask patternAdapter;
    public TextView hardnessCountText;
    public Bitmap maskBitmap;
    public CircleSizePaint circleSizePaint;
    public Bitmap overlayBitmap;
    public ImageButton backButton;
    public Bitmap sourceBitmap;
    public FrameLayout stickerEditContainer;
    public LinearLayout brushModeLayout;
    public FrameLayout editorContainer2;
    public LinearLayout eraserModeLayout;
    public int ZOOM_MODE_C = 3;
    public b.m.a.c_2 activity = this;
    public int blurMode = 2;
    public Matrix imageMatrix = new Matrix();
    public Matrix baseMatrix = new Matrix();
    public int fragmentContainerId = R.id.pip_text_view_fragment_container;
    public int selectedId = -1;
    public boolean firstLoad = true;
    /**
     * Alpha uses the 0–255 range; 255 is fully opaque.
     */
    public int alphaValue = 255;
    public boolean hasPendingEdit = false;
    public boolean isEditing = false;
    public boolean eraserActive = false;
    public boolean blurPanelActive = false;
    public boolean alphaPanelActive = false;
    public boolean blurStickerPanelActive = false;
    /**
     * Defaults to true, so back skips the single-mode closing block until this is turned off.
     */
    public boolean autoApply = true;
    public List<StickerItem> stickerList = new ArrayList<>();
    public List<StickerItem> frameStickerList = new ArrayList<>();
    public ArrayList<View> customViews = new ArrayList<>();

    /** Applies the current transform matrix to every decorate view added to the container. */
    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Every child added to the container is cast to DecorateView, so any other view type added
         * there throws ClassCastException.
         */
        @Override
        public void onChildViewAdded(View parent, View newView) {
            ((DecorateView) newView).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // The matrix is read at touch-up rather than when the view is added, so it
                    // reflects the transform current at that moment.
                    data.setMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public final void initStickerViews2() {
        stickerEditContainer = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        editorContainer2 = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        mainControlsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        editPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        alphaOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        blurControlsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        overlayLayout = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        sizeCountText = (TextView) findViewById(R.id.tvSizeCount);
        hardnessCountText = (TextView) findViewById(R.id.tvHardnessCount);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        hardnessEraserSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Starting values for the eraser size and hardness sliders, set before their handlers are
        // configured.
        sizeSeekBar.setProgress(25);
        hardnessEraserSeekBar.setProgress(75);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        blurStickerSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);
        backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        brushModeLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        eraserModeLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        restoreModeLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        clearModeButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        brushModeButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // Brush mode starts as the selected eraser mode.
        brushModeButton.setSelected(true);
        eraserModeButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        setupEraserSeekBars();
        setupModeListeners();
        ViewUtils.styleSeekBar(this, opacitySeekBar);
    }

    public final void initWatermarkViews() {
        addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        // The layout manager is set before the list is filled, since RecyclerView lays out nothing
        // without one.
        watermarkLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        noneImageView = findViewById(R.id.imvNone);
        bottomBar = findViewById(R.id.watermarkView);
        watermarkList = (RecyclerView) findViewById(R.id.recyclerView_Watermark);
        watermarkList.setLayoutManager(watermarkLayoutManager);
        // Items are loaded before initWatermarkList, which works on frameItems.
        frameItems = WatermarkLoader.loadWatermarks(activity);
        initWatermarkList();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is RESULT_OK. After a completed download the stickers are repopulated and
        // the returned page selected; otherwise a non-empty sticker name is selected directly.
        if (requestCode == 2311 && resultCode == -1) {
            if (data != null) {
                String stickerName = data.getStringExtra("is_use_sticker");
                if (data.getBooleanExtra("is_download_completed", false)) {
                    if (stickerFragment != null) {
                        int id = stickerFragment.populateStickers(stickerName);
                        stickerFragment.releaseResources();
                        stickerFragment.selectPage(id);
                    }
                } else if (stickerName != null && !stickerName.equals("")) {
                    if (stickerFragment != null) {
                        stickerFragment.selectSticker(stickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == -1) {
            // Orientation is read from the returned URI before the picker starts, and the result
            // is passed to CutActivity together with the picked path. That activity's result
            // arrives as request 10.
            final int orientation = getImageRotation(data.getData());
            final ImagePicker picker = new ImagePicker(this);
            picker.setCallback(new ImagePicker.Callback() {
                @Override
                public void onReady() {
                    Intent intent2 = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    intent2.putExtra("path", picker.imagePath);
                    intent2.putExtra("orientationImage", orientation);
                    intent2.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(intent2, 10);
                }

                @Override
                public void onDenied() {
                    FrameEditorActivity.getImagePicker(FrameEditorActivity.this).show();
                }

                @Override
                public void onCancelled() {
                    FrameEditorActivity.getImagePicker(FrameEditorActivity.this).dismiss();
                }
            });
            picker.handleResult(data, 9);
        } else if (requestCode == 10 && resultCode == -1) {
            try {
                // Decodes the image stored under this name in the app's private files. If the file
                // is missing, the error is only logged and no sticker is added.
                addBitmapSticker(BitmapFactory.decodeStream(openFileInput("tmp191119")), true);
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == -1) {
            if (imagePicker != null) {
                imagePicker.handleResult(data, 1);
            }
        } else if (!(requestCode == 1 && resultCode == 0)) {
            if (requestCode == 216 && resultCode == -1) {
                int rotationAngle = 0;
                String tempImagePath = PathUtils.getPathFromUri(this, data.getData());
                // If EXIF cannot be read, the rotation stays 0 and the image is used unrotated.
                try {
                    rotationAngle = ViewUtils.getExifRotation(tempImagePath);
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                Bitmap bitmap = ViewUtils.rotateBitmap(BitmapFactory.decodeFile(tempImagePath), tempImagePath, rotationAngle);
                // After the new image is cached, the frame is refitted, the pattern selection is
                // cleared with -1 and any drawing is reset, all before the watermark is applied to
                // the new bitmap.
                cacheBitmaps(bitmap);
                if (frameView != null) {
                    fitStickerToScreen(frameView);
                }
                if (patternAdapter != null) {
                    patternAdapter.select(-1);
                }
                if (editorView != null) {
                    editorView.resetDrawing();
                    editorView.invalidate();
                }
                updateTransparentLabel(true);
                applyWaterMark(bitmap);
            } else if (requestCode == 2312 && resultCode == -1) {
                if (data != null) {
                    frameImageFragment = (FrameImageFragment) p().a("frameImageFragment");
                    if (frameImageFragment != null && frameImageFragment.h0()) {
                        // After a completed download, frames are reloaded first, so the selection
                        // that follows searches the updated set.
                        if (data.getBooleanExtra("is_download_completed", false)) {
                            frameImageFragment.reloadFrames();
                        }
                        String stickerName = data.getStringExtra("is_use_sticker");
                        if (stickerName != null && !stickerName.equals("")) {
                            frameImageFragment.selectFrame(stickerName);
                        }
                    }
                }
            } else if (requestCode == 2313 && resultCode == -1 && data != null) {
                if (data.getBooleanExtra("is_download_completed", false)) {
                    // The sticker list is rebuilt only after a completed download; the named entry
                    // is then selected from the current list.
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
        // When autoApply is off, each back press closes at most one open sticker mode, in this
        // order: editing, eraser, blur, alpha, sticker blur. hasPendingEdit is cleared first, so
        // the block below it never runs in this mode.
        if (!autoApply) {
            hasPendingEdit = false;
            if (isEditing) {
                if (selectedSticker != null) {
                    removeStickerView(false);
                }
                // Back is consumed even when no sticker is selected, and isEditing is left as it
                // was here.
                return;
            } else if (eraserActive) {
                eraserActive = false;
                if (eraserView != null) {
                    removeFrameSticker(false);
                }
                return;
            } else if (blurPanelActive) {
                blurPanelActive = false;
                hideBlurPanel();
                return;
            } else if (alphaPanelActive) {
                alphaPanelActive = false;
                hideAlphaPanel();
                return;
            } else if (blurStickerPanelActive) {
                blurStickerPanelActive = false;
                showStickerPanel();
                return;
            }
        }
        // With a pending edit, the view matrix is reset and then exactly one mode is closed. Here
        // the eraser is checked before editing, the reverse of the order above. If no mode flag is
        // set, the whole editor state is reset.
        if (hasPendingEdit) {
            editorView.resetMatrix();
            if (eraserActive) {
                eraserActive = false;
                removeFrameSticker(false);
            } else if (isEditing) {
                removeStickerView(false);
            } else if (blurPanelActive) {
                blurPanelActive = false;
                hideBlurPanel();
            } else if (alphaPanelActive) {
                alphaPanelActive = false;
                hideAlphaPanel();
            } else if (blurStickerPanelActive) {
                blurStickerPanelActive = false;
                showStickerPanel();
            } else {
                resetEditorState();
            }
            return;
        }
        // These helpers are created on demand so the chain below can query them without null
        // checks failing.
        if (stickerController == null) {
            stickerController = new StickerLayout();
        }
        if (blurEffect == null) {
            blurEffect = new BackgroundHelper();
        }
        // Only the first open fragment in this list handles the press; the order sets which one
        // wins when several report open.
        if (bitmapProcessor != null && bitmapProcessor.h0()) {
            bitmapProcessor.cancelCrop();
        } else if (motionFragment != null && motionFragment.h0()) {
            motionFragment.notifyResult();
        } else if (stickerFragmentS != null && stickerFragmentS.h0()) {
            stickerFragmentS.closeFragment();
        } else if (glitchFragment != null && glitchFragment.h0()) {
            glitchFragment.cancelEditing();
        } else if (frameImageFragment != null && frameImageFragment.h0()) {
            frameImageFragment.closeFragment();
        } else if (blurFragment2 != null && blurFragment2.h0()) {
            blurFragment2.closeFragment();
        } else if (blurEffect == null || !blurEffect.dismissEditor(activity)) {
            if (effectFragment != null && effectFragment.h0()) {
                effectFragment.saveEffect();
            } else if (brushFragment != null && brushFragment.h0()) {
                brushFragment.closeFragment();
            } else if (blurFragment != null && blurFragment.h0()) {
                blurFragment.notifyCancel();
            } else if (activeFragment != null && activeFragment.h0()) {
                // An unchanged filter panel is toggled off outright, while one with changes is
                // sent to closeFilterPanel instead.
                if (!activeFragment.hasChanges()) {
                    togglePipEffectFragment(false);
                } else if (activeFragment != null && activeFragment.h0()) {
                    activeFragment.closeFilterPanel();
                }
            } else if (viewFlipper.getDisplayedChild() != 9) {
                showToolPage(9);
                lastToolId = -1;
            } else {
                if (blurEffect != null && blurEffect.dismissFragment(activity)) {
                    return;
                }
                if (stickerController != null && stickerController.handleBackPressed()) {
                    return;
                }
                if (blurEffect != null) {
                    // While the sticker container holds a selection, back hides the sticker
                    // controls (0 is VISIBLE, 8 is GONE) and never reaches the discard dialog.
                    if (stickerContainer != null && BackgroundHelper.hasSelection(stickerContainer)) {
                        if (mainControlsLayout.getVisibility() == 0) {
                            mainControlsLayout.setVisibility(8);
                        }
                        return;
                    }
                }
                // Reached only when nothing above consumed the press.
                showDiscardDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean z = true;
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        initScreenAndAds();
        // Sticker edit views are bound first because later init steps use these layouts and seek
        // bars.
        initStickerViews2();
        readIntentExtras();
        initSeekBars();
        initFrameViews();
        loadEditorImage();
        initAnimationsAndCanvas();
        showFilterFragment();
        initStickerViews();
        List<StickerItem> savedItems = StickerState.items;
        // Overlays are listed only when the shared StickerState holds at least one item; a null or
        // empty list leaves footerScrolled false.
        if (savedItems == null || savedItems.size() <= 0) {
            z = false;
        }
        footerScrolled = z;
        if (footerScrolled) {
            initOverlayList();
        }
        initFrameOverlays();
        initWatermarkViews();
        initViews(savedInstanceState);
        handleIntentExtras();
    }

    @Override
    public void onDestroy() {
        // Each bitmap is recycled and dropped before the activity goes away; a recycled bitmap
        // must not be drawn again.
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
        // Cases that break fall through to hide the layout chosen in relativeLayout; every other
        // case returns itself.
        switch (view.getId()) {
            case R.id.apply_skew:
                removeStickerView(true);
                return;
            case R.id.btn_blur_sticker_done:
                showStickerPanel();
                return;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                removeFrameSticker(true);
                return;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                mainControlsLayout.setVisibility(0);
                relativeLayout = blurRelativeLayout;
                break;
            case R.id.btn_frame_hair_color:
                showBlurPanel();
                return;
            case R.id.btn_frame_hair_color_back:
                hideBlurPanel();
                return;
            case R.id.btn_frame_hair_color_none:
                stickerView.setColorBitmap(stickerView.defaultColorBitmap);
                return;
            case R.id.btn_motion_blur_sticker_done:
                mainControlsLayout.setVisibility(0);
                relativeLayout = brushLayout;
                break;
            case R.id.btn_sticker_blur:
                showStickerBlurPanel();
                return;
            case R.id.btn_sticker_eraser:
                startEraser();
                return;
            case R.id.btn_sticker_focal_zoom:
                mainControlsLayout.setVisibility(8);
                blurRelativeLayout.setVisibility(0);
                // Sliders are loaded from the sticker's current focal zoom so the panel opens on
                // its existing values.
                alphaSeekBar.setProgress(stickerView.getFocalZoomHorizontal());
                brushSizeSeekBar.setProgress(stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                mainControlsLayout.setVisibility(8);
                brushLayout.setVisibility(0);
                // Truncated to int, so a distance of 37.8 shows as 37. setProgress clamps to the
                // bar's max at the time of the call, and the max is set to 100 only afterwards.
                int blurDistance = (int) (1.0f * stickerView.getMotionBlurDistance());
                blurSeekBar.setProgress(blurDistance);
                blurSeekBar.setMax(100);
                int blurAngle = (int) (1.0f * stickerView.getMotionBlurAngle());
                hardnessSeekBar.setProgress(blurAngle);
                hardnessSeekBar.setMax(100);
                return;
            case R.id.btn_sticker_skew:
                startStickerEraser();
                return;
            case R.id.btn_sticker_transparent:
                showAlphaPanel();
                return;
            case R.id.btn_transparent_sticker_done:
                hideAlphaPanel();
                return;
            case R.id.resetSkew:
                selectedSticker.resetSkew();
                return;
            default:
                return;
        }
        relativeLayout.setVisibility(8);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (blurEffect == null) {
            blurEffect = new BackgroundHelper();
        }
        if (stickerController == null) {
            stickerController = new StickerLayout();
        }
        if (stickerContainer == null) {
            // Containers are looked up only if still unset, and are brought to the front so they
            // draw above sibling views before state is restored into them.
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        if (watermarkContainer == null) {
            watermarkContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
            watermarkContainer.bringToFront();
        }
        if (blurEffect != null) {
            blurEffect.restoreState(activity, savedInstanceState, stickerContainer, fragmentContainerId, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The sticker container state is written before super stores the rest of the bundle.
        if (blurEffect != null) {
            blurEffect.saveState(savedInstanceState, stickerContainer, null);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any running background task is cancelled when the screen stops, so its work does not
        // continue after leaving the foreground.
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
        }
    }

    /**
     * Adds the views in list order. The list is not cleared here, and a view that already has a
     * parent cannot be added again.
     */
    public final void addPendingViews() {
        for (int i = 0; i < customViews.size(); i++) {
            stickerContainer.addView(customViews.get(i));
        }
    }

}
