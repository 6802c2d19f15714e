package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import b.m.a.n;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textview.TextViewMainFont;
import com.google.android.gms.ads.AdSize;
import filtersforselfie.sweet.face.camera.R;
import studio.common.lib.kit.ads.AdBannerHelper;
import studio.common.lib.kit.ads.AdConfig;
import studio.common.lib.kit.media.picker.ui.ImagePicker;
import studio.common.lib.kit.task.BackgroundTask;
import studio.editor.core.adapter.ColorAdapter;
import studio.editor.core.adapter.EffectAdapter;
import app.filter.ui.FrameImageFragment;
import app.filter.ui.GlitchFragment;
import app.filter.ui.MotionFragment;
import studio.editor.core.fragment.PipFragment;
import studio.editor.core.util.LoadingHelper;
import studio.editor.core.util.NetworkUtils;
import studio.editor.core.util.PrefUtils;
import studio.editor.core.util.PremiumHelper;
import studio.editor.core.util.ViewUtils;
import studio.editor.core.widget.sticker.EditorCallback;
import studio.editor.core.widget.sticker.EraserView;
import studio.editor.core.widget.sticker.SkewController;
import studio.editor.core.widget.sticker.StickerController;
import studio.editor.core.widget.sticker.StickerItem;
import studio.editor.core.widget.sticker.StickerView;
import studio.editor.core.widget.text.BackgroundHelper;
import studio.editor.core.widget.text.TextStickerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2 implements EditorCallback {
    public LinearLayout main_controls_layout;
    public Bitmap backupBitmap;
    public LinearLayout bottomLayout;
    public ImageButton brushModeButton;
    public RelativeLayout editPanel;
    public ImageButton eraserModeButton;
    public LinearLayout alphaOptionsLayout;
    public ImageButton clearModeButton;
    public RelativeLayout editorRelativeLayout;
    public LinearLayout blurLayout;
    public Matrix imageMatrix;
    public ColorAdapter colorAdapter;
    public SeekBar opacitySeekBar;
    public Matrix secondaryMatrix;
    public EraserView eraserView;
    public StickerView stickerView;
    public RelativeLayout toolRelativeLayout;
    public LinearLayout blurControlsLayout;
    public EditorCanvasView editorView;
    public RelativeLayout controlsRelativeLayout;
    public Animation slideBottomTopIn;
    public SeekBar blurSeekBar;
    public Animation fadeInAnim;
    public SeekBar blurStrengthSeekBar;
    public Animation fadeOutAnim;
    public SeekBar blurStickerSeekBar;
    public Animation fadeAnimation;
    public SeekBar stickerSizeSeekBar;
    public StickerController stickerController;
    public SeekBar stickerHardnessSeekBar;
    public Button[] frameButtons;
    public ImagePicker imagePicker;
    public FrameLayout stickerContainer;
    public Bitmap colorBitmap;
    public FrameLayout watermarkContainer;
    public BackgroundHelper blurEffect;
    public float bottomBarHeight;
    public ViewFlipper viewFlipper;
    public int lastToolId;
    public SkewController skewController;
    public FrameImageFragment frameImageFragment;
    public View addTextWatermarkView;
    public GlitchFragment glitchFragment;
    public HorizontalScrollView toolScrollView;
    public PipFragment pipFragment;
    public EffectAdapter effectAdapter;
    public MotionFragment motionFragment;
    public WaterMarkView watermarkView;
    public BackgroundTask backgroundTask;
    public boolean watermarkEnabled;
    public LoadingHelper loadingHelper;
    public float adHeight;
    public SeekBar sizeSeekBar;
    public SeekBar hardnessSeekBar;
    public Bitmap sourceBitmap;
    public FrameLayout eraserContainer;
    public int stepCount = 5;
    public Context context = this;
    public int blurMode = 2;
    public int screenHeight = 0;
    public int screenWidth = 0;
    public int activeMode = -1;
    public int textFragmentContainerId = R.id.pip_text_view_fragment_container;
    public boolean isEditing = false;
    public boolean eraserActive = false;
    public boolean blurPanelActive = false;
    public boolean alphaPanelActive = false;
    public boolean blurStickerPanelActive = false;
    public boolean autoApply = true;
    public List<StickerItem> currentPatterns = new ArrayList<>();
    public boolean toolLocked = false;
    public ArrayList<View> customViews = new ArrayList<>();

    /**
     * Renders the editor canvas off the UI thread. The result is applied only in onPostExecute,
     * after the loading indicator is hidden and the sticker layer is emptied, so the new bitmap
     * never appears under stale stickers.
     */
    public class BlurLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            return editorView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getLoadingHelper(FrameEditorActivity.this).hideLoading();
            stickerContainer.removeAllViews();
            // Custom stickers are removed only when the list is non-empty; an empty list skips the
            // call.
            if (!getCustomViews(FrameEditorActivity.this).isEmpty()) {
                removeCustomStickers(FrameEditorActivity.this);
            }
            // Clears the selection after the sticker views are gone, so no selected reference
            // outlives its view.
            setSelectedSticker(FrameEditorActivity.this, null);
            editorView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getLoadingHelper(FrameEditorActivity.this).showLoading();
        }
    }

    /**
     * The scan cannot start in the constructor: scanFile runs only once onMediaScannerConnected
     * fires, and the connection is released in onScanCompleted. A scan that never completes keeps
     * the connection open.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection scanner;
        public String filePath;
        public String mimeType;

        public MediaScanHelper(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * activeMode -1 means the untouched source bitmap, and 0 or above is an index into
     * effectAdapter. Any other value, or a null adapter with a non-negative mode, returns without
     * touching the watermark.
     */
    public final void loadSelectedBitmap() {
        Bitmap bitmap;
        if (activeMode == -1)
            bitmap = sourceBitmap;
        else if (effectAdapter != null && activeMode >= 0) {
            StickerItem item = effectAdapter.getItem(activeMode);
            // Decodes the effect resource again on every call; nothing is cached here.
            bitmap = BitmapFactory.decodeResource(getResources(), item.resId);
        } else
            return;
        applyWaterMark(bitmap);
    }

    public final void setupHeader() {
        // Header changes and hiding the watermark happen only in autoApply mode.
        if (autoApply) {
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Editor");
            hideWatermark();
        }
    }

    /**
     * Works in two passes. Removing children while walking them by index would shift later
     * siblings down and skip some, so the text stickers are collected first and removed
     * afterwards.
     */
    public final void removeCustomViews() {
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

    /**
     * With no source bitmap there is nothing to edit, so the activity shows a centred toast and
     * finishes.
     */
    public final void checkLoadingError() {
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }

    public final void selectFrameOverlay() {
        lastToolId = R.id.button_frame_overlay;
        // Page 0 matches the position of button_frame_overlay in frameButtons.
        showToolPage(0);
    }

    public final void doNothing() {
    }

    public final void selectMotionTool() {
        // Page 9 lies outside frameButtons' indices 0 to 8. lastToolId is set to -1 because no
        // tool button owns this page.
        showToolPage(9);
        lastToolId = -1;
        showMotionFragment();
    }

    /**
     * An IOException or an empty "cut" asset folder both give false.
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
     * Page 3 matches button_pip_sticker's slot in frameButtons.
     */
    public final void showPipSticker() {
        editorView.prepare();
        showToolPage(3);
        lastToolId = R.id.button_pip_sticker;
    }

    /**
     * The sticker button shows if any bundled "stickers" or "stickerDefault" asset exists.
     * Otherwise it shows only if a storage folder with a valid name holds more than one file. On
     * IOException the visibility is left as it was.
     */
    public final void updateStickerButtonVisibility() {
        try {
            String[] stickers = getAssets().list("stickers");
            String[] defaultStickers = getAssets().list("stickerDefault");
            File[] folders = ViewUtils.getStorageDir(this, "/s/", "").listFiles();

            if (stickers != null && stickers.length > 0) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
                return;
            } else if (defaultStickers != null && defaultStickers.length > 0) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
                return;
            } else if (folders != null && folders.length > 0) {
                boolean visible = false;
                for (int i = 0; i < folders.length; i++) {
                    if (folders[i].isDirectory() && ViewUtils.isValidFolder(folders[i].getName())) {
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

    /**
     * Reuses the fragment already registered under "frameImageFragment" when there is one. Both
     * branches rebind the listener and source bitmap so a reused fragment works on the current
     * image.
     */
    public final void showFrameImageFragment() {

        FrameImageFragment.ImageListener listener = new FrameImageFragment.ImageListener() {
            @Override
            public void onImageApplied(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                n fragmentTransaction = p().a();
                fragmentTransaction.d(getFrameImageFragment(FrameEditorActivity.this));
                fragmentTransaction.a();
                onEditApplied(FrameEditorActivity.this);
            }

            @Override
            public void onEditFinished(boolean isLightTheme) {
                n fragmentTransaction = p().a();
                fragmentTransaction.d(getFrameImageFragment(FrameEditorActivity.this));
                fragmentTransaction.a();
            }
        };

        ((FrameLayout) findViewById(R.id.frame_image_fragment_container)).bringToFront();
        frameImageFragment = (FrameImageFragment) p().a("frameImageFragment");

        if (frameImageFragment == null) {

            frameImageFragment = new FrameImageFragment();

            // backupBitmap is used only when it exists, is not recycled and blurMode is 0 or 2.
            // Otherwise the original sourceBitmap is used.
            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                frameImageFragment.setSourceBitmap(backupBitmap);
            else
                frameImageFragment.setSourceBitmap(sourceBitmap);

            frameImageFragment.setListener(listener);
            frameImageFragment.m(getIntent().getExtras());

            n fragmentTransaction = p().a();
            fragmentTransaction.a(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment");
            fragmentTransaction.b();
        } else {

            frameImageFragment.setListener(listener);

            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                frameImageFragment.setSourceBitmap(backupBitmap);
            else
                frameImageFragment.setSourceBitmap(sourceBitmap);
        }
    }

    /**
     * bottomBarHeight is 140 dp in pixels, for example 420 px at density 3.0.
     */
    public final void initScreenAndAds() {
        loadingHelper = new LoadingHelper(this);
        bottomBarHeight = getResources().getDisplayMetrics().density * 140;

        WindowManager windowManager = getWindowManager();
        // getSize needs API 13, which is also the class's TargetApi. The else branch reads the
        // older Display getters.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display screen = windowManager.getDefaultDisplay();
            screenWidth = screen.getWidth();
            screenHeight = screen.getHeight();
        }

        editorRelativeLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);

        FrameLayout fml_frame_sponsored = findViewById(R.id.fml_frame_sponsored);
        // Offline, both adHeight and the sponsor container's height are zeroed so the layout
        // reserves no room for a banner.
        if (NetworkUtils.isNetworkAvailable()) {
            adHeight = AdSize.g.a(this);
        } else {
            adHeight = 0;
            fml_frame_sponsored.getLayoutParams().height = 0;
        }

        // Premium users get the container hidden. Others get a banner only while the network is
        // available.
        if (PremiumHelper.isPremium(context)) {
            fml_frame_sponsored.setVisibility(View.GONE);
        } else {
            if (NetworkUtils.isNetworkAvailable())
                AdBannerHelper.loadBanner(this, fml_frame_sponsored, 1, AdConfig.getInstance().getBannerId(this));
        }
    }

    /**
     * Follows the same pattern as showFrameImageFragment but shares motion_fragment_container with
     * the pip fragment; only the tag tells them apart.
     */
    public final void showGlitchFragment() {

        // The glitch screen reports back through MotionFragment's listener type.
        MotionFragment.EffectListener resultListener = new MotionFragment.EffectListener() {
            @Override
            public void onImageApplied(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                n fragmentTransaction = p().a();
                fragmentTransaction.d(getGlitchFragment(FrameEditorActivity.this));
                fragmentTransaction.a();
                onEditApplied(FrameEditorActivity.this);
            }

            @Override
            public void onEditFinished(boolean isLightTheme) {
                n fragmentTransaction = p().a();
                fragmentTransaction.d(getGlitchFragment(FrameEditorActivity.this));
                fragmentTransaction.a();
            }
        };

        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        glitchFragment = (GlitchFragment) p().a("glitch_fragment");

        // First create a new screen
        if (glitchFragment == null) {

            glitchFragment = new GlitchFragment();

            // The same bitmap choice as the frame screen: backupBitmap only if alive and blurMode
            // is 0 or 2.
            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                glitchFragment.setSourceBitmap(backupBitmap);
            else
                glitchFragment.setSourceBitmap(sourceBitmap);

            glitchFragment.setResultListener(resultListener);

            glitchFragment.m(getIntent().getExtras());

            n fragmentTransaction = p().a();
            fragmentTransaction.a(R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            fragmentTransaction.b();
        } else {

            glitchFragment.setResultListener(resultListener);
            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                glitchFragment.setSourceBitmap(backupBitmap);
            else
                glitchFragment.setSourceBitmap(sourceBitmap);
        }
    }

    /**
     * The array order defines the page indices passed to showToolPage, so reordering these entries
     * changes which page each button maps to.
     */
    public final void initToolButtons() {
        frameButtons = new Button[9];
        frameButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
        frameButtons[1] = (Button) findViewById(R.id.button_pip);
        frameButtons[2] = (Button) findViewById(R.id.button_pip_layout);
        frameButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
        frameButtons[4] = (Button) findViewById(R.id.button_pip_blender);
        frameButtons[5] = (Button) findViewById(R.id.button_pip_blur);
        frameButtons[6] = (Button) findViewById(R.id.button_pip_watermark);
        frameButtons[7] = (Button) findViewById(R.id.button_pip_cartoon);
        frameButtons[8] = (Button) findViewById(R.id.button_overlay);
    }

    /**
     * Uses the "pip_fragment" tag in the same container as the glitch screen.
     */
    public final void showPipFragment() {
        showToolPage(9);
        lastToolId = -1;
        MotionFragment.EffectListener resultListener = new MotionFragment.EffectListener() {
            @Override
            public void onImageApplied(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                n fragmentTransaction = p().a();
                fragmentTransaction.d(getPipFragment(FrameEditorActivity.this));
                fragmentTransaction.a();
                onEditApplied(FrameEditorActivity.this);
            }

            @Override
            public void onEditFinished(boolean isLightTheme) {
                n fragmentTransaction = p().a();
                fragmentTransaction.d(getPipFragment(FrameEditorActivity.this));
                fragmentTransaction.a();
            }
        };

        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        pipFragment = (PipFragment) p().a("pip_fragment");

        // First create a new screen
        if (pipFragment == null) {

            pipFragment = new PipFragment();

            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                pipFragment.setSourceBitmap(backupBitmap);
            else
                pipFragment.setSourceBitmap(sourceBitmap);

            pipFragment.setListener(resultListener);

            pipFragment.m(getIntent().getExtras());

            n fragmentTransaction = p().a();
            fragmentTransaction.a(R.id.motion_fragment_container, pipFragment, "pip_fragment");
            fragmentTransaction.b();
        } else {

            pipFragment.setListener(resultListener);
            if ((backupBitmap != null && !backupBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2))
                pipFragment.setSourceBitmap(backupBitmap);
            else
                pipFragment.setSourceBitmap(sourceBitmap);
        }
    }

    /**
     * Each panel toggle keeps its flag and main_controls_layout's visibility in step. The flag
     * should always be set together with the layout change.
     */
    public final void hideBlurStickerPanel() {
        blurStickerPanelActive = false;
        main_controls_layout.setVisibility(View.VISIBLE);
        blurControlsLayout.setVisibility(View.GONE);
    }

    public final void syncColorSticker() {
        if (stickerView != null && colorAdapter != null) {
            colorAdapter.selectColor(stickerView.getColorStickerIndex());
        }
    }

    public final void hideBlurPanel() {
        blurPanelActive = false;
        main_controls_layout.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    public final void invalidateStickerViews() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).refreshSticker();
            }
        }
    }

    public final void hideAlphaPanel() {
        alphaPanelActive = false;
        main_controls_layout.setVisibility(View.VISIBLE);
        alphaOptionsLayout.setVisibility(View.GONE);
    }

    /**
     * Jumps the tool strip down by its own height with zero duration, then slides it back to 0
     * over 200 ms so it always animates in from below.
     */
    public final void animateToolPanel() {
        toolScrollView.animate().translationY(toolScrollView.getHeight())
                .setDuration(0).start();
        toolScrollView.animate().translationY(0).setDuration(200)
                .start();
        viewFlipper.animate().translationY(0).setDuration(200).start();
    }

    public final void showBlurStickerPanel() {
        blurStickerPanelActive = true;
        main_controls_layout.setVisibility(View.GONE);
        blurControlsLayout.setVisibility(View.VISIBLE);
        // The sticker's blur value is converted to a seek bar position before being shown.
        blurStickerSeekBar.setProgress(ViewUtils.toProgress(stickerView.getBlurSticker()));
    }

    public final void hideWatermark() {
        if (watermarkEnabled && watermarkView != null) {
            watermarkView.setVisible(false);
        }
    }

    public final void showBlurPanel() {
        blurPanelActive = true;
        main_controls_layout.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Tolerates a null or empty container; non-sticker children are ignored.
     */
    public final void deselectAllStickers() {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View view = stickerContainer.getChildAt(i);
                if (view != null && view instanceof StickerView) {
                    ((StickerView) view).setViewSelected(false);
                }
            }
        }
    }

    /**
     * A new EraserView is built on each call, bound to the current sticker, matrix and canvas, and
     * seeded with the sticker's alpha.
     */
    public final void startEraser() {
        eraserActive = true;
        eraserView = null;
        eraserView = new EraserView(this, stickerView);
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);

        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(editorView);

        // Runs after a 50 ms delay instead of inline. The brush size depends on
        // stickerView.contentView's width.
        eraserView.postDelayed(() -> {
            brushModeButton.setSelected(true);
            clearModeButton.setSelected(false);
            eraserModeButton.setSelected(false);

            // Both settings default to 50 when nothing has been stored.
            final int strength = PrefUtils.getInt(FrameEditorActivity.this, "sizeEraserSticker", 50);
            final int hardness = PrefUtils.getInt(FrameEditorActivity.this, "hardnessEraser", 50);

            sizeSeekBar.setProgress(strength);
            hardnessSeekBar.setProgress(hardness);

            // The brush size range tops out at a fifth of the content width, for example 200 px
            // for a 1000 px wide sticker.
            eraserView.setSizeEraser((int) interpolate(strength, 0, stickerView.contentView.getWidth() / 5));
            eraserView.setHardnessEraser(hardness);

        }, 50);

        // The eraser is added to the container before the panel is brought to the front, so it
        // sits beneath the edit controls.
        eraserContainer.addView(eraserView);
        refreshStickers();

        editPanel.setVisibility(View.VISIBLE);
        editPanel.bringToFront();
        main_controls_layout.setVisibility(View.INVISIBLE);

        // The watermark is toggled only outside autoApply mode; setupHeader hides it in autoApply
        // mode.
        if (!autoApply) {
            toggleWatermarkVisibility();
        }
    }

    public final void startStickerEraser() {
        isEditing = true;
        // The skew controller starts from the sticker's saved bitmap. The sticker's own alpha is
        // set to 0 while the controller is attached.
        skewController = new SkewController(this, stickerView, stickerView.getSavedStickerBitmap());
        stickerView.setBitmapAlpha(0);
        eraserContainer.addView(skewController);
        bottomLayout.setVisibility(View.VISIBLE);
        main_controls_layout.setVisibility(View.INVISIBLE);
    }

    public final void showAlphaPanel() {
        alphaPanelActive = true;
        main_controls_layout.setVisibility(View.GONE);
        alphaOptionsLayout.setVisibility(View.VISIBLE);
        // The seek bar opens at the sticker's current alpha so the first drag does not jump.
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * Returns the first selected StickerView in child order, or null when none is selected.
     */
    public final StickerView findSelectedSticker() {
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
}
