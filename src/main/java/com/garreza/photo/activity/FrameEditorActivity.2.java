package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.m.a.n;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.garreza.photo.widgets.textview.TextViewMainFont;

import filtersforselfie.sweet.face.camera.R;
import photo.editor.app.adapter.ColorAdapter;
import photo.editor.app.adapter.PatternAdapter;
import photo.editor.app.adapter.WatermarkAdapter;
import photo.editor.app.common.DialogUtils;
import photo.editor.app.common.ShopRouter;
import photo.editor.app.data.StickerState;
import app.filter.ui.FilterFragment;
import app.filter.ui.FrameImageFragment;
import app.filter.ui.FullFilterFragment;
import app.filter.ui.StickerFragment;
import photo.editor.app.util.ActivityHelper;
import photo.editor.app.util.PreferenceUtils;
import photo.editor.app.util.ViewUtils;
import photo.editor.app.widget.sticker.EditorCallback;
import photo.editor.app.widget.sticker.EraserView;
import photo.editor.app.widget.sticker.StickerItem;
import photo.editor.app.widget.sticker.StickerView;
import photo.effects.lib.core.action.TaskRunner;
import photo.effects.lib.core.render.decorate.DecorateData;
import photo.effects.lib.core.render.effect.EffectParams;
import photo.effects.lib.core.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that combines frames, overlays, stickers, an eraser, blur, color splash and a
 * watermark over one source bitmap. Much of its state lives in public fields that the static
 * accessors below hand to listeners.
 */
