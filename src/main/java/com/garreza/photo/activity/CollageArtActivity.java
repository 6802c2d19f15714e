package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.colorpicker.ColorListPicker;
import com.garreza.photo.widgets.textsticker.DecorateView;

import filtersforselfie.sweet.face.camera.R;
import lib.collage.app.adapter.ColorAdapter;
import lib.collage.app.adapter.LayoutAdapter;
import lib.collage.app.font.FontManager;
import lib.collage.app.model.ColorItem;
import app.filter.ui.CropFragment;
import app.filter.ui.StickerFragment;
import lib.collage.app.util.ActionHandler;
import lib.collage.app.util.DensityUtils;
import lib.collage.app.util.ScreenUtils;
import lib.collage.app.view.background.BackgroundHelper;
import lib.collage.app.view.brush.BrushHelper;
import lib.collage.app.view.sticker.EditorCallback;
import lib.collage.app.view.sticker.EraserView;
import lib.collage.app.view.sticker.StickerSelectListener;
import lib.collage.app.view.sticker.StickerView;
import lib.editor.core.photo.layout.decorate.DecorateData;
import lib.editor.core.photo.layout.filter.EffectParams;

import java.io.File;
import java.util.ArrayList;

/**
 * 꾸미기 (사진 콜라주) 화면.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2
        implements EditorCallback, View.OnClickListener {

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection scanner;
        public String mimeType;
        public String filePath;

        /**
         * Connects immediately. The scan starts only once the connection callback arrives, and the
         * connection is closed after the scan completes.
         */
        public MediaScanner(Context context, File list, String mimeType) {
            this.filePath = list.getAbsolutePath();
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

    /** 선택된 셀을 초기화하고 리셋 버튼 선택을 해제한다 */
    public class ResetClickListener
            implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int btnId) {
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int cell = view.activeCell;
            int width = activity.canvasWidth;
            // canvasWidth is passed for both size arguments. Afterwards the reset button is
            // deselected.
            CollageView.clearCell(view, cell, width, width);
            getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class NoOpClickListener
            implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class ConfirmClickListener
            implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int btnId) {

            // Only the positive button toggles pen mode; every other button does nothing.
            switch (btnId) {
                case DialogInterface.BUTTON_POSITIVE:
                    togglePenMode();
                    break;

            }
        }
    }

    /** 추가된 꾸미기 뷰에 현재 셀 행렬을 적용하는 터치 종료 리스너를 붙인다 */
    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {

                    // When currentMatrix() returns null, the decorate data is left unchanged.
                    // Otherwise it receives the shared transformMatrix instance.
                    Matrix matrix = currentMatrix();
                    if (matrix != null)
                        data.applyMatrix(matrix);
                }

            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Not final, so the value compared in readWhereFrom can be reassigned elsewhere.
     */
    public static int COLLAGE_SOURCE_CODE = 123;

    /**
     * Both icon arrays hold 10 entries, indexed by the same tool position. The last entry uses the
     * same edit drawable in both.
     */
    public static final int[] toolIcons = new int[]{
            R.drawable.columns,
            R.drawable.like,
            R.drawable.background,
            R.drawable.customer,
            R.drawable.ratio,
            R.drawable.blur_white,
            R.drawable.cascade,
            R.drawable.square,
            R.drawable.pen,
            R.drawable.edit,

    };
    public static final int[] toolIconsBlue = new int[]{
            R.drawable.columns_blue,
            R.drawable.like_blue,
            R.drawable.background_blue,
            R.drawable.customer_blue,
            R.drawable.ratio_blue,
            R.drawable.blur_blue,
            R.drawable.cascade_blue,
            R.drawable.square_blue,
            R.drawable.pen_blur,
            R.drawable.edit

    };

    /**
     * Static, so the lock state outlives a single activity instance.
     */
    public static boolean gridLocked = false;

    public ActionHandler imageHelper;
    public StickerSelectListener stickerSelectListener;
    public Button[] toolButtons;
    public int currentColor;
    public FrameLayout stickerContainer;
    public int penColor;
    public RecyclerView colorListView;
    public Bitmap[] bitmaps;
    public BackgroundHelper backgroundHelper;
    public ColorAdapter colorAdapter;
    public float baseScale;
    public String[] colorNames;
    public float startScale;
    public ArrayList<ColorItem> colorItems;
    public ViewFlipper viewFlipper;
    public LayoutAdapter gridLayout;
    public int canvasWidth;
    public RecyclerView layoutList;
    public CollageView collageView;
    public b.b.k.b_2 dialog;
    public LinearLayout bottomBar;
    public LinearLayout colorPanel;
    public int imageCount;
    public StickerFragment shopFragment;
    public int layoutIndex;
    public int pendingCropIndex;
    public Bitmap bitmapSource;
    public ViewGroup rootLayout;
    public Bitmap maskBitmap;
    public CropFragment cropFragment;
    public Button deleteButton;
    public Button cancelButton;
    public int toolIndex;
    public Button confirmButton;
    public Button closeButton;
    public FrameLayout stickerOptionsContainer;
    public ColorListPicker colorPicker;
    public FrameLayout editorContainer;
    public LinearLayout stickerEditPanel;
    public BrushHelper brushHelper;
    public RelativeLayout eraserLayout;
    public SeekBar sizeSeekBar;
    public RelativeLayout contentLayout;
    public SeekBar hardnessSeekBar;
    public TextView sizeLabel;
    public TextView hardnessLabel;
    public NinePatchDrawable frameDrawable;
    public CircleSizePaint circlePaint;
    public Button doneButton;
    public ImageButton backButton;
    public EffectParams[] cellFilters;
    public LinearLayout bottomBar2;
    public FontManager fontManager;
    public LinearLayout menuBar;
    public Button[] tabButtons;
    public LinearLayout optionBar;
    public RecyclerView stickerList;
    public ImageButton eraserButton;
    public ImageButton modeTwoButton;
    public SeekBar cornerSeekBar;
    public ImageButton actionButton;
    public SeekBar cornerSeekBar2;
    public LinearLayout stickerEditLayout;
    public SeekBar cascadeBlurSeekBar;
    public SeekBar opacitySeekBar;
    public SeekBar penSizeSeekBar;
    public EraserView eraserView;
    public SeekBar borderSeekBar;
    public StickerView selectedSticker;
    public SeekBar ratioSeekBar;
    public StickerView copiedSticker;
    public FrameLayout canvasContainer;
    public SeekBar blurSeekBar;
    public RelativeLayout motionBlurPanel;
    public View toolbarView;
    public LinearLayout blurPanel;
    public RelativeLayout focalZoomPanel;
    public View transparentView;
    public View panelView;
    public SeekBar widthSeekBar;
    public SeekBar penOpacitySeekBar;
    public Animation slideInAnimation;
    public SeekBar highlightSeekBar;
    /** 펜 투명도(%) 표시 */
    public TextView labelView;
    public Animation slideOutAnimation;
    public SeekBar heightSeekBar;
    /** 펜 색상 미리보기 */
    public ImageView previewImage;
    public Animation fadeInAnimation;
    public SeekBar spacingSeekBar;
    public DrawView canvasView;
    public Animation fadeOutAnimation;
    public SeekBar tiltSeekBar;
    /**
     * -1 until readWhereFrom reads the intent extra.
     */
    public int selectedIndex = -1;
    public ArrayList<DrawView> drawViews = new ArrayList<>();
    public boolean freeMode = false;
    public Paint strokePaint = new Paint();
    public int currentPanel = 11;
    public Activity hostActivity = this;
    public b.m.a.c_2 baseActivity = this;
    public boolean isFitMode = false;
    /** 현재 적용 블러 반경 */
    public int blurRadius = 14;
    public Bitmap deleteIcon = null;
    public Bitmap blendBitmap = null;
    public Context appContext = this;

    public CropFragment.OnCropListener editorListener = new CropFragment.OnCropListener() {
        @Override
        public void onCancel() {
            // Both crop callbacks remove cropFragment in one transaction.
            b.m.a.n fragmentManager = CollageArtActivity.this.p().a();
            fragmentManager.d(CollageArtActivity.this.cropFragment);
            fragmentManager.b();
        }

        @Override
        public void onCrop(int count, int left, int right, int top) {
            // After a crop, the cell rect is applied and the crop fragment's source bitmap is
            // cleared before the fragment is removed. Cancel removes the fragment without touching
            // the bitmap.
            CollageArtActivity.this.collageView.cellRect(count, left, right, top);
            CollageArtActivity.this.cropFragment.setSourceBitmap((Bitmap) null);
            b.m.a.n fragmentManager = CollageArtActivity.this.p().a();
            fragmentManager.d(CollageArtActivity.this.cropFragment);
            fragmentManager.b();
        }
    };

    public DialogInterface.OnClickListener lockButtonListener = new ConfirmClickListener();
    public boolean isPanEnabled = false;
    public boolean deferredRender = false;
    public Matrix transformMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new CollageSeekBarListener();
    public float baseWidth = 1;
    public float baseHeight = 1;
    public float zoomScale = 1;
    public boolean isOpen = false;
    public int filterSourceId = R.id.sticker_grid_fragment_container;
    public boolean stickerMode = false;
    /** 텍스트 구역 식별자 */
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;
    public int selectedGroup = -1;
    /** 버튼 트랜지션 딜레이 방지용 마지막 클릭 시간 */
    public long lastClickTime = 0;

    /** 지우개 되돌리기/다시하기 버튼 활성 상태 갱신 */
    public EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        // Each callback toggles one eraser history button by id. The buttons must exist in the
        // current layout.
        @Override
        public void onUndoUnavailable() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_undo)
                    .setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_redo)
                    .setEnabled(true);
        }

        @Override
        public void onRedoUnavailable() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_redo)
                    .setEnabled(false);
        }

        @Override
        public void onUndoAvailable() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_undo)
                    .setEnabled(true);
        }
    };

    public StickerView.StickerViewListener stickerListener = new StickerView.StickerViewListener() {
        /** 스티커 복제: 오른쪽으로 100px 옮긴 사본을 추가한다 */
        @Override
        public void onCopy(Bitmap bitmap, Matrix matrix) {
            CollageArtActivity activity = CollageArtActivity.this;
            // Listeners are attached and onStickerAdded runs before the copy is added to the
            // container. After that, the copy becomes the selected sticker.
            CollageArtActivity.setCopiedSticker(activity,
                    new StickerView(activity.hostActivity, bitmap, null, CollageArtActivity.getBitmapSource(activity),
                            CollageArtActivity.getMaskBitmap(CollageArtActivity.this), "", ""));
            CollageArtActivity.getCopiedSticker(CollageArtActivity.this)
                    .setTextAndStickerSelectedListner(StickerSelectListener.create(CollageArtActivity.this.stickerContainer));
            CollageArtActivity.getCopiedSticker(CollageArtActivity.this)
                    .setStickerViewEditModeListener(CollageArtActivity.getStickerListener(CollageArtActivity.this));
            // postTranslate changes the caller's matrix in place, shifting the copy 100 px right
            // of the original.
            matrix.postTranslate(100.0F, 0.0F);
            CollageArtActivity.getCopiedSticker(CollageArtActivity.this).setMatix(matrix);
            CollageArtActivity activity1 = CollageArtActivity.this;
            activity1.onStickerAdded(CollageArtActivity.getCopiedSticker(activity1));
            CollageArtActivity activity2 = CollageArtActivity.this;
            activity2.stickerContainer.addView(CollageArtActivity.getCopiedSticker(activity2));
            CollageArtActivity activity3 = CollageArtActivity.this;
            CollageArtActivity.setSelectedSticker(activity3, CollageArtActivity.getCopiedSticker(activity3));
        }

        @Override
        public void onStickerClosed(StickerView sticker) {
            // Closing a sticker clears the selection and hides the sticker options.
            CollageArtActivity.setSelectedSticker(CollageArtActivity.this, (StickerView) null);
            CollageArtActivity.getStickerOptionsContainer(CollageArtActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onStickerSelected(StickerView sticker) {
            // Panel 10 is shown first. The pending crop index is then cleared to -1 before the
            // option container is shown and brought to the front while the blur and zoom panels
            // are hidden.
            CollageArtActivity.this.showPanel(10);
            CollageArtActivity.setPendingIndex(CollageArtActivity.this, -1);
            CollageArtActivity.setSelectedSticker(CollageArtActivity.this, sticker);
            CollageArtActivity.getStickerOptionsContainer(CollageArtActivity.this).setVisibility(View.VISIBLE);
            CollageArtActivity.getStickerEditPanel(CollageArtActivity.this).setVisibility(View.VISIBLE);
            CollageArtActivity.getEraserLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getStickerEditLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getStickerOptionsContainer(CollageArtActivity.this).bringToFront();
            CollageArtActivity.getMotionBlurPanel(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getBlurPanel(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getFocalZoomPanel(CollageArtActivity.this).setVisibility(View.GONE);
        }
    };

    public int pendingStickerCount = 0;

    /** 자유 그리기: 터치 좌표를 캔버스 뷰의 획으로 전달 */
    public View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Before a new stroke starts, a positive pendingStickerCount commits the pending
            // stroke. With a count of zero, a fresh stroke view is added instead.
            if (event.getAction() == 0) {
                if (getTouchCount(CollageArtActivity.this) > 0) {
                    handleCanvasDown(CollageArtActivity.this);
                } else {
                    handleCanvasUp(CollageArtActivity.this);
                }
                CollageArtActivity.this.canvasView.beginStroke(x, y);
            }
            if (event.getAction() == 2) {
                CollageArtActivity.this.canvasView.continueStroke(x, y);
            }
            if (event.getAction() == 1) {
                CollageArtActivity.this.canvasView.endStroke(x, y);
            }
            return true;
        }
    };

    /**
     * These static helpers read or write a single field. Each setter returns the value it
     * assigned.
     */
    public static TextView getPenPercentText(CollageArtActivity activity) {
        return activity.labelView;
    }

    public static int getTouchCount(CollageArtActivity activity) {
        return activity.pendingStickerCount;
    }

    public static void handleCanvasDown(CollageArtActivity activity) {
        activity.commitStroke();
    }

    public static void handleCanvasUp(CollageArtActivity activity) {
        activity.addStrokeView();
    }

    public static RelativeLayout getMotionBlurPanel(CollageArtActivity activity) {
        return activity.motionBlurPanel;
    }

    public static LinearLayout getBlurPanel(CollageArtActivity activity) {
        return activity.blurPanel;
    }

    public static RelativeLayout getFocalZoomPanel(CollageArtActivity activity) {
        return activity.focalZoomPanel;
    }

    public static StickerView getCopiedSticker(CollageArtActivity activity) {
        return activity.copiedSticker;
    }

    public static int setPendingIndex(CollageArtActivity activity, int i) {
        activity.pendingCropIndex = i;
        return i;
    }

    public static long setLastClickTime(CollageArtActivity activity, long j) {
        activity.lastClickTime = j;
        return j;
    }

    public static Animation setSlideInAnimation(CollageArtActivity activity, Animation animation) {
        activity.slideInAnimation = animation;
        return animation;
    }

    public static FrameLayout setOverlayContainer(CollageArtActivity activity, FrameLayout frameLayout) {
        activity.canvasContainer = frameLayout;
        return frameLayout;
    }

    public static BrushHelper setBrushHelper(CollageArtActivity activity, BrushHelper helper) {
        activity.brushHelper = helper;
        return helper;
    }

    public static StickerView getSelectedSticker(CollageArtActivity activity) {
        return activity.selectedSticker;
    }

    public static StickerView setSelectedSticker(CollageArtActivity activity, StickerView sticker) {
        activity.selectedSticker = sticker;
        return sticker;
    }

    public static int setBlurRadius(CollageArtActivity activity, int radius) {
        activity.blurRadius = radius;
        return radius;
    }

    public static Bitmap getBitmapSource(CollageArtActivity activity) {
        return activity.bitmapSource;
    }

    public static Animation setSlideOutAnimation(CollageArtActivity activity, Animation animation) {
        activity.slideOutAnimation = animation;
        return animation;
    }

    public static StickerView setCopiedSticker(CollageArtActivity activity, StickerView sticker) {
        activity.copiedSticker = sticker;
        return sticker;
    }

    public static Bitmap getMaskBitmap(CollageArtActivity activity) {
        return activity.maskBitmap;
    }

    public static Animation setFadeInAnimation(CollageArtActivity activity, Animation animation) {
        activity.fadeInAnimation = animation;
        return animation;
    }

    public static Animation setFadeOutAnimation(CollageArtActivity activity, Animation animation) {
        activity.fadeOutAnimation = animation;
        return animation;
    }

    public static StickerView.StickerViewListener getStickerListener(CollageArtActivity activity) {
        return activity.stickerListener;
    }

    public static SeekBar getWidthSeekBar(CollageArtActivity activity) {
        return activity.widthSeekBar;
    }

    public static SeekBar getHighlightSeekBar(CollageArtActivity activity) {
        return activity.highlightSeekBar;
    }

    public static SeekBar getSpacingSeekBar(CollageArtActivity activity) {
        return activity.spacingSeekBar;
    }

    public static SeekBar getTiltSeekBar(CollageArtActivity activity) {
        return activity.tiltSeekBar;
    }

    public static long getLastClickTime(CollageArtActivity activity) {
        return activity.lastClickTime;
    }

    public static FrameLayout getStickerOptionsContainer(CollageArtActivity activity) {
        return activity.stickerOptionsContainer;
    }

    public static Button getResetButton(CollageArtActivity activity) {
        return activity.deleteButton;
    }

    public static BrushHelper getBrushHelper(CollageArtActivity activity) {
        return activity.brushHelper;
    }

    public static int getBlurRadius(CollageArtActivity activity) {
        return activity.blurRadius;
    }

    public static FrameLayout getOverlayContainer(CollageArtActivity activity) {
        return activity.canvasContainer;
    }

    public static void refreshLayout(CollageArtActivity activity) {
        activity.updateLayoutState();
    }

    public static LinearLayout getStickerEditPanel(CollageArtActivity activity) {
        return activity.stickerEditPanel;
    }

    public static ActionHandler getImageHelper(CollageArtActivity activity) {
        return activity.imageHelper;
    }

    public static void resetEditor(CollageArtActivity activity) {
        activity.hideEditControls();
    }

    public static RelativeLayout getEraserLayout(CollageArtActivity activity) {
        return activity.eraserLayout;
    }

    public static EraserView getEraserView(CollageArtActivity activity) {
        return activity.eraserView;
    }

    public static TextView getSizeText(CollageArtActivity activity) {
        return activity.sizeLabel;
    }

    public static CircleSizePaint getSizePaint(CollageArtActivity activity) {
        return activity.circlePaint;
    }

    public static TextView getHardnessText(CollageArtActivity activity) {
        return activity.hardnessLabel;
    }

    public static Paint getPenPaint(CollageArtActivity activity) {
        return activity.strokePaint;
    }

    public static ImageView getPenPointImage(CollageArtActivity activity) {
        return activity.previewImage;
    }

    public static LinearLayout getStickerEditLayout(CollageArtActivity activity) {
        return activity.stickerEditLayout;
    }

    /**
     * Always 2.0.
     */
    public final float getScaleFactor() {
        return 2.0f;
    }

    /** 선택된 스티커 위에 지우개 뷰를 띄우고 저장된 크기/경도 값을 적용한다 */
    public final void showEraserPanel() {
        // Requires selectedSticker to be non-null; both this method and the delayed task
        // dereference it.
        this.eraserView = new EraserView(this, this.selectedSticker);
        this.eraserView.setBitmapAlpha(this.selectedSticker.getBitmapAlpha());
        this.eraserView.setUndoRedoStageChangeListener(this.undoRedoListener);
        this.editorContainer.addView(this.eraserView);
        this.eraserLayout.setVisibility(View.VISIBLE);
        this.stickerEditPanel.setVisibility(View.GONE);
        // The seek bars and eraser size are applied 50 ms after the eraser view is posted, not
        // synchronously. Stored size and hardness default to 50 when nothing is saved.
        this.eraserView.postDelayed(new Runnable() {
            @Override
            public void run() {
                CollageArtActivity.this.eraserButton.setSelected(true);
                CollageArtActivity.this.actionButton.setSelected(false);
                CollageArtActivity.this.modeTwoButton.setSelected(false);
                int sizePos = DensityUtils.getInt(CollageArtActivity.this, "sizeEraserSticker", 50);
                int hardnessPos = DensityUtils.getInt(CollageArtActivity.this, "hardnessEraser", 50);
                CollageArtActivity.this.sizeSeekBar.setProgress(sizePos);
                CollageArtActivity.this.hardnessSeekBar.setProgress(hardnessPos);
                // The eraser size is mapped onto 0..bitmap width / 5 using integer division; a 503
                // px wide sticker gives an upper bound of 100. Hardness is passed as the raw
                // progress value.
                CollageArtActivity.getEraserView(CollageArtActivity.this).setSizeEraser((int) CollageArtActivity.this.mapProgressToValue(sizePos, 0.0f, CollageArtActivity.this.selectedSticker.bitmap.getWidth() / 5));
                CollageArtActivity.getEraserView(CollageArtActivity.this).setHardnessEraser(hardnessPos);
            }
        }, 50);
        refreshStickerViews();
        // Undo and redo start disabled; undoRedoListener enables them when the eraser view reports
        // history.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    /** 활성 셀의 행렬에 콜라주 뷰 행렬을 곱한 값; 셀이 없거나 여러 개면 null */
    public Matrix currentMatrix() {
        // Returns null when the collage view, its groups, the active group's cell array or its
        // first cell is null, or when the active group holds more than one cell. Callers must
        // handle null.
        if (collageView == null
                || collageView.cellGroups == null
                || collageView.cellGroups.get(collageView.activeLayout).cells == null
                || collageView.cellGroups.get(collageView.activeLayout).cells[0] == null
                || collageView.cellGroups.get(collageView.activeLayout).cells.length > 1) {
            return null;
        }

        // Order matters: the cell matrix is set first and the collage view matrix is
        // post-concatenated, so the cell transform is applied before the view transform. The
        // result is the shared transformMatrix field, so every call returns the same instance and
        // overwrites what an earlier caller received.
        transformMatrix.set(collageView.cellGroups.get(collageView.activeLayout).cells[0].matrix);
        transformMatrix.postConcat(collageView.matrix);
        return transformMatrix;
    }

    /**
     * Toggles the grid lock and reapplies the cell matrix to stickers.
     */
    public void togglePenMode() {
        showPanel(10);
        // gridLocked is static, so the toggle is shared by every instance of this activity. The
        // lock button is updated before the views are restacked. The matrix is read afterwards and
        // may be null.
        gridLocked = !gridLocked;
        updateLockButton();

        CollageView.restackViews(collageView);
        Matrix matrix = currentMatrix();
        applyMatrixToStickers(matrix);
        collageView.invalidate();
    }

    public final void readWhereFrom() {
        // The extra defaults to -1 when absent. Only COLLAGE_SOURCE_CODE (123) hides the layout
        // button.
        selectedIndex = getIntent().getIntExtra("wherefrom", -1);
        if (selectedIndex == COLLAGE_SOURCE_CODE) {
            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    public final void refreshStickerViews() {
        // Deselects every StickerView child; other children are skipped.
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).deselect();
            }
        }
    }

    public final void showColorPanel() {
        // bottomBar is looked up lazily on first use. INVISIBLE keeps its layout space, unlike
        // GONE.
        if (this.bottomBar == null) {
            this.bottomBar = (LinearLayout) findViewById(R.id.color_container);
        }
        this.bottomBar.setVisibility(View.INVISIBLE);
        this.colorPanel.setVisibility(View.VISIBLE);
    }

    /** 펜 도구 화면: 투명도 슬라이더와 색상 목록 초기화 */
    public final void initPenView() {
        transparentView = findViewById(R.id.view_transparent);
        findViewById(R.id.btn_ok_pent);
        labelView = (TextView) findViewById(R.id.tv_pecent_transparent_pen);
        previewImage = (ImageView) findViewById(R.id.img_point_pent);
        penOpacitySeekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Opacity runs 0..100 and starts at 100. The preview alpha is progress / 100, so 40 gives
        // 0.4.
        penOpacitySeekBar.setMax(100);
        penOpacitySeekBar.setProgress(100);
        labelView.setText(String.valueOf(100));
        colorNames = getResources().getStringArray(R.array.list_colors_pen);
        colorItems = new ArrayList<>();
        for (int i = 0; i < colorNames.length; i++) {
            colorItems.add(i, new ColorItem(colorNames[i], false));
        }
        // Requires list_colors_pen to hold at least one entry; the first color tints the preview.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        previewImage.setColorFilter(Color.parseColor(colorItems.get(0).getColor()));
        // Integer division gives the number of color columns, for example 1080 / 120 = 9.
        int spanCount = ScreenUtils.screenWidth / ScreenUtils.getItemSize();
        colorListView = (RecyclerView) findViewById(R.id.list_color);
        colorAdapter = new ColorAdapter(colorItems, this, position -> {
            // Negative positions are ignored. A valid position sets the pen color on strokePaint
            // and the preview, then requests a new layout pass.
            if (position >= 0) {
                penColor = Color.parseColor(colorItems.get(position).getColor());
                strokePaint.setColor(penColor);
                previewImage.setColorFilter(penColor);
                stickerContainer.requestLayout();
            }
        });
        colorAdapter.setOnCustomColorListener(() -> {
            showCustomColorPicker();
        });
        LinearLayoutManager manager = new GridLayoutManager(this, spanCount);
        manager.j(1);
        colorListView.setLayoutManager(manager);
        colorListView.setAdapter(colorAdapter);
        penOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                CollageArtActivity.getPenPointImage(CollageArtActivity.this).setAlpha(progress / 100.0F);
                CollageArtActivity.getPenPercentText(CollageArtActivity.this).setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // Repeats the progress update so the preview and label match the final position.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                CollageArtActivity.getPenPointImage(CollageArtActivity.this).setAlpha(bar.getProgress() / 100.0F);
                CollageArtActivity.getPenPercentText(CollageArtActivity.this).setText(String.valueOf(bar.getProgress()));
            }
        });
    }
}
