package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import editor.core.app.adapter.ColorAdapter;
import editor.core.app.adapter.ItemAdapter;
import editor.core.app.event.EventTracker;
import editor.core.app.fragment.EditFragment;
import editor.core.app.fragment.ToolFragment;
import editor.core.app.share.ShareHelper;
import editor.core.app.util.ActionHandler;
import editor.core.app.util.AppState;
import editor.core.app.util.AppUtils;
import editor.core.app.util.ViewUtils;
import editor.core.app.view.sticker.EditorCallback;
import editor.core.app.view.sticker.EraserView;
import editor.core.app.view.sticker.StickerItem;
import editor.core.app.view.sticker.StickerView;
import editor.core.app.view.text.BackgroundHelper;
import editor.draw.core.decor.model.item.DecorateData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2 implements EditorCallback {
    public static final int[] FRAME_COLORS;

    public static final int[] FRAME_SIZES;

    public View addBackgroundButton;
    public b.m.a.c_2 thisActivity = this;
    public String[] frameFolderNames;
    public LinearLayout overlayLayout;
    public LinearLayout bottomLayout;
    public ViewFlipper viewFlipper;
    public RelativeLayout editPanel;
    public RelativeLayout editorContainer;
    public EditorCanvasView editorView;
    public ImageView loadingIndicator;
    public ColorAdapter colorAdapter;
    public Matrix transformMatrix = new Matrix();
    public RelativeLayout brushLayout, blurRelativeLayout;
    public SeekBar blurSeekBar, hardnessSeekBar, alphaSeekBar, brushSizeSeekBar;
    public g.a.a.a.a.a_2 adViewHolder;
    public g.a.a.a.a.a_2 imageHolder;
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    public Bitmap previewBitmap;
    public boolean needsBackgroundLoad = true;
    public boolean hasPendingEdit = false;
    public boolean autoApply = true;
    public boolean fromShopFlag;
    public boolean hideFrame;
    public EraserView eraserView;
    public StickerView stickerView;
    public int selectedId = -1;
    public int lastToolId;
    public FrameLayout stickerContainer;
    public Animation slideBottomTopIn;
    public Animation fadeInAnim;
    public Animation fadeOutAnim;
    public Animation fadeAnimation;
    public List<StickerItem> stickerList = new ArrayList<>();
    public List<StickerItem> frameList = new ArrayList<>();
    public List<StickerItem> decorationList = new ArrayList<>();
    public ImageView backFrameButton;
    public ActionHandler actionHandler;
    public Button[] toolButtons;
    public int saveType = 3;
    public int editMode;
    public int fragmentContainerId = filtersforselfie.sweet.face.camera.R.id.pip_text_view_fragment_container;
    public int alphaValue = 255;
    public BackgroundHelper blurEffect;
    public ToolFragment activeFragment;
    public ItemAdapter itemAdapter;
    public EditFragment editFragment;

    /**
     * Renders the canvas off the UI thread, then hands the result to the blur eraser on the UI
     * thread. The progress indicator is shown before the render and hidden after it.
     */
    public class BlurLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voids) {
            return FrameEditorActivity.this.editorView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The order here matters. The sticker container is emptied first, then any pending
            // views are applied, and the bitmap is set last. This way the eraser gets a bitmap
            // only after the overlay state has been rebuilt.
            getActionHandler(FrameEditorActivity.this).hide();
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!getPendingViews(FrameEditorActivity.this).isEmpty()) {
                applyPendingViews(FrameEditorActivity.this);
            }
            setStickerView(FrameEditorActivity.this, null);
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getActionHandler(FrameEditorActivity.this).show();
        }
    }

    /**
     * Assumes every child added to the watched group is a DecorateView. Any other child type
     * throws ClassCastException at the cast.
     */
    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // On each touch-up, the current transform matrix is applied to the
                    // decoration's data, so it stays aligned with the transformed canvas.
                    data.applyMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * The back control rebuilds the top-level sticker list from a fresh load, so returning from a
     * sub-list starts from current data.
     */
    public final void initFrameViews() {
        AppUtils.init();
        addBackgroundButton = findViewById(filtersforselfie.sweet.face.camera.R.id.btnAddBackground);
        addBackgroundButton.setOnClickListener(view -> openShop(2313));
        backFrameButton = (ImageView) findViewById(filtersforselfie.sweet.face.camera.R.id.back_frame);
        backFrameButton.setOnClickListener(view -> initPatternList(loadStickerList(), true));
        stickerList = loadStickerList();
        initPatternList(stickerList, true);
    }

    /**
     * Page 9 is the state with no tool open and no button highlighted. Pages 2 to 7 fade in when
     * coming from page 9 and slide up from any other page. Page 1 slides up only when coming from
     * page 0. Showing the page already displayed changes only the highlight and replays no
     * animation.
     */
    public void showToolPage(int toolIndex) {
        ViewFlipper viewFlipper = this.viewFlipper;
        if (viewFlipper != null) {
            int currentPage = viewFlipper.getDisplayedChild();

            if (toolIndex == 0) {
                highlightToolButton(0);
                if (currentPage != 0) {
                    setFlipAnimations(fadeInAnim, fadeAnimation);
                    viewFlipper.setDisplayedChild(0);
                }
            } else if (toolIndex == 1) {
                highlightToolButton(1);
                if (currentPage != 1) {
                    if (currentPage == 0) {
                        setFlipAnimations(this.slideBottomTopIn, this.fadeOutAnim);
                    } else {
                        setFlipAnimations(this.fadeInAnim, this.fadeAnimation);
                    }
                    this.viewFlipper.setDisplayedChild(1);
                }
            } else if (toolIndex == 2) {
                highlightToolButton(2);
                if (currentPage != 2) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.fadeInAnim, this.fadeAnimation);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.fadeOutAnim);
                    }
                    this.viewFlipper.setDisplayedChild(2);
                }
            } else if (toolIndex == 3) {
                highlightToolButton(3);
                if (currentPage != 3) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.fadeInAnim, this.fadeAnimation);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.fadeOutAnim);
                    }
                    this.viewFlipper.setDisplayedChild(3);
                }
            } else if (toolIndex == 4) {
                highlightToolButton(4);
                if (currentPage != 4) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.fadeInAnim, this.fadeAnimation);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.fadeOutAnim);
                    }
                    this.viewFlipper.setDisplayedChild(4);
                }
            } else if (toolIndex == 5) {
                highlightToolButton(5);
                if (currentPage != 5) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.fadeInAnim, this.fadeAnimation);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.fadeOutAnim);
                    }
                    this.viewFlipper.setDisplayedChild(5);
                }
            } else if (toolIndex == 6) {
                highlightToolButton(6);
                if (currentPage != 6) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.fadeInAnim, this.fadeAnimation);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.fadeOutAnim);
                    }
                    this.viewFlipper.setDisplayedChild(6);
                }
            } else if (toolIndex == 7) {
                highlightToolButton(7);
                if (currentPage != 7) {
                    if (currentPage == 9) {
                        setFlipAnimations(this.fadeInAnim, this.fadeAnimation);
                    } else {
                        setFlipAnimations(this.slideBottomTopIn, this.fadeOutAnim);
                    }
                    this.viewFlipper.setDisplayedChild(7);
                }
            } else if (toolIndex == 8) {
                highlightToolButton(8);
                if (currentPage != 8) {
                    setFlipAnimations(fadeInAnim, fadeAnimation);
                    viewFlipper.setDisplayedChild(8);
                }
            } else if (toolIndex == 9) {
                // -1 is outside the button range, so this only clears the previous highlight.
                highlightToolButton(-1);
                if (currentPage != 9) {
                    setFlipAnimations(this.slideBottomTopIn, this.fadeOutAnim);
                    this.viewFlipper.setDisplayedChild(9);
                }
            }
        }
    }

    public final void initEditorComponents() {
        imageHolder = new g.a.a.a.a.a_2(this);
        adViewHolder = new g.a.a.a.a.a_2(this);

        // The flag is cleared only once a source bitmap was present. If sourceBitmap is still
        // null, the next call starts the load again.
        if (needsBackgroundLoad) {
            // Runs on a plain background thread, so needsBackgroundLoad is written from off the UI
            // thread.
            new Thread() {
                @Override
                public void run() {
                    if (sourceBitmap != null) {
                        getAdViewHolder(FrameEditorActivity.this).b(sourceBitmap);
                        needsBackgroundLoad = false;
                    }
                }
            }.start();
        }

        RecyclerView colorRecycler = findViewById(filtersforselfie.sweet.face.camera.R.id.rcv_frame_hair_color);
        colorAdapter = new ColorAdapter(this, colorRecycler, AppState.colors);
        colorAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorSelected(int colorPosition) {
                getSelectedView(FrameEditorActivity.this).setColorBitmap(
                        applyGpuFilter(
                                getSelectedView(FrameEditorActivity.this).originalBitmap,
                                colorPosition
                        )
                );
            }

            @Override
            public void onColorSelected(int position, int type) {
                getSelectedView(FrameEditorActivity.this).setColorStickerIndex(position);
                // The colour is applied to the selected view's originalBitmap, not its current
                // bitmap, so repeated picks replace each other instead of stacking.
                int color = AppState.colors[position - 1];
                getSelectedView(FrameEditorActivity.this).setColorBitmap(
                        applyGpuFilter(
                                getSelectedView(FrameEditorActivity.this).originalBitmap,
                                color
                        )
                );
            }
        });

        // Turning off clipping lets items draw outside the recycler's padding and child bounds.
        colorRecycler.setClipToPadding(false);
        colorRecycler.setClipChildren(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorAdapter);
    }

    /**
     * Restores the previously selected button to its FRAME_SIZES icon and white text, then gives
     * the new button its FRAME_COLORS icon. selectedId must index both toolButtons and
     * FRAME_SIZES. An index outside FRAME_COLORS, such as -1, highlights nothing.
     */
    public final void highlightToolButton(int buttonIndex) {
        if (toolButtons == null)
            initToolButtons();
        if (selectedId >= 0) {
            Button prevButton = toolButtons[selectedId];
            prevButton.setCompoundDrawablesWithIntrinsicBounds(null, b.i.e.a_2.c(FrameEditorActivity.this, FRAME_SIZES[selectedId]), null, null);
            prevButton.setTextColor(b.i.e.a_2.a(FrameEditorActivity.this, filtersforselfie.sweet.face.camera.R.color.white));
        }
        if (buttonIndex >= 0 && buttonIndex < FRAME_COLORS.length) {
            toolButtons[buttonIndex].setCompoundDrawablesWithIntrinsicBounds(null, b.i.e.a_2.c(this, FRAME_COLORS[buttonIndex]), null, null);
        }

        selectedId = buttonIndex;
    }

    public final void initAnimationsAndCanvas() {
        EditorCanvasView editorCanvasView = new EditorCanvasView(this);
        this.editorView = editorCanvasView;
        // -2 is WRAP_CONTENT for both dimensions. Rule 13 with -1 is CENTER_IN_PARENT set to true,
        // so the canvas sits centred in editorContainer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(13, -1);
        editorContainer.addView(editorCanvasView, params);
        this.viewFlipper = findViewById(filtersforselfie.sweet.face.camera.R.id.pip_view_flipper);
        // The animation field names do not match their resources: fadeInAnim and fadeOutAnim hold
        // the top-to-bottom slides, fadeAnimation holds the bottom-to-top exit.
        this.fadeInAnim = AnimationUtils.loadAnimation(this, filtersforselfie.sweet.face.camera.R.anim.slide_top_bottom_for_start);
        this.fadeOutAnim = AnimationUtils.loadAnimation(this, filtersforselfie.sweet.face.camera.R.anim.slide_top_bottom_for_exit);
        this.slideBottomTopIn = AnimationUtils.loadAnimation(this, filtersforselfie.sweet.face.camera.R.anim.slide_bottom_top_for_start);
        this.fadeAnimation = AnimationUtils.loadAnimation(this, filtersforselfie.sweet.face.camera.R.anim.slide_bottom_top_for_exit);
    }

    public final void initFrameOverlays() {
        loadingIndicator = findViewById(filtersforselfie.sweet.face.camera.R.id.back_frame1);
        Button frameOverlayButton = findViewById(filtersforselfie.sweet.face.camera.R.id.button_frame_overlay);
        if (hideFrame) {
            frameOverlayButton.setVisibility(View.GONE);
        } else {
            frameList = loadFrameAssets();
            File file = ViewUtils.getFolder(this, "/f/", "");

            File[] files;
            boolean hasFiles;
            // A folder counts as having frames only if it exists, can be listed and holds at least
            // one entry.
            if (file != null && (files = file.listFiles()) != null && files.length > 0) {
                hasFiles = true;
            } else {
                hasFiles = false;
            }
            // The overlay button is shown if there are bundled frame assets or any file in the
            // "/f/" folder. When shown, the blender button is hidden.
            fromShopFlag = (frameList.size() > 0) || hasFiles;
            if (fromShopFlag) {
                frameOverlayButton.setVisibility(View.VISIBLE);
                findViewById(filtersforselfie.sweet.face.camera.R.id.button_pip_blender).setVisibility(View.GONE);
                // Going back always reloads the top-level frame list instead of reusing frameList.
                loadingIndicator.setOnClickListener(view -> initOverlayList(loadFrameAssets(), true));
                // With exactly one frame group, the group list is skipped: its contents open
                // directly, and the back control is hidden because there is nothing to go back to.
                // This relies on frameFolderNames[0] existing.
                if (frameList.size() == 1) {
                    loadingIndicator.setVisibility(View.GONE);
                    decorationList = loadFramesFromFolder(frameFolderNames[0]);
                    initOverlayList(decorationList, false);
                } else {
                    initOverlayList(frameList, true);
                }
            }
        }

    }

    public final void initSeekBars() {
        brushLayout = findViewById(filtersforselfie.sweet.face.camera.R.id.ll_sticker_edit_motion_blur);
        RelativeLayout focalZoomLayout = findViewById(filtersforselfie.sweet.face.camera.R.id.ll_sticker_edit_focal_zoom);
        blurRelativeLayout = focalZoomLayout;

        blurSeekBar = findViewById(filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_motion_blur_distance);
        // All four seek bars share one listener, so that listener has to tell them apart by the
        // SeekBar it receives.
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        hardnessSeekBar = findViewById(filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_motion_blur_angle);
        hardnessSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaSeekBar = findViewById(filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_focal_zoom_horizontal);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        brushSizeSeekBar = findViewById(filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_focal_zoom_vertical);
        brushSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Every tap first removes the frame sticker and deselects the current sticker, even when the
     * tap only closes the open page.
     */
    public void myClickHandler(View viewSender) {
        removeFrameSticker(false);

        if (stickerView != null) {
            stickerView.setViewSelected(false);
        }

        int viewId = viewSender.getId();

        // Tapping the tool recorded in lastToolId closes it. Tools that set lastToolId to -1 never
        // match here, so tapping them again runs them again instead of closing.
        if (lastToolId != viewId) {
            if (viewId == filtersforselfie.sweet.face.camera.R.id.button_frame_overlay) {
                showToolPage(0);
                lastToolId = viewId;
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_overlay) {
                showToolPage(8);
                lastToolId = viewId;
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_sticker) {
                setImagePair(0, null, null);
                showToolPage(3);
                lastToolId = viewId;
                EventTracker.logEvent(this, "Frame-Sticker");
                editorView.saveMatrix();
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_text) {
                showToolPage(9);
                if (blurEffect != null) {
                    blurEffect.addFragment(thisActivity, stickerContainer, fragmentContainerId);
                }
                lastToolId = -1;
                EventTracker.logEvent(this, "Frame-Text");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_adj) {
                showToolPage(9);
                refreshEraserPreview();
                lastToolId = -1;
                EventTracker.logEvent(this, "Frame-Adjustment");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip) {
                showToolPage(1);
                lastToolId = viewId;
                EventTracker.logEvent(this, "Frame-FrameBtn");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_save_pip_image) {
                // With autoApply off, any pending edit is dropped, so save goes straight to
                // sharing and cancel goes straight to the discard dialog.
                if (!autoApply) {
                    hasPendingEdit = false;
                }
                // A pending edit is applied first: the matrix is reset, custom views are removed,
                // and then the frame is saved. Only a tap with nothing pending shares, using
                // saveType.
                if (hasPendingEdit) {
                    editorView.resetMatrix();
                    hasPendingEdit = false;
                    removeCustomViews();
                    saveFrame(true);
                } else {
                    ShareHelper.share(this, saveType);
                }
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_cancel_pip_image) {
                if (!autoApply) {
                    hasPendingEdit = false;
                }
                if (hasPendingEdit) {
                    editorView.resetMatrix();
                    resetEditorState();
                } else {
                    showDiscardDialog();
                }
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_layout) {
                showToolPage(2);
                lastToolId = viewId;
                EventTracker.logEvent(this, "Frame-Tool");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_straighten_rotate_left) {
                // Rotate and flip buttons neither change lastToolId nor switch pages, so the open
                // page stays open. The codes are 3 for left, 2 for right, 5 for horizontal flip
                // and 4 for vertical flip.
                editorView.setScaleMatrix(3);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_straighten_rotate_right) {
                editorView.setScaleMatrix(2);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_straighten_flip_horizontal) {
                editorView.setScaleMatrix(5);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_straighten_flip_vertical) {
                editorView.setScaleMatrix(4);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_crop) {
                showToolPage(9);
                showCropFragment();
                lastToolId = -1;
                EventTracker.logEvent(this, "Frame-Crop");
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_blur) {
                applyBlurEffect();
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_brush) {
                showBrushFragment();
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_blender) {
                showToolPage(4);
                lastToolId = viewId;
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.btn_sticker_shop) {
                openShop(2311);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_cut) {
                showToolPage(9);
                lastToolId = -1;
                pickImageFromGallery(9);
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_dispersion) {
                showToolPage(9);
                lastToolId = -1;
            } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_motion) {
                selectStickerTool();
            } else if (viewId != filtersforselfie.sweet.face.camera.R.id.button_pip_watermark) {
                if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_pip) {
                    showPipFragment();
                } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_glitch) {
                    showGlitchFragment();
                } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_color) {
                    applyColorSplash();
                } else if (viewId == filtersforselfie.sweet.face.camera.R.id.button_pip_blur_effect) {
                    showEffectFragment();
                } else if (viewId == filtersforselfie.sweet.face.camera.R.id.btn_sticker_echo) {
                    showBlurFragment();
                } else if (activeFragment != null && activeFragment.h0()) {
                    activeFragment.myClickHandler(viewSender);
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
}