@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2 implements EditorCallback {
    public LinearLayout mainControlsLayout;
    public Bitmap backupBitmap;
    public LinearLayout bottomLayout;
    public RelativeLayout editPanel;
    public LinearLayout alphaOptionsLayout;
    public RelativeLayout rootLayout;
    public LinearLayout overlayLayout;
    public Matrix drawMatrix;
    public ColorAdapter colorAdapter;
    public Bundle intentExtras;
    public Matrix imageMatrix;
    public SeekBar opacitySeekBar;
    public LinearLayoutManager overlayLayoutManager;
    public Matrix blurMatrix;
    public EraserView eraserView;
    public StickerView stickerView;
    public RecyclerView watermarkList;
    public RelativeLayout brushLayout;
    public View noneImageView;
    public LinearLayout blurControlsLayout;
    public boolean footerScrolled;
    public EditorView editorView;
    public RelativeLayout blurRelativeLayout;
    public SeekBar blurSeekBar;
    public boolean fromShopFlag;
    public SeekBar intensitySeekBar;
    public SeekBar blurStickerSeekBar;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public FrameLayout watermarkContainer;
    public g.a.a.a.a.a_2 adViewHolder;
    public ViewFlipper viewFlipper;
    public StickerView frameView;
    public int lastToolId;
    public StickerFragment stickerFragment;
    public FrameImageFragment frameImageFragment;
    public FullFilterFragment activeFragment;
    public View selectedToolView;
    public FilterFragment blurView;
    public PatternAdapter overlayAdapter;
    public HorizontalScrollView toolScrollView;
    public List<StickerItem> frameItems;
    public WaterMarkView watermarkView;
    public BackgroundTask backgroundTask;
    public boolean isLoading;
    public float adHeight;
    public int selectedFrameRes;
    public int sourceFrame;
    public Bitmap previewBitmap;
    public EffectParams blurHelper;
    public SeekBar sizeSeekBar;
    public SeekBar hardnessEraserSeekBar;
    public int currentMode;
    public Bitmap maskBitmap;
    public Bitmap overlayBitmap;
    public Bitmap sourceBitmap;
    public int ZOOM_MODE_A = 4;
    public int ZOOM_MODE_B = 5;
    public int ZOOM_MODE_C = 3;
    public b.m.a.c_2 activity = this;
    public Context context = this;
    public int blurMode = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix baseMatrix = new Matrix();
    public int screenWidth = 0;
    /**
     * Overlay alpha starts at 255, fully opaque, on the 0–255 scale.
     */
    public int overlayAlpha = 255;
    public boolean hasPendingEdit = false;
    public boolean autoApply = true;
    public List<StickerItem> currentPatterns = new ArrayList<>();
    /**
     * -1 means no overlay item is selected yet.
     */
    public int selectedOverlayPos = -1;
    public boolean stickerPending = false;
    public boolean stickerReady = false;
    public boolean autoOpenFilters = true;

    /**
     * Scans one file into the media store. The connection is opened in the constructor and
     * released once the scan reports completion.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The scan is only requested from this callback, because scanFile needs a connected
            // scanner.
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting here releases the scanner connection after the single scan, so each
            // helper handles one file.
            this.scanner.disconnect();
        }
    }

    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the sticker container must be a DecorateView; any other view
            // type makes this cast throw ClassCastException.
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData decorateData) {
                    // When a touch ends, the decoration takes the activity's current transform
                    // matrix, so its data tracks the image transform as it is at that moment.
                    decorateData.applyMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }
    }

    /**
     * Each static accessor returns exactly the field in its body. Several names differ from the
     * field they return, e.g. getEraserScale returns adHeight and getEraserSizeSeekBar returns
     * blurSeekBar, so go by the body.
     */
    public static LinearLayout getTopLayout(FrameEditorActivity editorActivity) {
        return editorActivity.mainControlsLayout;
    }

    public static RelativeLayout getPreviewContainer(FrameEditorActivity editorActivity) {
        return editorActivity.editPanel;
    }

    public static LinearLayout getToolLayout(FrameEditorActivity editorActivity) {
        return editorActivity.alphaOptionsLayout;
    }

    public static LinearLayout getOverlayLayout(FrameEditorActivity editorActivity) {
        return editorActivity.overlayLayout;
    }

    public static RelativeLayout getBrushLayout(FrameEditorActivity editorActivity) {
        return editorActivity.brushLayout;
    }

    public static LinearLayout getFilterLayout(FrameEditorActivity editorActivity) {
        return editorActivity.blurControlsLayout;
    }

    public static RelativeLayout getCropLayout(FrameEditorActivity editorActivity) {
        return editorActivity.blurRelativeLayout;
    }

    public static void refreshFooter(FrameEditorActivity editorActivity) {
        editorActivity.syncColorSticker();
    }

    public static StickerView getSelectedView(FrameEditorActivity editorActivity) {
        return editorActivity.stickerView;
    }

    public static boolean isSavingState(FrameEditorActivity editorActivity) {
        return editorActivity.hasStickers();
    }

    public static void applyCurrentFrame(FrameEditorActivity editorActivity) {
        editorActivity.doNothing();
    }

    public static StickerView getFrameView(FrameEditorActivity editorActivity) {
        return editorActivity.frameView;
    }

    public static StickerView.StickerViewListener getFrameListener(FrameEditorActivity editorActivity) {
        return editorActivity.stickerViewListener;
    }

    public static g.a.a.a.a.a_2 getAdViewHolder(FrameEditorActivity editorActivity) {
        return editorActivity.adViewHolder;
    }

    public static boolean isShowFooter(FrameEditorActivity editorActivity) {
        return editorActivity.autoApply;
    }

    public static int getOverlayAlpha(FrameEditorActivity editorActivity) {
        return editorActivity.overlayAlpha;
    }

    public static EffectParams getEraserSettings(FrameEditorActivity editorActivity) {
        return editorActivity.blurHelper;
    }

    public static FilterFragment getOverlayController(FrameEditorActivity editorActivity) {
        return editorActivity.blurView;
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

    public static float getEraserScale(FrameEditorActivity editorActivity) {
        return editorActivity.adHeight;
    }

    public static SeekBar getEraserSizeSeekBar(FrameEditorActivity editorActivity) {
        return editorActivity.blurSeekBar;
    }

    /**
     * Only confirming the dialog discards edits; release and finish then run together through
     * TaskRunner.
     */
    public final void showDiscardDialog() {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard),
                true, true, (dialogInterface, i) -> {
                    TaskRunner.run(this, () -> {
                        ActivityHelper.release(this);
                        finish();
                    });

                });
    }

    /**
     * Looks up an existing fragment by its tag before creating one, so a restored fragment is
     * reused instead of a second copy being added to the container.
     */
    public void setupShopFragment() {
        if (stickerFragment == null) {
            stickerFragment = (StickerFragment) p().a("ShopFragmentTab");
            if (stickerFragment == null) {
                stickerFragment = StickerFragment.newInstance(getIntent().getExtras(), false);
                n transaction = p().a();
                transaction.a(R.id.fml_sticker_shop_container, stickerFragment, "ShopFragmentTab");
                transaction.b();
            }
        }
    }

    public final void setupEraserSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Changes are ignored while no eraser view exists.
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    EraserView eraser = FrameEditorActivity.getEraserView(FrameEditorActivity.this);
                    FrameEditorActivity editorActivity = FrameEditorActivity.this;
                    // eraser size is scaled up to a fifth of the sticker width
                    eraser.setSizeEraser((int) editorActivity.interpolate(i, 0.0F,
                            FrameEditorActivity.getSelectedView(editorActivity).imageView.getWidth() / 5));
                    FrameEditorActivity.getSizeLabel(FrameEditorActivity.this).setText("" + i);
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this).setSize(i);
                    // The raw seek bar progress is stored, not the interpolated pixel size.
                    PreferenceUtils.putInt(FrameEditorActivity.this, "sizeEraserSticker", i);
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
        hardnessEraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Hardness is passed to the eraser unscaled, unlike size.
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getEraserView(FrameEditorActivity.this).setHardnessEraser(i);
                    FrameEditorActivity.getHardnessLabel(FrameEditorActivity.this).setText("" + i);
                    FrameEditorActivity.getEraserPreview(FrameEditorActivity.this).setHardness(i);
                    PreferenceUtils.putInt(FrameEditorActivity.this, "hardnessEraser", i);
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
        opacitySeekBar.setOnSeekBarChangeListener(seekListener);
        blurStickerSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    public final void exitStickerMode() {
        removeStickerViews();
        saveFrame(false);
        hasPendingEdit = false;
        // The page switch and the lastToolId reset happen only when page 9 is not already showing.
        if (viewFlipper.getDisplayedChild() != 9) {
            showToolPage(9);
            lastToolId = -1;
        }
        // The sticker is deselected only while the main controls are visible and a sticker view
        // exists.
        if (mainControlsLayout.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    public final void openBlur() {
        showToolPage(9);
        Bitmap bitmap;
        // backupBitmap is used only if it exists, is not recycled and blurMode is 0 or 2. Every
        // other case falls back to sourceBitmap, so a recycled bitmap is never passed on.
        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            if (blurMode == 0 || blurMode == 2) {
                bitmap = backupBitmap;
            } else {
                bitmap = sourceBitmap;
            }
        } else {
            bitmap = sourceBitmap;
        }
        openTool("blur", bitmap, null);
        // Clears the remembered tool after blur opens.
        lastToolId = -1;
    }

    public final void openColorSplash() {
        Bitmap bitmap;
        // Same bitmap choice as openBlur, but it neither changes the page nor resets lastToolId.
        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            if (blurMode == 0 || blurMode == 2) {
                bitmap = backupBitmap;
            } else {
                bitmap = sourceBitmap;
            }
        } else {
            bitmap = sourceBitmap;
        }
        openTool("colorSplash", bitmap, null);
    }

    public final void setupStickerContainers() {
        this.stickerContainer = findViewById(R.id.sticker_view_container);
        // The watermark container is brought to front after the sticker container, so it ends up
        // drawn above it.
        this.stickerContainer.bringToFront();
        // The listener is attached before any sticker is added, so every DecorateView added later
        // gets the touch-up hook.
        this.stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());
        this.watermarkContainer = findViewById(R.id.watermark_view_container);
        this.watermarkContainer.bringToFront();
    }

    public final void handleIntentExtras() {
        boolean openMotion;
        boolean openPip;
        boolean openGlitch;
        boolean openSplash;
        boolean openBrush;
        boolean openCrop;
        boolean openBlur;
        String selectedSticker;
        // shopFlag stays true only when returning from the shop with typeItem "frame". It then
        // keeps showPipSticker from running below.
        boolean shopFlag = true;
        // coming back from the shop with a freshly chosen item
        if (this.intentExtras.getBoolean("shop", false)) {
            // When "shop" is true, "typeItem" must be present; a missing value makes the equals
            // call throw NullPointerException.
            String string = this.intentExtras.getString("typeItem");
            if (string.equals("background")) {
                shopFlag = false;
                // A zero delay still posts the work, so it runs after the current message finishes
                // rather than inline.
                new Handler().postDelayed(() -> {
                    selectFrameByName(this.intentExtras.getString("package"));
                    this.selectFrameAt(0);
                }, 0);
            } else if (string.equals("frame")) {
                this.frameImageFragment = (FrameImageFragment) p().a("frameImageFragment");
                if (this.frameImageFragment == null || !this.frameImageFragment.h0()) {
                    showFrameImageFragment();
                }
                // The fragment is looked up again inside the delayed task, because it may only be
                // attached after this method returns. The package is shown only if it is found and
                // h0() returns true.
                new Handler().postDelayed(() -> {
                    String string1 = this.intentExtras.getString("package");
                    this.frameImageFragment = (FrameImageFragment) this.p().a("frameImageFragment");
                    if (this.frameImageFragment != null && this.frameImageFragment.h0()) {
                        this.frameImageFragment.showPackage(string1);
                        this.frameImageFragment.selectFrame(0);
                    }
                }, 100);
            } else if (string.equals("sticker")) {
                // stickerPending is set before the delayed addSticker, so the fromShopFlag branch
                // below skips overlay selection for this launch.
                this.stickerPending = true;
                new Handler().postDelayed(() -> addSticker(intentExtras.getString("package")), 50);
                shopFlag = false;
            } else {
                shopFlag = false;
            }
        } else {
            shopFlag = false;
        }
        // sourceFrame -3 opens page 1 with the PIP tool marked as last used, after 100 ms.
        if (this.sourceFrame == -3) {
            new Handler().postDelayed(() -> {
                showToolPage(1);
                lastToolId = R.id.button_pip;
            }, 100);
        }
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
        // Only the first true flag in this chain is acted on; the order sets the priority between
        // them.
        if (openMotion) {
            selectStickerTool();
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
            showCropFragment();
            showPipSticker();
        } else if (openBlur) {
            openBlur();
        } else if (this.fromShopFlag) {
            if (!this.stickerPending && this.stickerReady) {
                showToolPage(0);
                showNextOverlay(0);
                this.selectFrameOverlay();
            }
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            if (selectedSticker.equals("_default_overlay")) {
                if (this.overlayAdapter != null) {
                    showToolPage(8);
                    int intExtra = this.intentExtras.getInt("selectedStickerPos", -1);
                    // The position from the extras is used only if it is non-negative and inside
                    // the current overlay list.
                    if (intExtra >= 0 && StickerState.overlayItems != null && StickerState.overlayItems.size() > intExtra) {
                        StickerItem stickerItem = StickerState.overlayItems.get(intExtra);
                        this.blurView.setOverlay(true, stickerItem.source);
                        this.blurView.startProcessTask();
                        this.overlayAdapter.setSelectedPosition(intExtra);
                        if (this.overlayLayoutManager != null) {
                            this.overlayLayoutManager.h(intExtra);
                        }
                    }
                }
            } else {
                showPipSticker();
            }
        } else {
            int currentSelectedFrameType = this.intentExtras.getInt("selectedFrameType", -1);
            this.intentExtras.getString("selectedPackFrame", null);
            // Type 0 shows the overlay at selectedFrameRes (default 0), selects it and leaves
            // currentMode at -2.
            if (currentSelectedFrameType == 0) {
                this.showNextOverlay(this.intentExtras.getInt("selectedFrameRes", 0));
                this.selectFrameOverlay();
                if (currentSelectedFrameType == 1) {
                    this.currentMode = -1;
                } else if (currentSelectedFrameType == 0) {
                    this.currentMode = -2;
                }
            } else if (currentSelectedFrameType == 2) {
                this.selectFrameOverlay();
            } else if (currentSelectedFrameType == -2) {
                showToolPage(9);
            }
        }
        boolean z = this.intentExtras.getBoolean("hideEffect", false);
        boolean z2 = this.intentExtras.getBoolean("hideBlur", false);
        boolean z3 = this.intentExtras.getBoolean("hideGlitch", false);
        if (z) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }
        if (z2) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (z3) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }
        // With autoApply set, the bar gets zero margins on all sides.
        if (this.autoApply) {
            setBarMargins(0, 0, 0, 0);
        }
        if (ShopRouter.shouldShowHint(this)) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            // Hint animation: after 500 ms the footer scrolls by the measured width of child 0 or
            // 1, depending on footerScrolled. At 1500 ms fullScroll(17), which is View.FOCUS_LEFT,
            // returns it to the start.
            this.toolScrollView.postDelayed(() -> toolScrollView.scrollTo(linearLayout.getChildAt(this.footerScrolled ? 0 : 1).getMeasuredWidth(), 0), 500);
            this.toolScrollView.postDelayed(() -> toolScrollView.fullScroll(17), 1500);
        }
    }

    public final void setupOverlayList() {
        findViewById(R.id.button_overlay).setVisibility(View.VISIBLE);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_editor_overlay_transparent);
        // The overlay list reads StickerState.overlayItems directly; handleIntentExtras indexes
        // the same list.
        this.overlayAdapter = new PatternAdapter(StickerState.overlayItems, this, R.layout.item_overlay_pattern);

        this.overlayAdapter.setNoneItemEnabled(false);
        this.overlayAdapter.setLockEnabled(true);
        this.overlayAdapter.setOnItemClickListener((StickerItem stickerItem, int i) -> {
            // Tapping the item that is already selected does nothing.
            if (this.overlayAdapter.getSelectedPosition() != i) {
                int visibility;
                // Position 0 acts as "no overlay": it drops backupBitmap, redraws, and hides the
                // transparency row.
                if (i == 0) {
                    backupBitmap = null;
                    if (this.editorView != null) {
                        this.editorView.postInvalidate();
                    }
                    visibility = View.GONE;
                } else {
                    this.blurView.setOverlay(true, stickerItem.source);
                    blurView.startProcessTask();
                    visibility = View.VISIBLE;
                }
                linearLayout.setVisibility(visibility);
                this.overlayAdapter.setSelectedPosition(i);
            }
        });
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        this.overlayLayoutManager = new LinearLayoutManager(this, 0, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(this.overlayLayoutManager);
        recyclerView.setAdapter(this.overlayAdapter);
        SeekBar seekBar = (SeekBar) findViewById(R.id.skb_overlay_transparent);
        ViewUtils.styleSeekBar(this, seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Alpha is applied only when the drag ends, so the overlay is updated once per gesture
            // rather than on every progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FrameEditorActivity.getOverlayController(FrameEditorActivity.this).setOverlayAlpha(progress);
            }
        });
    }

    public void applyEffectPreview() {
        this.activeFragment.applyPreview(this.sourceBitmap, this.blurHelper);
        togglePipEffectFragment(true);
    }

    public final void setupWatermarkList() {
        // Starts with position 0 selected; clicking any item unhides the watermark.
        final WatermarkAdapter watermarkAdapter = new WatermarkAdapter(this.frameItems, this, R.layout.item_watermark);
        watermarkAdapter.setNoneItemEnabled(true);
        watermarkAdapter.setDownloadEnabled(false);
        watermarkAdapter.setLabelEnabled(false);
        watermarkAdapter.setSelectedPosition(0);
        watermarkAdapter.setOnItemClickListener(new PatternAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem stickerItem, int i) {
                watermarkAdapter.setSelectedPosition(i);
                FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).setWatermarkHidden(false);
            }
        });
        watermarkList.setAdapter(watermarkAdapter);
        watermarkList.setItemAnimator(new b.s.c.c_2());
        loadSelectedBitmap();
        // The "none" view clears the highlight with -1 and removes the watermark entirely instead
        // of hiding it.
        this.noneImageView.setOnClickListener(view -> {
            watermarkAdapter.setSelectedPosition(-1);
            this.watermarkView.removeWatermark();
        });
    }

    /**
     * Sticker views are collected first and removed afterwards. Removing them inside the index
     * loop would shift later children down and skip some.
     */
    public final void removeStickerViews() {
        int childCount = stickerContainer.getChildCount();
        List<View> stickerViews = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                stickerViews.add(childAt);
            }
        }
        for (int i2 = 0; i2 < stickerViews.size(); i2++) {
            View view = stickerViews.get(i2);
            stickerContainer.removeView(view);
        }
    }

    public final void showStickerHeader() {
        // Header and bottom panels change only when autoApply is set; otherwise the call does
        // nothing.
        if (this.autoApply) {
            hideBottomPanels();
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            toggleWatermarkVisibility();
        }
    }

}
