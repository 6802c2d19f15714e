package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.m.a.n;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;

import editor.app.main.adapter.LoadTask;
import editor.app.main.adapter.OverlayListener;
import editor.app.main.adapter.ToolListAdapter;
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
import app.filter.ui.StickerFragmentS;
import editor.app.main.util.ActionHandler;
import editor.app.main.util.ViewUtils;
import editor.app.main.widget.draw.DrawHelper;
import editor.app.main.widget.sticker.EditorCallback;
import editor.app.main.widget.sticker.EraserView;
import editor.app.main.widget.sticker.StickerCollection;
import editor.app.main.widget.sticker.StickerItem;
import editor.app.main.widget.sticker.StickerLayout;
import editor.app.main.widget.sticker.StickerView;
import editor.text.lib.decor.canvas.DecorCanvas;
import editor.text.lib.decor.item.data.DecorateData;
import editor.text.lib.decor.item.text.TextDecor;
import editor.text.lib.decor.item.text.style.TextStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2 implements EditorCallback {

    /**
     * Scans one file into the media store. connect() is asynchronous, so the scan can only start
     * in onMediaScannerConnected. The connection stays open until onScanCompleted closes it.
     */
    public final class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String path;
        public MediaScannerConnection connection;

        public SingleMediaScanner(Context context, File file, String mimeType) {
            path = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        /**
         * This is called once the service is bound. Calling scanFile earlier would run on an
         * unconnected connection.
         */
        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        /**
         * The connection is closed after the single scan completes, so each instance serves
         * exactly one file.
         */
        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Every child added to the watched group is cast to DecorateView. Adding any other view type
     * there throws ClassCastException.
     */
    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                // When a touch on a decoration ends, its data is updated with the activity's
                // current transform matrix.
                @Override
                public void onTouchUp(DecorateData data) {
                    data.applyMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }
    public static final int[] toolIcons;
    public static final int[] selectedToolIcons;
    public LinearLayout stickerOpacityLayout;
    public LinearLayout eraserSizeLayout;
    public Bitmap sourceBitmap;
    public LinearLayout stickerBlurLayout;
    public ImageButton eraserButton;
    public RelativeLayout stickerMotionBlurPanel;
    public ImageButton restoreButton;
    public LinearLayout stickerFocalZoomLayout;
    public ImageButton resetButton;
    public RelativeLayout mainLayout;
    public LinearLayout overlayLayout;
    public int displayWidth;
    public Matrix imageMatrix;
    public ToolListAdapter toolListAdapter;
    public Bundle savedState;
    public Matrix savedMatrix;
    public SeekBar overlayAlphaSeekBar;
    public LinearLayoutManager toolLayoutManager;
    public Matrix tempMatrix;
    public EraserView eraserView;
    public LinearLayoutManager overlayLayoutManager;
    public StickerView selectedSticker;
    public RecyclerView overlayRecyclerView;
    public RelativeLayout eraserPanel;
    public View loadingView;
    public LinearLayout stickerOptionsLayout;
    public boolean isEraserMode;
    public EditorCanvasView editorView;
    public RelativeLayout pipPanel;
    public boolean isRestoreMode;
    public Animation slideUpIn;
    public SeekBar pipForegroundSeekBar;
    public boolean hasChanges;
    public Animation slideDownOut;
    public SeekBar blurAngleSeekBar;
    public boolean isSaved;
    public Animation fadeIn;
    public SeekBar pipBackgroundSeekBar;
    public View selectedToolView;
    public Animation fadeOut;
    public SeekBar focalZoomVerticalSeekBar;
    public Bitmap resultBitmap;
    public StickerLayout stickerLayout;
    public SeekBar focalZoomHorizontalSeekBar;
    public Button[] tabButtons;
    public TextStyle textStyle;
    public FrameLayout stickerEditContainer;
    public Bitmap backgroundBitmap;
    public FrameLayout watermarkContainer;
    public g.a.a.a.a.a_2 filterEngine;
    public PreviewFragment previewFragment;
    public DrawHelper drawHelper;
    public String[] assetNames;
    public float displayScale;
    public ImageView previewImageView;
    public ViewFlipper viewFlipper;
    public ImageView overlayImageView;
    public g.a.a.a.a.a_2 previewFilterEngine;
    public StickerView duplicatedSticker;
    public int selectedItemPosition;
    public StickerFragment stickerFragment;
    public StickerCollection stickerCollection;
    public FrameImageFragment frameImageFragment;
    public FullFilterFragment fullFilterFragment;
    public View overlayView;
    public GlitchFragment glitchFragment;
    public FilterFragment filterFragment;
    public View maskView;
    public BlurEffectFragment effectFragment;
    public OverlayListener overlayListener;
    public HorizontalScrollView toolScrollView;
    public StickerFragmentS stickerListFragment;
    public OverlayListener backgroundListener;
    public StickerFragmentE stickerEffectFragment;
    public List<StickerItem> stickerItems;
    public String imagePath;
    public MotionFragment freehandFragment;
    public WaterMarkView watermarkView;
    public DecorCanvas decorCanvas;
    public boolean isImageLoaded;
    public BlurFragment blurFragment;
    public ActionHandler actionHandler;
    public CropFragment cropFragment;
    public float imageScale;
    public int overlayPosition;
    public Bitmap stickerBitmap;
    public int selectedFrameIndex;
    public Bitmap stickerMaskBitmap;
    public TextDecor textDecor;
    public SeekBar eraserSizeSeekBar;
    public LinearLayout blurLayout;
    public SeekBar eraserHardnessSeekBar;
    public int imageWidth;
    public TextView titleText;
    public TextView eraserSizeText;
    public LoadTask loadTask;
    public TextView eraserHardnessText;
    public Bitmap originalBitmap;
    public RecyclerView toolRecyclerView;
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
    public b.m.a.c_2 activity = this;
    public Context context = this;
    public int sampleSize = 2;
    public Matrix drawMatrix = new Matrix();
    public Matrix savedDrawMatrix = new Matrix();
    public int touchMode = 0;
    public int currentMode = 0;
    /**
     * This stays -1 until a frame is picked.
     */
    public int selectedFrame = -1;
    public int textFragmentContainerId = filtersforselfie.sweet.face.camera.R.id.pip_text_view_fragment_container;
    /**
     * This stays -1 until a background is picked.
     */
    public int selectedBackground = -1;
    public boolean showWatermark = true;
    /**
     * This starts fully opaque (255 on the 0–255 paint scale) and tracks the foreground slider.
     */
    public int foregroundAlpha = 255;
    public CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            n transaction = FrameEditorActivity.this.p().a();
            transaction.d(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            transaction.a();
        }

        @Override
        public void onCrop(int x, int y, int width, int height) {
            FrameEditorActivity.this.editorView.cropImage(x, y, width, height);
            FrameEditorActivity.getCropFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
            n transaction = FrameEditorActivity.this.p().a();
            transaction.d(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            transaction.a();
            FrameEditorActivity.callLoadSelectedBitmap(FrameEditorActivity.this);
        }
    };
    public SeekBar.OnSeekBarChangeListener sliderChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Opacity, blur and both picture-in-picture alphas update while the thumb moves. Motion
        // blur and focal zoom wait for release in onStopTrackingTouch.
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (bar.getId() == filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_opacity) {
                // With no sticker selected, the sticker sliders change nothing.
                if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBitmapAlpha(progress);
                }
            } else if (bar.getId() == filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_blur) {
                if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // The int cast drops any fractional part of the converted radius.
                    int blurRadius = (int) ViewUtils.toBlurRadius(progress);
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBlurSticker(blurRadius);
                }
            } else {
                Paint paint;
                if (bar.getId() == filtersforselfie.sweet.face.camera.R.id.skb_pip_foreground) {
                    // Only the foreground bar records its value in foregroundAlpha. The background
                    // bar changes maskPaint alone.
                    FrameEditorActivity.setForegroundAlpha(FrameEditorActivity.this, progress);
                    paint = FrameEditorActivity.this.editorView.bitmapPaint;
                } else {
                    // Bars not handled here return before any paint is touched or a redraw is
                    // queued.
                    if (bar.getId() != filtersforselfie.sweet.face.camera.R.id.skb_pip_background) {
                        return;
                    }
                    paint = FrameEditorActivity.this.editorView.maskPaint;
                }
                // Paint alpha runs from 0 (invisible) to 255 (opaque).
                paint.setAlpha(progress);
                // This queues a redraw so the new alpha appears without another touch.
                FrameEditorActivity.this.editorView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            int id = bar.getId();
            // Releasing the picture-in-picture blur bar does nothing here.
            if (id != filtersforselfie.sweet.face.camera.R.id.pip_blur_seek_bar) {
                if (id != filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_motion_blur_distance
                        && id != filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_motion_blur_angle) {
                    // Both focal-zoom bars are read together. Releasing either one re-applies the
                    // pair.
                    if ((id == filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_focal_zoom_vertical
                            || id == filtersforselfie.sweet.face.camera.R.id.seekbar_sticker_focal_zoom_horizontal)
                            && FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                        FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this)
                                .setFocalZoom(FrameEditorActivity.getFocalZoomVerticalSeekBar(FrameEditorActivity.this).getProgress(),
                                FrameEditorActivity.getFocalZoomHorizontalSeekBar(FrameEditorActivity.this).getProgress());
                    }
                } else if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // Dividing by 1.0F only turns the progress into a float. The distance equals
                    // the bar value.
                    float distance = FrameEditorActivity.getBlurDistanceSeekBar(FrameEditorActivity.this).getProgress() / 1.0F;
                    // Each step is 3.6 degrees, so 50 gives 180 and 100 gives 360, a full turn on
                    // a 0–100 bar.
                    float angle = FrameEditorActivity.getBlurAngleSeekBar(FrameEditorActivity.this).getProgress() * 3.6F;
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
    /**
     * This starts at -1 and is set through setSelectedFramePosition.
     */
    public int selectedFramePosition = -1;
    public boolean isSaving = false;
    public boolean isSharing = false;
    public boolean firstResume = true;
    public ArrayList<View> decorationViews = new ArrayList<>();
    /**
     * The eraser undo and redo buttons follow the EraserView history. Each callback looks the
     * button up by id and toggles only its enabled state.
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
    public StickerView.EditModeListener stickerEditModeListener = new StickerView.EditModeListener() {
        // The copy shares this activity's sticker bitmap and mask with the original. It gets the
        // same selection and edit-mode listeners, so it can be selected, edited and duplicated in
        // turn.
        @Override
        public void onDuplicate(Bitmap bitmap, Matrix matrix) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            FrameEditorActivity.setDuplicatedSticker(activity, new StickerView(activity, bitmap, null, activity.stickerBitmap, activity.stickerMaskBitmap, "", ""));
            FrameEditorActivity.getDuplicatedSticker(FrameEditorActivity.this)
                    .setTextAndStickerSelectedListner(StickerLayout.createSelectionListener(FrameEditorActivity.this.stickerEditContainer));
            FrameEditorActivity.getDuplicatedSticker(FrameEditorActivity.this)
                    .setStickerViewEditModeListener(FrameEditorActivity.getStickerEditModeListener(FrameEditorActivity.this));
            // the copy is placed beside the original
            matrix.postTranslate(100.0F, 0.0F);
            FrameEditorActivity.getDuplicatedSticker(FrameEditorActivity.this).setMatix(matrix);
            FrameEditorActivity activity1 = FrameEditorActivity.this;
            // The copy is selected before it is attached to the container.
            activity1.selectSticker(FrameEditorActivity.getDuplicatedSticker(activity1));
            FrameEditorActivity activity2 = FrameEditorActivity.this;
            activity2.stickerEditContainer.addView(FrameEditorActivity.getDuplicatedSticker(activity2));
        }

        // This clears the selection and hides the sticker options and toolbar. The sticker menu
        // closes only when stickerMenuOpen is false, while the refresh always runs.
        @Override
        public void onEditModeExited(StickerView sticker) {
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, (StickerView) null);
            FrameEditorActivity.getStickerOptionsContainer(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getStickerToolbar(FrameEditorActivity.this).setVisibility(8);
            if (!FrameEditorActivity.isStickerMenuOpen(FrameEditorActivity.this)) {
                FrameEditorActivity.setStickerEditing(FrameEditorActivity.this, false);
                FrameEditorActivity.callSetStickerMenuVisible(FrameEditorActivity.this, false);
            }
            FrameEditorActivity.callRefreshStickerState(FrameEditorActivity.this);
        }

        // Entering edit mode marks sticker editing and clears the list selection (-1). It shows
        // the sticker options (0 is VISIBLE) and hides the other panels (8 is GONE).
        @Override
        public void onEditModeEntered(StickerView sticker) {
            FrameEditorActivity.setStickerEditing(FrameEditorActivity.this, true);
            FrameEditorActivity.this.setSelectedTool(9);
            FrameEditorActivity.setSelectedItemPosition(FrameEditorActivity.this, -1);
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, sticker);
            FrameEditorActivity.getStickerOptionsContainer(FrameEditorActivity.this).setVisibility(0);
            FrameEditorActivity.getStickerToolbar(FrameEditorActivity.this).setVisibility(0);
            FrameEditorActivity.getMainPanel(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getMenuLayout(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getSubMenuLayout(FrameEditorActivity.this).setVisibility(8);
            // This raises the options container above its siblings so it draws over the editor.
            FrameEditorActivity.getStickerOptionsContainer(FrameEditorActivity.this).bringToFront();
            FrameEditorActivity.getSettingsPanel(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getAdjustLayout(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.getExtraPanel(FrameEditorActivity.this).setVisibility(8);
            FrameEditorActivity.callHideToolPanels(FrameEditorActivity.this);
        }
    };
    public MotionFragment.EditListener freehandListener = new MotionFragment.EditListener() {
        // Order matters here. The result goes to the editor view first, then the fragment's bitmap
        // is cleared and the fragment removed, and only then is the selected bitmap reloaded.
        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getFreehandFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
            n transaction = FrameEditorActivity.this.p().a();
            transaction.d(FrameEditorActivity.getFreehandFragment(FrameEditorActivity.this));
            transaction.a();
            FrameEditorActivity.callLoadSelectedBitmap(FrameEditorActivity.this);
        }

        // The cancelled flag is not read. Closing only removes the fragment and leaves the editor
        // view unchanged.
        @Override
        public void onClose(boolean cancelled) {
            n transaction = FrameEditorActivity.this.p().a();
            transaction.d(FrameEditorActivity.getFreehandFragment(FrameEditorActivity.this));
            transaction.a();
        }
    };
    public MotionFragment.EditListener effectFragmentListener = new MotionFragment.EditListener() {
        // Unlike the freehand listener, this leaves the fragment's bitmap set before removing it.
        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
            n transaction = FrameEditorActivity.this.p().a();
            transaction.d(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
            transaction.a();
            FrameEditorActivity.callLoadSelectedBitmap(FrameEditorActivity.this);
        }

        @Override
        public void onClose(boolean cancelled) {
            n transaction = FrameEditorActivity.this.p().a();
            transaction.d(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
            transaction.a();
        }
    };
    public BlurFragment.BlurCallback blurFragmentListener = new BlurFragment.BlurCallback() {
        // Applying blur does not reload the selected bitmap. It also removes the effect fragment
        // when one exists.
        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
            n transaction = FrameEditorActivity.this.p().a();
            transaction.d(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            transaction.a();
            // This guard skips the second removal when no effect fragment has been created.
            if (FrameEditorActivity.getEffectFragment(FrameEditorActivity.this) != null) {
                n effectTransaction = FrameEditorActivity.this.p().a();
                effectTransaction.d(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
                effectTransaction.a();
            }
        }

        // The cancelled flag is not read. Both outcomes only remove the blur fragment.
        @Override
        public void onClose(boolean cancelled) {
            n transaction = FrameEditorActivity.this.p().a();
            transaction.d(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            transaction.a();
        }
    };

    static {
        // This runs once, when the class is first initialized and before any instance exists. If
        // the native library cannot be loaded, initialization fails with UnsatisfiedLinkError and
        // the activity can never be created.
        System.loadLibrary("NativeImageProcessor");
        // This array and selectedToolIcons are parallel. The same index is the same tool in its
        // normal and highlighted state, so both must keep nine entries in the same order.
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
     * The static accessors below take the activity explicitly so the listeners and helpers can
     * reach its fields.
     */
    public static ActionHandler getActionHandler(FrameEditorActivity activity) {
        return activity.actionHandler;
    }

    public static ArrayList getDecorationViews(FrameEditorActivity activity) {
        return activity.decorationViews;
    }

    public static void callRefreshViews(FrameEditorActivity activity) {
        activity.refreshViews();
    }

    public static HorizontalScrollView getToolScrollView(FrameEditorActivity activity) {
        return activity.toolScrollView;
    }

    public static EraserView getEraserView(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    public static TextView getEraserSizeText(FrameEditorActivity activity) {
        return activity.eraserSizeText;
    }

    public static CircleSizePaint getCircleSizePaint(FrameEditorActivity activity) {
        return activity.circleSizePaint;
    }

    public static TextView getEraserHardnessText(FrameEditorActivity activity) {
        return activity.eraserHardnessText;
    }

    public static FullFilterFragment getFullFilterFragment(FrameEditorActivity activity) {
        return activity.fullFilterFragment;
    }

    public static SeekBar getBlurAngleSeekBar(FrameEditorActivity activity) {
        return activity.blurAngleSeekBar;
    }

    public static FrameImageFragment getFrameImageFragment(FrameEditorActivity activity) {
        return activity.frameImageFragment;
    }

    public static GlitchFragment getGlitchFragment(FrameEditorActivity activity) {
        return activity.glitchFragment;
    }

    public static StickerFragmentS getStickerListFragment(FrameEditorActivity activity) {
        return activity.stickerListFragment;
    }

    public static MotionFragment getFreehandFragment(FrameEditorActivity activity) {
        return activity.freehandFragment;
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
     * Like the other setters here, this returns the assigned value so it can be used inside an
     * expression.
     */
    public static int setSelectedItemPosition(FrameEditorActivity activity, int position) {
        activity.selectedItemPosition = position;
        return position;
    }

    public static CropFragment getCropFragment(FrameEditorActivity activity) {
        return activity.cropFragment;
    }

    /**
     * Passing null clears the selection. The slider listeners then skip all sticker updates.
     */
    public static StickerView setSelectedSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.selectedSticker = sticker;
        return sticker;
    }

    public static TextDecor setTextDecor(FrameEditorActivity activity, TextDecor textDecor) {
        activity.textDecor = textDecor;
        return textDecor;
    }

    public static void callApplyBitmap(FrameEditorActivity activity, Bitmap bitmap) {
        activity.applyBitmap(bitmap);
    }

    public static void callAddBitmapSticker(FrameEditorActivity activity, Bitmap bitmap, boolean addInOptionList) {
        activity.addBitmapSticker(bitmap, addInOptionList);
    }

    public static void callSetStickerMenuVisible(FrameEditorActivity activity, boolean visible) {
        activity.setStickerMenuVisible(visible);
    }

    public static int setForegroundAlpha(FrameEditorActivity activity, int alpha) {
        activity.foregroundAlpha = alpha;
        return alpha;
    }

    /**
     * This holds only the most recent copy. Each duplicate replaces the previous reference.
     */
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
        activity.overlayPosition = position;
        return position;
    }
}
