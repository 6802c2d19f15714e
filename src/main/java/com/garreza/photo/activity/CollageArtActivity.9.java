package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import studio.collage.lib.grid.core.config.CollageSettings;
import studio.collage.lib.grid.core.filter.EffectParams;
import studio.collage.lib.grid.core.layout.LayoutGenerator;
import studio.collage.lib.grid.core.model.CollageCell;
import studio.collage.lib.grid.core.model.PageLayout;
import studio.collage.lib.grid.core.model.StickerLayer;
import studio.collage.lib.grid.core.model.StickerPart;
import studio.editor.app.action.ActionHandler;
import studio.editor.app.adapter.LayoutAdapter;
import studio.editor.app.util.FontManager;
import studio.editor.app.view.brush.BrushHelper;
import studio.editor.app.view.sticker.EditorCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    // This is static, so one value is shared by every instance and passed to every cell operation.
    public static boolean gridLocked = false;

    public ActionHandler effectHelper;
    public Bitmap[] bitmaps;
    public float touchStartX;
    public float touchStartY;
    public ViewFlipper viewFlipper;
    public LayoutAdapter gridLayout;
    public int canvasWidth;
    public RecyclerView layoutRecyclerView;
    public CollageView collageView;
    public b.b.k.b_2 alertDialog;
    public LinearLayout bottomBar;
    public ViewGroup editContainer;
    public int selectedTab;
    public BrushHelper brushHelper;
    public SeekBar sizeSeekBar;
    public RelativeLayout bottomPanel;
    public TextView titleText;
    public NinePatchDrawable frameDrawable;
    public CircleSizePaint circlePaint;
    public Button applyButton;
    public EffectParams[] cellFilters;
    public FontManager backgroundHolder;
    public LinearLayout secondaryBar;
    public Button[] menuButtons;
    public SeekBar brightnessSeekBar;
    public SeekBar borderSeekBar;
    public SeekBar zoomScale;
    public FrameLayout canvasContainer;
    public View overlayView;
    public View filterButton;
    public View swapButton;
    public SeekBar cornerSeekBar;
    public Animation slideInAnimation;
    public TextView labelView;
    public Animation slideOutAnimation;
    public ImageView previewImage;
    public Animation fadeAnimation;
    public StrokeView canvasView;
    // -1 marks no item chosen yet.
    public int lastSelectedId = -1;
    public boolean isAnimating = false;
    public Paint strokePaint = new Paint();
    public int buttonCount = 11;
    public b.m.a.c_2 context = this;
    public int defaultSize = 14;
    public Context appContext = this;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public boolean freeMode = false;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new CollageSeekBarListener();
    public float baseWidth = 1.0f;
    public float baseHeight = 1.0f;
    public float scaleFactor = 1.0f;
    public boolean filterWarningShown = false;
    public int fragmentContainerId = filtersforselfie.sweet.face.camera.R.id.sticker_grid_fragment_container;
    public int selectedLayoutId = -1;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        public MediaScanner(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            // The connection is opened here. The scan itself waits for onMediaScannerConnected.
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.connection.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            // Disconnecting once the scan completes releases the service binding.
            this.connection.disconnect();
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int cell = view.activeCell;
            int width = activity.canvasWidth;
            // The active cell is resized to a square, canvasWidth on each side.
            CollageView.resizeCell(view, cell, width, width);
            CollageArtActivity.getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class CollageView extends View {
        public Bitmap overlayBitmap;
        public RectF borderRect;
        public int cornerRatio;
        public float touchX;
        public float touchY;
        public Bitmap[] cellBitmaps;
        public int offsetX;
        public int offsetY;
        public boolean isDirty;
        public Bitmap sourceBitmap;
        public int borderWidth;
        public Matrix drawMatrix;
        public int drawMode = 5;
        public float minScale = 0.1f;
        public RectF topRect = new RectF();
        public int touchMode;
        public int activePointer;
        public int animStep;
        public int frameIndex;
        public Runnable longPressTask;
        public int layoutMode;
        public RectF cellRect;
        public Rect clipRect;
        public Paint borderPaint3;
        public RectF bottomRect;
        public int cellCount;
        public float cellWidth;
        public float cellHeight;
        public RectF[] cellRects;
        public float cornerMark;
        public int activeLayout;
        public RectF boundsRect;
        public Matrix borderMatrix;
        public RectF insetBounds;
        public Paint borderPaint;
        public ArrayList<StickerLayer> cellLists;
        public float selectedScale;
        public Matrix arrowMatrix;
        public float[] matrixValues;
        public int lastSize;
        public boolean hasPendingBitmap;
        public float densityScale;
        public Paint bitmapPaint;
        public Paint borderPaint2;
        public Paint arrowPaint;
        public Paint backgroundPaint;
        public float arrowRadius;
        public RectF rightRect;
        public int activeCell;
        public List<PageLayout> cellGroups;
        public Matrix matrix;
        public ArrayList<Float> angles;
        public int editMode;
        public float widthRatio;
        public float heightRatio;
        public PointF centerPoint;
        public int pendingIndex;
        public float labelSize;
        public int padding;
        public int bottomY;
        public Paint decorPaint;
        public RectF areaRect;
        public b.i.m.c_2 gestureDetector;
        public Bitmap arrowBitmap;

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                CollageView view = CollageView.this;
                // A double tap selects without force, so it never deselects. It then steps spaceOf
                // by 1, but only when a layout is active.
                if (!view.isAnimating2) {
                    CollageView.scaleOrMove(CollageArtActivity.this.collageView, motionEvent.getX(), motionEvent.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                if (current.activeLayout < 0) {
                    return false;
                }
                CollageView.spaceOf(current, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                CollageView view = CollageView.this;
                if (!view.isAnimating2) {
                    // A single tap passes force as true, so tapping the cell stored in borderWidth
                    // again deselects it.
                    CollageView.scaleOrMove(CollageArtActivity.this.collageView, motionEvent.getX(), motionEvent.getY(), true);
                }
                return true;
            }
        }

        public final void selectCellAt(float x, float y, boolean force) {
            boolean z;
            int cellTotal = this.cellGroups.get(this.activeLayout).cells.length;
            boolean isInside = false;
            int lastIndex = cellTotal - 1;
            // The scan runs from the last cell down because cells are drawn in array order, so the
            // last one lies on top. Where cells overlap, the topmost cell wins the touch.
            for (int index = lastIndex; index >= 0; index--) {
                if (this.cellGroups.get(this.activeLayout).cells[index].contains(x, y)) {
                    isInside = true;
                    this.activeCell = index;
                    break;
                }
            }
            z = isInside;
            // With force set, touching the cell whose index is kept in borderWidth clears the
            // selection. A touch outside every cell also clears it, and so does an empty cells
            // array, since the loop never runs.
            if ((this.borderWidth == this.activeCell && force) || !z) {
                clearSelection();
            } else {
                int selected = this.activeCell;
                if (selected >= 0 && selected < cellTotal) {
                    // Move the touched cell to the end so it is drawn on top
                    CollageCell collageCell = this.cellGroups.get(this.activeLayout).cells[this.activeCell];
                    Bitmap bitmap = CollageArtActivity.this.bitmaps[this.activeCell];
                    EffectParams imageFilter = CollageArtActivity.this.cellFilters[this.activeCell];
                    // This rotates the touched cell to the end and keeps bitmaps and cellFilters
                    // parallel to the cells. With 4 cells and index 1 touched, the order becomes
                    // 0, 2, 3, 1.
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
                    // borderWidth holds a cell index, so it must follow the rotation. If it was
                    // the moved cell, it becomes lastIndex. If it sat after the moved cell, it
                    // drops by one: 3 becomes 2 when index 1 moves. Lower indices are unchanged.
                    int previous = this.borderWidth;
                    int current = this.activeCell;
                    if (previous == current) {
                        this.borderWidth = lastIndex;
                    } else if (previous > current) {
                        this.borderWidth = previous - 1;
                    }
                    this.activeCell = lastIndex;
                    if (this.activeCell >= 0 && this.cellGroups.get(0).cells.length > 0) {
                        CollageArtActivity.this.editContainer.setVisibility(View.VISIBLE);
                        CollageArtActivity.this.selectTool(10, -1);
                    }
                }
            }
            // matrixValues is refreshed for the selected cell, and its first entry is kept as
            // selectedScale.
            if (this.activeCell >= 0) {
                this.cellGroups.get(this.activeLayout).cells[this.activeCell].updateBounds(this.matrixValues);
                this.selectedScale = this.matrixValues[0];
            }
            postInvalidate();
        }

        public void setCurrentGroup(int index) {
            this.activeLayout = index;
            // The index wraps around: past the end goes to 0, and a negative index goes to the
            // last group. This lets callers step with +1/-1 freely.
            if (this.activeLayout >= this.cellGroups.size()) {
                this.activeLayout = 0;
            }
            if (this.activeLayout < 0) {
                this.activeLayout = this.cellGroups.size() - 1;
            }
            setCornerEffect(this.cornerMark);

            applyPieceScale(this.activeLayout, this.densityScale, false);
            // The last argument is true only when cornerRatio equals the default size resource
            // value.
            applyScale(this.activeLayout, this.matrix, this.cornerRatio, this.cornerRatio == getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value));
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getSelectedMatrix());
        }

        /**
         * Both bitmaps are read from group 0 before the loop overwrites them. Every group then
         * gets the swap, so all layouts show the same images.
         */
        public final void swapCells(int first, int second) {
            Bitmap bitmap = this.cellGroups.get(0).cells[first].getBitmap();
            Bitmap bitmap2 = this.cellGroups.get(0).cells[second].getBitmap();
            for (int index = 0; index < this.cellGroups.size(); index++) {
                this.cellGroups.get(index).cells[first].setBitmap(bitmap2, false, gridLocked);
                this.cellGroups.get(index).cells[first].applyStyle(1, gridLocked);
                this.cellGroups.get(index).cells[second].setBitmap(bitmap, false, gridLocked);
                this.cellGroups.get(index).cells[second].applyStyle(1, gridLocked);
            }
            // The activity's bitmaps and cellFilters are swapped as well, so they stay
            // index-aligned with the cells.
            Bitmap bitmap3 = CollageArtActivity.this.bitmaps[first];
            CollageArtActivity.this.bitmaps[first] = CollageArtActivity.this.bitmaps[second];
            CollageArtActivity.this.bitmaps[second] = bitmap3;
            EffectParams imageFilter = CollageArtActivity.this.cellFilters[first];
            CollageArtActivity.this.cellFilters[first] = CollageArtActivity.this.cellFilters[second];
            CollageArtActivity.this.cellFilters[second] = imageFilter;
            CollageArtActivity.this.swapButton.setVisibility(View.INVISIBLE);
            clearSelection();
        }

        public final void resetLayout() {
            this.cellGroups.get(this.activeLayout).cells[0].applyStyle(0, gridLocked);
            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getSelectedMatrix());
        }

        public void setFillColor(int color) {
            if (this.backgroundPaint == null) {
                this.backgroundPaint = new Paint(1);
            }
            // The shader is cleared because a Paint with a shader ignores its colour. Paint(1) is
            // ANTI_ALIAS_FLAG.
            this.backgroundPaint.setShader(null);
            this.backgroundPaint.setColor(color);
            postInvalidate();
        }

        public final void rebuildCollage(int size, int tab) {
            int cellTotal = this.cellGroups.get(0).cells.length;
            PointF computeCropRatio = computeCropRatio();
            updateOffsets();
            float scale = (float) size;
            // The generator size is the crop ratio times size. A ratio of (1.0, 0.75) with size
            // 1080 gives 1080×810. updateOffsets must run first, because offsetX/offsetY go into
            // every Shrinkage call below.
            LayoutGenerator generator = LayoutGenerator.create(CollageArtActivity.this, cellTotal, (int) (computeCropRatio.x * scale), (int) (computeCropRatio.y * scale), CollageArtActivity.this.freeMode);
            // angles is rebuilt with one entry per group in group order, so angles.get(g) belongs
            // to cellGroups.get(g).
            this.angles.clear();
            for (int group = 0; group < this.cellGroups.size(); group++) {
                if (cellTotal == 1) {
                    this.cellGroups.get(group).cells[0].Shrinkage(generator.pages.get(group).cellBitmaps.get(0), null, this.offsetX, this.offsetY, CollageArtActivity.this.freeMode, 0, (int) (computeCropRatio.x * scale), (int) (computeCropRatio.y * scale), gridLocked);
                } else {
                    for (int cell = 0; cell < cellTotal; cell++) {
                        this.cellGroups.get(group).cells[cell].Shrinkage(generator.pages.get(group).cellBitmaps.get(cell), null, this.offsetX, this.offsetY, CollageArtActivity.this.freeMode, cell, (int) (computeCropRatio.x * scale), (int) (computeCropRatio.y * scale), gridLocked);
                    }
                }
                this.angles.add(Float.valueOf(averageCellRatio(this.cellGroups.get(group).cells)));
                applyPieceScale(group, this.densityScale, false);
                if (!CollageArtActivity.this.freeMode) {
                    for (CollageCell collageCell : this.cellGroups.get(group).cells) {
                        collageCell.applyStyle(1, gridLocked);
                    }
                }
            }
            setCornerEffect(this.cornerMark);
            if (this.sourceBitmap != null) {
                fitPreview((float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
            }
            if (!CollageArtActivity.this.freeMode) {
                rebuildLayouts((int) (computeCropRatio.x * scale), (int) (scale * computeCropRatio.y));
            }
            // resetLayout already invalidates and reapplies the sticker matrix, so the else branch
            // repeats those steps only for the other modes.
            if (this.editMode == 2) {
                resetLayout();
            } else {
                postInvalidate();
                CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getSelectedMatrix());
            }
        }

        /**
         * This returns -1 when nothing is selected; otherwise it returns whatever applyStyle
         * returns.
         */
        public final int adjustSelectedCell(int amount) {
            if (this.activeCell < 0) {
                return -1;
            }
            int mode = this.cellGroups.get(this.activeLayout).cells[this.activeCell].applyStyle(amount, gridLocked);
            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getSelectedMatrix());
            return mode;
        }

        public final void resetAllCells() {
            for (int group = 0; group < this.cellGroups.size(); group++) {
                for (CollageCell collageCell : this.cellGroups.get(group).cells) {
                    collageCell.clearFilter(gridLocked);
                }
            }
        }

        public void applyEditMode() {
            int mode = this.editMode;
            if (mode == 0) {
                // Mode 0 restores the side margin and layout index saved by mode 1. The zoom
                // progress is put back only if it is still at 0.
                CollageSettings.sideMargin = this.labelSize;
                CollageArtActivity.this.baseWidth = 1.0f;
                CollageArtActivity.this.baseHeight = 1.0f;
                rebuildCollage(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.selectedTab);
                setCurrentGroup(this.pendingIndex);
                if (CollageArtActivity.this.zoomScale.getProgress() == 0) {
                    applyScale(0, this.matrix, this.lastSize, true);
                    CollageArtActivity.this.zoomScale.setProgress(this.lastSize);
                }
            } else if (mode == 1) {
                // baseWidth becomes the first bitmap's aspect ratio, for example 1200×800 gives
                // 1.5. This is float division, so a zero height gives Infinity or NaN, not an
                // exception.
                CollageArtActivity.this.baseWidth = ((float) CollageArtActivity.this.bitmaps[0].getWidth()) / CollageArtActivity.this.bitmaps[0].getHeight();
                CollageArtActivity.this.baseHeight = 1.0f;
                this.labelSize = CollageSettings.sideMargin;
                this.pendingIndex = this.activeLayout;
                rebuildCollage(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.selectedTab);
                // The zoom progress is saved after the rebuild and before it is forced to 0, so
                // mode 0 can bring it back.
                this.lastSize = CollageArtActivity.this.zoomScale.getProgress();
                applyScale(0, this.matrix, getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value), true);
                CollageArtActivity.this.zoomScale.setProgress(0);
            } else if (mode == 2) {
                // Mode 2 drops the side margin entirely before the page bitmap loads and the
                // collage is rebuilt.
                CollageSettings.sideMargin = 0.0f;
                loadPageBitmap(CollageArtActivity.getTextSize(CollageArtActivity.this), false);
                CollageArtActivity.this.baseWidth = 1.0f;
                CollageArtActivity.this.baseHeight = 1.0f;
                rebuildCollage(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.selectedTab);
                applyScale(0, this.matrix, getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value), true);
                CollageArtActivity.this.zoomScale.setProgress(0);
                setCurrentGroup(0);
            }
            invalidate();
        }

        /**
         * The current zoom progress and a copy of the matrix are kept as the starting state. Any
         * pending task is removed first, so only one runs, 150 ms later.
         */
        public void startSeekAnimation() {
            SeekBar zoom = CollageArtActivity.this.zoomScale;
            if (zoom != null) {
                this.activePointer = zoom.getProgress();
            } else {
                this.activePointer = 0;
            }
            this.drawMatrix = new Matrix(this.matrix);
            this.animStep = 0;
            removeCallbacks(this.longPressTask);
            postDelayed(this.longPressTask, 150L);
        }

        public void clearSelection() {
            CollageArtActivity.this.editContainer.setVisibility(View.INVISIBLE);
            // -1 means no cell is selected. onDraw, adjustSelectedCell and selectCellAt all test
            // for activeCell >= 0.
            this.activeCell = -1;
            postInvalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (this.drawMode == 5) {
                int width = getWidth();
                int height = getHeight();
                float f = (float) width;
                // Both sizes derive from the view width alone. A width of 1080 with widthRatio 1
                // gives cellWidth 270.
                this.cellWidth = this.widthRatio * f / 4.0f;
                this.cellHeight = this.heightRatio * f / 4.0f;
                canvas.save();
                if (this.layoutMode == 2) {
                    // In layout mode 2, each copy is inset by (k+1) steps. With cellCount 3 and
                    // cellWidth 270, stepX is 67.5, giving insets of 67.5, 135 and 202.5 on each
                    // side.
                    float stepX = this.cellWidth / (this.cellCount + 1);
                    float stepY = this.cellHeight / (this.cellCount + 1);
                    for (int k = 0; k < this.cellCount; k++) {
                        float step = (float) (k + 1);
                        float insetX = step * stepX;
                        float insetY = step * stepY;
                        this.cellRects[k].set(this.offsetX + insetX, this.offsetY + insetY, this.offsetX + this.widthRatio * f - insetX, this.offsetY + this.heightRatio * f - insetY);
                    }
                }
                // The height also comes from the width (heightRatio * f), so the collage box
                // scales with width only.
                this.boundsRect.set((float) this.offsetX, (float) this.offsetY, this.offsetX + this.widthRatio * f, this.offsetY + this.heightRatio * f);
                // The whole canvas is painted with borderPaint2 first. Backgrounds and cells are
                // drawn over it.
                canvas.drawPaint(this.borderPaint2);
                if (this.layoutMode == 0) {
                    canvas.drawRect(this.boundsRect, this.backgroundPaint);
                }
                if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled() && (this.layoutMode == 1 || this.layoutMode == 2)) {
                    this.cellRect.set(this.boundsRect);
                    canvas.drawBitmap(this.sourceBitmap, this.clipRect, this.cellRect, this.bitmapPaint);
                    if (this.layoutMode == 2) {
                        for (int index = 0; index < this.cellCount; index++) {
                            canvas.drawBitmap(this.sourceBitmap, this.clipRect, this.cellRects[index], this.bitmapPaint);
                        }
                    }
                }
                if (!CollageArtActivity.this.freeMode) {
                    canvas.setMatrix(this.matrix);
                }
                int layer = 0;
                if (!CollageArtActivity.this.freeMode) {
                    float margin = CollageSettings.sideMargin;
                    // Flag 31 is Canvas.ALL_SAVE_FLAG. The layer reaches sideMargin past each
                    // side, and its id is passed to each cell's draw.
                    layer = canvas.saveLayer(-margin, 0.0f, margin + f, (float) height, null, 31);
                }
                for (int index = 0; index < this.cellGroups.get(this.activeLayout).cells.length; index++) {
                    boolean z;
                    if (index == this.cellGroups.get(this.activeLayout).getSelectedIndex()) {
                        z = true;
                    } else {
                        z = false;
                    }
                    if (CollageArtActivity.this.freeMode) {
                        this.cellGroups.get(this.activeLayout).cells[index].drawSelected(canvas, width, height, index == this.activeCell, this.hasPendingBitmap);
                    } else {
                        this.cellGroups.get(this.activeLayout).cells[index].draw(canvas, width, height, layer, z, false, this.cellGroups.get(this.activeLayout).cells.length == 1);
                    }
                }
                // The selection outline is drawn only when there is more than one cell.
                if (!CollageArtActivity.this.freeMode && this.activeCell >= 0 && this.cellGroups.get(0).cells.length > 1) {
                    canvas.drawRect(this.cellGroups.get(this.activeLayout).cells[this.activeCell].bounds, this.borderPaint3);
                }
                if (!(this.overlayBitmap == null || this.overlayBitmap.isRecycled())) {
                    canvas.drawBitmap(this.overlayBitmap, null, this.borderRect, this.bitmapPaint);
                }
                // Cover everything outside the collage bounds
                if (CollageArtActivity.this.freeMode) {
                    // In free mode, four bands cover everything outside boundsRect, so cells
                    // dragged past the edge are hidden.
                    canvas.restore();
                    this.topRect.set(0.0f, 0.0f, (float) canvas.getWidth(), this.boundsRect.top);
                    this.insetBounds.set(0.0f, this.boundsRect.top, this.boundsRect.left, this.boundsRect.bottom);
                    this.rightRect.set(this.boundsRect.right, this.boundsRect.top, (float) canvas.getWidth(), this.boundsRect.bottom);
                    this.bottomRect.set(0.0f, this.boundsRect.bottom, (float) canvas.getWidth(), (float) canvas.getHeight());
                    Paint paint = this.borderPaint2;
                    canvas.drawRect(this.topRect, paint);
                    canvas.drawRect(this.insetBounds, paint);
                    canvas.drawRect(this.rightRect, paint);
                    canvas.drawRect(this.bottomRect, paint);
                } else {
                    // offsetX 0 means the collage fills the width. Bands are drawn above and below
                    // it. When offsetY is 0 instead, the bands go left and right.
                    if (this.offsetX == 0) {
                        canvas.restore();
                        canvas.setMatrix(this.borderMatrix);
                        canvas.drawRect(0.0f, 0.0f, (float) this.padding, (float) this.offsetY, this.borderPaint2);
                        canvas.drawRect((float) this.offsetX, this.offsetY + f * this.heightRatio, (float) this.padding, (float) this.bottomY, this.borderPaint2);
                    } else {
                        int top = this.offsetY;
                        canvas.restore();
                        if (top == 0) {
                            canvas.setMatrix(this.borderMatrix);
                            canvas.drawRect(0.0f, 0.0f, (float) this.offsetX, (float) this.bottomY, this.borderPaint2);
                            canvas.drawRect(this.offsetX + f * this.widthRatio, (float) this.offsetY, (float) this.padding, (float) this.bottomY, this.borderPaint2);
                        }
                    }
                }
                if (!CollageArtActivity.this.freeMode && this.cellLists != null && this.cellLists.get(this.activeLayout).showArrows) {
                    canvas.setMatrix(this.matrix);
                    // Part centres are relative to the collage origin, hence the shift by the
                    // offsets.
                    canvas.translate((float) this.offsetX, (float) this.offsetY);
                    ArrayList<StickerPart> arrayList = this.cellLists.get(this.activeLayout).parts;
                    if (arrayList != null && !arrayList.isEmpty()) {
                        for (int index = 0; index < arrayList.size(); index++) {
                            if (!arrayList.get(index).hidden) {
                                // -1 is opaque white. The selected part is then recoloured.
                                this.arrowPaint.setColor(-1);
                                if (this.cellLists.get(this.activeLayout).selectedPartIndex == index) {
                                    this.arrowPaint.setColor(b.i.e.a_2.a(CollageArtActivity.this.appContext, filtersforselfie.sweet.face.camera.R.color.collage_double_arrow_selected));
                                }
                                canvas.drawCircle(arrayList.get(index).center.x, arrayList.get(index).center.y, this.arrowRadius, this.arrowPaint);
                                canvas.drawCircle(arrayList.get(index).center.x, arrayList.get(index).center.y, this.arrowRadius, this.borderPaint);
                                this.arrowMatrix.reset();
                                // The half-size shift puts the arrow bitmap's centre on the part
                                // centre. Integer division means an odd width such as 25 shifts by
                                // 12, not 12.5.
                                this.arrowMatrix.postTranslate(arrayList.get(index).center.x - ((float) (this.arrowBitmap.getWidth() / 2)), arrayList.get(index).center.y - ((float) (this.arrowBitmap.getHeight() / 2)));
                                // 57.29577951308232 is 180/π, so this is atan(1/ratio) in degrees,
                                // negated. Ratio 1 gives -45°; ratio 0 gives 1/0 = Infinity and
                                // atan of that gives -90°, so a zero ratio does not throw.
                                this.arrowMatrix.postRotate(-(float) (Math.atan(1.0f / arrayList.get(index).ratio) * 57.29577951308232d), arrayList.get(index).center.x, arrayList.get(index).center.y);
                                canvas.drawBitmap(this.arrowBitmap, this.arrowMatrix, this.arrowPaint);
                            }
                        }
                    }
                }
            }
        }
    }
}
