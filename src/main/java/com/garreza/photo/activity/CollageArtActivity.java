/*
 * Runs the collage editor. The chosen photos are decoded on a background task, and then a
 * CollageView is built together with a transparent canvas container for pen layers. Toolbar and
 * context-menu taps go through myClickHandler, which switches the tool panels in a ViewFlipper and
 * forwards cell actions to CollageView. CollageView owns the layout pages, cell transforms,
 * background rendering, touch gestures and JPEG export. It also reads and rewrites the activity's
 * bitmaps and cellFilters arrays directly, so both must stay index-aligned with the cells.
 * Decorate views are re-matched to the single-cell transform through applyMatrixToStickers after
 * every cell, size or layout change.
 */
package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.helper.DialogUtils;
import com.garreza.photo.helper.ShopRouter;
import com.garreza.photo.util.ActivityHelper;
import com.garreza.photo.util.AppState;
import com.garreza.photo.util.DensityUtils;
import com.garreza.photo.view.ActionHandler;
import com.garreza.photo.widgets.colorpicker.ColorListPicker;
import com.garreza.photo.widgets.textsticker.DecorateView;

import app.decor.kit.view.sticker.data.DecorateData;
import app.decor.kit.view.sticker.data.DecorateMatrix;
import app.decor.kit.view.sticker.effect.io.FileUtils;
import app.editor.core.widget.sticker.StickerItem;
import app.editor.core.widget.sticker.StickerLayout;
import app.editor.model.effect.EffectParams;
import app.editor.task.BackgroundTask;
import app.filter.core.model.text.TextData;
import app.filter.ui.CropFragment;
import app.filter.ui.StickerFragment;
import app.filter.util.BitmapMatrixUtils;
import app.filter.util.ScreenUtils;
import app.filter.util.ViewUtils;
import app.filter.view.overlay.BackgroundHelper;
import base.engine.app.data.layout.template.SlotMapping;
import core.collage.app.helper.FontManager;
import core.editor.lib.photo.ads.SponsorConfig;
import core.editor.lib.photo.ads.SponsorLoader;
import editor.collage.app.view.sticker.EditorCallback;
import editor.collage.app.view.sticker.StickerView;
import editor.core.app.adapter.ColorAdapter;
import editor.decor.app.core.sticker.config.StickerConfig;
import filtersforselfie.sweet.face.camera.R;
import lib.collage.app.model.ColorItem;
import lib.collage.core.model.ShopData;
import lib.collage.core.util.ActionCounter;
import lib.collage.core.util.AppUtils;
import modules.collage.core.engine.grid.cell.CollageCell;
import modules.collage.core.engine.grid.cell.PageLayout;
import modules.collage.core.engine.grid.effect.BitmapProcessor;
import modules.collage.core.engine.grid.layout.LayoutGenerator;
import modules.photo.app.adapter.LayoutAdapter;
import modules.photo.app.view.sticker.StickerData;
import modules.photo.app.view.text.TextStickerView;
import photo.collage.core.kit.frame.color.ColorPalette;
import photo.collage.core.kit.frame.line.LineStyle;
import photo.editor.core.background.BackgroundFragment;
import photo.editor.core.util.BitmapLoader;
import photo.editor.core.view.brush.BrushHelper;
import photo.editor.core.view.color.ColorCallback;
import photoeditor.collage.lib.draw.model.grid.StickerLayer;
import studio.collage.lib.grid.core.config.CollageSettings;
import studio.collage.lib.grid.core.model.StickerPart;
import studio.editor.core.widget.sticker.EraserView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collage editor screen: loads the picked photos into a collage, then offers layout, background,
 * blur, pen and sticker tools. Photos are decoded off the main thread by LoadTask, and the whole
 * view stack is built only after decoding finishes; until then collageView is null. Most panels
 * are plain views whose visibility decides what the back key closes.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements EditorCallback, View.OnClickListener {


    /**
     * Scans one saved file into the media store. The constructor starts the connection itself, so
     * creating an instance is the whole call. The scan is requested from onMediaScannerConnected,
     * and onScanCompleted closes the connection again.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * The connection this client drives. It is kept so that both callbacks can reach it after
         * the constructor returns.
         */
        public MediaScannerConnection scanner;
        public String mimeType;
        public String filePath;

        /**
         * The absolute path and type are stored before connect, because the connected callback may
         * run as soon as the connection is up.
         */
        public MediaScanner(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Runs only after the connection is up. SaveImageTask passes a null mimeType, and in
            // that case the scanner works the type out from the file extension.
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects once the one scan has finished. The instance does no further work
            // afterwards.
            this.scanner.disconnect();
        }
    }

    /** 선택된 셀을 초기화하고 리셋 버튼 선택을 해제한다 */
    public class ResetClickListener
            implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int btnId) {
            // Reads activeCell at the moment the positive button is pressed. If it is -1,
            // removeCell skips the work because it checks the index against the page's cell range.
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int cell = view.activeCell;
            int width = activity.canvasWidth;
            // Passes canvasWidth as both the size and height arguments. removeCell then rebuilds
            // every layout page for the remaining photos and resets the layout thumbnails.
            CollageView.accessRemovePhotoAndRelayout(view, cell, width, width);
            // Clears the selected state that myClickHandler put on the delete button before it
            // opened this dialog.
            getDeleteButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Handler for the delete dialog's negative button. It changes nothing, and the dialog
     * dismisses itself when a button is pressed.
     */
    public class NoOpClickListener
            implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Assigned once to confirmListener and reused by every unlock dialog, so the dialog's button
     * code is its only input.
     */
    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only BUTTON_POSITIVE toggles the grid lock. Negative and neutral presses do nothing.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            // toggleGridLock flips the static flag, so a confirmed unlock leaves gridLocked false
            // and relays out every cell through onLockChanged.
            CollageArtActivity.this.toggleGridLock();
        }
    }

    /** 추가된 꾸미기 뷰에 현재 셀 행렬을 적용하는 터치 종료 리스너를 붙인다 */
    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Children that are not DecorateViews are ignored rather than cast.
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                    // Runs each time a decorate view's touch ends, so a decorate view that was
                    // moved is snapped back onto the current cell transform.
                    @Override
                    public void onTouchUp(DecorateData decorateData) {
                        // getSelectedMatrix gives null before loading and for pages with more than
                        // one cell. In those cases the decorate data keeps its own matrix
                        // untouched.
                        Matrix matrix = CollageArtActivity.this.getSelectedMatrix();
                        if (matrix != null) {
                            decorateData.applyMatrix(matrix);
                        }
                    }
                });
            }
        }

        /**
         * Removal needs no clean-up here, because the touch-up hook belongs to the removed view.
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }


    /** The wherefrom of the home screen's one-photo route, which hides the layout button. */
    public static final int FROM_HOME = 123;
    /**
     * Normal icons for the ten tool buttons, with the same indexes as toolButtons in
     * setSelectedTool. toolIconsBlue holds the highlighted icon at the same index, so both arrays
     * must keep ten entries in that order.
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
    /**
     * Highlighted icons that setSelectedTool puts on the active tool. The index matches toolIcons
     * and toolButtons.
     */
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
     * Static, so the lock is shared by all instances and survives the activity. onPause writes it
     * under is_grid_locked2, and LoadTask reads it back only outside free mode.
     */
    public static boolean gridLocked = false;
    /**
     * Progress overlay. LoadTask and SaveImageTask show it in onPreExecute and hide it in
     * onPostExecute.
     */
    public ActionHandler imageHelper;
    /**
     * Filled lazily on the first setSelectedTool call. Indexes 0 to 9 match toolIcons, and index 8
     * is the pen button whose selection hooks pen touches.
     */
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public int selectedColor;
    public RecyclerView colorListView;
    /**
     * Decoded source photos, one per cell index. cellFilters runs parallel to it, and swapCells,
     * selectCellAt and removeCell reorder or compact both arrays together with the cells.
     */
    public Bitmap[] bitmaps;
    public BackgroundHelper backgroundHelper;
    public ColorAdapter colorAdapter;
    /**
     * density × 92. updateOffsets adds it to offsetY, so the collage box starts below a band of
     * this height.
     */
    public float baseScale;
    public String[] colorNames;
    public ArrayList<ColorItem> colorItems;
    public ViewFlipper viewFlipper;
    public LayoutAdapter layoutAdapter;
    /**
     * Display width read in onCreate. It is the square base size that layouts, offsets and export
     * are computed from.
     */
    public int canvasWidth;
    /**
     * Null until LoadTask.onPostExecute builds it. Listeners that can fire before then either
     * check for null or are only reachable after loading.
     */
    public CollageView collageView;
    public LinearLayout colorContainer;
    public LinearLayout patternContainer;
    public StickerFragment shopFragment;
    /**
     * Set to -1 whenever a sticker is selected.
     */
    public int pendingCropIndex;
    public Bitmap stickerDeleteIcon;
    public Bitmap stickerZoomIcon;
    public CropFragment cropFragment;
    public Button deleteButton;
    public FrameLayout stickerOptionsContainer;
    public FrameLayout editorContainer;
    public LinearLayout stickerEditPanel;
    public BrushHelper brushHelper;
    public RelativeLayout eraserPanel;
    public SeekBar sizeSeekBar;
    public SeekBar hardnessSeekBar;
    public TextView sizeText;
    public TextView hardnessText;
    public NinePatchDrawable frameDrawable;
    public CircleSizePaint sizeCircle;
    public ImageButton backButton;
    /**
     * One EffectParams per loaded photo, created at the end of LoadTask.doInBackground.
     * cropSelectedCell gives an entry a new id after its cell bitmap is cropped.
     */
    public EffectParams[] cellFilters;
    public LinearLayout eraseModeLayout;
    public FontManager backgroundHolder;
    public RecyclerView backgroundColorList;
    public ImageButton eraseModeButton;
    public ImageButton redrawModeButton;
    public SeekBar stickerOpacitySeekBar;
    public ImageButton zoomModeButton;
    public SeekBar collageSizeSeekBar;
    public LinearLayout transparencyPanel;
    public SeekBar cascadeBlurSeekBar;
    public SeekBar cascadeNumberSeekBar;
    public EraserView eraserView;
    public SeekBar borderSeekBar;
    public StickerView selectedSticker;
    public StickerView copiedSticker;
    public FrameLayout canvasContainer;
    public SeekBar blurSeekBar;
    public RelativeLayout motionBlurPanel;
    public LinearLayout blurPanel;
    public RelativeLayout focalZoomPanel;
    public View overlayView;
    public SeekBar penOpacitySeekBar;
    public Animation slideInAnimation;
    public SeekBar motionAngleSeekBar;
    /** 펜 투명도(%) 표시 */
    public TextView penPercentText;
    public Animation slideOutAnimation;
    /** 펜 색상 미리보기 */
    public ImageView penPointImage;
    public Animation fadeInAnimation;
    public SeekBar spacingSeekBar;
    /**
     * The pen layer that receives the current stroke. canvasTouchListener creates a new one at
     * each touch-down.
     */
    public DrawView strokeView;
    public Animation fadeOutAnimation;
    /**
     * Set from the "wherefrom" extra by readWhereFrom.
     */
    public int whereFrom = -1;
    /**
     * Pen layers in drawing order. shownStrokeCount counts how many of them are attached to
     * canvasContainer, and undoneStrokeCount counts how many undo has detached for redo.
     */
    public ArrayList<DrawView> strokeViews = new ArrayList<>();
    /**
     * Read from the "is_scrap_book" extra. In free mode the cells are free-floating pieces with
     * their own matrices, drawn and hit-tested top-down instead of through grid regions.
     */
    public boolean freeMode = false;
    /**
     * One paint shared by every DrawView. Each view draws its live path with it and bakes finished
     * strokes into its cache, so a colour or opacity change only affects strokes that are not yet
     * finished.
     */
    public Paint strokePaint = new Paint();
    /**
     * Aliases of this activity, kept as separate fields for the listeners and helpers that need an
     * Activity, FragmentActivity or Context.
     */
    public Activity hostActivity = this;
    public FragmentActivity baseActivity = this;
    public boolean isFitMode = false;
    /** 현재 적용 블러 반경 */
    public int blurRadius = 14;
    public Bitmap deleteIcon = null;
    public Bitmap zoomIcon = null;
    public Context appContext = this;
    /**
     * Callbacks from the crop fragment. Both cancel and crop remove the fragment with a new
     * transaction. onCrop also forwards the rectangle to cropSelectedCell and drops the fragment's
     * reference to its source bitmap.
     */
    public CropFragment.CropListener editorListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(CollageArtActivity.this.cropFragment);
            transaction.commit();
        }

        @Override
        public void onCrop(int count, int left, int right, int top) {
            CollageArtActivity.this.collageView.cropSelectedCell(count, left, right, top);
            CollageArtActivity.this.cropFragment.setSourceBitmap(null);
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(CollageArtActivity.this.cropFragment);
            transaction.commit();
        }
    };
    /**
     * Set when a background bitmap arrives before collageView exists. The CollageView constructor
     * then renders that background and clears the flag.
     */
    public boolean deferredRender = false;
    /**
     * Reused buffer returned by getSelectedMatrix. Every call hands back the same object, so
     * callers must not keep it across calls.
     */
    public Matrix transformMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new CollageSeekBarListener();
    /**
     * Aspect ratio chosen by the ratio buttons or the edit mode. computeCropRatio divides
     * baseHeight by baseWidth, so only the ratio between the two matters.
     */
    public float baseWidth = 1;
    public float baseHeight = 1;
    /**
     * Set to the screen density in onCreate. It divides the pen stroke width in showBlurControls
     * and scales the border width slider. Both places first reset a non-positive value to 1.
     */
    public float zoomScale = 1;
    /**
     * Container the sticker fragment is added to. LoadTask brings it to the front last, so it
     * draws above the text container.
     */
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    /** 텍스트 구역 식별자 */
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;
    /**
     * Index into toolButtons of the highlighted tool, or -1 for none. setSelectedTool restores
     * this index's normal icon before it highlights the new one.
     */
    public int selectedTool = -1;
    /** 버튼 트랜지션 딜레이 방지용 마지막 클릭 시간 */
    public long lastClickTime = 0;
    /** 지우개 되돌리기/다시하기 버튼 활성 상태 갱신 */
    public EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoDisabled() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_undo)
                    .setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_redo)
                    .setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_redo)
                    .setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            CollageArtActivity.this.findViewById(R.id.btn_eraser_undo)
                    .setEnabled(true);
        }
    };
    /**
     * Shared by every StickerView added here, including copies. Selection switches the bottom
     * panel to its idle child and opens the sticker option panel with all of its sub-panels
     * closed.
     */
    public StickerView.StickerViewListener stickerListener = new StickerView.StickerViewListener() {
        /** 스티커 복제: 오른쪽으로 100px 옮긴 사본을 추가한다 */
        @Override
        public void onCopy(Bitmap bitmap, Matrix matrix) {
            CollageArtActivity activity = CollageArtActivity.this;
            // Listeners are attached and selectSticker runs before the copy is added to the
            // container. After that, the copy becomes the selected sticker.
            CollageArtActivity.setCopiedSticker(activity,
                    new StickerView(activity.hostActivity, bitmap, null, CollageArtActivity.getStickerDeleteIcon(activity),
                            CollageArtActivity.getStickerZoomIcon(CollageArtActivity.this), "", ""));
            CollageArtActivity.getCopiedSticker(CollageArtActivity.this)
                    .setTextAndStickerSelectedListner(StickerLayout.getTouchListener(CollageArtActivity.this.stickerContainer));
            CollageArtActivity.getCopiedSticker(CollageArtActivity.this)
                    .setStickerViewEditModeListener(CollageArtActivity.getStickerListener(CollageArtActivity.this));
            // Shifts the incoming matrix in place before handing it to the copy, so the copy
            // appears 100 px to the right of the original.
            matrix.postTranslate(100.0F, 0.0F);
            CollageArtActivity.getCopiedSticker(CollageArtActivity.this).setMatix(matrix);
            selectSticker(CollageArtActivity.getCopiedSticker(CollageArtActivity.this));
            stickerContainer.addView(CollageArtActivity.getCopiedSticker(CollageArtActivity.this));
            CollageArtActivity.setSelectedSticker(CollageArtActivity.this, CollageArtActivity.getCopiedSticker(CollageArtActivity.this));
        }

        @Override
        public void onStickerClosed(StickerView sticker) {
            // With no selected sticker left, the option container is hidden. onBackPressed then
            // stops treating the sticker overlay as open.
            CollageArtActivity.setSelectedSticker(CollageArtActivity.this, null);
            CollageArtActivity.getStickerOptionsContainer(CollageArtActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onStickerSelected(StickerView sticker) {
            // showPanel(10) shows flipper child 9 and clears any tool highlight, so no tool panel
            // stays open under the sticker options.
            CollageArtActivity.this.showPanel(10);
            CollageArtActivity.setPendingIndex(CollageArtActivity.this, -1);
            CollageArtActivity.setSelectedSticker(CollageArtActivity.this, sticker);
            CollageArtActivity.getStickerOptionsContainer(CollageArtActivity.this).setVisibility(View.VISIBLE);
            CollageArtActivity.getStickerEditPanel(CollageArtActivity.this).setVisibility(View.VISIBLE);
            CollageArtActivity.getEraserPanel(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getTransparencyPanel(CollageArtActivity.this).setVisibility(View.GONE);
            // Raises the options container above the collage overlays so that its panels can
            // receive touches.
            CollageArtActivity.getStickerOptionsContainer(CollageArtActivity.this).bringToFront();
            CollageArtActivity.getMotionBlurPanel(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getBlurPanel(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getFocalZoomPanel(CollageArtActivity.this).setVisibility(View.GONE);
        }
    };
    /**
     * Number of pen layers that removeLastStrokeView has detached and that addNextStrokeView can
     * still restore. A positive value also makes the next touch-down go through commitStroke.
     */
    public int undoneStrokeCount = 0;
    /** 자유 그리기: 터치 좌표를 캔버스 뷰의 획으로 전달 */
    public View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Before a new stroke starts, a positive undoneStrokeCount commits the pending
            // stroke. With a count of zero, a fresh stroke view is added instead.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getUndoneStrokeCount(CollageArtActivity.this) > 0) {
                    accessCommitStroke(CollageArtActivity.this);
                } else {
                    accessAddStrokeView(CollageArtActivity.this);
                }
                CollageArtActivity.this.strokeView.beginStroke(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CollageArtActivity.this.strokeView.continueStroke(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CollageArtActivity.this.strokeView.endStroke(x, y);
            }
            // Returns true for every event so that the container keeps receiving the MOVE and UP
            // events of the same gesture.
            return true;
        }
    };
    /**
     * How many strokeViews are attached. It can drift outside 0..size, so addNextStrokeView,
     * removeLastStrokeView and snapshotStrokes clamp it before using it as an index.
     */
    public int shownStrokeCount;
    /**
     * Set by the save button. After a save, back finishes the activity without the discard dialog.
     */
    public boolean isSaved = false;
    public int itemColor;
    public Button lockButton;
    public RecyclerView layoutList;
    public LinearLayout redrawModeLayout;
    public LinearLayout zoomModeLayout;
    /**
     * Id of the tool button whose panel is open. A second tap on the same button closes the panel
     * through selectTool(10, ...).
     */
    public int lastClickedId;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public int selectedItemColor;
    /**
     * Filled lazily by updateButtonColors, in the same order as the ratio branches in
     * myClickHandler.
     */
    public Button[] ratioButtons;
    // Must match the 11 button ids placed into ratioButtons.
    public int ratioButtonCount = 11;
    public Button screenModeButton;
    public Button moveButton;
    /**
     * Prompt shown when a swap has to wait for the user to tap a second cell. swapPending tracks
     * whether that prompt is in effect.
     */
    public View swapPrompt;
    public int canvasHeight;
    public boolean filterWarningShown = false;
    public View filterPrompt;
    /**
     * While true, selectPieceAt swaps the previously active cell with the newly tapped one and
     * then clears the flag.
     */
    public boolean swapPending = false;
    public StickerLayout stickerLayout;
    /**
     * density × 140. updateOffsets subtracts it from the screen height before centring the collage
     * box vertically.
     */
    public float canvasScaleY;
    /**
     * Cell action bar. It is shown when a cell is selected and hidden again by clearSelection.
     */
    public ViewGroup contextMenu;
    public Button centerButton;
    public SeekBar cornerSeekBar;
    public SeekBar motionDistanceSeekBar;
    public SeekBar stickerBlurSeekBar;
    public SeekBar focalZoomHorizontalSeekBar;
    public SeekBar focalZoomVerticalSeekBar;
    public AlertDialog alertDialog;
    public ColorListPicker lineColorPicker;
    public RelativeLayout mainLayout;
    public boolean isShape = false;

    /**
     * The static getters and setters below give listeners and inner classes field access through
     * an activity instance. Each setter returns the value it stored.
     */
    public static TextView getPenPercentText(CollageArtActivity activity) {
        return activity.penPercentText;
    }

    public static int getUndoneStrokeCount(CollageArtActivity activity) {
        return activity.undoneStrokeCount;
    }

    /**
     * Forwards to commitStroke, which starts a stroke layer after an undo and discards the undone
     * layers.
     */
    public static void accessCommitStroke(CollageArtActivity activity) {
        activity.commitStroke();
    }

    /**
     * Forwards to addStrokeView, which appends a new stroke layer on top.
     */
    public static void accessAddStrokeView(CollageArtActivity activity) {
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

    public static int setPendingIndex(CollageArtActivity activity, int index) {
        activity.pendingCropIndex = index;
        return index;
    }

    public static long setLastClickTime(CollageArtActivity activity, long time) {
        activity.lastClickTime = time;
        return time;
    }

    public static Animation setSlideInAnimation(CollageArtActivity activity, Animation animation) {
        activity.slideInAnimation = animation;
        return animation;
    }

    public static FrameLayout setCanvasContainer(CollageArtActivity activity, FrameLayout frameLayout) {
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

    public static Bitmap getStickerDeleteIcon(CollageArtActivity activity) {
        return activity.stickerDeleteIcon;
    }

    public static Animation setSlideOutAnimation(CollageArtActivity activity, Animation animation) {
        activity.slideOutAnimation = animation;
        return animation;
    }

    public static StickerView setCopiedSticker(CollageArtActivity activity, StickerView sticker) {
        activity.copiedSticker = sticker;
        return sticker;
    }

    public static Bitmap getStickerZoomIcon(CollageArtActivity activity) {
        return activity.stickerZoomIcon;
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

    public static SeekBar getMotionDistanceSeekBar(CollageArtActivity activity) {
        return activity.motionDistanceSeekBar;
    }

    public static SeekBar getMotionAngleSeekBar(CollageArtActivity activity) {
        return activity.motionAngleSeekBar;
    }

    public static SeekBar getFocalZoomHorizontalSeekBar(CollageArtActivity activity) {
        return activity.focalZoomHorizontalSeekBar;
    }

    public static SeekBar getFocalZoomVerticalSeekBar(CollageArtActivity activity) {
        return activity.focalZoomVerticalSeekBar;
    }

    public static long getLastClickTime(CollageArtActivity activity) {
        return activity.lastClickTime;
    }

    public static FrameLayout getStickerOptionsContainer(CollageArtActivity activity) {
        return activity.stickerOptionsContainer;
    }

    public static Button getDeleteButton(CollageArtActivity activity) {
        return activity.deleteButton;
    }

    public static BrushHelper getBrushHelper(CollageArtActivity activity) {
        return activity.brushHelper;
    }

    public static int getBlurRadius(CollageArtActivity activity) {
        return activity.blurRadius;
    }

    public static FrameLayout getCanvasContainer(CollageArtActivity activity) {
        return activity.canvasContainer;
    }

    public static void accessShowBlurControls(CollageArtActivity activity) {
        activity.showBlurControls();
    }

    public static LinearLayout getStickerEditPanel(CollageArtActivity activity) {
        return activity.stickerEditPanel;
    }

    public static ActionHandler getImageHelper(CollageArtActivity activity) {
        return activity.imageHelper;
    }

    public static void accessHideEditControls(CollageArtActivity activity) {
        activity.hideEditControls();
    }

    public static RelativeLayout getEraserPanel(CollageArtActivity activity) {
        return activity.eraserPanel;
    }

    public static EraserView getEraserView(CollageArtActivity activity) {
        return activity.eraserView;
    }

    public static TextView getSizeText(CollageArtActivity activity) {
        return activity.sizeText;
    }

    public static CircleSizePaint getSizePaint(CollageArtActivity activity) {
        return activity.sizeCircle;
    }

    public static TextView getHardnessText(CollageArtActivity activity) {
        return activity.hardnessText;
    }

    public static Paint getPenPaint(CollageArtActivity activity) {
        return activity.strokePaint;
    }

    public static ImageView getPenPointImage(CollageArtActivity activity) {
        return activity.penPointImage;
    }

    public static LinearLayout getTransparencyPanel(CollageArtActivity activity) {
        return activity.transparencyPanel;
    }

    /**
     * Converts pen opacity progress 0..100 into a paint alpha. Progress 100 gives 100 × 2 = 200,
     * and progress 50 gives 100.
     */
    public final float getScaleFactor() {
        return 2.0f;
    }

    /** 선택된 스티커 위에 지우개 뷰를 띄우고 저장된 크기/경도 값을 적용한다 */
    public final void showEraserPanel() {
        // selectedSticker must be set, because the eraser is built on that sticker and starts from
        // its alpha.
        this.eraserView = new EraserView(this, this.selectedSticker);
        this.eraserView.setBitmapAlpha(this.selectedSticker.getBitmapAlpha());
        // The eraser reports its undo and redo availability to undoRedoListener, which enables or
        // disables the two buttons.
        this.eraserView.setUndoRedoStageChangeListener(this.undoRedoListener);
        this.editorContainer.addView(this.eraserView);
        this.eraserPanel.setVisibility(View.VISIBLE);
        this.stickerEditPanel.setVisibility(View.GONE);
        // Runs 50 ms after the view is added. It restores the saved size and hardness (50 when
        // nothing is stored) under the same keys that the seek-bar listeners write, with erase
        // mode selected.
        this.eraserView.postDelayed(new Runnable() {
            @Override
            public void run() {
                CollageArtActivity.this.eraseModeButton.setSelected(true);
                CollageArtActivity.this.zoomModeButton.setSelected(false);
                CollageArtActivity.this.redrawModeButton.setSelected(false);
                int sizePos = DensityUtils.getInt(CollageArtActivity.this, "sizeEraserSticker", 50);
                int hardnessPos = DensityUtils.getInt(CollageArtActivity.this, "hardnessEraser", 50);
                // setProgress also fires the seek-bar listener, which already pushes the size to
                // the eraser because eraserView is set by now.
                CollageArtActivity.this.sizeSeekBar.setProgress(sizePos);
                CollageArtActivity.this.hardnessSeekBar.setProgress(hardnessPos);
                // Size progress maps linearly onto 0..stickerWidth/5. On a 400 px sticker, 400/5 =
                // 80, so progress 50 gives an eraser size of 40.
                CollageArtActivity.getEraserView(CollageArtActivity.this).setSizeEraser((int) CollageArtActivity.this.mapProgressToValue(sizePos, 0.0f, CollageArtActivity.this.selectedSticker.stickerBitmap.getWidth() / 5));
                CollageArtActivity.getEraserView(CollageArtActivity.this).setHardnessEraser(hardnessPos);
            }
        }, 50);
        // Hides the controls of every sticker so that they do not draw over the eraser.
        refreshStickerViews();
        // Both buttons start disabled, since a fresh eraser has no history. The listener enables
        // them as strokes are made.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    /** 활성 셀의 행렬에 콜라주 뷰 행렬을 곱한 값; 셀이 없거나 여러 개면 null */
    public Matrix getSelectedMatrix() {
        // The checks run in order, so each get() runs only after the previous test has passed. The
        // result is null before loading and for any page with more than one cell.
        if (collageView == null
                || collageView.cellGroups == null
                || collageView.cellGroups.get(collageView.activeLayout).cells == null
                || collageView.cellGroups.get(collageView.activeLayout).cells[0] == null
                || collageView.cellGroups.get(collageView.activeLayout).cells.length > 1) {
            return null;
        }

        // Cell transform first, then the page zoom. postConcat makes a point go through the cell
        // matrix and then through the collage matrix.
        transformMatrix.set(collageView.cellGroups.get(collageView.activeLayout).cells[0].matrix);
        transformMatrix.postConcat(collageView.matrix);
        return transformMatrix;
    }

    /**
     * Needs collageView. showPanel(10) runs first and sets the lock icon from the old state.
     * updateLockButton runs after the flip, so its icon is the one that stays.
     */
    public void toggleGridLock() {
        showPanel(10);
        gridLocked = !gridLocked;
        updateLockButton();

        // Every cell on every page reacts to the new lock state through onLockChanged before
        // decorate views are re-matched.
        CollageView.accessResetAllCells(collageView);
        Matrix matrix = getSelectedMatrix();
        applyMatrixToStickers(matrix);
        collageView.invalidate();
    }

    /**
     * Must run after setContentView, as onCreate does, because it looks up the layout button.
     */
    public final void readWhereFrom() {
        // The extra defaults to -1 when absent. Only FROM_HOME (123) hides the layout
        // button.
        whereFrom = getIntent().getIntExtra("wherefrom", -1);
        if (whereFrom == FROM_HOME) {
            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the on-screen controls of every StickerView child. Decorate views and pen layers in
     * the same container are left alone.
     */
    public final void refreshStickerViews() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).hideControls();
            }
        }
    }

    /**
     * Switches the background panel from its colour list back to its pattern list.
     */
    public final void showPatternContainer() {
        // colorContainer is looked up lazily on first use. INVISIBLE keeps its layout space, unlike
        // GONE.
        if (this.colorContainer == null) {
            this.colorContainer = (LinearLayout) findViewById(R.id.color_container);
        }
        this.colorContainer.setVisibility(View.INVISIBLE);
        this.patternContainer.setVisibility(View.VISIBLE);
    }

    /** 펜 도구 화면: 투명도 슬라이더와 색상 목록 초기화 */
    public final void initPenView() {
        overlayView = findViewById(R.id.view_transparent);
        // Looks up the OK button. Its click is handled by onClickPent through the layout.
        findViewById(R.id.btn_ok_pent);
        penPercentText = (TextView) findViewById(R.id.tv_pecent_transparent_pen);
        penPointImage = (ImageView) findViewById(R.id.img_point_pent);
        penOpacitySeekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The slider starts at full opacity with a matching label. addStrokeView reads it at each
        // new stroke.
        penOpacitySeekBar.setMax(100);
        penOpacitySeekBar.setProgress(100);
        penPercentText.setText(String.valueOf(100));
        colorNames = getResources().getStringArray(R.array.list_colors_pen);
        colorItems = new ArrayList<>();
        // One ColorItem per string in list_colors_pen, none selected. colorNames and colorItems
        // keep the same order.
        for (int i = 0; i < colorNames.length; i++) {
            colorItems.add(i, new ColorItem(colorNames[i], false));
        }
        // The preview dot starts tinted with the first palette colour.
        penPointImage.setColorFilter(Color.parseColor(colorItems.get(0).getColor()));
        // As many colour items per row as fit across the screen: screen width divided by item
        // size, rounded down.
        int spanCount = ScreenUtils.screenWidth / ScreenUtils.getItemSize();
        colorListView = (RecyclerView) findViewById(R.id.list_color);
        // Negative positions are ignored. A valid pick sets the colour for new strokes, tints the
        // preview and requests a new layout of the sticker container.
        colorAdapter = new ColorAdapter(colorItems, this, position -> {
            if (position >= 0) {
                selectedColor = Color.parseColor(colorItems.get(position).getColor());
                strokePaint.setColor(selectedColor);
                penPointImage.setColorFilter(selectedColor);
                stickerContainer.requestLayout();
            }
        });
        // The adapter's custom-colour entry opens the colour wheel dialog.
        colorAdapter.setOnCustomColorListener(() -> {
            showColorPicker();
        });
        // GridLayoutManager extends LinearLayoutManager, so the variable type holds it. The grid
        // scrolls vertically with spanCount columns.
        LinearLayoutManager manager = new GridLayoutManager(this, spanCount);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        colorListView.setLayoutManager(manager);
        colorListView.setAdapter(colorAdapter);
        penOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The preview dot's alpha follows the slider as progress/100, and the label shows
                // the raw number.
                CollageArtActivity.getPenPointImage(CollageArtActivity.this).setAlpha(progress / 100.0F);
                CollageArtActivity.getPenPercentText(CollageArtActivity.this).setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Applies the final value again on release, matching onProgressChanged.
                CollageArtActivity.getPenPointImage(CollageArtActivity.this).setAlpha(bar.getProgress() / 100.0F);
                CollageArtActivity.getPenPercentText(CollageArtActivity.this).setText(String.valueOf(bar.getProgress()));
            }
        });
    }

    /**
     * Wires the eraser panel. Back goes through onBackPressed, which closes the eraser. Each mode
     * layout gives the EraserView mode 2, 3 or 4 together with the erase, redraw or zoom button,
     * and leaves exactly one mode button selected.
     */
    public final void bindClickListeners() {
        this.backButton.setOnClickListener(v -> {
            CollageArtActivity.this.onBackPressed();
        });

        this.eraseModeLayout.setOnClickListener(v -> {
            if (CollageArtActivity.this.eraserView != null) {
                // The mode is only pushed while an eraser exists. The button states change either
                // way.
                CollageArtActivity.this.eraserView.setMode(2);
            }

            eraseModeButton.setSelected(true);
            redrawModeButton.setSelected(false);
            zoomModeButton.setSelected(false);
        });

        this.redrawModeLayout.setOnClickListener(v -> {
            if (CollageArtActivity.this.eraserView != null) {
                CollageArtActivity.this.eraserView.setMode(3);
            }
            eraseModeButton.setSelected(false);
            zoomModeButton.setSelected(false);
            redrawModeButton.setSelected(true);
        });

        this.zoomModeLayout.setOnClickListener(v -> {
            eraseModeButton.setSelected(false);
            zoomModeButton.setSelected(true);
            redrawModeButton.setSelected(false);
            if (CollageArtActivity.this.eraserView != null) {
                CollageArtActivity.this.eraserView.setMode(4);
            }
        });
    }

    /**
     * Size and hardness changes take effect only while an eraser view exists. Each change goes to
     * the eraser, the label and the CircleSizePaint preview, and is stored with DensityUtils under
     * the keys that showEraserPanel reads back.
     */
    public final void bindSeekBarListeners() {
        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(CollageArtActivity.getEraserView(CollageArtActivity.this) !=null) {
                    // Uses the same 0..stickerWidth/5 mapping as showEraserPanel, so the stored
                    // progress means the same size on both paths.
                    CollageArtActivity.getEraserView(CollageArtActivity.this).setSizeEraser((int) CollageArtActivity.this.mapProgressToValue(progress, 0.0F, (float) (CollageArtActivity.getSelectedSticker(CollageArtActivity.this).stickerBitmap.getWidth() / 5)));
                    CollageArtActivity.getSizeText(CollageArtActivity.this).setText(progress+"");
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setSize(progress);
                    DensityUtils.putInt(CollageArtActivity.this,"sizeEraserSticker",progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(CollageArtActivity.getEraserView(CollageArtActivity.this) !=null) {
                    // The preview circle appears at drag start with the eraser's current hardness
                    // and size, and hides again on release.
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setShow(true);
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setHardness(CollageArtActivity.getEraserView(CollageArtActivity.this).getHardness());
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setSize(CollageArtActivity.getEraserView(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.getSizePaint(CollageArtActivity.this).setShow(false);
            }
        });
        this.hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(CollageArtActivity.getEraserView(CollageArtActivity.this) !=null) {
                    CollageArtActivity.getEraserView(CollageArtActivity.this).setHardnessEraser(progress);
                    CollageArtActivity.getHardnessText(CollageArtActivity.this).setText(progress+"");
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setHardness(progress);
                    DensityUtils.putInt(CollageArtActivity.this,"hardnessEraser",progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(CollageArtActivity.getEraserView(CollageArtActivity.this) !=null) {
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setShow(true);
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setHardness(CollageArtActivity.getEraserView(CollageArtActivity.this).getHardness());
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setSize(CollageArtActivity.getEraserView(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.getSizePaint(CollageArtActivity.this).setShow(false);
            }
        });
    }

    /**
     * Builds the background FontManager against the pattern and colour containers. The colour list
     * gets its layout manager only on first use. colorContainer is passed in as it stands, so
     * onCreate looks it up before calling this.
     */
    public void initPatternPicker() {
        if(this.backgroundColorList ==null){
            this.backgroundColorList = (RecyclerView) this.findViewById(R.id.recyclerView_color);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.appContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.backgroundColorList.setLayoutManager(layoutManager);
        }
        this.patternContainer = (LinearLayout) this.findViewById(R.id.pattern_container);

        // Unselected items use bg_main4 and the selected item uses selectedItemColor.
        // BackgroundChangeListener receives the background choices.
        this.backgroundHolder = new FontManager(this,new BackgroundChangeListener(),this.patternContainer,this.colorContainer,this.backgroundColorList, getResources().getColor(R.color.bg_main4), selectedItemColor);
        this.backgroundHolder.init(this, getResources().getColor(R.color.bg_main4), selectedItemColor);

    }

    // Re-adds the next view from strokeViews to canvasContainer, in list order.
    // undoneStrokeCount limits how many may be restored, and shownStrokeCount is clamped to 0
    // first so the get() index is never negative. The pending count drops even when the list is
    // already used up.
    public final void addNextStrokeView() {
        if (this.undoneStrokeCount > 0) {
            if (this.shownStrokeCount < 0) {
                this.shownStrokeCount = 0;
            }
            if (this.shownStrokeCount < this.strokeViews.size()) {
                this.canvasContainer.addView(this.strokeViews.get(this.shownStrokeCount));
                this.canvasContainer.invalidate();
                this.shownStrokeCount++;
            }
            this.undoneStrokeCount--;
        }
    }

    /**
     * Locked hides the fit button and shows the selected lock icon. Unlocked shows the fit button
     * with the open icon.
     */
    public void updateLockButton() {
        if (gridLocked) {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used in free mode, where cells float freely. It removes the buttons that only work on grid
     * slots, the lock included.
     */
    public final void hideEditControls() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        this.lockButton.setVisibility(View.GONE);
    }

    /**
     * Used when the collage holds one photo, either after loading or after deleting down to one.
     * Spacing, corner, delete and swap controls are hidden, and blur, cascade and screen-mode
     * buttons are shown, plus border outside free mode.
     */
    public final void showBlurControls() {
        findViewById(R.id.seekbar_corner_container).setVisibility(View.GONE);
        findViewById(R.id.seekbar_space_container).setVisibility(View.GONE);
        findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);
        if (!this.freeMode) {
            findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);
        }
        if (!this.freeMode) {
            // Sets size 45 on the view and then the same value on collageSizeSeekBar, so the bar
            // matches the view. This happens only outside free mode.
            CollageView.accessApplyScale(this.collageView, 0, this.collageView.matrix, 45, false);
            if (this.collageSizeSeekBar != null) {
                this.collageSizeSeekBar.setProgress(45);
            }
        }
        // Renders the non-cascade page background using the current blurRadius, which is 14 before
        // anything changes it.
        this.collageView.loadPageBitmap(this.blurRadius, false);
        // Fit mode opens flipper child 0. Otherwise, outside free mode, child 3 opens. In free
        // mode with fit off, the panel stays as it is.
        if (this.isFitMode) {
            showPanel(0);
        } else if (!this.freeMode) {
            showPanel(3);
        }
        if (this.zoomScale <= 0.0F) {
            this.zoomScale = 1.0F;
        }
        // The sticker stroke width scales inversely with density. On density 3 it is 9 / 3 = 3.
        StickerConfig.strokeWidth = 9.0F / this.zoomScale;
    }

    /**
     * Opens a colour wheel that starts at white. Selecting a colour while dragging does nothing,
     * and Cancel does nothing.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.with(this);
        colorPickerDialogBuilder.setTitle("Choose color");
        colorPickerDialogBuilder.initialColor(Color.WHITE);
        colorPickerDialogBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        colorPickerDialogBuilder.density(12);
        colorPickerDialogBuilder.setOnColorSelectedListener(selectedColor -> {

        });
        // Only OK applies the colour. It goes to strokePaint and tints penPointImage, then the
        // sticker container is laid out again.
        colorPickerDialogBuilder.setPositiveButton("OK", (dialog, selectedColor, allColors) -> {
            CollageArtActivity.this.selectedColor = selectedColor;
            CollageArtActivity.this.strokePaint.setColor(selectedColor);
            CollageArtActivity.this.penPointImage.setColorFilter(selectedColor);
            CollageArtActivity.this.stickerContainer.requestLayout();
        });
        colorPickerDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        colorPickerDialogBuilder.build().show();
    }

    // Inverse of addNextStrokeView: removes the most recently added view, last in first out, and
    // raises undoneStrokeCount so it can be added again. shownStrokeCount is clamped to the list
    // size first so that shownStrokeCount - 1 stays a valid index.
    public final void removeLastStrokeView() {
        if (this.shownStrokeCount > this.strokeViews.size()) {
            this.shownStrokeCount = this.strokeViews.size();
        }
        if (this.shownStrokeCount > 0) {
            this.canvasContainer.removeView(this.strokeViews.get(shownStrokeCount - 1));
            this.shownStrokeCount--;
            this.canvasContainer.invalidate();
            this.undoneStrokeCount++;
        }
    }

    /**
     * Maps progress 0..100 linearly onto min..max. For example, 25 on 0..80 gives 20. Progress
     * above 100 would go past max.
     */
    public float mapProgressToValue(int progress, float min, float max) {
        return ((max - min) * ((float) progress)) / 100.0F + min;
    }

    /**
     * Counts photo ids. A missing list counts as one photo, matching the single-path route in
     * LoadTask. onCreate uses the result to pick thumbnail row photoCount - 1.
     */
    public int getPhotoCount(Bundle extras) {
        long[] imageUris = extras.getLongArray("photo_id_list");
        return imageUris == null ? 1 : imageUris.length;
    }

    /**
     * Records which button opened the panel so that a second tap on it closes the panel. Panel 10
     * resets the record to -1, so the next tap on any button opens its panel again.
     */
    public void selectTool(int value,int tool) {
        this.lastClickedId = value == 10?-1:tool;
        this.showPanel(value);
    }

    public void openCropFragment(Bitmap bitmap) {
        // The container is raised so that the crop fragment draws above the collage.
        FrameLayout cropFragment = this.findViewById(R.id.crop_fragment_container);
        cropFragment.bringToFront();

        // A fragment found by its tag is reused. In both branches the listener and source bitmap
        // are set again, so the fragment always crops the bitmap just passed in.
        this.cropFragment = (CropFragment) this.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (this.cropFragment == null) {
            this.cropFragment = new CropFragment();
            this.cropFragment.setCropListener(this.editorListener);
            this.cropFragment.setSourceBitmap(bitmap);
            // The new fragment gets the activity's intent extras as its arguments.
            this.cropFragment.setArguments(this.getIntent().getExtras());
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.crop_fragment_container, this.cropFragment, "crop_fragment");
            transaction.commit();
        } else {
            this.cropFragment.setCropListener(this.editorListener);
            this.cropFragment.setSourceBitmap(bitmap);
        }

    }

    /**
     * A null matrix leaves all decorate views as they are. For each DecorateView that has a stored
     * base matrix, the view is first reset to that base and then set to the base followed by the
     * given transform.
     */
    public void applyMatrixToStickers(Matrix matrix) {
        if(matrix == null)
            return;
        if (stickerContainer == null)
            return;
        if (stickerContainer.getChildCount()<=0)
            return;
        final int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = stickerContainer.getChildAt(i);
            // Only DecorateView children are moved. StickerViews and pen layers keep their own
            // matrices.
            if ((view instanceof DecorateView)) {
                DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
                DecorateData data = decorateView.getData();
                DecorateMatrix originalMatrix = data.getMatrix();
                if (originalMatrix == null)
                    continue;

                decorateView.setMatrix(originalMatrix);
                // The combined matrix is a new DecorateMatrix built from data.getValues(), so the
                // postConcat does not touch the stored base matrix object.
                DecorateMatrix m = new DecorateMatrix(data.getValues());
                m.postConcat(matrix);
                decorateView.setMatrix(m);

                decorateView.postInvalidate();
            }
        }
    }

    @Override
    public void onStickerAdd(StickerItem item, int resolution) {
        StickerView stickerView=null;

        // The delete and zoom icons are decoded on first use and then shared by every StickerView,
        // copies included.
        if (this.stickerDeleteIcon == null) {
            this.stickerDeleteIcon = BitmapFactory.decodeResource(this.hostActivity.getResources(), R.drawable.ic_delete);
        }

        if (this.stickerZoomIcon == null) {
            this.stickerZoomIcon = BitmapFactory.decodeResource(this.hostActivity.getResources(), R.drawable.ic_zoom);
        }

       // Type 0 loads by name from a file and type 2 loads from an asset. Any other type is
       // ignored. A failed load shows a toast and adds nothing.
       if (item.getType() == 0) {
            Bitmap stickerBitmap = FileUtils.decodeFile(this, item.name, -1);
            if (stickerBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView( this.hostActivity,  stickerBitmap,  null,  this.stickerDeleteIcon, this.stickerZoomIcon,  item.name,  null);
        } else if (item.getType() == 2) {
            Bitmap stickerBitmap = FileUtils.decodeAsset(item.assetPath, -1);
            if (stickerBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView( this.hostActivity,  stickerBitmap,  null, this.stickerDeleteIcon, this.stickerZoomIcon,  item.text,  item.assetPath);
        } else {
            return;
        }

        // Listeners are set before the view is added. placeSticker runs after addView and sizes,
        // places and selects the new sticker.
        stickerView.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(stickerContainer) );
        stickerView.setStickerViewEditModeListener(stickerListener);
        this.stickerContainer.addView(stickerView);
        placeSticker(stickerView);
    }

    public void selectSticker(StickerView stickerView) {
        // Deselects every StickerView child, then selects the given one. The given view does not
        // have to be in the container yet, which onCopy relies on.
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                View v = this.stickerContainer.getChildAt(i);
                if (v != null && (v instanceof StickerView)) {
                    ((StickerView) v).setViewSelected(false);

                }
            }
        }
        stickerView.setViewSelected(true);
    }

    public final void closeEraserView(boolean selStickerView) {
        // Does nothing when no eraser is open, so myClickHandler can call it on every click.
        if (this.eraserView == null) {
            return;
        }
        // true comes from the eraser's done button. The sticker then takes the eraser's source
        // bitmap and its position is reset. false, from back or any toolbar click, skips that
        // step.
        if (selStickerView) {
           this.selectedSticker.setStickerSource(this.eraserView.getSourceBitmap());
            this.selectedSticker.setPosition(0.0F, 0.0F, 0, 0, 0);
        }
        // Both paths commit the erase, copy the eraser's alpha back, detach the eraser view and
        // return to the option panel.
        this.eraserView.commitErase();
        this.refreshStickerViews();
        this.selectedSticker.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        this.editorContainer.removeView(this.eraserView);
        this.eraserView = null;
        this.eraserPanel.setVisibility(View.GONE);
        this.stickerEditPanel.setVisibility(View.VISIBLE);
    }

    public final void placeSticker(StickerView view) {
        // Fits the sticker bitmap to the screen size, then shrinks it to 40% around the point
        // where the fit placed the bitmap's centre.
        Matrix fitMatrix = BitmapMatrixUtils.createFitMatrix( view.getSavedStickerBitmap(),  this.getResources().getDisplayMetrics().widthPixels,  this.getResources().getDisplayMetrics().heightPixels);
        float[] center = new float[]{(float) view.getSavedStickerBitmap().getWidth() / 2.0F, (float) view.getSavedStickerBitmap().getHeight() / 2.0F};
        fitMatrix.mapPoints(center);
        // A bitmap that the fit made 1000 px wide ends up 400 px wide, still centred where the fit
        // put its middle.
        fitMatrix.postScale(0.4F, 0.4F, center[0], center[1]);
        view.setMatix(fitMatrix);
        selectSticker(view);
    }

    @Override
    public void onStickerChanged(StickerItem data, int resolution) {
    }

    // The buttons are looked up once and cached. selectedIndex must be in 0..ratioButtonCount-1.
    public final void updateButtonColors(int selectedIndex) {
        int i;
        // Filled once, in the same order as the ratio branches of myClickHandler. Index 0 is 1:1,
        // 9 is 16:9 and 10 is 9:16.
        if (this.ratioButtons == null) {
            this.ratioButtons = new Button[ratioButtonCount];
            this.ratioButtons[0] = (Button) this.findViewById(R.id.button11);
            this.ratioButtons[1] = (Button) this.findViewById(R.id.button21);
            this.ratioButtons[2] = (Button) this.findViewById(R.id.button12);
            this.ratioButtons[3] = (Button) this.findViewById(R.id.button32);
            this.ratioButtons[4] = (Button) this.findViewById(R.id.button23);
            this.ratioButtons[5] = (Button) this.findViewById(R.id.button43);
            this.ratioButtons[6] = (Button) this.findViewById(R.id.button34);
            this.ratioButtons[7] = (Button) this.findViewById(R.id.button45);
            this.ratioButtons[8] = (Button) this.findViewById(R.id.button57);
            this.ratioButtons[9] = (Button) this.findViewById(R.id.button169);
            this.ratioButtons[10] = (Button) this.findViewById(R.id.button916);
        }
        // Iterates over ratioButtonCount, so ratioButtonCount must not exceed the length the array was
        // created with on the first call.
        for (i = 0; i < this.ratioButtonCount; i++) {
            this.ratioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.black_50));
        }
        // The chosen ratio turns bg_main2, and every other button turns black_50.
        this.ratioButtons[selectedIndex].setTextColor(ContextCompat.getColor(this, R.color.bg_main2));
    }

    /**
     * Shows the flipper child for tool panels 0 to 8, or idle child 9 for index 10, and highlights
     * the matching tool button. Each branch returns early when its child is already showing, but
     * keeps the highlight. Other indexes only reset the highlight to tool 0.
     */
    public void showPanel(int panelIndex) {
        if(CollageArtActivity.this.viewFlipper == null) {
            return;
        }

        // Highlights tool 0 first. Every branch then replaces it with its own tool, and index 10
        // clears it.
        this.setSelectedTool(0);
        int displayedChild = CollageArtActivity.this.viewFlipper.getDisplayedChild();
        // Unless child 1 is showing, the background panel is reset to its pattern list before
        // switching.
        if(displayedChild != 1) {
            CollageArtActivity.this.showPatternContainer();
        }

        // Panel 0 always enters with slideIn and fadeOut.
        if(panelIndex == 0) {
            if(displayedChild == 0) {
                return;
            }

            CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
            CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            CollageArtActivity.this.viewFlipper.setDisplayedChild(0);
        } else if(panelIndex == 1) {
            this.setSelectedTool(1);
            if(displayedChild == 1) {
                return;
            }

            // From child 0 the sticker panel uses fadeIn and slideOut. From any other child it
            // uses slideIn and fadeOut.
            if(displayedChild == 0) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(1);
        } else if(panelIndex == 2) {
            this.setSelectedTool(2);
            if(displayedChild == 2) {
                return;
            }

            // Panel 2 from child 0 or 1 uses fadeIn and slideOut. From any other child it uses
            // slideIn and fadeOut.
            if(displayedChild != 0 && displayedChild != 1) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(2);
        } else if(panelIndex == 3) {
            this.setSelectedTool(3);
            if(displayedChild == 3) {
                return;
            }

            // Panel 3 uses slideIn and fadeOut only when coming from idle child 9, and fadeIn and
            // slideOut otherwise.
            if(displayedChild == 9) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(3);
        } else if(panelIndex == 4) {
            this.setSelectedTool(4);
            if(displayedChild == 4) {
                return;
            }

            // Panel 4 from child 0 uses fadeIn and slideOut. From any other child it uses slideIn
            // and fadeOut.
            if(displayedChild == 0) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(4);
        } else if(panelIndex == 5) {
            this.setSelectedTool(5);
            if(displayedChild == 5) {
                return;
            }

            // For panels 5 to 8, coming from a lower child uses fadeInAnimation and slideOutAnimation,
            // and coming from a higher child uses slideInAnimation and fadeOutAnimation.
            if(displayedChild < 5) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(5);
        } else if(panelIndex == 6) {
            this.setSelectedTool(6);
            if(displayedChild == 6) {
                return;
            }

            if(displayedChild < 6) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(6);
        } else if(panelIndex == 7) {
            this.setSelectedTool(7);
            if(displayedChild == 7) {
                return;
            }

            if(displayedChild < 7) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(7);
        } else if(panelIndex == 8) {
            this.setSelectedTool(8);
            if(displayedChild == 8) {
                return;
            }

            if(displayedChild < 8) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(8);
        }

        // Idle child 9 shows no tool. It enters with fadeIn and slideOut, and the switch is
        // skipped when it is already showing.
        if(panelIndex == 10) {
            this.setSelectedTool(-1);
            if(displayedChild != 9) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.fadeInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
                CollageArtActivity.this.viewFlipper.setDisplayedChild(9);
            }
        }
    }

    public final void setSelectedTool(final int tool) {
        // Filled once. The order must match toolIcons and toolIconsBlue, because each index
        // selects the icon pair for that button.
        if(toolButtons == null) {
            toolButtons = new Button[10];
            toolButtons[0] = (Button)findViewById(R.id.button_collage_layout);
            toolButtons[1] = (Button)findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = (Button)findViewById(R.id.button_collage_background);
            toolButtons[3] = (Button)findViewById(R.id.button_collage_custom);
            toolButtons[4] = (Button)findViewById(R.id.button_collage_ratio);
            toolButtons[5] = (Button)findViewById(R.id.button_collage_blur);
            toolButtons[6] = (Button)findViewById(R.id.button_collage_cascade);
            toolButtons[7] = (Button)findViewById(R.id.button_collage_border);
            toolButtons[8] = (Button)findViewById(R.id.button_mirror_pen);
            toolButtons[9] = (Button)findViewById(R.id.button_mirror_text);
        }

        // Restores the previous tool's normal icon before the new one is highlighted. -1 on either
        // side skips that step.
        if(selectedTool >= 0) {
            toolButtons[selectedTool].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIcons[selectedTool]), null, null);
        }

        if(tool >= 0) {
            toolButtons[tool].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIconsBlue[tool]), null, null);
        }

        selectedTool = tool;
        // The lock button's plain icon is refreshed on every call from gridLocked.
        if(gridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked, 0, 0);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock, 0, 0);
        }

        // Only the pen tool sends canvasContainer touches to canvasTouchListener. Choosing any
        // other tool removes the listener, so pen drawing stops as soon as another panel opens.
        if(tool == 8) {
            canvasContainer.setOnTouchListener(canvasTouchListener);
            Log.e("pentouch", "pentouch");
        } else {
            canvasContainer.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }

    public void showZoomLimitToast(int flag) {
        // Maps the code returned by applyTransform to a message: 1 maximum zoom, 2 minimum zoom, 3
        // left, 4 right, 5 top, 6 bottom. Any other code, including -1 for no selected cell, shows
        // nothing.
        String message = null;
        if(flag == 1) {
            message = getString(R.string.collage_lib_maximum_zoom);
        } else if(flag == 2) {
            message = getString(R.string.collage_lib_minimum_zoom);
        } else if(flag == 6) {
            message = getString(R.string.collage_lib_max_bottom);
        } else if(flag == 5) {
            message = getString(R.string.collage_lib_max_top);
        } else if(flag == 4) {
            message = getString(R.string.collage_lib_max_right);
        } else if(flag == 3) {
            message = getString(R.string.collage_lib_max_left);
        }

        if(message != null) {
            Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
            // Centres the toast and halves its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    public void myClickHandler(View view) {
        // Every click first closes an open eraser without copying its bitmap back to the sticker,
        // and deselects the current sticker.
        closeEraserView(false);
        if(selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }

        int id = view.getId();
        // A repeat tap on the button whose panel is open closes it. The check comes first, so it
        // takes priority over that button's own branch.
        if(lastClickedId == id) {
            this.selectTool(10, id);
        } else if(id == R.id.button_collage_layout) {
            this.selectTool(0, id);
        } else if(id == R.id.button_collage_ratio) {
            this.selectTool(4, id);
        } else if(id == R.id.button_collage_blur) {
            // Blur builds the plain blurred page background, opens panel 5 and then starts the
            // size pulse animation.
            this.collageView.loadPageBitmap(this.blurRadius, false);
            this.selectTool(5, id);
            this.collageView.startSeekAnimation();
        } else if(id == R.id.button_collage_cascade) {
            // Cascade builds the page background in pattern mode (layoutMode 2, nested frames) and
            // opens panel 6.
            this.collageView.loadPageBitmap(this.blurRadius, true);
            this.selectTool(6, id);
        } else if(id == R.id.button_collage_background) {
            this.selectTool(2, id);
        } else if(id == R.id.button_collage_custom) {
            this.selectTool(3, id);
        } else if(id == R.id.button_collage_border) {
            this.selectTool(7, id);
        } else if(id == R.id.button_collage_context_swap) {
            // Swapping needs exactly two cells in the active layout. Any other count shows the
            // warning and sets swapPending.
            if(collageView.cellGroups.get(collageView.activeLayout).cells.length == 2) {
                CollageView.accessSwapCells(collageView, 0, 1);
            } else {
                swapPrompt.setVisibility(View.VISIBLE);
                swapPending = true;
            }
        } else if(id == R.id.button_collage_context_delete) {
            // The delete button stays selected until ResetClickListener clears it after a
            // confirmed delete.
            deleteButton.setSelected(true);
            confirmDeleteImage();
        } else if(id == R.id.button_collage_context_crop) {
            // Crop needs a selected cell and opens the crop fragment on that cell's crop bitmap
            // from the active page.
            if(collageView != null && collageView.activeCell >= 0) {
                openCropFragment(collageView.cellGroups.get(collageView.activeLayout).cells[collageView.activeCell].getCropBitmap());
            }
        } else if(id == R.id.button_save_collage_image) {
            // The collage counts as saved, so a later back press finishes the activity without
            // asking.
            this.isSaved = true;
            this.selectTool(10, id);
            // Marks the collage as changed and closes panels before SaveImageTask starts with argument
            // 3.
            new CollageArtActivity.SaveImageTask().execute(new Object[]{Integer.valueOf(3)});
        } else if(id == R.id.button_cancel_collage_image) {
            confirmDiscard();
        } else if(id == R.id.button11) {
            // Each ratio button stores width:height and rebuilds the layout. 16:9 gives
            // heightRatio 9/16 = 0.5625. 9:16 gives 1.78, which computeCropRatio caps at 1.25 with
            // widthRatio 1.25/1.78 ≈ 0.70 outside free mode.
            this.baseWidth = 1.0F;
            this.baseHeight = 1.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(0);
        } else if(id == R.id.button21) {
            this.baseWidth = 2.0F;
            this.baseHeight = 1.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(1);
        } else if(id == R.id.button12) {
            this.baseWidth = 1.0F;
            this.baseHeight = 2.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(2);
        } else if(id == R.id.button32) {
            this.baseWidth = 3.0F;
            this.baseHeight = 2.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(3);
        } else if(id == R.id.button23) {
            this.baseWidth = 2.0F;
            this.baseHeight = 3.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(4);
        } else if(id == R.id.button43) {
            this.baseWidth = 4.0F;
            this.baseHeight = 3.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(5);
        } else if(id == R.id.button34) {
            this.baseWidth = 3.0F;
            this.baseHeight = 4.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(6);
        } else if(id == R.id.button45) {
            this.baseWidth = 4.0F;
            this.baseHeight = 5.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(7);
        } else if(id == R.id.button57) {
            this.baseWidth = 5.0F;
            this.baseHeight = 7.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(8);
        } else if(id == R.id.button169) {
            this.baseWidth = 16.0F;
            this.baseHeight = 9.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(9);
        } else if(id == R.id.button916) {
            this.baseWidth = 9.0F;
            this.baseHeight = 16.0F;
            CollageView.accessRebuildCollage(this.collageView, this.canvasWidth, this.canvasHeight);
            this.updateButtonColors(10);
        } else if(id == R.id.hide_select_image_warning) {
            // INVISIBLE keeps the warning's layout space while hidden.
            this.swapPrompt.setVisibility(View.INVISIBLE);
            swapPending = false;
        } else if(id == R.id.hide_select_image_warning_filter) {
            this.filterPrompt.setVisibility(View.INVISIBLE);
            filterWarningShown = false;
        } else if(id == R.id.hide_color_container) {
            this.showPatternContainer();
        } else if(id == R.id.btn_sticker_shop) {
            // The shop opens only with a network connection and loaded shop items. Its result
            // comes back under request 2311 in onActivityResult.
            if(AppUtils.isNetworkAvailable(this)) {
                ShopData mainData = AppState.shopData;
                if(mainData != null && mainData.getItems() != null) {
                    Intent openShopIntent = new Intent(this, ShopActivity.class);
                    openShopIntent.putExtra("is_frame_shop", false);
                    openShopIntent.putExtra("request", 2311);
                    startActivityForResult(openShopIntent, 2311);
                } else {
                    Toast.makeText(this, this.getString(R.string.connection_error), Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, this.getString(R.string.connection_error), Toast.LENGTH_LONG)
                        .show();
            }
        } else if (id == R.id.button_mirror_text) {
            // One BackgroundHelper is created lazily and reused for later text clicks.
            if(this.backgroundHelper == null) {
                this.backgroundHelper = new BackgroundHelper();
            }

            // Text editing is attached to the sticker container. The panel returns to the idle
            // child and tool 9 is highlighted.
            this.backgroundHelper.attach(this.baseActivity, this.stickerContainer, this.textFragmentContainerId);
            this.showResultPage();
            this.setSelectedTool(9);
        } else if(id == R.id.button_mirror_pen) {
            this.selectTool(8, id);
        } else  if(id == R.id.button_mirror_sticker) {
            this.selectTool(1, id);
        }


        // This second chain runs for every id, including ids handled above, but only cell-adjust
        // ids match. The codes are fit 0, center 1, rotate right 2, rotate left 3, flips 4 and 5,
        // fine rotation 6 and 7, zoom 8 and 9, and moves 10 to 13.
        if(id == R.id.button_collage_context_fit) {
            CollageView.accessAdjustSelectedCell(this.collageView, 0);
        } else if(id == R.id.button_collage_context_center) {
            this.centerButton.setSelected(true);
            CollageView.accessAdjustSelectedCell(this.collageView, 1);
        } else if(id == R.id.button_collage_context_rotate_left) {
            CollageView.accessAdjustSelectedCell(this.collageView, 3);
        } else if(id == R.id.button_collage_context_rotate_right) {
            CollageView.accessAdjustSelectedCell(this.collageView, 2);
        } else if(id == R.id.button_collage_context_flip_horizontal) {
            CollageView.accessAdjustSelectedCell(this.collageView, 4);
        } else if(id == R.id.button_collage_context_flip_vertical) {
            CollageView.accessAdjustSelectedCell(this.collageView, 5);
        } else if(id == R.id.button_collage_context_rotate_negative) {
            CollageView.accessAdjustSelectedCell(this.collageView, 6);
        } else if(id == R.id.button_collage_context_rotate_positive) {
            CollageView.accessAdjustSelectedCell(this.collageView, 7);
        } else if(id == R.id.button_collage_context_zoom_in) {
            // Zoom and move report a limit code, and showZoomLimitToast turns it into a message.
            int flag = CollageView.accessAdjustSelectedCell(this.collageView, 8);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_context_zoom_out) {
            int flag = CollageView.accessAdjustSelectedCell(this.collageView, 9);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_move) {
            // Toggles the move pad and swaps the move icon to match.
            if(findViewById(R.id.layout_move).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layout_move).setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move, 0, 0);
            } else {
                findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
            }
        } else if(id == R.id.button_collage_context_move_left) {
            int flag = CollageView.accessAdjustSelectedCell(this.collageView, 10);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_context_move_right) {
            int flag = CollageView.accessAdjustSelectedCell(this.collageView, 11);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_context_move_up) {
            int flag = CollageView.accessAdjustSelectedCell(this.collageView, 12);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_context_move_down) {
            int flag = CollageView.accessAdjustSelectedCell(this.collageView, 13);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_grid_lock) {
            // Unlocking asks for confirmation first. Both dialog buttons share confirmListener,
            // which can tell them apart only by its which argument. Locking goes straight to
            // toggleGridLock.
            if(CollageArtActivity.gridLocked) {
                // Unlocking needs confirmation. The dialog's positive button runs toggleGridLock
                // through confirmListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.appContext);
                builder.setMessage(R.string.collage_lib_unlock_message);
                builder.setPositiveButton("Ok", this.confirmListener);
                builder.setNegativeButton("cancel", this.confirmListener);
                builder.show();
            } else {
                CollageArtActivity.this.toggleGridLock();
            }
        } else if(id == R.id.button_collage_pattern_image) {
            // Opens the system chooser for an image to use as background. backgroundHolder.prepare
            // runs before the request, and the result returns under request code 244.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            backgroundHolder.prepare();
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 244);
        } else if(id == R.id.button_collage_screen_mode) {
            // editMode cycles 0 → 1 → 2 → 0. The icon and text are chosen from the new mode, and
            // entering mode 1 also highlights the 1:1 ratio button.
            this.collageView.cycleEditMode();
            if(this.screenModeButton == null) {
                this.screenModeButton = (Button)findViewById(R.id.button_collage_screen_mode);
            }

            if(this.collageView.editMode == 0) {
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                this.screenModeButton.setText(R.string.instagram);
            } else if(this.collageView.editMode == 1) {
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                this.screenModeButton.setText(R.string.hdr_fx_original);
                this.updateButtonColors(0);
            } else  {
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                this.screenModeButton.setText(R.string.square);
            }
        }

        ActionCounter.increment();
        AppUtils.onUserAction(this.appContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request 244 is the background photo picked from the chooser. A missing holder is built
        // first so that it can take the result.
        if (requestCode == 244 && resultCode == Activity.RESULT_OK) {
            if (backgroundHolder == null)
                initPatternPicker();

            if (backgroundHolder != null) {
                backgroundHolder.handleResult(resultCode, data);

                // If the blur button is still hidden, it is revealed and blurSeekBar is set to
                // blurRadius × 4, the inverse of the progress/4 mapping. For example, radius 14
                // gives progress 56.
                View cascadeLayout = findViewById(R.id.button_collage_blur);
                if (cascadeLayout != null && cascadeLayout.getVisibility() != View.VISIBLE) {
                    blurSeekBar.setProgress(blurRadius * 4);
                    cascadeLayout.setVisibility(View.VISIBLE);
                }

                // Opens the blur panel so that the new background can be adjusted.
                showPanel(5);
            }
        } else if (requestCode == 2311 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String filePath = data.getStringExtra("is_use_sticker");
                boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
                if(isDownloadCompleted) {
                    if (shopFragment != null) {
                        // The pack list is rebuilt and the item is selected by its position in it.
                        int position = shopFragment.populateStickers(filePath);
                        shopFragment.selectItem(position);
                    }
                } else {
                    // A null or empty sticker path is ignored rather than passed to selectSticker.
                    if (filePath != null && !filePath.equals("")) {
                        if (shopFragment != null) shopFragment.selectSticker(filePath);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the sticker edit overlay is shown, back steps out of its sub-panels to the option
        // panel. isShown is true only when every ancestor is visible too.
        if (editorContainer.isShown()) {
            if (!transparencyPanel.isShown()) {
                if (eraserPanel.isShown()) {
                    closeEraserView(false);
                } else if (stickerEditPanel.isShown()) {
                    // From the option panel, back deselects the sticker. With no sticker selected,
                    // nothing happens.
                    if (selectedSticker != null) {
                        selectedSticker.setViewSelected(false);
                        return;
                    }
                } else if (motionBlurPanel.isShown()) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                    motionBlurPanel.setVisibility(View.GONE);
                } else if (focalZoomPanel.isShown()) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                    focalZoomPanel.setVisibility(View.GONE);
                } else if (blurPanel.isShown()) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                    blurPanel.setVisibility(View.GONE);
                } else {
                    // No sticker sub-panel is open, so the key is consumed without action.
                    return;
                }
            } else {
                stickerEditPanel.setVisibility(View.VISIBLE);
                transparencyPanel.setVisibility(View.GONE);
            }
        } else {
            // Created here if LoadTask has not made them yet, so the checks below never see null.
            if (stickerLayout == null)
                stickerLayout = new StickerLayout();

            if (backgroundHelper == null)
                backgroundHelper = new BackgroundHelper();

            // The handlers are tried in priority order. The first one that consumes the key ends
            // the method, and only when nothing is open does back finish or ask.
            if (backgroundHelper.dismissEditor(baseActivity))
                return;

            if (FontManager.handleBack(this))
                return;

            if (cropFragment != null && cropFragment.isVisible()) {
                cropFragment.cancelCrop();
            } else if (backgroundHelper != null && backgroundHelper.dismissFragment(baseActivity)) {
                // The fragment was dismissed by the call in the condition.
                Log.e("onBackPressed", "onBackPressed");
            } else if (stickerLayout != null && stickerLayout.handleBackPressed()) {
            } else if (stickerContainer != null && BackgroundHelper.hasSelection(stickerContainer)) {
            } else if (colorContainer.getVisibility() == View.VISIBLE) {
                showPatternContainer();
            } else if (swapPending) {
                swapPrompt.setVisibility(View.INVISIBLE);
                swapPending = false;
            } else if (collageView != null && collageView.activeCell >= 0) {//There is a shape selected
                collageView.clearSelection();
            } else if (filterWarningShown) {
                filterPrompt.setVisibility(View.INVISIBLE);
                filterWarningShown = false;
            } else if (viewFlipper != null && viewFlipper.getDisplayedChild() != 9) {
                // Any open tool panel closes back to idle child 9 before the context menu is
                // hidden.
                selectTool(10, -1);
            } else if (contextMenu != null && contextMenu.getVisibility() == View.VISIBLE) {
                contextMenu.setVisibility(View.INVISIBLE);
            } else if (isSaved) {
                // After a save there is nothing to lose, so the activity finishes without the
                // dialog.
                hostActivity.finish();
            } else {
                confirmDiscard();
            }
        }
    }

    /**
     * LoadTask registers the activity as CollageView's click listener, but this handler does
     * nothing. Cell taps are handled in CollageView.onTouchEvent.
     */
    @Override
    public void onClick(View v) {
    }

    public void onClickPent(View view) {
        // Opacity and colour toggles are mutually exclusive: opening one hides the other.
        int id = view.getId();
        if (id == R.id.btn_transparent_pen) {
            if (overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
            } else {
                overlayView.setVisibility(View.VISIBLE);
                colorListView.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_pen_color) {
            if (findViewById(R.id.list_color).getVisibility() == View.VISIBLE) {
                findViewById(R.id.list_color).setVisibility(View.GONE);
            } else {
                findViewById(R.id.list_color).setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_pen_left) {
            // Left undoes the newest pen layer and right restores the next undone one.
            removeLastStrokeView();
        } else if (id == R.id.btn_pen_right) {
            addNextStrokeView();
        } else if (id == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv btn_ok_pent");
            // OK returns to the idle panel. Through setSelectedTool this also removes the pen
            // touch listener.
            selectTool(10, R.id.button_mirror_pen);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Measures the display, inflates the layout, wires every slider and panel and starts
        // LoadTask. Anything that needs collageView has to wait until LoadTask.onPostExecute.
        super.onCreate(savedInstanceState);

        final int VERTICAL_PICKER_MAX_SIZE = 140;
        Display display = getWindowManager().getDefaultDisplay();

        // The display size becomes canvasWidth and canvasHeight, which every layout and the export
        // use as their base.
        canvasWidth = display.getWidth();
        canvasHeight = display.getHeight();

        ViewUtils.init(appContext);

        float scaleDensity = getResources().getDisplayMetrics().density;
        final int BASIC_CELL_SIZE = 92;
        // On density 3, baseScale is 276 px and canvasScaleY is 420 px. updateOffsets uses both to
        // place the collage box vertically.
        baseScale = scaleDensity * (float) BASIC_CELL_SIZE;
        canvasScaleY = scaleDensity * VERTICAL_PICKER_MAX_SIZE;


        zoomScale = scaleDensity;


        Bundle bundle = getIntent().getExtras();

        // readWhereFrom and every findViewById below need the content view, so it is set here,
        // before them.
        setContentView(R.layout.activity_collage_art);

        readWhereFrom();

        FrameLayout sponsorLayout = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
        int sponsorSize = 1;
        SponsorLoader.show(this, sponsorLayout, sponsorSize, SponsorConfig.getInstance().getPlacement(this));
        sponsorLayout.bringToFront();

        imageHelper = new ActionHandler(this);

        // Counted from the intent before decoding. LoadTask replaces the thumbnail row later if
        // some photos fail to decode.
        int photoCount = getPhotoCount(bundle);

        TextView canvasHeader = (TextView) findViewById(R.id.textView_header);

        cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_round);
        cornerSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.styleSeekBar(this, cornerSeekBar);

        spacingSeekBar = (SeekBar) findViewById(R.id.seekbar_padding);
        spacingSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.styleSeekBar(this, spacingSeekBar);
        collageSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
        collageSizeSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.styleSeekBar(this, collageSizeSeekBar);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur);
        blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.styleSeekBar(this, blurSeekBar);
        borderSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_border);
        borderSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.styleSeekBar(this, borderSeekBar);

        cascadeBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur_cascade);
        cascadeBlurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.styleSeekBar(this, cascadeBlurSeekBar);

        cascadeNumberSeekBar = (SeekBar) findViewById(R.id.seekbar_cascade_number);
        cascadeNumberSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.styleSeekBar(this, cascadeNumberSeekBar);

        layoutList = (RecyclerView) findViewById(R.id.recyclerView_grid);

        itemColor = getResources().getColor(R.color.bg_main4);
        selectedItemColor = getResources().getColor(R.color.red_main);

        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        layoutList.setLayoutManager(layoutManager);

        // photoCount must be between 1 and thumbnails.length, because it picks the row photoCount
        // - 1.
        int[] gridData = LayoutGenerator.thumbnails[photoCount - 1];
        layoutAdapter = new LayoutAdapter(gridData, new LayoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a thumbnail switches the collage to that page. The index wraps inside
                // setCurrentGroup.
                collageView.setCurrentGroup(position);
            }
        }, itemColor, selectedItemColor, false, true);
        layoutList.setAdapter(layoutAdapter);
        layoutList.setItemAnimator(new DefaultItemAnimator());

        viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
        int DISPLAYED_CHILD_RATIO_CHOOSER = 9;
        // Starts on child 9, the same idle child that showPanel(10) returns to.
        viewFlipper.setDisplayedChild(DISPLAYED_CHILD_RATIO_CHOOSER);

        RecyclerView patternRecyclerViewHorizontal = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        colorContainer = (LinearLayout) findViewById(R.id.color_container);

        patternRecyclerViewHorizontal.setLayoutManager(layoutManager);
        // initPatternPicker must run before the adapter is read, because it creates
        // backgroundHolder.
        initPatternPicker();
        patternRecyclerViewHorizontal.setAdapter(backgroundHolder.adapter);
        patternRecyclerViewHorizontal.setItemAnimator(new DefaultItemAnimator());

        // The list is looked up again and gets a new horizontal layout manager, replacing the one
        // initPatternPicker set.
        backgroundColorList = (RecyclerView) findViewById(R.id.recyclerView_color);

        layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        backgroundColorList.setLayoutManager(layoutManager);

        if (ShopRouter.shouldScrollFooter(this)) {
            final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
            scrollView.bringToFront();
            // Scrolls the footer fully right after 350 ms, then back to the left edge at 1500 ms.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int right = scrollView.getChildAt(0).getMeasuredWidth();
                    scrollView.scrollTo(right, 0);
                }
            }, 350);
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_LEFT);
                }
            }, 1500);
        }

        LoadTask loadTask = new LoadTask();
        loadTask.setClickListener(this);

        // bundles[0] carries the intent extras. A non-null bundles[1] makes onPostExecute
        // re-attach the text and sticker helpers.
        Bundle[] bundles = new Bundle[2];
        bundles[0] = bundle;
        bundles[1] = savedInstanceState;

        // Decoding runs off the main thread. The views found below are ready before onPostExecute
        // builds the collage.
        loadTask.execute(bundles);

        deleteButton = (Button) findViewById(R.id.button_collage_context_delete);
        Button swapCellButton = (Button) findViewById(R.id.button_collage_context_swap);
        Button rearrangeButton = (Button) findViewById(R.id.button_collage_cascade);
        Button fullscreenButton = (Button) findViewById(R.id.button_collage_screen_mode);
        centerButton = (Button) findViewById(R.id.button_collage_context_center);
        Button fitButton = (Button) findViewById(R.id.button_collage_context_fit);
        Button cropButton = (Button) findViewById(R.id.button_collage_context_crop);
        Button rotateLeftButton = (Button) findViewById(R.id.button_collage_context_rotate_left);
        Button rotateRightButton = (Button) findViewById(R.id.button_collage_context_rotate_right);
        Button flipHorizontalButton = (Button) findViewById(R.id.button_collage_context_flip_horizontal);
        Button flipVerticalButton = (Button) findViewById(R.id.button_collage_context_flip_vertical);
        Button zoomInButton = (Button) findViewById(R.id.button_collage_context_zoom_in);
        Button zoomOutButton = (Button) findViewById(R.id.button_collage_context_zoom_out);
        moveButton = (Button) findViewById(R.id.button_collage_move);
        lockButton = (Button) findViewById(R.id.button_collage_grid_lock);

        initPenView();
        //sticker edit control
        stickerOptionsContainer = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        editorContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);

        stickerEditPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        eraserPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        transparencyPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);

        sizeText = (TextView) findViewById(R.id.tvSizeCount);
        hardnessText = (TextView) findViewById(R.id.tvHardnessCount);

        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Starting values only. showEraserPanel replaces them with the stored size and hardness.
        sizeSeekBar.setProgress(25);
        hardnessSeekBar.setProgress(75);
        stickerOpacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        stickerBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        sizeCircle = (CircleSizePaint) findViewById(R.id.circleSize);
        // The size preview circle stays hidden until a size or hardness drag starts.
        sizeCircle.setShow(false);


        backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        eraseModeLayout = (LinearLayout) findViewById(R.id.layout_eraser);

        redrawModeLayout = (LinearLayout) findViewById(R.id.layout_redraw);

        zoomModeLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        zoomModeButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraseModeButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // Erase is the default eraser mode, and the other two mode buttons start unselected.
        eraseModeButton.setSelected(true);
        redrawModeButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        // Both binders read the views found above, so they run after those lookups.
        bindSeekBarListeners();
        bindClickListeners();
        stickerOpacitySeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_opacity));
        ViewUtils.styleSeekBar(this, stickerOpacitySeekBar);
        // Sticker opacity goes through the shared CollageSeekBarListener, which applies it to the
        // selected sticker.
        stickerOpacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);

        this.motionBlurPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);

        this.blurPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        focalZoomPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionDistanceSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance));
        motionDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        motionAngleSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle));
        motionAngleSeekBar.setOnSeekBarChangeListener(seekBarListener);

        focalZoomHorizontalSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal));
        focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomVerticalSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical));
        focalZoomVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);

        this.stickerBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        stickerBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycles the source photos, then releases every cell on every page, the cell bitmaps and
        // the background bitmap, and finally the processor. Each step checks for null, so a
        // collage that never finished loading is skipped.
        if(bitmaps != null) {
            for (int index = 0; index < bitmaps.length; index++) {
                if (bitmaps[index] != null)
                    bitmaps[index].recycle();
            }
        }

        if(collageView != null) {
            if(collageView.cellGroups != null) {
                for(int i = 0 ; i < collageView.cellGroups.size() ; i++) {
                    for(int j = 0 ; j < collageView.cellGroups.get(i).cells.length ; j++) {
                        if(collageView.cellGroups.get(i).cells[j] != null)
                            collageView.cellGroups.get(i).cells[j].release();
                    }
                }
            }

            if(collageView.cellBitmaps != null) {
                for (int index = 0; index < collageView.cellBitmaps.length; index++) {
                    // Each non-null slot is recycled if it is not already recycled, then cleared.
                    if (collageView.cellBitmaps[index] != null) {
                        if (collageView.cellBitmaps[index] != null && !collageView.cellBitmaps[index].isRecycled())
                            collageView.cellBitmaps[index].recycle();
                        collageView.cellBitmaps[index] = null;
                    }
                }
            }
        }

        if(backgroundHolder != null){
            if(backgroundHolder.bitmap != null){
                backgroundHolder.bitmap.recycle();
            }
        }

        if(collageView != null && collageView.bitmapProcessor != null)
            collageView.bitmapProcessor.release();
    }

    public void onEditStickerBtnClick(View v) {

        // The opening cases load the seek bar from the selected sticker so that it shows the
        // sticker's current value, and need selectedSticker to be set. Each done button returns to
        // the option panel.
        switch (v.getId()) {
            case R.id.btn_blur_sticker_done:
                stickerEditPanel.setVisibility(View.VISIBLE);
                this.blurPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur: {
                this.stickerEditPanel.setVisibility(View.GONE);
                this.blurPanel.setVisibility(View.VISIBLE);
                // The sticker's blur is turned back into slider progress with
                // ViewUtils.toProgress.
                this.stickerBlurSeekBar.setProgress(ViewUtils.toProgress(this.selectedSticker.getBlurSticker()));
                break;
            }
            case R.id.btn_sticker_eraser: {
                showEraserPanel();
                break;
            }

            case R.id.btn_transparent_sticker_done: {
                stickerEditPanel.setVisibility(View.VISIBLE);
                transparencyPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_sticker_transparent: {
                stickerEditPanel.setVisibility(View.GONE);
                transparencyPanel.setVisibility(View.VISIBLE);
                // Progress is the sticker's alpha as stored. CollageSeekBarListener writes it back
                // on change.
                stickerOpacitySeekBar.setProgress(this.selectedSticker.getBitmapAlpha());
                break;
            }
            case R.id.btn_sticker_focal_zoom: {
                this.stickerEditPanel.setVisibility(View.GONE);
                this.focalZoomPanel.setVisibility(View.VISIBLE);
                // Both focal-zoom bars are loaded. The sticker is updated only when either bar is
                // released.
                this.focalZoomHorizontalSeekBar.setProgress(this.selectedSticker.getFocalZoomHorizontal());
                this.focalZoomVerticalSeekBar.setProgress(this.selectedSticker.getFocalZoomVertical());
                break;
            }
            case R.id.btn_focal_zoom_sticker_done: {
                this.stickerEditPanel.setVisibility(View.VISIBLE);
                this.focalZoomPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_motion_blur_sticker_done: {
                this.stickerEditPanel.setVisibility(View.VISIBLE);
                this.motionBlurPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_sticker_motion_blur: {
                this.stickerEditPanel.setVisibility(View.GONE);
                this.motionBlurPanel.setVisibility(View.VISIBLE);
                // Distance is loaded as distance × 10, so 2.5 gives 25. The max is set to 50
                // afterwards.
                this.motionDistanceSeekBar.setProgress((int) (this.selectedSticker.getMotionBlurDistance() * 10));
                this.motionDistanceSeekBar.setMax(50);
                // Angle is loaded as angle × 10.
                this.motionAngleSeekBar.setProgress((int) (this.selectedSticker.getMotionBlurAngle() * 10));
                break;
            }
            case R.id.btn_eraser_undo: {
                // The undo and redo buttons are only enabled while an eraser is open, through
                // undoRedoListener.
                this.eraserView.undo();
                break;
            }
            case R.id.btn_eraser_redo: {
                eraserView.redo();
                break;
            }
            case R.id.btn_eraser_sticker_done: {
                closeEraserView(true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the static lock on every pause, so that LoadTask restores it for the next grid
        // collage.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();

        // commit writes synchronously, before onPause returns.
        editor.putBoolean("is_grid_locked2", gridLocked);
        editor.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, possibly before LoadTask has finished. It creates the helpers and
        // finds the sticker container itself.
        if (this.backgroundHelper == null) {
            this.backgroundHelper = new BackgroundHelper();
        }

        if (this.stickerLayout == null) {
            this.stickerLayout = new StickerLayout();
        }

        // The z-order setup mirrors LoadTask.onPostExecute and only runs while the sticker
        // container has not been found yet.
        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
            this.stickerContainer.setOnHierarchyChangeListener(new CollageArtActivity.DecorateHierarchyListener());
            findViewById(R.id.collage_footer_container).bringToFront();
            if (this.viewFlipper == null) {
                this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
            }
            if (this.viewFlipper != null) {
                this.viewFlipper.bringToFront();
            }
            View viewHeader = findViewById(R.id.collage_header);
            if (viewHeader != null) {
                viewHeader.bringToFront();
            }
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            if (this.contextMenu == null) {
                this.contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
            }
            if (this.contextMenu != null) {
                this.contextMenu.bringToFront();
            }
            this.swapPrompt = findViewById(R.id.select_image_swap);
            if (this.swapPrompt != null) {
                this.swapPrompt.bringToFront();
                this.swapPrompt.setVisibility(View.INVISIBLE);
            }
            this.filterPrompt = findViewById(R.id.select_image_filter);
            if (this.filterPrompt != null) {
                this.filterPrompt.bringToFront();
                this.filterPrompt.setVisibility(View.INVISIBLE);
            }
        }

        // Restores the saved text state into the sticker container through the helper.
        if (this.backgroundHelper != null) {
            this.backgroundHelper.restoreState(this.baseActivity, savedInstanceState, this.stickerContainer, this.textFragmentContainerId, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text state is written into the bundle before super saves the view hierarchy.
        if (this.backgroundHelper != null) {
            this.backgroundHelper.saveState(outState, this.stickerContainer, null);
        }

        super.onSaveInstanceState(outState);
    }

    public void showShopFragment() {
        // Adds the sticker shop fragment once. After recreation the fragment manager already holds
        // one under the same tag, and that one is reused.
        if (this.shopFragment == null) {
            this.shopFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (this.shopFragment == null) {
                this.shopFragment = StickerFragment.newInstance(getIntent().getExtras(), true);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fml_collage_sticker_shop_container, this.shopFragment, "ShopFragmentTab");
                transaction.commit();
            }
        }
    }

    public final void confirmDiscard() {
        // Only the dialog's confirm button finishes, and it waits until ActivityHelper reports the
        // activity ready.
        DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, (DialogInterface dialog, int which) -> {
                    ActivityHelper.runWhenReady(this, () -> finish());
                });
    }

    public void showResultPage() {
        // Closes any panel, forces idle child 9 and clears the highlight. The text branch of
        // myClickHandler then highlights tool 9.
        selectTool(10, -1);

        this.viewFlipper.setDisplayedChild(9);
        setSelectedTool(-1);
    }

    /**
     * Cuts the stroke list back to the current position and appends the live strokeView. The
     * position is first clamped to the list size. Example: five views with position 3 give the
     * first three views plus strokeView, and the position becomes 4.
     */
    public final ArrayList<DrawView> snapshotStrokes() {
        if (this.shownStrokeCount > this.strokeViews.size()) {
            this.shownStrokeCount = this.strokeViews.size();
        }

        // Keep the strokes up to the current position, then append the current view
        ArrayList<DrawView> views = new ArrayList<>();
        for (int i = 0; i < this.shownStrokeCount; i++) {
            views.add(this.strokeViews.get(i));
        }
        views.add(views.size(), this.strokeView);

        this.shownStrokeCount += 1;
        return views;
    }

    public void confirmDeleteImage() {
        // Refuses when page 0 has a single cell, because removing it would leave no photo.
        // Otherwise it asks, and ResetClickListener removes the active cell.
        if (collageView.cellGroups.get(0).cells.length == 1) {
            Toast toast = Toast.makeText(appContext, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setMessage(R.string.delete_image_message);
            builder.setCancelable(true);
            // The positive button removes the active cell and relays out all pages. The negative
            // button changes nothing.
            builder.setPositiveButton(getString(R.string.positive_dialog_button), new ResetClickListener());
            builder.setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener());
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public final void addStrokeView() {
        // Appends a new pen layer on top. The shared strokePaint is configured from the current
        // colour and opacity: progress 50 gives alpha 100 with a 12 px round stroke.
        this.strokeView = new DrawView(this);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setColor(this.selectedColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(12.0f);
        this.strokePaint.setAlpha((int) ((float) this.penOpacitySeekBar.getProgress() * getScaleFactor()));
        Log.e("pentouch", " int " + (int) ((float) this.penOpacitySeekBar.getProgress() * getScaleFactor()));

        // Added to canvasContainer, which sits above the collage, so strokes draw over the photos.
        this.canvasContainer.addView(this.strokeView);
        this.strokeViews.add(this.strokeView);
        // After an append, every layer in the list is attached.
        this.shownStrokeCount = this.strokeViews.size();
    }

    /**
     * Starts a new stroke layer after the current position. Unlike addStrokeView, it does not
     * simply append to strokeViews.
     */
    public final void commitStroke() {
        this.strokeView = new DrawView(this);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setColor(this.selectedColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(12.0f);
        this.strokePaint.setAlpha((int) ((float) this.penOpacitySeekBar.getProgress() * getScaleFactor()));
        Log.e("pentouch", " int " + (int) ((float) this.penOpacitySeekBar.getProgress() * getScaleFactor()));

        // Added before the snapshot, which appends this same view at the current position.
        this.canvasContainer.addView(this.strokeView);

        // The snapshot replaces the whole list, so any views that sat after the position are
        // dropped from strokeViews.
        ArrayList<DrawView> strokes = snapshotStrokes();
        // The views past shownStrokeCount were already detached by removeLastStrokeView. Replacing
        // the list discards those undone strokes.
        this.strokeViews.clear();
        this.strokeViews.addAll(strokes);
    }

    /**
     * Renders the collage in the background, then acts on actionType from the first argument. 0
     * and 4 toast the save location, and 4 also finishes. 3 opens SaveAndShareActivity, and 1
     * sends a share intent. The progress overlay stays up for the whole render.
     */
    public class SaveImageTask extends BackgroundTask<Object, Object, Object> {
        public String savedPath;

        public int actionType;

        public SaveImageTask() {
            actionType = 0;
            savedPath = null;
        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                // With no argument, actionType stays 0, the plain save toast.
                actionType = (Integer) params[0];
            }

            // The render runs on the worker thread and reads collageView's current state. A null
            // path means the file could not be written.
            savedPath = CollageView.accessSaveCollage(collageView, canvasWidth, canvasHeight);

            return null;
        }

        @Override
        public void onPreExecute() {
            getImageHelper(CollageArtActivity.this).show();
        }

        @Override
        public void onPostExecute(Object result) {
            getImageHelper(CollageArtActivity.this).hide();
            Toast toast;

            if (actionType == 0 || actionType == 4) {
                super.onPostExecute(result);

                toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();

                if (actionType == 4) {
                    finish();
                }
            } else if (actionType == 3) {
                // The share screen is started through ActivityHelper.runWhenReady, and only when a
                // path exists.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent shareIntent = new Intent(appContext, SaveAndShareActivity.class);

                        if (savedPath != null) {
                            Bundle extras = new Bundle();

                            extras.putString("KEY_CHOOSE", savedPath);
                            shareIntent.putExtras(extras);
                            // Request 1543 is the share screen.
                            startActivityForResult(shareIntent, 1543);
                        }
                    }
                };
                ActivityHelper.runWhenReady(CollageArtActivity.this, runnable);
            } else if (actionType == 1) {
                super.onPostExecute(result);
                try {
                    Intent share = new Intent("android.intent.action.SEND");
                    // The share intent points at the saved file as a file Uri. Any failure to
                    // start it shows the toast below.
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.setType("image/jpeg");

                    if (savedPath != null) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
                        startActivity(share);
                    }
                } catch (Exception e) {
                    toast = Toast.makeText(appContext, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            }

            // Runs for every action type, so savedPath is read here even when no branch above
            // matched; a failed save (null path) has nothing to scan.
            if (savedPath != null) new CollageArtActivity.MediaScanner(getApplicationContext(), new File(savedPath), null);
        }
    }

    /**
     * One pen layer. Finished strokes are baked into a cache bitmap, the stroke in progress is a
     * smoothed path drawn live with the activity's strokePaint, and a 30 px blue ring follows the
     * finger while it moves. saveImage draws the layer from its drawing cache at xLeft.
     */
    public class DrawView extends View {
        /**
         * Moves shorter than 4 px on both axes are ignored, so the path only grows once the finger
         * has moved that far.
         */
        private static final float TOUCH_TOLERANCE = 4;
        public Bitmap cacheBitmap;
        public Canvas cacheCanvas;
        public int xLeft;

        public int getxLeft() {
            return xLeft;
        }

        public void setxLeft(int xLeft) {
            this.xLeft = xLeft;
        }

        public DrawView(Context context) {
            super(context);

            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.BLUE);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A new blank cache is created at the view's new size. It exists only after the first
            // layout, and finishPath checks for it.
            this.cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            this.cacheCanvas = new Canvas(this.cacheBitmap);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Finished strokes come from the cache, then the stroke in progress, then the touch
            // ring on top.
            canvas.drawBitmap(this.cacheBitmap, 0.0f, 0.0f, this.cacheBitmapPaint);
            canvas.drawPath(this.strokePath, CollageArtActivity.getPenPaint(CollageArtActivity.this));
            canvas.drawPath(this.touchMarker, this.circlePaint);
        }

        public Path strokePath = new Path();
        public final void movePathTo(float x, float y) {
            // Starts a fresh path at the touch point and records it as the last accepted point.
            strokePath.reset();
            strokePath.moveTo(x, y);
            this.x = x;
            this.y = y;
        }

        public final void extendPath(float x, float y) {
            float dx = Math.abs(x - this.x);
            float dy = Math.abs(y - this.y);

            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // Curves to the midpoint of the last and new points, with the last point as
                // control. From (0,0) to (10,0) the segment ends at (5,0), which gives smooth
                // joins.
                strokePath.quadTo(this.x, this.y, (x + this.x) / 2, (y + this.y) / 2);
                this.x = x;
                this.y = y;
                touchMarker.reset();
                touchMarker.addCircle(this.x, this.y, 30, Path.Direction.CW);
            }
        }

        public final void finishPath() {
            // Ends at the last accepted point, not at the up coordinates. It then clears the ring
            // and bakes the path into the cache.
            strokePath.lineTo(this.x, this.y);
            touchMarker.reset();
            if (cacheCanvas != null) {
                cacheCanvas.drawPath(strokePath, CollageArtActivity.getPenPaint(CollageArtActivity.this));
            }

            strokePath.reset();
        }

        public void beginStroke(float x, float y) {
            movePathTo(x, y);
            invalidate();
        }

        public void continueStroke(float x, float y) {
            extendPath(x, y);
            invalidate();
        }

        public void endStroke(float x, float y) {
            finishPath();
            invalidate();
        }

        public Paint cacheBitmapPaint = new Paint(Paint.DITHER_FLAG);
        public Paint circlePaint = new Paint();
        public float x, y;
        public Path touchMarker = new Path();
    }

    /**
     * Decodes in doInBackground, where it sets bitmaps, cellFilters, freeMode and isShape on the
     * activity. onPostExecute then builds CollageView, the pen canvas and the overlay z-order on
     * the main thread.
     */
    public class LoadTask extends BackgroundTask<Bundle, Void, Void> {
        public View.OnClickListener clickListener;
        public int photoCount;
        public Bundle extras;
        public Bundle savedState;

        public LoadTask setClickListener(View.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        @Override
        public Void doInBackground(Bundle... bundles) {
            int index = 0;
            extras = bundles[0];
            savedState = bundles[1];
            // freeMode must be known before decoding, because the loaders receive it and the
            // CollageView constructor reads it.
            CollageArtActivity.this.freeMode = extras.getBoolean("is_scrap_book", false);
            CollageArtActivity.this.isShape = extras.getBoolean("is_shape", false);
            long[] photoIds = extras.getLongArray("photo_id_list");
            int[] orientations = extras.getIntArray("photo_orientation_list");
            photoCount = 0;
            // Decoding is sized as if there were at least three photos. One or two photos get the
            // same max size as three.
            int minCount = 3;
            if (photoIds != null) {
                photoCount = photoIds.length;
                int count = photoCount;
                bitmaps = new Bitmap[count];
                int sizeCount = count >= 3 ? count : minCount;
                // Max decode size for sizeCount photos, with 1500 as the last argument.
                int maxSize = BitmapLoader.getMaxImageSize(CollageArtActivity.this.appContext, sizeCount, 1500.0F);
                int photoIndex = 0;
                int failedCount = 0;
                int total;
                while (true) {
                    total = photoCount;
                    if (photoIndex >= total) {
                        break;
                    }
                    // orientations must hold an entry for every id, because it is read at the same
                    // index.
                    Bitmap bitmap = BitmapLoader.decodeFromStore(appContext, photoIds[photoIndex],
                            orientations[photoIndex], maxSize, freeMode);
                    if (bitmap != null) {
                        CollageArtActivity.this.bitmaps[photoIndex] = bitmap;
                    } else {
                        failedCount++;
                    }
                    photoIndex++;
                }
                // Drop the photos that could not be decoded
                if (failedCount > 0) {
                    int loadedCount = total - failedCount;
                    Bitmap[] loaded = new Bitmap[loadedCount];
                    int target = 0;
                    // Keeps the decoded photos in their order. Ids [a, b, c] with b failing give
                    // [a, c] and a photoCount of 2.
                    for (int source = 0; source < photoCount; source++) {
                        Bitmap[] current = CollageArtActivity.this.bitmaps;
                        if (current[source] != null) {
                            loaded[target] = current[source];
                            target++;
                        }
                    }
                    photoCount = loadedCount;
                    CollageArtActivity.this.bitmaps = loaded;
                }
            } else {
                // Single-path route. One photo is decoded from a file path and rotated only when
                // an orientation list came with it.
                String imagePath = extras.getString("selected_image_path");
                if (imagePath != null) {
                    photoCount = 1;
                    int count = photoCount;
                    bitmaps = new Bitmap[count];
                    int sizeCount = count >= 3 ? count : minCount;
                    bitmaps[0] = BitmapLoader.decodeFromPath(imagePath,
                            BitmapLoader.getMaxImageSize(appContext, sizeCount, 1500.0F),
                            CollageArtActivity.this.freeMode);
                    if (orientations != null) {
                        Bitmap[] current = CollageArtActivity.this.bitmaps;
                        current[0] = BitmapLoader.rotateBitmap(current[0], imagePath, orientations[0]);
                    }
                }
            }
            // One EffectParams per photo. A photoCount of 0 gives an empty array, and
            // onPostExecute then finishes.
            CollageArtActivity.this.cellFilters = new EffectParams[photoCount];
            while (true) {
                EffectParams[] params = CollageArtActivity.this.cellFilters;
                if (index >= params.length) {
                    return null;
                }
                params[index] = new EffectParams();
                index++;
            }
        }

        @Override
        public void onPostExecute(Void result) {
            CollageArtActivity.getImageHelper(CollageArtActivity.this).hide();
            // Nothing decoded: the error toast is shown and the activity finishes before anything
            // reads bitmaps.
            if (photoCount <= 0) {
                Toast toast = Toast.makeText(CollageArtActivity.this.appContext,
                        filtersforselfie.sweet.face.camera.R.string.collage_loading_error_message, Toast.LENGTH_LONG);
                // The offsets are halved from the toast's defaults.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                CollageArtActivity.this.finish();
                return;
            }
            // Outside free mode the lock is restored from preferences. The current static value is
            // the default.
            if (!freeMode) {
                CollageArtActivity.gridLocked = PreferenceManager.getDefaultSharedPreferences(appContext)
                        .getBoolean("is_grid_locked2", CollageArtActivity.gridLocked);
                CollageArtActivity.this.updateLockButton();
            }
            int[][] layouts = LayoutGenerator.thumbnails;
            Bitmap[] loaded = bitmaps;
            // The thumbnail row is chosen by the decoded count. It replaces the row onCreate
            // picked when failures shrank the count.
            int[] layout = layouts[loaded.length - 1];
            LayoutAdapter adapter = layoutAdapter;
            if (layout != adapter.layouts) {
                adapter.setItems(layouts[loaded.length - 1]);
                CollageArtActivity.this.layoutAdapter.refresh();
            }
            // Free-mode cells get delete and zoom handles and a shadow frame, so these are loaded
            // before the cells are built.
            if (freeMode) {
                deleteIcon = BitmapFactory.decodeResource(getResources(),
                        filtersforselfie.sweet.face.camera.R.drawable.ic_delete);
                zoomIcon = BitmapFactory.decodeResource(getResources(),
                        filtersforselfie.sweet.face.camera.R.drawable.ic_zoom);
            }
            if (freeMode) {
                frameDrawable = (NinePatchDrawable) ContextCompat.getDrawable(appContext,
                        filtersforselfie.sweet.face.camera.R.drawable.shadow_7);
            }
            // The constructor builds every layout page from bitmaps at once, so bitmaps must be
            // final here.
            collageView = new CollageView(appContext, canvasWidth, canvasHeight);
            mainLayout = (RelativeLayout) findViewById(filtersforselfie.sweet.face.camera.R.id.collage_main_layout);
            // A display-sized container for pen layers. It is added after collageView, so it draws
            // on top, and its drawing cache is enabled.
            CollageArtActivity.setCanvasContainer(CollageArtActivity.this, new FrameLayout(appContext));
            CollageArtActivity.getCanvasContainer(CollageArtActivity.this)
                    .setLayoutParams(new FrameLayout.LayoutParams(canvasWidth, canvasHeight));
            CollageArtActivity.getCanvasContainer(CollageArtActivity.this).setDrawingCacheEnabled(true);
            CollageArtActivity.getCanvasContainer(CollageArtActivity.this).bringToFront();
            mainLayout.addView(collageView);
            mainLayout.addView(CollageArtActivity.getCanvasContainer(CollageArtActivity.this));
            CollageArtActivity.setSlideInAnimation(CollageArtActivity.this,
                    AnimationUtils.loadAnimation(hostActivity,
                    filtersforselfie.sweet.face.camera.R.anim.slide_top_bottom_for_start));
            CollageArtActivity.setFadeOutAnimation(CollageArtActivity.this,
                    AnimationUtils.loadAnimation(hostActivity,
                    filtersforselfie.sweet.face.camera.R.anim.slide_top_bottom_for_exit));
            CollageArtActivity.setFadeInAnimation(CollageArtActivity.this,
                    AnimationUtils.loadAnimation(hostActivity,
                    filtersforselfie.sweet.face.camera.R.anim.slide_bottom_top_for_start));
            CollageArtActivity.setSlideOutAnimation(CollageArtActivity.this,
                    AnimationUtils.loadAnimation(hostActivity,
                    filtersforselfie.sweet.face.camera.R.anim.slide_bottom_top_for_exit));
            // Registers the activity's onClick, which does nothing.
            CollageArtActivity.this.collageView.setOnClickListener(clickListener);
            // One photo opens the blur controls. Several photos open the layout panel with its
            // button highlighted.
            if (photoCount == 1) {
                CollageArtActivity.accessShowBlurControls(CollageArtActivity.this);
            } else {
                CollageArtActivity.this.selectTool(0, R.id.button_collage_layout);
            }
            if (freeMode) {
                CollageArtActivity.accessHideEditControls(CollageArtActivity.this);
            }
            FrameLayout shopContainer = (FrameLayout) CollageArtActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.fml_collage_sticker_shop_container);
            ViewGroup.LayoutParams layoutParams = shopContainer.getLayoutParams();
            // The shop container gets the fixed panel height from ScreenUtils.
            layoutParams.height = ScreenUtils.getPanelHeight();
            // The height is a fixed panel height.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            shopContainer.setLayoutParams(layoutParams);
            CollageArtActivity.this.showShopFragment();
            // Each bringToFront moves a view to the top of its parent, so the last call ends up
            // frontmost. The order runs sticker container, footer, flipper, header, decoration,
            // context menu, prompts, text container, sticker fragment container.
            stickerContainer = (FrameLayout) findViewById(filtersforselfie.sweet.face.camera.R.id.sticker_view_container);
            CollageArtActivity.this.stickerContainer.bringToFront();
            CollageArtActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.collage_footer_container)
                    .bringToFront();
            if (viewFlipper == null) {
                viewFlipper = (ViewFlipper) findViewById(filtersforselfie.sweet.face.camera.R.id.collage_view_flipper);
            }
            CollageArtActivity.this.viewFlipper.bringToFront();
            CollageArtActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.collage_header).bringToFront();
            CollageArtActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.rlt_collage_decoration)
                    .bringToFront();
            contextMenu = (ViewGroup) findViewById(filtersforselfie.sweet.face.camera.R.id.collage_context_menu);
            CollageArtActivity.this.contextMenu.bringToFront();
            swapPrompt = findViewById(filtersforselfie.sweet.face.camera.R.id.select_image_swap);
            CollageArtActivity.this.swapPrompt.bringToFront();
            // The prompts keep their layout space but are hidden until needed.
            CollageArtActivity.this.swapPrompt.setVisibility(View.INVISIBLE);
            filterPrompt = findViewById(filtersforselfie.sweet.face.camera.R.id.select_image_filter);
            CollageArtActivity.this.filterPrompt.bringToFront();
            CollageArtActivity.this.filterPrompt.setVisibility(View.INVISIBLE);
            // Every decorate view added from here on gets the touch-up hook that re-applies the
            // cell matrix.
            CollageArtActivity.this.stickerContainer.setOnHierarchyChangeListener(new DecorateHierarchyListener());
            lineColorPicker = (ColorListPicker) findViewById(filtersforselfie.sweet.face.camera.R.id.line_color_picker);
            // The divider line colour starts white. Changes go to the static LineStyle.color.
            CollageArtActivity.this.lineColorPicker.setColors(ColorPalette.colors);
            CollageArtActivity.this.lineColorPicker.setSelectedColor(Color.WHITE);
            CollageArtActivity.this.lineColorPicker.setOnColorChangedListener(new LineColorListener());
            findViewById(textFragmentContainerId).bringToFront();
            // New helpers are created. They are attached to the sticker container now only when
            // restoring from saved state.
            CollageArtActivity.this.backgroundHelper = new BackgroundHelper();
            findViewById(stickerContainerId).bringToFront();
            CollageArtActivity.this.stickerLayout = new StickerLayout();
            if (savedState != null) {
                backgroundHelper.attach(baseActivity, stickerContainer, textFragmentContainerId);
                stickerLayout.setup(baseActivity, stickerContainer);
            }
        }

        @Override
        public void onPreExecute() {
            CollageArtActivity.getImageHelper(CollageArtActivity.this).show();
        }

        public class LineColorListener implements ColorCallback {
            @Override
            public void onColorChanged(int color) {
                // LineStyle.color is static, so the colour applies wherever LineStyle is read. The
                // collage is redrawn if it exists.
                LineStyle.color = color;
                View view = CollageArtActivity.this.collageView;
                if (view != null) {
                    view.invalidate();
                }
            }
        }

    }

    /**
     * Receives choices from the background panel. layoutMode 0 paints backgroundPaint (colour or
     * pattern), 1 draws the processed sourceBitmap, and 2 adds the cascade frames.
     */
    public class BackgroundChangeListener implements BackgroundFragment.OnBackgroundChangedListener {
        @Override
        public void onBackgroundCleared() {
            // Clearing returns to mode 0, so backgroundPaint fills the collage box.
            CollageArtActivity.this.collageView.layoutMode = 0;
        }

        @Override
        public void onColorSelected(int color) {
            // setFillColor leaves layoutMode alone, so the colour shows only while the mode is 0.
            CollageArtActivity.this.collageView.setFillColor(color);
        }

        @Override
        public void onPatternSelected(int index, Bitmap bitmap) {
            CollageArtActivity.this.collageView.setBackgroundPattern(index, bitmap);
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
            // A bitmap that arrives before the collage exists sets deferredRender, and the
            // CollageView constructor renders it later.
            if (bitmap != null) {
                if (collageView == null) {
                    deferredRender = true;
                } else {
                    deferredRender = false;
                }
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    // The view's previous backgroundBitmap is recycled before the page is rendered
                    // again from the holder's bitmap.
                    Bitmap oldBackground = view.backgroundBitmap;
                    if (oldBackground != null) {
                        oldBackground.recycle();
                    }
                }
                CollageView targetView = collageView;
                if (targetView != null) {
                    // With blurRadius 0, loadPageBitmap shows the background unprocessed. Any
                    // other radius runs it through the processor.
                    targetView.loadPageBitmap(CollageArtActivity.getBlurRadius(CollageArtActivity.this), false);
                    CollageView currentView = CollageArtActivity.this.collageView;
                    currentView.layoutMode = 1;
                    currentView.invalidate();
                }
            }
        }
    }

    public class CollageSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * One listener for every slider, branching by view id. Collage sliders do nothing before
         * loading, and sticker sliders need a selected sticker.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boolean blurBar = true;
            int id = seekBar.getId();
            if (id == R.id.seekbar_round) {
                if (CollageArtActivity.this.collageView != null) {
                    // Corner radius in pixels equals the progress, applied to every cell of the
                    // active page.
                    CollageView.accessSetCornerEffect(CollageArtActivity.this.collageView, progress);
                }
            } else if (id == R.id.seekbar_padding) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView collageView = CollageArtActivity.this.collageView;
                    // Spacing for the active page only. setCurrentGroup applies the stored
                    // spaceProgress to a page when it becomes active.
                    CollageView.accessApplyPieceScale(collageView, collageView.activeLayout, progress, false);
                }
            } else if (id == R.id.seekbar_size) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView collageView = CollageArtActivity.this.collageView;
                    // Size progress becomes a zoom of 1 − progress/200. Progress 45 gives 0.775.
                    CollageView.accessApplyScale(collageView, collageView.activeLayout, collageView.matrix, progress, false);
                }
            } else if (id == R.id.seekbar_collage_blur) {
            } else if (id == R.id.seekbar_sticker_opacity) {
                if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                    CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                    CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setBlurSticker((int) ViewUtils.toBlurRadius(progress));
                }
            } else if (id == R.id.seekbar_cascade_number) {
                if (CollageArtActivity.this.collageView != null) {
                    // The number of cascade frames is progress + 1, so progress 3 draws four
                    // frames.
                    CollageArtActivity.this.collageView.cellCount = progress + 1;
                    CollageArtActivity.this.collageView.invalidate();
                }
            } else if (id == R.id.seekbar_collage_border) {
                if (CollageArtActivity.this.zoomScale <= 0.0f) {
                    CollageArtActivity.this.zoomScale = 1.0f;
                }
                // Border width is (progress − 1) × density × 0.4. Progress 11 on density 3 gives
                // 12 px, and progress 1 gives 0.
                StickerConfig.borderWidth = ((float) (progress - 1)) * CollageArtActivity.this.zoomScale * 0.4f;
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.invalidate();
                }
            }
            if (id != R.id.seekbar_collage_blur && id != R.id.seekbar_collage_blur_cascade) {
                blurBar = false;
            }
            // Throttle blur updates while the user is dragging
            if (blurBar && System.currentTimeMillis() - CollageArtActivity.getLastClickTime(CollageArtActivity.this) > 350) {
                CollageArtActivity.setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());
                // The radius is progress/4, clamped to 0..25. Progress 56 gives 14, and 120 gives
                // 25.
                float radius = ((float) progress) / 4.0f;
                if (radius > 25.0f) {
                    radius = 25.0f;
                }
                float clampedRadius = radius >= 0.0f ? radius : 0.0f;
                // From here blurBar means the cascade blur bar is the target, not just any blur bar.
                if (id != R.id.seekbar_collage_blur_cascade) {
                    blurBar = false;
                }
                // The cascade bar renders pattern mode and the plain blur bar renders mode 1. The
                // matching slider is kept at the same progress.
                if (blurBar) {
                    if (CollageArtActivity.this.cascadeBlurSeekBar != null) {
                        CollageArtActivity.this.cascadeBlurSeekBar.setProgress(progress);
                    }
                } else if (CollageArtActivity.this.blurSeekBar != null) {
                    CollageArtActivity.this.blurSeekBar.setProgress(progress);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.loadPageBitmap((int) clampedRadius, blurBar);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stamps the start of a drag, so the first throttled blur update comes 350 ms into it.
            CollageArtActivity.setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release, the blur bars apply their final radius without the throttle. Motion blur
            // and focal zoom are applied to the sticker only at this point.
            int id = seekBar.getId();
            boolean isBlurBar = id == R.id.seekbar_collage_blur || id == R.id.seekbar_collage_blur_cascade;
            if (!isBlurBar) {
                if (id != R.id.seekbar_sticker_motion_blur_distance && id != R.id.seekbar_sticker_motion_blur_angle) {
                    if ((id == R.id.seekbar_sticker_focal_zoom_vertical || id == R.id.seekbar_sticker_focal_zoom_horizontal) && CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                        CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setFocalZoom(CollageArtActivity.getFocalZoomHorizontalSeekBar(CollageArtActivity.this).getProgress(), CollageArtActivity.getFocalZoomVerticalSeekBar(CollageArtActivity.this).getProgress());
                    }
                } else if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                    // Both motion-blur values are read from their own seek bars, not from the bar
                    // that was released. Releasing either bar updates distance and angle together.
                    // Distance progress 100 gives a distance of 10, and angle progress 400 gives
                    // an angle of 180.
                    float distance = ((float) CollageArtActivity.getMotionDistanceSeekBar(CollageArtActivity.this).getProgress()) / 10.0f;
                    float angle = ((float) CollageArtActivity.getMotionAngleSeekBar(CollageArtActivity.this).getProgress()) * 0.45f;
                    CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setMotionBlur(distance, angle);
                }
            } else {
                // Same mapping as during the drag: progress/4 clamped to 0..25, then passed to
                // loadPageBitmap.
                int blurProgress = seekBar.getProgress();
                float radius = ((float) blurProgress) / 4.0f;
                if (radius > 25.0f) {
                    radius = 25.0f;
                }
                float clampedRadius = radius >= 0.0f ? radius : 0.0f;
                boolean isCascade = id == R.id.seekbar_collage_blur_cascade;
                if (isCascade) {
                    if (CollageArtActivity.this.cascadeBlurSeekBar != null) {
                        CollageArtActivity.this.cascadeBlurSeekBar.setProgress(blurProgress);
                    }
                } else if (CollageArtActivity.this.blurSeekBar != null) {
                    CollageArtActivity.this.blurSeekBar.setProgress(blurProgress);
                }
                if (CollageArtActivity.this.collageView != null) {
                    int radiusValue = (int) clampedRadius;
                    collageView.loadPageBitmap(radiusValue, isCascade);
                }
            }
        }
    }

    /**
     * The collage canvas: builds the page layouts, crops and scales the cells
     * and forwards taps to cell selection.
     */
    public class CollageView extends View {

        public float touchX;
        public float touchY;
        public int viewWidth;
        public int viewHeight;
        /**
         * The pattern bitmap set by setBackgroundPattern. The background change listener recycles
         * it when a photo background arrives.
         */
        public Bitmap backgroundBitmap;
        public BitmapProcessor bitmapProcessor;
        public float[] cellCenter;
        public float minScale = 0.1F;
        public int layoutWidth;
        public int layoutHeight;
        public int space;
        public float cornerRadius;
        public Runnable animationTask;
        /**
         * 0 paints backgroundPaint over the collage box, 1 draws sourceBitmap over it, and 2 also
         * draws sourceBitmap into each cascade frame.
         */
        public int layoutMode;
        public Rect srcRect;
        public RectF dstRect;
        public int dragIndex;
        /**
         * Rects for the cascade frames, refilled by onDraw and saveImage from cellCount.
         */
        public RectF[] cellRects;
        public float scale;
        public float density;
        public Matrix drawMatrix;
        public Paint borderPaint;
        public ArrayList<CollageCell> cells;
        /**
         * Number of cascade frames, 4 by default. The cascade slider sets it to progress + 1.
         */
        public int cellCount;
        public float radius;
        public Matrix touchMatrix;
        public float[] matrixValues;
        public int activePointer;
        public boolean moved;
        public Paint bitmapPaint;
        public float rotation;
        public BrushHelper.RotationListener rotationListener;
        public float touchAngle;
        /**
         * Smallest cell size of each page, at the same index as cellGroups. zoomScale,
         * applyPieceScale and rebuildLayouts read it by page.
         */
        public ArrayList<Float> minCellSizes;
        public float scaleFactor;
        public long lastFrameTime;
        public float[] viewMatrixValues;
        public PointF scaleAnchor;
        public int touchMode;
        public RectF boundsRect;
        public Rect previewRect;
        public GestureDetectorCompat gestureDetector;
        public ScaleGestureDetector scaleDetector;
        /**
         * The page background currently drawn in modes 1 and 2, produced by loadPageBitmap.
         */
        public Bitmap sourceBitmap;
        /**
         * Last size value given to applyScale. setCurrentGroup re-applies it to the new page.
         */
        public int sizeProgress;
        /**
         * Top-left corner of the collage box in view pixels, from updateOffsets. Cells, stickers
         * and export are all placed relative to it.
         */
        public int offsetX;
        public int offsetY;
        /**
         * 31 steps with the peak at step 16. frameCount 50 divides the elapsed milliseconds into
         * steps, and baseSpace is the starting size value.
         */
        public int halfStepCount;
        public int baseSpace;
        public int animStep;
        public int frameCount;
        public int stepCount;
        public Paint selectionPaint;
        public RectF rightRect;
        public float arrowWidth;
        public float arrowHeight;
        /**
         * Index into cellGroups of the page being shown and edited.
         */
        public int activeLayout;
        public RectF cellRect;
        public float dragOffset;
        public int touchSlop;
        public Matrix borderMatrix;
        public boolean isDragging;
        public boolean pressedDeleteButton;
        public RectF leftRect;
        public ArrayList<StickerLayer> dividerLayers;
        public float lastScale;
        /**
         * 0, 1 or 2, cycled by the screen-mode button. applyEditMode changes the ratio and size
         * for each mode.
         */
        public int editMode;
        public boolean hasMoved;
        public Paint emptyCellPaint;
        public Paint backgroundPaint;
        public float arrowRadius;
        /**
         * Index of the selected cell in the active page, or -1 when none is selected.
         */
        public int activeCell;
        /**
         * One PageLayout per layout variant from LayoutGenerator. Each page has a cell for every
         * photo index, and edits that affect photos (crop, swap, remove) update all pages.
         */
        public List<PageLayout> cellGroups;
        /**
         * Page zoom. onDraw applies it to the cells outside free mode, and getSelectedMatrix
         * combines it with the cell matrix.
         */
        public Matrix matrix;
        public float currentScale;
        public float[] angleBuffer;
        /**
         * Collage box size as a fraction of the view width, from computeCropRatio. The height is
         * heightRatio × width as well.
         */
        public float widthRatio;
        public float heightRatio;
        public int lastAction;
        public Paint decorPaint;
        public RectF topLeftCell;
        public RectF topRightCell;
        public RectF bottomLeftCell;
        public RectF bottomRightCell;
        public Bitmap arrowBitmap;
        public RectF bounds;
        public Bitmap[] cellBitmaps;
        public boolean isDirty;
        /**
         * The active cell at the last touch-down. A tap on that same cell deselects it.
         */
        public int touchDownCell;
        /**
         * Last spacing value. It is re-applied on page change and after divider drags.
         */
        public float spaceProgress;
        public Bitmap overlayBitmap;
        public RectF borderRect;
        /**
         * onDraw only draws when this is 5, its initial value.
         */
        public int drawMode = 5;
        public RectF topRect = new RectF();
        public RectF bottomRect;
        public float cellWidth;
        public float cellHeight;
        public Matrix arrowMatrix;
        /**
         * Size slider, page and side margin saved on entering mode 1, so that mode 0 can restore
         * them.
         */
        public int savedSizeProgress;
        public boolean rotationSnapped;
        public Paint arrowPaint;
        public int savedLayout;
        public float savedSideMargin;
        public float cellOffsetX;
        public float cellOffsetY;
        /**
         * The cell being scaled or rotated by the current gesture.
         */
        public CollageCell gestureCell;
        public int columns;
        public int alpha;
        public int frameDelay;
        public boolean pressedZoomHandle;
        public Rect dirtyBounds;

        /**
         * Handles tap and double-tap gestures on the collage canvas.
         */
        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Returns true so that double taps are still reported. Selection is handled in
                // onSingleTapUp.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Selects the cell under the finger without the deselect toggle, then applies code
                // 1, the same action as the center button.
                if (!pressedDeleteButton) {
                    accessScaleOrMove(collageView, e.getX(), e.getY(), false);
                }
                if (collageView.activeLayout < 0) {
                    return false;
                }
                // Returns -1 and does nothing when no cell is selected.
                accessAdjustSelectedCell(collageView, 1);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!pressedDeleteButton) {
                    // Tapping the cell that was already selected deselects it, because touch-down
                    // stored it in touchDownCell. Tapping another cell selects that one.
                    accessScaleOrMove(collageView, e.getX(), e.getY(), true);
                }
                return true;
            }
        }

        /**
         * Scales the active cell on pinch gestures.
         */
        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (activeCell >= 0) {
                    // The factor is relative to the previous scale event and clamped to 0.1..5.
                    // Free mode scales around the cell's own origin, and grid mode around the
                    // centre of the cell rect.
                    scaleFactor = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        gestureCell = cellGroups.get(activeLayout).cells[activeCell];
                        if (freeMode) {
                            gestureCell.scale(scaleFactor, scaleFactor);
                        } else {
                            gestureCell.scale(scaleFactor, scaleFactor, gestureCell.rect.centerX(), gestureCell.rect.centerY());
                        }
                        invalidate();
                        requestLayout();
                    } else {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        gestureCell = cellGroups.get(activeLayout).cells[activeCell];
                        if (freeMode) {
                            gestureCell.scale(scaleFactor, scaleFactor);
                        } else {
                            gestureCell.scale(scaleFactor, scaleFactor, gestureCell.rect.centerX(), gestureCell.rect.centerY());
                        }
                        invalidate();
                        requestLayout();
                    }
                }
                return true;
            }
        }

        /**
         * Rotates the active cell, snapping it near right angles.
         */
        public class RotationListener implements BrushHelper.RotationListener {
            @Override
            public void onRotate(BrushHelper brush) {
                if (activeCell >= 0) {
                    // rotation holds the gesture angle from the previous event, and only the
                    // difference is applied.
                    float angle = brush.getAngle();
                    gestureCell = cellGroups.get(activeLayout).cells[activeCell];
                    float currentRotation = angleOf(gestureCell.matrix);
                    // A cell sitting exactly on a right angle stays there while the gesture has
                    // moved less than 4°.
                    if ((currentRotation == 0.0f || currentRotation == 90.0f || currentRotation == 180.0f || currentRotation == -180.0f || currentRotation == -90.0f) && Math.abs(rotation - angle) < 4.0f) {
                        rotationSnapped = true;
                        return;
                    }
                    // If the result would land within 4° of 0, ±90 or ±180, the angle is adjusted
                    // to land exactly on it. With the cell at 88°, previous 0 and new 1, the sum
                    // is 89, within 4 of 90, so the angle becomes 90 − 88 = 2.
                    if (Math.abs((currentRotation - rotation) + angle) < 4.0f) {
                        angle = rotation - currentRotation;
                        rotationSnapped = true;
                    } else if (Math.abs(90.0f - ((currentRotation - rotation) + angle)) < 4.0f) {
                        angle = rotation + 90.0f - currentRotation;
                        rotationSnapped = true;
                    } else if (Math.abs(180.0f - ((currentRotation - rotation) + angle)) < 4.0f) {
                        angle = rotation + 180.0f - currentRotation;
                        rotationSnapped = true;
                    } else if (Math.abs(-180.0f - ((currentRotation - rotation) + angle)) < 4.0f) {
                        angle = rotation - 180.0f - currentRotation;
                        rotationSnapped = true;
                    } else if (Math.abs(-90.0f - ((currentRotation - rotation) + angle)) < 4.0f) {
                        angle = rotation - 90.0f - currentRotation;
                        rotationSnapped = true;
                    } else {
                        rotationSnapped = false;
                    }
                    gestureCell.rotate(rotation - angle);
                    rotation = angle;
                    invalidate();
                    requestLayout();
                }
            }
        }

        /**
         * Steps the frame animation of the first cell until it reaches its last step.
         */
        public class FrameAnimator implements Runnable {
            @Override
            public void run() {
                long nanoTime = System.nanoTime();
                // Elapsed milliseconds since the last frame divided by frameCount, at least 1, so
                // slow frames advance more steps.
                int frameDelta = (int) (((float) (nanoTime - lastFrameTime)) / 1000000.0f) / frameCount;
                if (frameDelta <= 0) {
                    frameDelta = 1;
                }
                animStep = animStep == 0 ? animStep + 1 : animStep + frameDelta;
                // Drives the page zoom through computeSpace. With baseSpace 45, zoom goes from
                // 0.775 down to 1 − 75/200 = 0.625 at the peak and back.
                accessApplyScale(CollageView.this, 0, matrix, computeSpace(animStep), false);
                boolean continueAnimation = animStep < stepCount;
                if (!continueAnimation) {
                    isDirty = false;
                }
                if (continueAnimation) {
                    // The runnable reposts itself every frameDelay ms until animStep reaches
                    // stepCount. The last run copies drawMatrix back into matrix.
                    postDelayed(this, frameDelay);
                } else {
                    // The page ends exactly as it started, because drawMatrix is the copy taken in
                    // startSeekAnimation.
                    matrix.set(drawMatrix);
                }
                // Only the dirty area of the active page's first cell is redrawn.
                cellGroups.get(activeLayout).cells[0].dirtyRect.roundOut(dirtyBounds);
                invalidate(dirtyBounds);
                lastFrameTime = System.nanoTime();
            }
        }

        @SuppressLint("NewApi")
        public CollageView(Context context, int viewWidth, int viewHeight) {
            super(context);
            baseSpace = 0;
            animStep = 0;
            frameCount = 50;
            stepCount = 31;
            halfStepCount = stepCount / 2 + 1;
            animationTask = new FrameAnimator();
            layoutMode = 0;
            boundsRect = new RectF();
            previewRect = new Rect();
            selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rightRect = new RectF();
            cellCount = 4;
            arrowWidth = 120.0F;
            arrowHeight = 120.0F;
            cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            cornerRadius = 0.0F;
            activeLayout = 0;
            cellRect = new RectF();
            dragOffset = 0.0F;
            touchSlop = 10;
            borderMatrix = new Matrix();
            isDragging = false;
            pressedDeleteButton = false;
            leftRect = new RectF();
            bottomRect = new RectF();
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerLayers = new ArrayList<>();
            new PointF();
            dragIndex = -1;
            lastScale = 1.0F;
            touchMatrix = new Matrix();
            matrixValues = new float[9];
            editMode = 0;
            hasMoved = false;
            touchAngle = 0.0F;
            bitmapPaint = new Paint();
            emptyCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arrowRadius = 45.0F;
            srcRect = new Rect();
            dirtyBounds = new Rect();
            dstRect = new RectF();
            rotationListener = new RotationListener();
            activeCell = -1;
            cellGroups = new ArrayList<>();
            matrix = new Matrix();
            currentScale = 1.0F;
            minCellSizes = new ArrayList<>();
            rotation = 0.0F;
            arrowMatrix = new Matrix();
            lastFrameTime = System.nanoTime();
            drawMatrix = new Matrix();
            viewMatrixValues = new float[9];
            angleBuffer = new float[9];
            touchMode = 0;
            widthRatio = 1.0F;
            heightRatio = 1.0F;
            scaleAnchor = new PointF();
            lastAction = 0;
            touchAngle = 0.0F;
            selectionPaint.setColor(ContextCompat.getColor(context, filtersforselfie.sweet.face.camera.R.color.red_main));
            selectionPaint.setStyle(Paint.Style.STROKE);
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            // Sizes follow the view width. At 1080 px the selection stroke is 7.5 px, the handle
            // radius about 37 px and the border 4.5 px.
            selectionPaint.setStrokeWidth(this.viewWidth / 144.0F);
            arrowRadius = this.viewWidth / 29.0F;
            decorPaint = new Paint();
            decorPaint.setColor(Color.RED);
            borderMatrix.reset();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, filtersforselfie.sweet.face.camera.R.color.black_30));
            borderPaint.setStrokeWidth(this.viewWidth / 240.0F);
            float left;
            float width;
            float centerX;
            float height;
            float centerY;
            // Quarter rects of the view, split at the horizontal and vertical centre.
            topLeftCell = new RectF(left = viewWidth * 0, viewHeight * 0, centerX = (width = viewWidth) * 0.5F,
                    centerY = 0.5F * (height = viewHeight));
            float right;
            topRightCell = new RectF(centerX, 0.0F * height, right = width * 1.0F, centerY);
            float bottom;
            bottomLeftCell = new RectF(left, centerY, centerX, bottom = height * 1.0F);
            bottomRightCell = new RectF(centerX, centerY, right, bottom);
            Path pathTopLeft = new Path();
            Path pathTopRight = new Path();
            Path pathBottomLeft = new Path();
            Path pathBottomRight = new Path();
            pathTopLeft.addRect(topLeftCell, Path.Direction.CCW);
            pathTopRight.addRect(topRightCell, Path.Direction.CCW);
            pathBottomLeft.addRect(bottomLeftCell, Path.Direction.CCW);
            pathBottomRight.addRect(bottomRightCell, Path.Direction.CCW);
            gestureDetector = new GestureDetectorCompat(context, new CollageGestureListener());
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            // Each new CollageView installs its own BrushHelper on the activity, wired to this
            // view's rotation listener.
            CollageArtActivity.setBrushHelper(CollageArtActivity.this, new BrushHelper(rotationListener));
            // The offsets must be set before buildLayout, because every cell is created with
            // offsetX and offsetY.
            updateOffsets();
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(Color.WHITE);
            // Builds the cells from the activity's bitmaps, so LoadTask must have finished
            // decoding.
            buildLayout(CollageArtActivity.this.bitmaps.length, viewWidth, viewHeight);
            emptyCellPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, filtersforselfie.sweet.face.camera.R.color.bg_main3));
            // A background chosen before this view existed is rendered now, if the holder's bitmap
            // is still usable.
            if (CollageArtActivity.this.deferredRender) {
                FontManager holder = CollageArtActivity.this.backgroundHolder;
                if (holder != null) {
                    Bitmap holderBitmap = holder.bitmap;
                    if (holderBitmap != null && !holderBitmap.isRecycled()) {
                        loadPageBitmap(CollageArtActivity.getBlurRadius(CollageArtActivity.this), false);
                        layoutMode = 1;
                        invalidate();
                        CollageArtActivity.this.deferredRender = false;
                    }
                }
            }
            arrowBitmap = BitmapFactory.decodeResource(getResources(),
                    filtersforselfie.sweet.face.camera.R.drawable.bg_button_move);
        }

        /**
         * Static forwarders used by the activity and its listeners. Each calls the matching
         * instance method.
         */
        public static int accessAdjustSelectedCell(CollageView view, int code) {
            return view.adjustSelectedCell(code);
        }

        public static String accessSaveCollage(CollageView view, int width, int height) {
            return view.saveImage(width, height);
        }

        public static void accessResetAllCells(CollageView view) {
            view.resetAllCells();
        }

        public static void accessSetCornerEffect(CollageView view, float radius) {
            view.setCornerEffect(radius);
        }

        public static void accessScaleOrMove(CollageView view, float x, float y, boolean isMove) {
            view.scaleOrMove(x, y, isMove);
        }

        public static void accessApplyPieceScale(CollageView view, int index, float scale, boolean updateMapping) {
            view.applyPieceScale(index, scale, updateMapping);
        }

        public static void accessRemovePhotoAndRelayout(CollageView view, int index, int size, int height) {
            view.removeCell(index, size, height);
        }

        public static void accessApplyScale(CollageView view, int index, Matrix matrix, int value, boolean useMinSize) {
            view.applyScale(index, matrix, value, useMinSize);
        }

        public static void accessSwapCells(CollageView view, int first, int second) {
            view.swapCells(first, second);
        }

        public static void accessRebuildCollage(CollageView view, int size, int height) {
            view.rebuildCollage(size, height);
        }

        public float zoomScale(int index, float value, boolean useMinSize) {
            // Without useMinSize the scale is 1 − value/200, so 45 gives 0.775 and 0 gives 1.
            if (!useMinSize) {
                return 1.0F - value / 200.0F;
            }
            // With useMinSize, space = value × 2 × minSize/500 and the result is width/(width +
            // space). Value 45, minSize 250 and width 1080 give space 45 and scale 0.96.
            float space = value * 2.0F * (minCellSizes.get(index).floatValue() / 500.0F);
            int size = CollageArtActivity.this.canvasWidth;
            return (size - size * space / (size + space)) / size;
        }

        public float angleOf(Matrix matrix) {
            matrix.getValues(angleBuffer);
            float[] values = angleBuffer;
            // Angle in whole degrees, from −180 to 180. Rounding makes the exact right-angle tests
            // in the snapping code work.
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
        }

        public float minCellSize(CollageCell[] cells) {
            // cells[0] seeds the minimum, so the array must not be empty.
            float minSize = cells[0].getMinSize();
            for (CollageCell cell : cells) {
                float size = cell.getMinSize();
                if (size < minSize) {
                    minSize = size;
                }
            }
            return minSize;
        }

        public int computeSpace(int index) {
            // Rises by 2 per step to the peak, then falls. Index 10 gives base + 20, and index 20
            // gives 31 − 20 = 11, so base + 22.
            int step = index >= halfStepCount ? stepCount - index : index;
            return baseSpace + Math.round(step * 2);
        }

        public final void updateOffsets() {
            PointF ratio = computeCropRatio();
            CollageArtActivity activity = CollageArtActivity.this;
            int size = activity.canvasWidth;
            // Centres the box horizontally and places it below baseScale. At 1080×2340, density 3
            // and ratio 1: offsetX 0 and offsetY 276 + (2340 − 420 − 1080)/2 = 696.
            offsetX = (int) ((size - ratio.x * size) / 2.0F);
            offsetY = (int) (activity.baseScale + (activity.canvasHeight - activity.canvasScaleY - ratio.y * size) / 2.0F);
        }

        public final void setCornerEffect(float radius) {
            // One CornerPathEffect is shared by the active page's cells. setCurrentGroup
            // re-applies it when the page changes.
            cornerRadius = radius;
            CornerPathEffect effect = new CornerPathEffect(radius);
            CollageCell[] cells = cellGroups.get(activeLayout).cells;
            for (CollageCell cell : cells) {
                cell.setPathEffect(effect);
            }
            postInvalidate();
        }

        public void fitPreview(float width, float height) {
            CollageArtActivity activity = CollageArtActivity.this;
            float ratioHeight = activity.baseHeight;
            float ratioWidth = activity.baseWidth;
            float fittedHeight;
            float fittedWidth;
            // previewRect becomes the largest centred region of the bitmap with the
            // baseWidth:baseHeight aspect. A 1000×800 source at 1:1 gives 800×800 starting at
            // (100, 0).
            if (ratioHeight * width / ratioWidth < height) {
                fittedHeight = ratioHeight * width / ratioWidth;
                fittedWidth = width;
            } else {
                fittedWidth = ratioWidth * height / ratioHeight;
                fittedHeight = height;
            }
            int left = (int) ((width - fittedWidth) / 2.0F);
            int top = (int) ((height - fittedHeight) / 2.0F);
            previewRect.set(left, top, (int) (left + fittedWidth), (int) (top + fittedHeight));
        }

        public final void scaleOrMove(float x, float y, boolean isMove) {
            // Free mode hit-tests top-down and moves the hit cell to the top. Grid mode tests each
            // cell's region.
            if (CollageArtActivity.this.freeMode) {
                selectCellAt(x, y, isMove);
            } else {
                selectPieceAt(x, y, isMove);
            }
        }

        public void rebuildLayouts(int width, int height) {
            if (dividerLayers == null) {
                dividerLayers = new ArrayList<>();
            }
            dividerLayers.clear();
            // One StickerLayer per page, in page order, so dividerLayers.get(i) belongs to
            // cellGroups.get(i). The point lists hold the cells' own PointF objects.
            for (int i = 0; i < cellGroups.size(); i++) {
                PageLayout layout = cellGroups.get(i);
                ArrayList<ArrayList<PointF>> cellPoints = new ArrayList<>();
                for (int idx = 0; idx < layout.cells.length; idx++) {
                    cellPoints.add(new ArrayList<>());
                    for (PointF point : layout.cells[idx].points) {
                        cellPoints.get(idx).add(point);
                    }
                }
                StickerLayer layer = new StickerLayer(CollageArtActivity.this, cellPoints, width, height,
                        cellGroups.get(i).shape);
                layer.prepare();
                // The handle radius is half of the page's smallest cell size.
                layer.radius = minCellSizes.get(i).floatValue() / 2.0F;
                dividerLayers.add(layer);
            }
        }

        /**
         * Both lists are cleared together so minCellSizes[i] stays the minimum cell size of
         * cellGroups[i]. rebuildLayouts and zoomScale index minCellSizes by layout. Each cell takes
         * bitmaps[cellIndex], so bitmaps must hold at least imageCount entries. Every layout must
         * have cellPoints for each of those indexes.
         */
        public final void buildLayout(int imageCount, int width, int height) {
            cellGroups.clear();
            minCellSizes.clear();
            CollageArtActivity activity = CollageArtActivity.this;
            // width is passed for both generator dimensions, so the pages are generated square.
            LayoutGenerator generator = LayoutGenerator.create(activity, imageCount, width, width, activity.freeMode);
            int slotCount = generator.layouts.get(0).points.size();
            for (int groupIndex = 0; groupIndex < generator.layouts.size(); groupIndex++) {
                CollageCell[] cells = new CollageCell[slotCount];
                for (int cellIndex = 0; cellIndex < imageCount; cellIndex++) {
                    boolean repeatUsed;
                    int imageIndex;
                    if (generator.layouts.get(groupIndex).slotMappings != null
                            && !generator.layouts.get(groupIndex).slotMappings.isEmpty()) {
                        repeatUsed = false;
                        imageIndex = -1;
                        // The last mapping that matches the cell decides its imageIndex.
                        for (SlotMapping mapping : generator.layouts.get(groupIndex).slotMappings) {
                            if (cellIndex == mapping.cellIndex) {
                                imageIndex = mapping.imageIndex;
                                repeatUsed = true;
                            }
                        }
                    } else {
                        repeatUsed = false;
                        imageIndex = -1;
                    }
                    // Mapped cells get no border array and carry the mapping's imageIndex.
                    if (repeatUsed) {
                        PointF[] points = generator.layouts.get(groupIndex).points.get(cellIndex);
                        Bitmap bitmap = bitmaps[cellIndex];
                        int offsetX = this.offsetX;
                        int offsetY = this.offsetY;
                        boolean free = freeMode;
                        Bitmap zoom = zoomIcon;
                        Bitmap delete = deleteIcon;
                        int viewWidth = this.viewWidth;
                        boolean bordered = generator.layouts.get(groupIndex).isBordered();
                        boolean locked = CollageArtActivity.gridLocked;
                        cells[cellIndex] = new CollageCell(points, bitmap, null, offsetX, offsetY, free, cellIndex, false,
                                delete, zoom, viewWidth, bordered, imageIndex, width, width, locked);
                        if (freeMode) {
                            cells[cellIndex].setFrameDrawable(frameDrawable);
                        }
                    } else {
                        // Unmapped cells get the layout's borders. The page's main cell gets
                        // border type 4 and the others 1.
                        int borderType = cellIndex == generator.layouts.get(groupIndex).getMainIndex() ? 4 : 1;
                        PointF[] points = generator.layouts.get(groupIndex).points.get(cellIndex);
                        Bitmap bitmap = CollageArtActivity.this.bitmaps[cellIndex];
                        int[] borders = generator.layouts.get(groupIndex).getBorders(cellIndex);
                        int offsetX = this.offsetX;
                        int offsetY = this.offsetY;
                        boolean free = freeMode;
                        Bitmap zoom = zoomIcon;
                        Bitmap delete = deleteIcon;
                        int viewWidth = this.viewWidth;
                        boolean bordered = generator.layouts.get(groupIndex).isBordered();
                        boolean locked = CollageArtActivity.gridLocked;
                        cells[cellIndex] = new CollageCell(points, bitmap, borders, offsetX, offsetY, free, cellIndex,
                                false, delete, zoom, viewWidth, borderType, bordered, width, width, locked);
                        if (freeMode) {
                            cells[cellIndex].setFrameDrawable(frameDrawable);
                        }
                    }
                }
                minCellSizes.add(Float.valueOf(minCellSize(cells)));
                PageLayout layout = new PageLayout(cells);
                layout.shape = generator.layouts.get(groupIndex).shape;
                layout.setMainIndex(generator.layouts.get(groupIndex).getMainIndex());
                cellGroups.add(layout);
            }
            // Grid defaults. Several photos get the default spacing on every page and a size based
            // on the smallest cell. A single photo gets the default size as 1 − value/200.
            if (!freeMode) {
                if (imageCount != 1) {
                    for (int i = 0; i < cellGroups.size(); i++) {
                        applyPieceScale(i, getResources()
                                .getInteger(filtersforselfie.sweet.face.camera.R.integer.default_space_value), false);
                    }
                    applyScale(0, matrix,
                            getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value),
                            true);
                } else if (bitmaps.length == 1) {
                    applyScale(0, matrix,
                            getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value),
                            false);
                }
            }
            // Divider handles are rebuilt at the box size after the defaults are applied.
            if (!CollageArtActivity.this.freeMode) {
                float size = width;
                rebuildLayouts((int) (widthRatio * size), (int) (size * heightRatio));
            }
        }

        public void cropSelectedCell(int left, int top, int right, int bottom) {
            int cell = this.activeCell;
            if (cell >= 0) {
                Bitmap bitmap = CollageArtActivity.this.bitmaps[cell];
                // replaced is true when page 0's cell no longer shows the original photo bitmap.
                boolean replaced = bitmap != cellGroups.get(0).cells[this.activeCell].getBitmap();
                boolean cellBitmapOnly = false;
                if (replaced) {
                    // In that case the original is cropped into bitmaps only. Then the cell's own
                    // bitmap is cropped and pushed to every page.
                    cropBitmap(left, top, right, bottom, bitmap, false, false);
                    bitmap = cellGroups.get(0).cells[this.activeCell].getBitmap();
                    cellBitmapOnly = true;
                }
                // Otherwise one crop updates bitmaps and the cells on every page with the same
                // cropped bitmap.
                cropBitmap(left, top, right, bottom, bitmap, cellBitmapOnly, true);
                if (replaced) {
                    EffectParams[] filters = CollageArtActivity.this.cellFilters;
                    if (filters != null) {
                        int selected = this.activeCell;
                        if (filters[selected] != null) {
                            // The cell's filter gets a fresh id from idCounter after its bitmap
                            // changed.
                            filters[selected].setId(EffectParams.idCounter.getAndIncrement());
                        }
                    }
                }
                invalidate();
            }
        }

        public void cropBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean cellBitmapOnly,
                boolean updateCells) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // right and bottom are clamped to the bitmap. A crop with zero or negative width or
            // height does nothing.
            if (right > width) {
                right = width;
            }
            if (bottom > height) {
                bottom = height;
            }
            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    Bitmap cropped;
                    // Older platforms go through BitmapProcessor.createBitmap, newer ones through
                    // Bitmap.createBitmap.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        cropped = BitmapProcessor.createBitmap(bitmap, left, top, cropWidth, cropHeight, false);
                    } else {
                        cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
                    }
                    // The source is recycled when a new bitmap came back, so callers must not use
                    // it afterwards.
                    if (bitmap != cropped) {
                        bitmap.recycle();
                    }
                    if (!cellBitmapOnly) {
                        CollageArtActivity.this.bitmaps[activeCell] = cropped;
                    }
                    // Every page gets the new bitmap for the active cell, and in free mode each of
                    // those cells is reset.
                    if (updateCells) {
                        for (int i = 0; i < cellGroups.size(); i++) {
                            cellGroups.get(i).cells[activeCell].setBitmap(cropped, false, CollageArtActivity.gridLocked);
                            if (CollageArtActivity.this.freeMode) {
                                cellGroups.get(i).cells[activeCell].reset();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Mode -1 restores plain white. A null or recycled pattern is ignored
         * without a redraw. Otherwise the pattern tiles in both directions.
         */
        public void setBackgroundPattern(int mode, Bitmap pattern) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(Color.WHITE);
            }
            if (mode == -1) {
                backgroundPaint.setShader(null);
                backgroundPaint.setColor(Color.WHITE);
            } else {
                if (pattern == null || pattern.isRecycled()) {
                    return;
                }
                this.backgroundBitmap = pattern;
                Shader.TileMode tileMode;
                backgroundPaint.setShader(new BitmapShader(this.backgroundBitmap,
                        tileMode = Shader.TileMode.REPEAT, tileMode));
            }
            postInvalidate();
        }

        public final void applyScale(int index, Matrix matrix, int value, boolean useMinSize) {
            sizeProgress = value;
            // Replaces the given matrix with a pure scale about the box centre. With offsets (0,
            // 696), ratio 1 and width 1080, the centre is (540, 1236).
            matrix.reset();
            this.currentScale = zoomScale(index, value, useMinSize);
            float scale = this.currentScale;
            int offsetX = this.offsetX;
            int size = CollageArtActivity.this.canvasWidth;
            float centerX = (offsetX + offsetX + size * widthRatio) / 2.0F;
            int offsetY = this.offsetY;
            matrix.postScale(scale, scale, centerX, (offsetY + offsetY + size * heightRatio) / 2.0F);
            invalidate();
            CollageArtActivity activity = CollageArtActivity.this;
            // Decorate views follow the new zoom, for single-cell pages.
            activity.applyMatrixToStickers(activity.getSelectedMatrix());
        }

        public PointF computeCropRatio() {

            widthRatio = 1.0F;
            heightRatio = 1.0F;

            // Only the ratio between the two values matters. 3:4 gives 1.333, which the cap
            // outside free mode turns into (0.9375, 1.25).
            heightRatio = baseHeight / baseWidth;

            if (!freeMode) {
                if (heightRatio > 1.25F) {
                    widthRatio = 1.25F / heightRatio;
                    heightRatio = 1.25F;
                }
            }
            return new PointF(widthRatio, heightRatio);
        }

        public void loadPageBitmap(int index, boolean patternMode) {

            // Mode 2 always uses the non-cascade background.
            if (CollageArtActivity.this.collageView.editMode == 2) {
                patternMode = false;
            }

            if (bitmapProcessor == null)
                bitmapProcessor = new BitmapProcessor();


            // Cascade sets layoutMode 2, and outside free mode (with editMode not 2) it also
            // drives the size slider to its max, which fires the size listener.
            if (patternMode) {
                layoutMode = 2;

                if (!CollageArtActivity.this.freeMode && editMode != 2) {
                    CollageArtActivity.this.collageSizeSeekBar.setProgress(CollageArtActivity.this.collageSizeSeekBar.getMax());
                }
            } else {
                layoutMode = 1;
            }

            // When a background is set, page 0 shows it unprocessed and passes 0 to setBlurRadius,
            // while other pages run it through the processor. Without a background the first photo
            // is processed instead, so bitmaps must hold at least one entry.
            if (backgroundHolder != null && backgroundHolder.bitmap != null && !backgroundHolder.bitmap.isRecycled() && index == 0) {
                sourceBitmap = backgroundHolder.bitmap;
                CollageArtActivity.setBlurRadius(CollageArtActivity.this, 0);
            } else if (backgroundHolder != null && backgroundHolder.bitmap != null && !backgroundHolder.bitmap.isRecycled()) {
                sourceBitmap = bitmapProcessor.process(CollageArtActivity.this, backgroundHolder.bitmap, index);
                CollageArtActivity.setBlurRadius(CollageArtActivity.this, bitmapProcessor.getRadius());
            } else {
                sourceBitmap = bitmapProcessor.process(CollageArtActivity.this, bitmaps[0], index);
                CollageArtActivity.setBlurRadius(CollageArtActivity.this, bitmapProcessor.getRadius());
            }

            if (sourceBitmap != null) {
                int sourceWidth = sourceBitmap.getWidth();
                int sourceHeight = sourceBitmap.getHeight();
                fitPreview((float) sourceWidth, (float) sourceHeight);
            }
            postInvalidate();
        }

        // Renders the current page with its background, stickers, text and drawings into a JPEG file
        // and returns the file's path.
        public final String saveImage(int size, int pageHeight) {
            float sizeF = size;
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int width = (int) (view.widthRatio * sizeF);
            int height = (int) (view.heightRatio * sizeF);
            // The longer side of the output becomes dpToPx(1500) pixels. Both output sizes are
            // kept only when the scaled values are positive.
            float scale = (float) ViewUtils.dpToPx(activity.appContext, 1500.0F) / Math.max(width, height);
            float widthF = width;
            int scaledWidth = (int) (widthF * scale);
            float heightF = height;
            int scaledHeight = (int) (heightF * scale);
            if (scaledWidth > 0) {
                width = scaledWidth;
            }
            if (scaledHeight > 0) {
                height = scaledHeight;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            PageLayout page = cellGroups.get(activeLayout);
            Matrix matrix = new Matrix();
            matrix.reset();
            // The background is drawn in collage-space units scaled to the output, matching what
            // onDraw shows inside the box.
            matrix.preScale(scale, scale);
            canvas.setMatrix(matrix);
            // Mode 0 fills the whole output with backgroundPaint. Modes 1 and 2 draw sourceBitmap
            // over it instead.
            if (this.layoutMode == 0) {
                canvas.drawRect(0.0F, 0.0F, widthF, heightF, backgroundPaint);
            }
            Bitmap source = this.sourceBitmap;
            if (source != null && !source.isRecycled()) {
                int mode = this.layoutMode;
                if (mode == 1 || mode == 2) {
                    if (this.layoutMode == 2) {
                        // Nested frames, each inset one step further than the previous one
                        int count = this.cellCount;
                        float stepX = widthF / 4.0F / (count + 1);
                        float stepY = heightF / 4.0F / (count + 1);
                        for (int i = 0; i < this.cellCount; i++) {
                            RectF rect = cellRects[i];
                            float step = i + 1;
                            float insetX = step * stepX;
                            float insetY = step * stepY;
                            rect.set(insetX, insetY, widthF - insetX, heightF - insetY);
                        }
                    }
                    RectF fullRect = new RectF(0.0F, 0.0F, widthF, heightF);
                    Bitmap current = this.sourceBitmap;
                    if (current != null && !current.isRecycled()) {
                        canvas.drawBitmap(this.sourceBitmap, previewRect, fullRect, bitmapPaint);
                    }
                    if (this.layoutMode == 2) {
                        for (int i = 0; i < this.cellCount; i++) {
                            Bitmap tile = this.sourceBitmap;
                            if (tile != null && !tile.isRecycled()) {
                                canvas.drawBitmap(this.sourceBitmap, previewRect, cellRects[i], bitmapPaint);
                            }
                        }
                    }
                }
            }
            float zoom = this.currentScale;
            // Cells get the page zoom about the output centre and are shifted by the box offset,
            // mirroring onDraw.
            matrix.postScale(zoom, zoom, width / 2.0F, height / 2.0F);
            matrix.preTranslate(-offsetX, -offsetY);
            canvas.setMatrix(matrix);
            float layerZoom = this.currentScale;
            // The layer reaches beyond the box on every side, and its id goes to each cell's
            // drawLayer.
            int saveLayer = canvas.saveLayer(-size / layerZoom, -pageHeight / layerZoom, offsetX + sizeF / layerZoom,
                    offsetY + pageHeight / layerZoom, null, Canvas.ALL_SAVE_FLAG);
            // Cells are drawn in array order, so later cells draw on top, as on screen.
            for (int i = 0; i < page.cells.length; i++) {
                boolean isMain = i == page.getMainIndex();
                if (CollageArtActivity.this.freeMode) {
                    page.cells[i].draw(canvas, width, height, false, false);
                } else {
                    CollageCell[] cells = page.cells;
                    cells[i].drawLayer(canvas, width, height, saveLayer, isMain, true, cells.length == 1);
                }
            }
            // Stickers, pen layers and text in the sticker container are drawn with their own
            // matrices shifted by the box offset and scaled, without the page zoom.
            if (CollageArtActivity.this.stickerContainer != null) {
                for (int i = 0; i < CollageArtActivity.this.stickerContainer.getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View childAt = CollageArtActivity.this.stickerContainer.getChildAt(i);
                    if (childAt instanceof StickerView) {
                        StickerView stickerView = (StickerView) childAt;
                        StickerData stickerData = stickerView.getStickerData();
                        childMatrix.set(stickerData.getMatrix());
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                        if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                            canvas.drawBitmap(savedStickerBitmap, stickerData.xOffset, stickerData.yOffset,
                                    stickerView.stickerPaint);
                        }
                    } else if (childAt instanceof DrawView) {
                        DrawView drawing = (DrawView) childAt;
                        drawing.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawing.getDrawingCache(), drawing.getxLeft(), 0.0F, drawing.cacheBitmapPaint);
                        Log.e("position", "left " + drawing.getxLeft() + " top " + drawing.getLeft());
                    } else if (childAt instanceof TextStickerView) {
                        TextData textData = ((TextStickerView) childAt).getTextData();
                        if (!textData.hasDefaultMatrix()) {
                            childMatrix.set(textData.getMatrix());
                        }
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        BackgroundHelper.draw(canvas, textData, viewWidth);
                    }
                }
            }
            // Pen layers are drawn from each DrawView's drawing cache at xLeft.
            if (CollageArtActivity.getCanvasContainer(CollageArtActivity.this) != null) {
                for (int i = 0; i < CollageArtActivity.getCanvasContainer(CollageArtActivity.this).getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View childAt = CollageArtActivity.getCanvasContainer(CollageArtActivity.this).getChildAt(i);
                    if (childAt instanceof DrawView) {
                        DrawView drawing = (DrawView) childAt;
                        drawing.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawing.getDrawingCache(), drawing.getxLeft(), 0.0F, drawing.cacheBitmapPaint);
                        Log.e("position", "left " + drawing.getxLeft() + " top " + drawing.getLeft());
                    }
                }
            }
            // Closes the layer opened for the cells.
            canvas.restoreToCount(saveLayer);
            // The file is named after the current time in milliseconds inside the save directory,
            // whose parent folders are created if missing.
            String path = FileUtils.getSaveDirectory(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis())
                    + ".jpg";
            new File(path).getParentFile().mkdirs();
            // The image is written as JPEG at quality 90. On a write error it is printed and
            // null is returned instead of the path.
            try (OutputStream stream = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            }
            // The output bitmap is recycled whether or not the write succeeded.
            bitmap.recycle();
            return path;
        }

        public void cycleEditMode() {

            // Entering mode 2 also resets the first cell of the active page.
            if (editMode == 0) {
                setEditMode(1);
            } else if (editMode == 1) {
                setEditMode(2);
                resetLayout();
            } else {
                setEditMode(0);
            }
        }

        public final void selectPieceAt(float x, float y, boolean deselectOnTap) {

            final int gotIndex = activeCell;

            // The last cell whose region holds the point wins. A miss leaves activeCell unchanged.
            for (int index = 0; index < cellGroups.get(activeLayout).cells.length; index++) {

                if (cellGroups.get(activeLayout).cells[index].region.contains((int) x, (int) y)) {
                    activeCell = index;
                }
            }

            // In swap mode, a cell must already have been selected. Tapping a different cell swaps
            // the two and ends swap mode.
            if (swapPending) {

                if (gotIndex != activeCell) {
                    if (gotIndex > -1 && activeCell > -1) {

                        swapCells(activeCell, gotIndex);

                        swapPending = false;
                    }
                }
            } else {
                // A re-tap with deselectOnTap clears the selection. Otherwise a selected cell
                // shows the context menu and closes any tool panel.
                if (touchDownCell == activeCell && deselectOnTap) {
                    clearSelection();
                } else if (activeCell >= 0 && cellGroups.get(0).cells.length > 0) {
                    contextMenu.setVisibility(View.VISIBLE);
                    selectTool(10, -1);
                }
            }

            // lastScale records the selected cell's x scale.
            if (activeCell >= 0) {
                cellGroups.get(activeLayout).cells[activeCell].getValues(matrixValues);
                lastScale = matrixValues[Matrix.MSCALE_X];
            }

            postInvalidate();
        }

        public final void setEditMode(int selectedId) {


            editMode = selectedId;

            // Applies the mode's ratio and size first, then re-matches decorate views to the
            // resulting transform.
            applyEditMode();
            CollageArtActivity activity = CollageArtActivity.this;
            activity.applyMatrixToStickers(activity.getSelectedMatrix());
        }

        public final void applyPieceScale(int layoutIndex, float progress, boolean updateMapping) {

            spaceProgress = progress;

            // setSpace receives viewWidth for both dimensions. Outside free mode the grid and lock
            // are re-applied, with updateMapping passed through.
            for (int index = 0; index < cellGroups.get(layoutIndex).cells.length; index++) {
                CollageCell cell = cellGroups.get(layoutIndex).cells[index];

                // The factor is the page's entry in minCellSizes divided by 500, times the progress. An
                // entry of 250 gives half the progress, and progress 0 always gives 0.
                float scaleFactor = minCellSizes.get(layoutIndex) / 500.0F * progress;

                cell.setSpace(scaleFactor, viewWidth, viewWidth);

                if (!CollageArtActivity.this.freeMode) {
                    cell.applyGrid(updateMapping, gridLocked);
                    cell.applyLock(updateMapping, gridLocked);
                }
            }

            postInvalidate();
        }

        // Removes the cell at index and rebuilds every layout page for the remaining photos.
        public final void removeCell(int index, int size, int height) {
            CollageCell[] oldCells = cellGroups.get(0).cells;
            if (index >= 0 && index < cellGroups.get(0).cells.length) {
                int remaining = cellGroups.get(0).cells.length - 1;
                Bitmap[] keptCellBitmaps = new Bitmap[remaining];
                Bitmap[] keptSources = new Bitmap[remaining];
                int next = 0;
                // The loop runs over the old count and skips index. Removing index 1 from [A, B,
                // C] keeps [A, C].
                for (int i = 0; i < keptCellBitmaps.length + 1; i++) {
                    if (i != index) {
                        keptCellBitmaps[next] = cellGroups.get(0).cells[i].getBitmap();
                        keptSources[next] = CollageArtActivity.this.bitmaps[i];
                        next++;
                    }
                }
                // The removed photo and its cell bitmap are recycled before the pages are rebuilt.
                CollageArtActivity.this.bitmaps[index].recycle();
                cellGroups.get(0).cells[index].getBitmap().recycle();
                cellGroups.clear();
                minCellSizes.clear();
                CollageArtActivity activity = CollageArtActivity.this;
                LayoutGenerator generator = LayoutGenerator.create(activity, remaining, size, size, activity.freeMode);
                int cellCount = generator.layouts.get(0).points.size();
                // The photo array is replaced with the kept sources before any page is built.
                // Mapped cells below read bitmaps[i], so they must see the compacted order,
                // not the old one.
                CollageArtActivity.this.bitmaps = keptSources;
                for (int page = 0; page < generator.layouts.size(); page++) {
                    CollageCell[] cells = new CollageCell[cellCount];
                    for (int i = 0; i < keptCellBitmaps.length; i++) {
                        boolean mapped;
                        int imageIndex;
                        if (generator.layouts.get(page).slotMappings != null
                                && !generator.layouts.get(page).slotMappings.isEmpty()) {
                            mapped = false;
                            imageIndex = -1;
                            for (SlotMapping mapping : generator.layouts.get(page).slotMappings) {
                                if (i == mapping.cellIndex) {
                                    imageIndex = mapping.imageIndex;
                                    mapped = true;
                                }
                            }
                        } else {
                            mapped = false;
                            imageIndex = -1;
                        }
                        // Mapped cells are rebuilt from the source photo with no borders and use
                        // the mapping's imageIndex.
                        if (mapped) {
                            PointF[] points = generator.layouts.get(page).points.get(i);
                            Bitmap source = bitmaps[i];
                            int cellOffsetX = this.offsetX;
                            int cellOffsetY = this.offsetY;
                            boolean free = freeMode;
                            Bitmap delete = deleteIcon;
                            Bitmap zoom = zoomIcon;
                            int viewWidth = this.viewWidth;
                            boolean bordered = generator.layouts.get(page).isBordered();
                            boolean locked = CollageArtActivity.gridLocked;
                            cells[i] = new CollageCell(points, source, null, cellOffsetX, cellOffsetY, free, i, false, delete,
                                    zoom, viewWidth, bordered, imageIndex, size, size, locked);
                            if (freeMode) {
                                cells[i].setFrameDrawable(frameDrawable);
                            }
                        } else {
                            // Unmapped cells keep their current cell bitmap and get the layout's
                            // borders. The page's main cell gets border type 4 and the others get
                            // 1.
                            int borderType = i == generator.layouts.get(page).getMainIndex() ? 4 : 1;
                            PointF[] points = generator.layouts.get(page).points.get(i);
                            Bitmap source = keptCellBitmaps[i];
                            int[] borders = generator.layouts.get(page).getBorders(i);
                            int cellOffsetX = this.offsetX;
                            int cellOffsetY = this.offsetY;
                            boolean free = freeMode;
                            Bitmap delete = deleteIcon;
                            Bitmap zoom = zoomIcon;
                            int viewWidth = this.viewWidth;
                            boolean bordered = generator.layouts.get(page).isBordered();
                            boolean locked = CollageArtActivity.gridLocked;
                            cells[i] = new CollageCell(points, source, borders, cellOffsetX, cellOffsetY, free, i, true, delete,
                                    zoom, viewWidth, borderType, bordered, size, size, locked);
                            if (freeMode) {
                                cells[i].setFrameDrawable(frameDrawable);
                            }
                        }
                    }
                    if (CollageArtActivity.this.freeMode) {
                        // Keep the free-mode transforms of the cells that stay
                        for (int i = 0; i < oldCells.length; i++) {
                            // In free mode each kept cell keeps its matrix. An old cell after
                            // index moves to index − 1.
                            if (i < index) {
                                cells[i].matrix.set(oldCells[i].matrix);
                            }
                            if (i > index) {
                                cells[i - 1].matrix.set(oldCells[i].matrix);
                            }
                        }
                    }
                    PageLayout layout = new PageLayout(cells);
                    layout.shape = generator.layouts.get(page).shape;
                    layout.setMainIndex(generator.layouts.get(page).getMainIndex());
                    cellGroups.add(layout);
                    minCellSizes.add(Float.valueOf(minCellSize(cells)));
                }
                // Returns to page 0 and loads the thumbnails for the new photo count.
                activeLayout = 0;
                LayoutAdapter adapter = CollageArtActivity.this.layoutAdapter;
                adapter.selectedIndex = 0;
                adapter.setItems(LayoutGenerator.thumbnails[remaining - 1]);
                CollageArtActivity.this.layoutAdapter.refresh();
                if (!CollageArtActivity.this.freeMode) {
                    rebuildCollage(size, height);
                }
                clearSelection();
                invalidate();
                // Down to one photo: blur controls appear, spacing becomes zero, and the default
                // size is applied if the page is unscaled.
                if (keptCellBitmaps.length == 1) {
                    CollageArtActivity.accessShowBlurControls(CollageArtActivity.this);
                }
                if (remaining == 1) {
                    applyPieceScale(0, 0.0F, false);
                    if (currentScale == 1.0F && !CollageArtActivity.this.freeMode) {
                        applyScale(0, matrix, getResources()
                                .getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value), true);
                    }
                }
                if (!CollageArtActivity.this.freeMode) {
                    float sizeF = size;
                    rebuildLayouts((int) (widthRatio * sizeF), (int) (sizeF * heightRatio));
                }
            }
        }

        public final void selectCellAt(float x, float y, boolean force) {
            int cellTotal = this.cellGroups.get(this.activeLayout).cells.length;
            boolean isInside = false;
            int lastIndex = cellTotal - 1;
            // Scans from the last cell to the first because the last cell is drawn on top, so the
            // topmost hit wins.
            for (int index = lastIndex; index >= 0; index--) {
                if (this.cellGroups.get(this.activeLayout).cells[index].contains(x, y)) {
                    isInside = true;
                    this.activeCell = index;
                    break;
                }
            }
            // With force set, touching the cell whose index is kept in touchDownCell clears the
            // selection. A touch outside every cell also clears it, and so does an empty cells
            // array, since the loop never runs.
            if ((this.touchDownCell == this.activeCell && force) || !isInside) {
                clearSelection();
            } else {
                int selected = this.activeCell;
                if (selected >= 0 && selected < cellTotal) {
                    // Move the touched cell to the end so it is drawn on top
                    CollageCell collageCell = this.cellGroups.get(this.activeLayout).cells[this.activeCell];
                    Bitmap bitmap = CollageArtActivity.this.bitmaps[this.activeCell];
                    EffectParams imageFilter = CollageArtActivity.this.cellFilters[this.activeCell];
                    // Rotates the touched cell to the end: [A, B, C, D] with B touched gives [A,
                    // C, D, B]. bitmaps and cellFilters rotate the same way, and activeCell
                    // becomes 3.
                    for (int index = 0; index < cellTotal; index++) {
                        if (index >= this.activeCell) {
                            CollageCell[] collageCells = this.cellGroups.get(this.activeLayout).cells;
                            if (index < lastIndex) {
                                collageCells[index] = this.cellGroups.get(this.activeLayout).cells[index + 1];
                                CollageArtActivity.this.bitmaps[index] = CollageArtActivity.this.bitmaps[index + 1];
                                CollageArtActivity.this.cellFilters[index] = CollageArtActivity.this.cellFilters[index + 1];
                            } else {
                                collageCells[index] = collageCell;
                                CollageArtActivity.this.bitmaps[index] = bitmap;
                                CollageArtActivity.this.cellFilters[index] = imageFilter;
                            }
                        }
                    }
                    // touchDownCell holds a cell index, so it must follow the rotation. If it was
                    // the moved cell, it becomes lastIndex. If it sat after the moved cell, it
                    // drops by one: 3 becomes 2 when index 1 moves. Lower indices are unchanged.
                    int previous = this.touchDownCell;
                    int current = this.activeCell;
                    if (previous == current) {
                        this.touchDownCell = lastIndex;
                    } else if (previous > current) {
                        this.touchDownCell = previous - 1;
                    }
                    // The moved cell is now last. Selection shows the context menu and closes any
                    // tool panel.
                    this.activeCell = lastIndex;
                    if (this.activeCell >= 0 && this.cellGroups.get(0).cells.length > 0) {
                        CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                        CollageArtActivity.this.selectTool(10, -1);
                    }
                }
            }
            // matrixValues is refreshed for the selected cell, and its first entry is kept as
            // lastScale.
            if (this.activeCell >= 0) {
                this.cellGroups.get(this.activeLayout).cells[this.activeCell].getValues(this.matrixValues);
                this.lastScale = this.matrixValues[0];
            }
            postInvalidate();
        }

        public void setCurrentGroup(int index) {
            this.activeLayout = index;
            // Out-of-range indexes wrap: past the end goes to page 0, negative goes to the last
            // page.
            if (this.activeLayout >= this.cellGroups.size()) {
                this.activeLayout = 0;
            }
            if (this.activeLayout < 0) {
                this.activeLayout = this.cellGroups.size() - 1;
            }
            // Corner, spacing and size are stored values, so they are re-applied to the newly
            // shown page.
            setCornerEffect(this.cornerRadius);

            applyPieceScale(this.activeLayout, this.spaceProgress, false);
            // The last argument is true only when sizeProgress equals the default size resource
            // value.
            applyScale(this.activeLayout, this.matrix, this.sizeProgress, this.sizeProgress == getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value));
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getSelectedMatrix());
        }

        public final void swapCells(int first, int second) {
            // Bitmaps are read from page 0 and swapped on every page. Each of the two cells then
            // has transform 1 re-applied.
            Bitmap firstBitmap = this.cellGroups.get(0).cells[first].getBitmap();
            Bitmap secondBitmap = this.cellGroups.get(0).cells[second].getBitmap();
            for (int index = 0; index < this.cellGroups.size(); index++) {
                this.cellGroups.get(index).cells[first].setBitmap(secondBitmap, false, gridLocked);
                this.cellGroups.get(index).cells[first].applyTransform(1, gridLocked);
                this.cellGroups.get(index).cells[second].setBitmap(firstBitmap, false, gridLocked);
                this.cellGroups.get(index).cells[second].applyTransform(1, gridLocked);
            }
            // The activity's photo and filter arrays swap at the same indexes, so they stay
            // aligned with the cells.
            Bitmap firstSource = CollageArtActivity.this.bitmaps[first];
            CollageArtActivity.this.bitmaps[first] = CollageArtActivity.this.bitmaps[second];
            CollageArtActivity.this.bitmaps[second] = firstSource;
            EffectParams firstFilter = CollageArtActivity.this.cellFilters[first];
            CollageArtActivity.this.cellFilters[first] = CollageArtActivity.this.cellFilters[second];
            CollageArtActivity.this.cellFilters[second] = firstFilter;
            // The swap prompt closes and the selection clears.
            CollageArtActivity.this.swapPrompt.setVisibility(View.INVISIBLE);
            clearSelection();
        }

        public final void resetLayout() {
            // Applies transform 0 to the first cell of the active page and re-matches decorate
            // views.
            this.cellGroups.get(this.activeLayout).cells[0].applyTransform(0, gridLocked);
            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getSelectedMatrix());
        }

        public void setFillColor(int color) {
            if (this.backgroundPaint == null) {
                this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // The shader is cleared because a Paint with a shader ignores its colour.
            this.backgroundPaint.setShader(null);
            // layoutMode is not changed here, so the colour shows only while it is 0.
            this.backgroundPaint.setColor(color);
            postInvalidate();
        }

        public final void rebuildCollage(int size, int height) {
            // The cell count comes from page 0, and every page must have that many cells.
            int cellTotal = this.cellGroups.get(0).cells.length;
            PointF ratio = computeCropRatio();
            updateOffsets();
            float scale = size;
            // The generator size is the crop ratio times size. A ratio of (1.0, 0.75) with size
            // 1080 gives 1080×810. updateOffsets must run first, because offsetX/offsetY go into
            // every relayout call below.
            LayoutGenerator generator = LayoutGenerator.create(CollageArtActivity.this, cellTotal, (int) (ratio.x * scale), (int) (ratio.y * scale), CollageArtActivity.this.freeMode);
            // minCellSizes is rebuilt with one entry per group in group order, so minCellSizes.get(g) belongs
            // to cellGroups.get(g).
            this.minCellSizes.clear();
            for (int group = 0; group < this.cellGroups.size(); group++) {
                // A single photo always takes slot 0 of each page.
                if (cellTotal == 1) {
                    this.cellGroups.get(group).cells[0].relayout(generator.layouts.get(group).points.get(0), null, this.offsetX, this.offsetY, CollageArtActivity.this.freeMode, 0, (int) (ratio.x * scale), (int) (ratio.y * scale), gridLocked);
                } else {
                    for (int cell = 0; cell < cellTotal; cell++) {
                        this.cellGroups.get(group).cells[cell].relayout(generator.layouts.get(group).points.get(cell), null, this.offsetX, this.offsetY, CollageArtActivity.this.freeMode, cell, (int) (ratio.x * scale), (int) (ratio.y * scale), gridLocked);
                    }
                }
                // Each new minimum is added before applyPieceScale reads it for the same page.
                this.minCellSizes.add(Float.valueOf(minCellSize(this.cellGroups.get(group).cells)));
                applyPieceScale(group, this.spaceProgress, false);
                if (!CollageArtActivity.this.freeMode) {
                    for (CollageCell collageCell : this.cellGroups.get(group).cells) {
                        collageCell.applyTransform(1, gridLocked);
                    }
                }
            }
            // The corner effect is re-applied, and previewRect is refitted to the new aspect.
            setCornerEffect(this.cornerRadius);
            if (this.sourceBitmap != null) {
                fitPreview((float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
            }
            if (!CollageArtActivity.this.freeMode) {
                rebuildLayouts((int) (ratio.x * scale), (int) (scale * ratio.y));
            }
            // Mode 2 resets the first cell, which also re-matches decorate views. Other modes
            // redraw and re-match directly.
            if (this.editMode == 2) {
                resetLayout();
            } else {
                postInvalidate();
                CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getSelectedMatrix());
            }
        }

        /**
         * This returns -1 when nothing is selected; otherwise it returns whatever applyTransform
         * returns.
         */
        public final int adjustSelectedCell(int code) {
            if (this.activeCell < 0) {
                return -1;
            }
            // The cell's result is passed on to the caller, who may turn it into a toast.
            int limit = this.cellGroups.get(this.activeLayout).cells[this.activeCell].applyTransform(code, gridLocked);
            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getSelectedMatrix());
            return limit;
        }

        public final void resetAllCells() {
            // Every cell on every page is told the current lock state.
            for (int group = 0; group < this.cellGroups.size(); group++) {
                for (CollageCell collageCell : this.cellGroups.get(group).cells) {
                    collageCell.onLockChanged(gridLocked);
                }
            }
        }

        public void applyEditMode() {
            int mode = this.editMode;
            // Mode 0 restores the saved margin and page at 1:1. The saved size is restored only if
            // the slider is still 0.
            if (mode == 0) {
                CollageSettings.sideMargin = this.savedSideMargin;
                CollageArtActivity.this.baseWidth = 1.0f;
                CollageArtActivity.this.baseHeight = 1.0f;
                rebuildCollage(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasHeight);
                setCurrentGroup(this.savedLayout);
                if (CollageArtActivity.this.collageSizeSeekBar.getProgress() == 0) {
                    applyScale(0, this.matrix, this.savedSizeProgress, true);
                    CollageArtActivity.this.collageSizeSeekBar.setProgress(this.savedSizeProgress);
                }
            } else if (mode == 1) {
                // Mode 1 uses the first photo's aspect: 4000×3000 gives baseWidth 1.333. It saves
                // margin, page and slider, applies the default size and zeroes the slider.
                CollageArtActivity.this.baseWidth = ((float) CollageArtActivity.this.bitmaps[0].getWidth()) / CollageArtActivity.this.bitmaps[0].getHeight();
                CollageArtActivity.this.baseHeight = 1.0f;
                this.savedSideMargin = CollageSettings.sideMargin;
                this.savedLayout = this.activeLayout;
                rebuildCollage(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasHeight);
                this.savedSizeProgress = CollageArtActivity.this.collageSizeSeekBar.getProgress();
                applyScale(0, this.matrix, getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value), true);
                CollageArtActivity.this.collageSizeSeekBar.setProgress(0);
            } else if (mode == 2) {
                // Mode 2 removes the side margin, renders the plain background, uses a square
                // ratio, applies the default size and returns to page 0.
                CollageSettings.sideMargin = 0.0f;
                loadPageBitmap(CollageArtActivity.getBlurRadius(CollageArtActivity.this), false);
                CollageArtActivity.this.baseWidth = 1.0f;
                CollageArtActivity.this.baseHeight = 1.0f;
                rebuildCollage(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasHeight);
                applyScale(0, this.matrix, getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value), true);
                CollageArtActivity.this.collageSizeSeekBar.setProgress(0);
                setCurrentGroup(0);
            }
            invalidate();
        }

        public void startSeekAnimation() {
            // The pulse starts from the size slider's value, or 0 without a slider.
            SeekBar zoom = CollageArtActivity.this.collageSizeSeekBar;
            if (zoom != null) {
                this.baseSpace = zoom.getProgress();
            } else {
                this.baseSpace = 0;
            }
            // The matrix is copied so that the last frame can restore it.
            this.drawMatrix = new Matrix(this.matrix);
            this.animStep = 0;
            // Any pending run is removed first, so two pulses never overlap. The new one starts
            // after 150 ms.
            removeCallbacks(this.animationTask);
            postDelayed(this.animationTask, 150L);
        }

        public void clearSelection() {
            // Needs contextMenu, which LoadTask finds before any selection can happen.
            CollageArtActivity.this.contextMenu.setVisibility(View.INVISIBLE);
            this.activeCell = -1;
            postInvalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Drawing order: the emptyCellPaint fill, the background, the cells under the page
            // matrix inside a layer, the selection outline, the overlay, masks outside the box,
            // and divider handles last.
            if (this.drawMode == 5) {
                int width = getWidth();
                int height = getHeight();
                float widthF = width;
                // cellWidth is a quarter of the box width. With four frames on a 1080 px box, each
                // frame is inset (k + 1) × 270/5 = 54 px more.
                this.cellWidth = this.widthRatio * widthF / 4.0f;
                this.cellHeight = this.heightRatio * widthF / 4.0f;
                canvas.save();
                if (this.layoutMode == 2) {
                    float stepX = this.cellWidth / (this.cellCount + 1);
                    float stepY = this.cellHeight / (this.cellCount + 1);
                    for (int k = 0; k < this.cellCount; k++) {
                        float step = (float) (k + 1);
                        float insetX = step * stepX;
                        float insetY = step * stepY;
                        this.cellRects[k].set(this.offsetX + insetX, this.offsetY + insetY, this.offsetX + this.widthRatio * widthF - insetX, this.offsetY + this.heightRatio * widthF - insetY);
                    }
                }
                // The height also comes from the width (heightRatio * widthF), so the collage box
                // scales with width only.
                this.boundsRect.set((float) this.offsetX, (float) this.offsetY, this.offsetX + this.widthRatio * widthF, this.offsetY + this.heightRatio * widthF);
                // The whole canvas is painted with emptyCellPaint first. Backgrounds and cells are
                // drawn over it.
                canvas.drawPaint(this.emptyCellPaint);
                if (this.layoutMode == 0) {
                    canvas.drawRect(this.boundsRect, this.backgroundPaint);
                }
                // Modes 1 and 2 draw the previewRect part of sourceBitmap over the whole box.
                if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled() && (this.layoutMode == 1 || this.layoutMode == 2)) {
                    this.cellRect.set(this.boundsRect);
                    canvas.drawBitmap(this.sourceBitmap, this.previewRect, this.cellRect, this.bitmapPaint);
                    if (this.layoutMode == 2) {
                        for (int index = 0; index < this.cellCount; index++) {
                            canvas.drawBitmap(this.sourceBitmap, this.previewRect, this.cellRects[index], this.bitmapPaint);
                        }
                    }
                }
                // Outside free mode the cells are drawn under the page zoom matrix.
                if (!CollageArtActivity.this.freeMode) {
                    canvas.setMatrix(this.matrix);
                }
                int layer = 0;
                if (!CollageArtActivity.this.freeMode) {
                    float margin = CollageSettings.sideMargin;
                    // The layer reaches sideMargin past each
                    // side, and its id is passed to each cell's draw.
                    layer = canvas.saveLayer(-margin, 0.0f, margin + widthF, (float) height, null, Canvas.ALL_SAVE_FLAG);
                }
                for (int index = 0; index < this.cellGroups.get(this.activeLayout).cells.length; index++) {
                    boolean isMain;
                    if (index == this.cellGroups.get(this.activeLayout).getMainIndex()) {
                        isMain = true;
                    } else {
                        isMain = false;
                    }
                    if (CollageArtActivity.this.freeMode) {
                        this.cellGroups.get(this.activeLayout).cells[index].draw(canvas, width, height, index == this.activeCell, this.rotationSnapped);
                    } else {
                        this.cellGroups.get(this.activeLayout).cells[index].drawLayer(canvas, width, height, layer, isMain, false, this.cellGroups.get(this.activeLayout).cells.length == 1);
                    }
                }
                // The selection outline appears only in grid mode and only when the page has more
                // than one cell.
                if (!CollageArtActivity.this.freeMode && this.activeCell >= 0 && this.cellGroups.get(0).cells.length > 1) {
                    canvas.drawRect(this.cellGroups.get(this.activeLayout).cells[this.activeCell].bounds, this.selectionPaint);
                }
                if (!(this.overlayBitmap == null || this.overlayBitmap.isRecycled())) {
                    canvas.drawBitmap(this.overlayBitmap, null, this.borderRect, this.bitmapPaint);
                }
                // Cover everything outside the collage bounds
                if (CollageArtActivity.this.freeMode) {
                    canvas.restore();
                    this.topRect.set(0.0f, 0.0f, (float) canvas.getWidth(), this.boundsRect.top);
                    this.leftRect.set(0.0f, this.boundsRect.top, this.boundsRect.left, this.boundsRect.bottom);
                    this.rightRect.set(this.boundsRect.right, this.boundsRect.top, (float) canvas.getWidth(), this.boundsRect.bottom);
                    this.bottomRect.set(0.0f, this.boundsRect.bottom, (float) canvas.getWidth(), (float) canvas.getHeight());
                    Paint paint = this.emptyCellPaint;
                    canvas.drawRect(this.topRect, paint);
                    canvas.drawRect(this.leftRect, paint);
                    canvas.drawRect(this.rightRect, paint);
                    canvas.drawRect(this.bottomRect, paint);
                } else {
                    // A full-width box (offsetX 0) is masked above and below. Otherwise masking
                    // happens only when offsetY is 0, on the left and right.
                    if (this.offsetX == 0) {
                        canvas.restore();
                        canvas.setMatrix(this.borderMatrix);
                        canvas.drawRect(0.0f, 0.0f, (float) this.viewWidth, (float) this.offsetY, this.emptyCellPaint);
                        canvas.drawRect((float) this.offsetX, this.offsetY + widthF * this.heightRatio, (float) this.viewWidth, (float) this.viewHeight, this.emptyCellPaint);
                    } else {
                        int top = this.offsetY;
                        canvas.restore();
                        if (top == 0) {
                            canvas.setMatrix(this.borderMatrix);
                            canvas.drawRect(0.0f, 0.0f, (float) this.offsetX, (float) this.viewHeight, this.emptyCellPaint);
                            canvas.drawRect(this.offsetX + widthF * this.widthRatio, (float) this.offsetY, (float) this.viewWidth, (float) this.viewHeight, this.emptyCellPaint);
                        }
                    }
                }
                // Divider handles are drawn under the page matrix and box offset, each as a
                // circle, a border and an arrow bitmap.
                if (!CollageArtActivity.this.freeMode && this.dividerLayers != null && this.dividerLayers.get(this.activeLayout).showArrows) {
                    canvas.setMatrix(this.matrix);
                    canvas.translate((float) this.offsetX, (float) this.offsetY);
                    ArrayList<StickerPart> parts = this.dividerLayers.get(this.activeLayout).parts;
                    if (parts != null && !parts.isEmpty()) {
                        for (int index = 0; index < parts.size(); index++) {
                            if (!parts.get(index).hidden) {
                                // White; the selected part is then recoloured.
                                this.arrowPaint.setColor(Color.WHITE);
                                if (this.dividerLayers.get(this.activeLayout).pressedIndex == index) {
                                    this.arrowPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.appContext, filtersforselfie.sweet.face.camera.R.color.collage_double_arrow_selected));
                                }
                                canvas.drawCircle(parts.get(index).center.x, parts.get(index).center.y, this.arrowRadius, this.arrowPaint);
                                canvas.drawCircle(parts.get(index).center.x, parts.get(index).center.y, this.arrowRadius, this.borderPaint);
                                this.arrowMatrix.reset();
                                this.arrowMatrix.postTranslate(parts.get(index).center.x - ((float) (this.arrowBitmap.getWidth() / 2)), parts.get(index).center.y - ((float) (this.arrowBitmap.getHeight() / 2)));
                                // The arrow is rotated by −atan(1/ratio) in degrees, so a ratio of
                                // 1 gives −45°.
                                this.arrowMatrix.postRotate(-(float) (Math.atan(1.0f / parts.get(index).ratio) * 57.29577951308232d), parts.get(index).center.x, parts.get(index).center.y);
                                canvas.drawBitmap(this.arrowBitmap, this.arrowMatrix, this.arrowPaint);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Gives code outside this class access to the enclosing activity.
         */
        final CollageArtActivity outerActivity() { return CollageArtActivity.this; }

        /**
         * Handles touch: dragging, rotating and scaling cells, and moving sticker parts.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event first. In free mode the BrushHelper also receives it
            // and drives the RotationListener.
            this.scaleDetector.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
            if (freeMode) {
                getBrushHelper(CollageArtActivity.this).handleTouch(event);
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The cell index active at touch-down is kept in touchDownCell.
                    touchDownCell = activeCell;
                    // The down point is kept so that moves can be applied as deltas from it.
                    touchX = event.getX();
                    touchY = event.getY();
                    this.rotationSnapped = false;
                    this.activePointer = event.getPointerId(0);
                    // Grid mode, or no selection, selects at the down point without the deselect
                    // toggle. Free mode with a selection records the scale anchor, the touch angle
                    // and any hit on the handles.
                    if (!freeMode || activeCell < 0) {
                        scaleOrMove(this.touchX, this.touchY, false);
                    } else {
                        scaleAnchor.set(event.getX(), event.getY());
                        cellCenter = cellGroups.get(activeLayout).cells[activeCell].getCenterPoint();
                        if (cellCenter != null) {
                            touchAngle = -ViewUtils.angleBetween(event.getX(), event.getY(), cellCenter[0], cellCenter[1]);
                        }
                        this.pressedZoomHandle = cellGroups.get(activeLayout).cells[activeCell].isOnZoomHandle(event.getX(), event.getY());
                        this.pressedDeleteButton = cellGroups.get(activeLayout).cells[activeCell].isOnDeleteButton(event.getX(), event.getY());
                    }
                    // Divider handles are only tested in grid mode, on pages whose layer can be
                    // selected.
                    if (freeMode || dividerLayers == null || dividerLayers.isEmpty() || !dividerLayers.get(activeLayout).selectable) {
                        break;
                    }
                    matrix.getValues(viewMatrixValues);
                    float scale = viewMatrixValues[0];
                    float translateX = viewMatrixValues[2];
                    float translateY = viewMatrixValues[5];
                    cellOffsetX = event.getX() - this.offsetX;
                    cellOffsetY = event.getY() - this.offsetY;
                    // The touch is converted into box space by undoing the page scale and
                    // translation and then removing the offset.
                    float stickerX = (event.getX() - translateX) / scale - this.offsetX;
                    float stickerY = (event.getY() - translateY) / scale - this.offsetY;
                    dividerLayers.get(activeLayout).pressedIndex = -1;
                    int layerCount = 0;
                    while (true) {
                        if (layerCount >= dividerLayers.get(activeLayout).parts.size()) {
                            break;
                        }
                        StickerPart layer = dividerLayers.get(activeLayout).parts.get(layerCount);
                        if (layer.hitTest(stickerX, stickerY, (arrowRadius * 2.0f) / scale) && !layer.locked) {
                            dividerLayers.get(activeLayout).pressedIndex = layerCount;
                        }
                        layerCount++;
                    }
                    // Grabbing a divider handle clears the cell selection.
                    if (dividerLayers.get(activeLayout).pressedIndex >= 0) {
                        clearSelection();
                    }
                    // Returns before the decorate re-sync at the end.
                    return true;
                case MotionEvent.ACTION_UP:
                    // Ending a divider drag shifts every cell by its offset and re-applies the
                    // spacing with updateMapping true.
                    if (!freeMode && dividerLayers != null && !dividerLayers.isEmpty() && dividerLayers.get(activeLayout).selectable && dividerLayers.get(activeLayout).pressedIndex >= 0) {
                        dividerLayers.get(activeLayout).normalize();
                        for (int cellIndex = 0; cellIndex < cellGroups.get(activeLayout).cells.length; cellIndex++) {
                            cellGroups.get(activeLayout).cells[cellIndex].offsetBy(cellGroups.get(activeLayout).cells[cellIndex].offset, gridLocked);
                            applyPieceScale(activeLayout, spaceProgress, true);
                        }
                        dividerLayers.get(activeLayout).pressedIndex = -1;
                    }
                    this.rotationSnapped = false;
                    this.activePointer = -1;
                    // Releasing on a cell's delete handle asks to confirm the delete.
                    if (this.pressedDeleteButton) {
                        confirmDeleteImage();
                    }
                    this.pressedZoomHandle = false;
                    this.pressedDeleteButton = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Nothing moves while the delete handle is held.
                    if (this.pressedDeleteButton) {
                        break;
                    }
                    int pointerIndex = event.findPointerIndex(this.activePointer);
                    float eventX = event.getX(pointerIndex);
                    float eventY = event.getY(pointerIndex);
                    if (!freeMode && dividerLayers != null && !dividerLayers.isEmpty() && dividerLayers.get(activeLayout).selectable && dividerLayers.get(activeLayout).pressedIndex >= 0) {
                        if (dividerLayers == null || dividerLayers.isEmpty()) {
                            break;
                        }
                        if (dividerLayers.get(activeLayout).pressedIndex >= 0) {
                            matrix.getValues(viewMatrixValues);
                            // Moves the divider by the change since the last event, then
                            // normalises the layer and relays out the cells.
                            dividerLayers.get(activeLayout).moveBy(eventX - cellOffsetX - this.offsetX, eventY - cellOffsetY - this.offsetY);
                            cellOffsetX = eventX - this.offsetX;
                            cellOffsetY = eventY - this.offsetY;
                            dividerLayers.get(activeLayout).normalize();
                            for (int cellIndex = 0; cellIndex < cellGroups.get(activeLayout).cells.length; cellIndex++) {
                                cellGroups.get(activeLayout).cells[cellIndex].offsetBy(cellGroups.get(activeLayout).cells[cellIndex].offset, gridLocked);
                                applyPieceScale(activeLayout, spaceProgress, true);
                            }
                            invalidate();
                        }
                        return true;
                    }
                    // With nothing selected, tries to select the cell under the finger before
                    // moving anything.
                    if (activeCell < 0) {
                        scaleOrMove(eventX, eventY, false);
                    }
                    if (activeCell < 0) {
                        break;
                    }
                    // The free-mode zoom handle rotates and scales the cell around its centre.
                    // Rotation snaps the same way RotationListener does.
                    if (freeMode && this.pressedZoomHandle) {
                        cellCenter = cellGroups.get(activeLayout).cells[activeCell].getCenterPoint();
                        float currentAngle = -ViewUtils.angleBetween(eventX, eventY, cellCenter[0], cellCenter[1]);
                        float anchorAngle = angleOf(cellGroups.get(activeLayout).cells[activeCell].matrix);
                        if ((anchorAngle == 0.0f || anchorAngle == 90.0f || anchorAngle == 180.0f || anchorAngle == -180.0f || anchorAngle == -90.0f) && Math.abs(touchAngle - currentAngle) < 4.0f) {
                            this.rotationSnapped = true;
                        } else {
                            // snap the rotation to a right angle when within four degrees of it
                            if (Math.abs((anchorAngle - touchAngle) + currentAngle) < 4.0f) {
                                currentAngle = touchAngle - anchorAngle;
                                this.rotationSnapped = true;
                            } else if (Math.abs(90.0f - ((anchorAngle - touchAngle) + currentAngle)) < 4.0f) {
                                currentAngle = touchAngle + 90.0f - anchorAngle;
                                this.rotationSnapped = true;
                            } else if (Math.abs(180.0f - ((anchorAngle - touchAngle) + currentAngle)) < 4.0f) {
                                currentAngle = touchAngle + 180.0f - anchorAngle;
                                this.rotationSnapped = true;
                            } else if (Math.abs(-180.0f - ((anchorAngle - touchAngle) + currentAngle)) < 4.0f) {
                                currentAngle = touchAngle + -180.0f - anchorAngle;
                                this.rotationSnapped = true;
                            } else if (Math.abs(-90.0f - ((anchorAngle - touchAngle) + currentAngle)) < 4.0f) {
                                currentAngle = touchAngle + -90.0f - anchorAngle;
                                this.rotationSnapped = true;
                            } else {
                                this.rotationSnapped = false;
                            }
                            cellGroups.get(activeLayout).cells[activeCell].rotate(touchAngle - currentAngle);
                            touchAngle = currentAngle;
                        }
                        // The scale step is the distance from the centre now divided by the
                        // distance at the anchor, so 150/100 gives 1.5.
                        float touchDistance = (float) Math.sqrt(((eventX - cellCenter[0]) * (eventX - cellCenter[0])) + ((eventY - cellCenter[1]) * (eventY - cellCenter[1])));
                        float anchorDistance = (float) Math.sqrt((this.scaleAnchor.x - cellCenter[0]) * (this.scaleAnchor.x - cellCenter[0]) + ((this.scaleAnchor.y - cellCenter[1]) * (this.scaleAnchor.y - cellCenter[1])));
                        float touchScale = touchDistance / anchorDistance;
                        float cellScale = cellGroups.get(activeLayout).cells[activeCell].getScale();
                        // Below minScale, only growth is allowed.
                        if (cellScale >= this.minScale || (cellScale < this.minScale && touchScale > 1.0f)) {
                            cellGroups.get(activeLayout).cells[activeCell].scale(touchScale, touchScale);
                            this.scaleAnchor.set(eventX, eventY);
                        }
                    } else {
                        // A drag moves the cell by the change since the last event.
                        cellGroups.get(activeLayout).cells[activeCell].move(eventX - this.touchX, eventY - this.touchY, gridLocked);
                        touchX = eventX;
                        touchY = eventY;
                    }
                    invalidate();
                    break;
                // A cancelled gesture drops the pointer and the handle hits, so nothing stays
                // pressed.
                case MotionEvent.ACTION_CANCEL:
                    this.activePointer = -1;
                    this.pressedZoomHandle = false;
                    this.pressedDeleteButton = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When the tracked finger lifts, tracking switches to the other finger so that
                    // the drag continues without a jump.
                    this.rotation = 0.0f;
                    int upIndex = (MotionEvent.ACTION_POINTER_INDEX_MASK & event.getAction()) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(upIndex) != this.activePointer) {
                        break;
                    }
                    int newPointerIndex = upIndex == 0 ? 1 : 0;
                    this.touchX = event.getX(newPointerIndex);
                    this.touchY = event.getY(newPointerIndex);
                    this.activePointer = event.getPointerId(newPointerIndex);
                    break;
            }
            // Every event that reaches this point re-matches decorate views to the single-cell
            // transform.
            applyMatrixToStickers(getSelectedMatrix());
            return true;
        }

    }

}
