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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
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

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import modules.collage.core.engine.grid.cell.CollageCell;
import modules.collage.core.engine.grid.cell.PageLayout;
import modules.collage.core.engine.grid.decor.DecorateData;
import modules.collage.core.engine.grid.effect.BitmapProcessor;
import modules.collage.core.engine.grid.effect.EffectParams;
import modules.collage.core.engine.grid.effect.storage.FileUtils;
import modules.collage.core.engine.grid.layout.LayoutGenerator;
import modules.collage.core.engine.grid.layout.SlotMapping;
import modules.photo.app.adapter.LayoutAdapter;
import modules.photo.app.model.FontManager;
import modules.photo.app.util.ActionHandler;
import modules.photo.app.util.ViewUtils;
import modules.photo.app.view.sticker.EditorCallback;
import modules.photo.app.view.sticker.StickerData;
import modules.photo.app.view.sticker.StickerView;
import modules.photo.app.view.text.TextData;
import modules.photo.app.view.text.TextRenderer;
import modules.photo.app.view.text.TextStickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {

    /**
     * This field is static, so it is shared by every instance in the process.
     */
    public static boolean gridLocked = false;
    public ActionHandler imageHelper;
    public FrameLayout stickerContainer;
    public Bitmap[] bitmaps;
    public float touchX;
    public float touchY;
    public ViewFlipper viewFlipper;
    public LayoutAdapter gridLayout;
    public CollageView collageView;
    public ViewGroup containerGroup;
    public SeekBar borderSeekBar;
    public RelativeLayout middleLayout;
    public TextView sizeLabel;
    public NinePatchDrawable frameDrawable;
    public CircleSizePaint circlePaint;
    public Button applyButton;
    public EffectParams[] cellFilters;
    public FontManager backgroundHolder;
    public LinearLayout bottomBar;
    public SeekBar sizeSeekBar;
    public LinearLayout subToolsContainer;
    public SeekBar cornerSeekBar2;
    public StickerView selectedSticker;
    public View contentView;
    public View middleSeparator;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public ImageView gridButton;
    public DrawView drawView;
    public Animation fadeAnimation;
    public SeekBar subControlBar;

    public int buttonCount = 11;

    public Bitmap deleteIcon = null, blendBitmap = null;

    public Context appContext = this;

    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();

    public boolean freeMode = false;

    public SeekBar.OnSeekBarChangeListener seekBarListener = new CollageSeekBarListener();
    /**
     * Both default to 1, which gives a square ratio until they are set.
     */
    public float baseWidth = 1.0F;
    public float baseHeight = 1.0F;
    public float zoomScale = 1.0F;
    public boolean filterWarningShown = false;
    public int stickerGridContainerId = filtersforselfie.sweet.face.camera.R.id.sticker_grid_fragment_container;
    // When set, the next tapped cell is swapped with the previously selected one
    public boolean defaultTimeout = false;


    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection scanner;
        public String mimeType;
        public String filePath;

        /**
         * Scanning is asynchronous: this connects here, scans once the service is connected and
         * disconnects when the scan completes.
         */
        public MediaScanner(Context context, File file, String mime) {
            final MediaScanner self = this;

            self.filePath = file.getAbsolutePath();
            self.scanner = new MediaScannerConnection(context, self);
            self.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            final MediaScanner self = this;

            self.scanner.scanFile(self.filePath, self.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            final MediaScanner self = this;

            self.scanner.disconnect();
        }
    }

    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUp() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // On touch-up the decoration takes the selected cell's matrix. With no matrix
                    // it is left unchanged.
                    Matrix matrix = CollageArtActivity.this.getSelectedMatrix();
                    if (matrix != null) {
                        data.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    public class CollageView extends View {
        public RectF bounds;
        public int touchMode;
        public float lastX;
        public float lastY;
        public Bitmap[] cellBitmaps;
        public int offsetX;
        public int offsetY;
        public boolean dirty;
        public Bitmap sourceBitmap;
        public int borderWidth;
        public BitmapProcessor bitmapProcessor;
        public float minScale = 0.1F;
        public int screenWidth;
        public int screenHeight;
        public int layoutWidth;
        public int layoutHeight;
        public Runnable animator;
        public int layoutMode;
        public RectF frameRect;
        public Rect bitmapSrcRect;
        public int patternCount;
        public RectF[] patternRects;
        public int activeLayout;
        public RectF clipRect;
        public boolean touchLocked;
        public boolean isAnimating;
        public Paint borderPaint;
        public float lastScale;
        public float[] matrixValues;
        public int backgroundColor;
        public boolean showBorder;
        public float densityScale;
        public Paint bitmapPaint;
        public Paint shadowPaint;
        public Paint backgroundPaint;
        public RectF selectionRect;
        public int activeCell;
        public List<PageLayout> cellGroups;
        public Matrix sizeMatrix;
        public float currentScale;
        public ArrayList<Float> angles;
        public long lastTouchTime;
        public int editMode;
        public float widthRatio;
        public float heightRatio;
        public int padding;
        public Paint selectionPaint;
        public RectF cropRect;
        public ScaleGestureDetector scaleDetector;

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                CollageView view = CollageView.this;
                if (!view.isAnimating) {
                    CollageView.scaleOrMove(view.outerActivity().collageView, event.getX(), event.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                if (current.activeLayout < 0) {
                    // Returning false leaves the double tap unconsumed when no layout is active.
                    return false;
                }
                CollageView.spaceOf(current, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Selection already ran in onSingleTapUp, which fires first, so the confirmed tap
                // is only consumed.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                CollageView view = CollageView.this;
                if (!view.isAnimating) {
                    CollageView.scaleOrMove(view.outerActivity().collageView, event.getX(), event.getY(), true);
                }
                return true;
            }
        }

        public PointF computeCropRatio() {
            final CollageView self = CollageView.this;

            self.widthRatio = 1.0F;
            self.heightRatio = 1.0F;

            self.heightRatio = baseHeight / baseWidth;

            // Outside free mode the height ratio is capped at 1.25 and the width shrinks to keep
            // the aspect. For example, 1 x 2 becomes 0.625 x 1.25.
            if (!freeMode) {
                if (self.heightRatio > 1.25F) {
                    self.widthRatio = 1.25F / self.heightRatio;
                    self.heightRatio = 1.25F;
                }
            }
            return new PointF(self.widthRatio, self.heightRatio);
        }

        public void loadPageBitmap(int index, boolean patternMode) {
            final CollageView self = CollageView.this;

            // Edit mode 2 always uses the plain layout, whatever the caller passes.
            if (CollageArtActivity.this.collageView.editMode == 2) {
                patternMode = false;
            }

            if (self.bitmapProcessor == null)
                self.bitmapProcessor = new BitmapProcessor();


            if (patternMode) {
                self.layoutMode = 2;

                if (!CollageArtActivity.this.freeMode && self.editMode != 2) {
                    CollageArtActivity.this.cornerSeekBar2.setProgress(CollageArtActivity.this.cornerSeekBar2.getMax());
                }
            } else {
                self.layoutMode = 1;
            }

            // When a background is set, page 0 shows it unprocessed and passes 0 to setTextSize,
            // while other pages run it through the processor. Without a background the first photo
            // is processed instead, so bitmaps must hold at least one entry.
            if (backgroundHolder != null && backgroundHolder.background != null && !backgroundHolder.background.isRecycled() && index == 0) {
                self.sourceBitmap = backgroundHolder.background;
                CollageArtActivity.setTextSize(CollageArtActivity.this, 0);
            } else if (backgroundHolder != null && backgroundHolder.background != null && !backgroundHolder.background.isRecycled()) {
                self.sourceBitmap = self.bitmapProcessor.process(CollageArtActivity.this, backgroundHolder.background, index);
                CollageArtActivity.setTextSize(CollageArtActivity.this, self.bitmapProcessor.getMode());
            } else {
                self.sourceBitmap = self.bitmapProcessor.process(CollageArtActivity.this, bitmaps[0], index);
                CollageArtActivity.setTextSize(CollageArtActivity.this, self.bitmapProcessor.getMode());
            }

            // The preview is fitted only when a bitmap was produced, but the view is invalidated
            // in both cases.
            if (self.sourceBitmap != null) {
                int sourceWidth = self.sourceBitmap.getWidth();
                int sourceHeight = self.sourceBitmap.getHeight();
                self.fitPreview((float) sourceWidth, (float) sourceHeight);
            }
            self.postInvalidate();
        }

        // Renders the current page with its background, stickers, text and drawings into a JPEG file
        // and returns the file's path.
        public final String saveImage(int size, int border) {
            float sizeF = size;
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int width = (int) (view.widthRatio * sizeF);
            int height = (int) (view.heightRatio * sizeF);
            // The output is sized so its longer side equals ViewUtils.dpToPx of 1500, whatever the
            // preview size. For example, width 1000 and height 1250 with 3000 px give scale 2.4
            // and a 2400 x 3000 bitmap.
            float scale = (float) ViewUtils.dpToPx(activity.appContext, 1500.0F) / Math.max(width, height);
            float widthF = width;
            int scaledWidth = (int) (widthF * scale);
            float heightF = height;
            int scaledHeight = (int) (heightF * scale);
            // A scaled side that comes out as zero or less keeps its unscaled value.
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
            // Everything drawn below uses unscaled page coordinates (widthF, heightF), and this
            // prescale maps them onto the larger bitmap.
            matrix.preScale(scale, scale);
            canvas.setMatrix(matrix);
            if (this.layoutMode == 0) {
                canvas.drawRect(0.0F, 0.0F, widthF, heightF, backgroundPaint);
            }
            Bitmap source = this.sourceBitmap;
            if (source != null && !source.isRecycled()) {
                int mode = this.layoutMode;
                if (mode == 1 || mode == 2) {
                    if (this.layoutMode == 2) {
                        // Nested frames, each inset one step further than the previous one
                        int count = this.patternCount;
                        // Each frame is inset one step further, and the steps split a quarter of
                        // each side into count + 1 parts. With widthF 1000 and three frames the
                        // step is 62.5, giving insets of 62.5, 125 and 187.5, so no frame reaches
                        // a quarter of the width.
                        float stepX = widthF / 4.0F / (count + 1);
                        float stepY = heightF / 4.0F / (count + 1);
                        for (int i = 0; i < this.patternCount; i++) {
                            RectF rect = patternRects[i];
                            float step = i + 1;
                            float insetX = step * stepX;
                            float insetY = step * stepY;
                            rect.set(insetX, insetY, widthF - insetX, heightF - insetY);
                        }
                    }
                    RectF fullRect = new RectF(0.0F, 0.0F, widthF, heightF);
                    Bitmap current = this.sourceBitmap;
                    if (current != null && !current.isRecycled()) {
                        canvas.drawBitmap(this.sourceBitmap, bitmapSrcRect, fullRect, bitmapPaint);
                    }
                    if (this.layoutMode == 2) {
                        for (int i = 0; i < this.patternCount; i++) {
                            Bitmap tile = this.sourceBitmap;
                            if (tile != null && !tile.isRecycled()) {
                                canvas.drawBitmap(this.sourceBitmap, bitmapSrcRect, patternRects[i], bitmapPaint);
                            }
                        }
                    }
                }
            }
            float zoom = this.currentScale;
            // Post operations apply after the preScale, so the zoom pivots on the centre of the
            // output bitmap in output pixels. The offset translation is pre-applied, so it is in
            // unscaled page units.
            matrix.postScale(zoom, zoom, width / 2.0F, height / 2.0F);
            matrix.preTranslate(-offsetX, -offsetY);
            canvas.setMatrix(matrix);
            float layerZoom = this.currentScale;
            int saveLayer = canvas.saveLayer(-size / layerZoom, -border / layerZoom, offsetX + sizeF / layerZoom,
                    offsetY + border / layerZoom, null, 31);
            for (int i = 0; i < page.cells.length; i++) {
                boolean selected = i == page.getSelectedIndex();
                if (CollageArtActivity.this.freeMode) {
                    page.cells[i].draw(canvas, width, height, false, false);
                } else {
                    CollageCell[] cells = page.cells;
                    cells[i].drawLayer(canvas, width, height, saveLayer, selected, true, cells.length == 1);
                }
            }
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
                        // setMatrix replaces the page matrix. Stickers, text and drawings
                        // therefore get only their own transform, the pan offset and the output
                        // scale, not the page zoom.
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
                        canvas.drawBitmap(drawing.getDrawingCache(), drawing.getxLeft(), 0.0F, drawing.paint);
                        Log.e("position", "left " + drawing.getxLeft() + " top " + drawing.getLeft());
                    } else if (childAt instanceof TextStickerView) {
                        TextData textData = ((TextStickerView) childAt).getTextData();
                        if (!textData.usesDefaultMatrix()) {
                            childMatrix.set(textData.getMatrix());
                        }
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        TextRenderer.draw(canvas, textData, padding);
                    }
                }
            }
            if (CollageArtActivity.getOverlayContainer(CollageArtActivity.this) != null) {
                for (int i = 0; i < CollageArtActivity.getOverlayContainer(CollageArtActivity.this).getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View childAt = CollageArtActivity.getOverlayContainer(CollageArtActivity.this).getChildAt(i);
                    if (childAt instanceof DrawView) {
                        DrawView drawing = (DrawView) childAt;
                        drawing.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawing.getDrawingCache(), drawing.getxLeft(), 0.0F, drawing.paint);
                        Log.e("position", "left " + drawing.getxLeft() + " top " + drawing.getLeft());
                    }
                }
            }
            // Restoring to this count composites the layer that the cells, stickers and drawings
            // were drawn into.
            canvas.restoreToCount(saveLayer);
            // The file is named after the current time in milliseconds plus ".jpg", under the save
            // directory, and its parent folders are created first.
            String path = FileUtils.getSaveDirectory(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis())
                    + ".jpg";
            new File(path).getParentFile().mkdirs();
            // The image is written as JPEG at quality 90. Write errors are only printed, and the
            // path is returned either way.
            try {
                OutputStream stream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The full-size bitmap is recycled once written, so only the path outlives the call.
            bitmap.recycle();
            return path;
        }

        public void cycleEditMode() {
            final CollageView self = CollageView.this;

            // This cycles the mode 0 → 1 → 2 → 0, and entering mode 2 also resets the layout.
            if (self.editMode == 0) {
                setEditMode(1);
            } else if (self.editMode == 1) {
                setEditMode(2);
                resetLayout();
            } else {
                setEditMode(0);
            }
        }

        public final void selectPieceAt(float x, float y, boolean deselectOnTap) {
            final CollageView self = CollageView.this;

            final int gotIndex = self.activeCell;

            // Every cell is tested and the last one containing the point wins, so with overlapping
            // regions the higher index is picked. A tap outside all cells leaves the previous
            // selection in place.
            for (int index = 0; index < self.cellGroups.get(self.activeLayout).cells.length; index++) {

                if (self.cellGroups.get(self.activeLayout).cells[index].region.contains((int) x, (int) y)) {
                    self.activeCell = index;
                }
            }

            // A swap needs two distinct valid indices. The flag stays set until a swap happens, so
            // tapping the same cell keeps waiting.
            if (defaultTimeout) {

                if (gotIndex != self.activeCell) {
                    if (gotIndex > -1 && self.activeCell > -1) {

                        swapCells(self.activeCell, gotIndex);

                        defaultTimeout = false;
                    }
                }
            } else {
                if (self.borderWidth == self.activeCell && deselectOnTap) {
                    clearSelection();
                } else if (self.activeCell >= 0 && self.cellGroups.get(0).cells.length > 0) {
                    containerGroup.setVisibility(View.VISIBLE);
                    selectTool(10, -1);
                }
            }

            // The selected cell's current x scale is cached so later scaling starts from it.
            if (self.activeCell >= 0) {
                self.cellGroups.get(self.activeLayout).cells[self.activeCell].getValues(self.matrixValues);
                self.lastScale = self.matrixValues[Matrix.MSCALE_X];
            }

            self.postInvalidate();
        }

        public final void setEditMode(int selectedId) {
            final CollageView self = CollageView.this;


            self.editMode = selectedId;

            // After every mode change, stickers are re-aligned to the selected cell's matrix.
            applyEditMode();
            CollageArtActivity activity = CollageArtActivity.this;
            activity.applyMatrixToStickers(activity.getSelectedMatrix());
        }

        public final void applyPieceScale(int layoutIndex, float progress, boolean updateMapping) {
            final CollageView self = CollageView.this;

            self.densityScale = progress;

            for (int index = 0; index < self.cellGroups.get(layoutIndex).cells.length; index++) {
                CollageCell cell = self.cellGroups.get(layoutIndex).cells[index];

                // The factor is the page's entry in angles divided by 500, times the progress. An
                // entry of 250 gives half the progress, and progress 0 always gives 0.
                float scaleFactor = self.angles.get(layoutIndex) / 500.0F * progress;

                cell.setScale(scaleFactor, self.padding, self.padding);

                // Grid and lock adjustments are skipped in free mode.
                if (!CollageArtActivity.this.freeMode) {
                    cell.applyGrid(updateMapping, gridLocked);
                    cell.applyLock(updateMapping, gridLocked);
                }
            }

            self.postInvalidate();
        }

        // Removes the cell at index and rebuilds every layout page for the remaining photos.
        public final void removeCell(int index, int size, int border) {
            CollageCell[] oldCells = cellGroups.get(0).cells;
            if (index >= 0 && index < cellGroups.get(0).cells.length) {
                int remaining = cellGroups.get(0).cells.length - 1;
                Bitmap[] keptCellBitmaps = new Bitmap[remaining];
                Bitmap[] keptSources = new Bitmap[remaining];
                int next = 0;
                // This walks every old cell (remaining + 1 of them) and copies all but the removed
                // one, so entries past the index shift down by one. With 3 cells and index 1, old
                // 0 stays at 0 and old 2 becomes 1.
                for (int i = 0; i < keptCellBitmaps.length + 1; i++) {
                    if (i != index) {
                        keptCellBitmaps[next] = cellGroups.get(0).cells[i].getBitmap();
                        keptSources[next] = CollageArtActivity.this.bitmaps[i];
                        next++;
                    }
                }
                // Only the removed photo and its cell bitmap are recycled. The kept ones are still
                // referenced by the new arrays and must stay alive.
                CollageArtActivity.this.bitmaps[index].recycle();
                cellGroups.get(0).cells[index].getBitmap().recycle();
                cellGroups.clear();
                angles.clear();
                CollageArtActivity activity = CollageArtActivity.this;
                LayoutGenerator generator = LayoutGenerator.create(activity, remaining, size, size, activity.freeMode);
                // The cell count comes from the first layout, and every page gets an array of that
                // length filled for the kept photos.
                int cellCount = generator.layouts.get(0).points.size();
                // The photo array is replaced with the kept sources before any page is built.
                // Mapped cells below read owner.bitmaps[i], so they must see the compacted order,
                // not the old one.
                CollageArtActivity.this.bitmaps = keptSources;
                for (int page = 0; page < generator.layouts.size(); page++) {
                    CollageCell[] cells = new CollageCell[cellCount];
                    for (int i = 0; i < keptCellBitmaps.length; i++) {
                        boolean mapped;
                        int target;
                        if (generator.layouts.get(page).slotMappings != null
                                && !generator.layouts.get(page).slotMappings.isEmpty()) {
                            mapped = false;
                            target = -1;
                            for (SlotMapping mapping : generator.layouts.get(page).slotMappings) {
                                if (i == mapping.index) {
                                    target = mapping.target;
                                    mapped = true;
                                }
                            }
                        } else {
                            mapped = false;
                            target = -1;
                        }
                        // Mapped cells are rebuilt from the source photo with no corners and use
                        // the mapping's target.
                        if (mapped) {
                            PointF[] points = generator.layouts.get(page).points.get(i);
                            CollageArtActivity owner = CollageArtActivity.this;
                            Bitmap source = owner.bitmaps[i];
                            int cellOffsetX = this.offsetX;
                            int cellOffsetY = this.offsetY;
                            boolean free = owner.freeMode;
                            Bitmap icon = owner.deleteIcon;
                            Bitmap blend = owner.blendBitmap;
                            int cellPadding = this.padding;
                            boolean framed = generator.layouts.get(page).isFramed();
                            boolean locked = CollageArtActivity.gridLocked;
                            cells[i] = new CollageCell(points, source, null, cellOffsetX, cellOffsetY, free, i, false, icon,
                                    blend, cellPadding, framed, target, size, size, locked);
                            CollageArtActivity current = CollageArtActivity.this;
                            if (current.freeMode) {
                                cells[i].setFrameDrawable(current.frameDrawable);
                            }
                        } else {
                            // Unmapped cells keep their current cell bitmap and get the layout's
                            // corners. The page's selected cell gets weight 4 and the others get
                            // 1.
                            int weight = i == generator.layouts.get(page).getSelectedIndex() ? 4 : 1;
                            PointF[] points = generator.layouts.get(page).points.get(i);
                            Bitmap source = keptCellBitmaps[i];
                            int[] corners = generator.layouts.get(page).getCorners(i);
                            int cellOffsetX = this.offsetX;
                            int cellOffsetY = this.offsetY;
                            CollageArtActivity owner = CollageArtActivity.this;
                            boolean free = owner.freeMode;
                            Bitmap icon = owner.deleteIcon;
                            Bitmap blend = owner.blendBitmap;
                            int cellPadding = this.padding;
                            boolean framed = generator.layouts.get(page).isFramed();
                            boolean locked = CollageArtActivity.gridLocked;
                            cells[i] = new CollageCell(points, source, corners, cellOffsetX, cellOffsetY, free, i, true, icon,
                                    blend, cellPadding, weight, framed, size, size, locked);
                            CollageArtActivity current = CollageArtActivity.this;
                            if (current.freeMode) {
                                cells[i].setFrameDrawable(current.frameDrawable);
                            }
                        }
                    }
                    if (CollageArtActivity.this.freeMode) {
                        // Keep the free-mode transforms of the cells that stay
                        for (int i = 0; i < oldCells.length; i++) {
                            // This uses the same shift as the copy loop. Cells before the index
                            // keep their slot, cells after it move down one, and the removed
                            // cell's transform is dropped.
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
                    layout.setSelectedIndex(generator.layouts.get(page).getSelectedIndex());
                    cellGroups.add(layout);
                    angles.add(Float.valueOf(measureCells(cells)));
                }
                activeLayout = 0;
                LayoutAdapter adapter = CollageArtActivity.this.gridLayout;
                adapter.selectedIndex = 0;
                // Thumbnail sets are indexed by photo count minus one.
                adapter.setItems(LayoutGenerator.thumbnails[remaining - 1]);
                CollageArtActivity.this.gridLayout.refresh();
                if (!CollageArtActivity.this.freeMode) {
                    rebuildCollage(size, border);
                }
                clearSelection();
                invalidate();
                if (keptCellBitmaps.length == 1) {
                    CollageArtActivity.refreshLayout(CollageArtActivity.this);
                }
                // With one photo left, the piece scale resets to 0. When the page is unzoomed and
                // not in free mode, the default cell size is also applied.
                if (remaining == 1) {
                    applyPieceScale(0, 0.0F, false);
                    if (currentScale == 1.0F && !CollageArtActivity.this.freeMode) {
                        applyCellSize(0, sizeMatrix, getResources()
                                .getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value), true);
                    }
                }
                if (!CollageArtActivity.this.freeMode) {
                    float sizeF = size;
                    updateSize((int) (widthRatio * sizeF), (int) (sizeF * heightRatio));
                }
            }
        }
    }

}
