package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import photoeditor.collage.lib.draw.model.decor.DecorateData;
import photoeditor.collage.lib.draw.model.grid.CollageCell;
import photoeditor.collage.lib.draw.model.grid.PageLayout;
import photoeditor.collage.lib.draw.model.grid.StickerLayer;
import photoeditor.collage.lib.draw.model.grid.StickerPart;
import photoeditor.core.app.adapter.ItemAdapter;
import photoeditor.core.app.util.ActionHandler;
import photoeditor.core.app.util.ViewUtils;
import photoeditor.core.app.view.editor.EditorCallback;
import photoeditor.core.app.view.editor.EditorPanel;
import photoeditor.core.app.view.gesture.BrushHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    /**
     * This field is static, so all instances of the activity in the process share one value.
     */
    public static boolean gridLocked = false;
    public ActionHandler imageHelper;
    public EditorPanel editorPanel;
    public int canvasWidth;
    public CollageView collageView;
    public LinearLayout bottomBar;
    public int layoutWidth;
    public int layoutHeight;
    public ViewGroup canvasContainer;
    public ItemAdapter itemAdapter;
    public int selectedTab;
    public RelativeLayout bottomPanel;
    public SeekBar sizeSeekBar;
    public RelativeLayout optionsLayout;
    public SeekBar alphaSeekBar;
    public NinePatchDrawable frameDrawable;
    public CircleSizePaint circlePaint;
    public Button applyButton;
    public ImageButton backButton;
    public LinearLayout bottomLayout;
    public LinearLayout bottomLayout2;
    public SeekBar spacingSeekBar;
    public ImageButton swapButton;
    public SeekBar borderSeekBar;
    public SeekBar brightnessSeekBar;
    public SeekBar opacitySeekBar;
    public SeekBar cascadeBlurSeekBar;
    public View panelView;
    public Animation slideInAnimation;
    public TextView labelView;
    public Animation slideOutAnimation;
    public SeekBar zoomSeekBar;
    public ImageView previewImage;
    public Animation animScale;
    public SeekBar radiusSeekBar;
    public int selectedIndex = -1;
    public int currentMode = 11;
    public Activity hostActivity = this;
    public boolean isEdited = false;
    public Bitmap deleteIcon = null;
    public Bitmap blendBitmap = null;
    public Context appContext = this;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    /** When set, cells can be freely moved, rotated and scaled. */
    public boolean freeMode = false;
    public float zoomScale = 1.0F;
    public boolean textEditing = false;
    public int textFragmentContainerId = filtersforselfie.sweet.face.camera.R.id.collage_text_view_fragment_container;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * The connection is opened immediately. The scan starts once it connects, and the
         * connection is closed when the scan completes.
         */
        public MediaScanner(Context context, File file, String type) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        /**
         * Invoked when the scanner connection is established.
         */
        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        /**
         * Invoked when the media scan completes.
         *
         * @param path the file path that was scanned
         * @param uri  the content URI of the scanned file
         */
        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts; any other button does nothing.
            switch (which) {
                default:
                    return;
                case DialogInterface.BUTTON_POSITIVE:
                    togglePenMode();

            }
        }
    }

    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Content view that lays out and renders a collage of photo cells.
     */
    public class CollageView extends View {
        public float touchX;
        public float cellOffsetX;
        public float touchY;
        public float cellOffsetY;
        public Bitmap[] bitmaps;
        public int offsetX;
        public int offsetY;
        public boolean isDirty;
        public int borderWidth;
        public float[] matrixValues2;
        public CollageCell frameRenderer;
        public Matrix drawMatrix;
        /**
         * Pinch and drag scaling may not shrink a cell below this factor.
         */
        public float minScale = 0.1F;
        public int columns;
        public int alpha;
        public int animStep;
        public int frameCount;
        public int pendingIndex;
        public int layoutMode;
        public RectF cellRect;
        public Rect clipRect;
        public float densityScale;
        public RectF[] cellRects;
        public int activeLayout;
        public RectF boundsRect;
        public float rotation;
        public int dragFrom;
        public boolean isAnimating;
        public boolean isAnimating2;
        public Paint borderPaint;
        public ArrayList<StickerLayer> cellLists;
        public int activePointer;
        public float scaleFactor;
        public boolean hasPendingBitmap;
        public float lastScale;
        public float arrowRadius;
        public Rect borderRect2;
        public int activeCell;
        public List<PageLayout> cellGroups;
        public Matrix matrix;
        public float xr;
        public long lastTapTime;
        public float[] sourcePoints;
        public PointF centerPoint;
        public b.i.m.c_2 gestureDetector;
        public ScaleGestureDetector scaleDetector;

        final CollageArtActivity outerActivity() { return CollageArtActivity.this; }

        /**
         * Scales the active cell on pinch gestures.
         */
        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinches are ignored until a cell is active.
                if (activeCell >= 0) {
                    scaleFactor = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        // The pinch factor is clamped to the range 0.1 to 5, so one event can
                        // neither collapse nor blow up the cell.
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        frameRenderer = cellGroups.get(activeLayout).cells[activeCell];
                        // In free mode the cell scales with its own default pivot. In grid mode it
                        // scales about the centre of its rect so that it stays in its slot.
                        if (freeMode) {
                            frameRenderer.scale(scaleFactor, scaleFactor);
                        } else {
                            frameRenderer.scale(scaleFactor, scaleFactor, frameRenderer.rect.centerX(), frameRenderer.rect.centerY());
                        }
                        invalidate();
                        requestLayout();
                    } else {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        frameRenderer = cellGroups.get(activeLayout).cells[activeCell];
                        if (freeMode) {
                            frameRenderer.scale(scaleFactor, scaleFactor);
                        } else {
                            frameRenderer.scale(scaleFactor, scaleFactor, frameRenderer.rect.centerX(), frameRenderer.rect.centerY());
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
                    float angle = brush.getAngle();
                    frameRenderer = cellGroups.get(activeLayout).cells[activeCell];
                    float currentRotation = angleOf(frameRenderer.matrix);
                    // If the cell already sits at a right angle and the gesture has moved less
                    // than 4 degrees, the rotation is held and nothing is applied.
                    if ((currentRotation == 0.0f || currentRotation == 90.0f || currentRotation == 180.0f || currentRotation == -180.0f || currentRotation == -90.0f) && Math.abs(rotation - angle) < 4.0f) {
                        hasPendingBitmap = true;
                        return;
                    }
                    // The candidate angle is currentRotation - rotation + angle. Each check pulls
                    // it onto 0, 90, 180, -180 or -90 when it is within 4 degrees of that value.
                    if (Math.abs((currentRotation - rotation) + angle) < 4.0f) {
                        angle = rotation - currentRotation;
                        hasPendingBitmap = true;
                    }
                    if (Math.abs(90.0f - ((currentRotation - rotation) + angle)) < 4.0f) {
                        angle = rotation + 90.0f - currentRotation;
                        hasPendingBitmap = true;
                    }
                    if (Math.abs(180.0f - ((currentRotation - rotation) + angle)) < 4.0f) {
                        angle = rotation + 180.0f - currentRotation;
                        hasPendingBitmap = true;
                    }
                    if (Math.abs(-180.0f - ((currentRotation - rotation) + angle)) < 4.0f) {
                        angle = rotation - 0.024902344f - currentRotation;
                        hasPendingBitmap = true;
                    }
                    if (Math.abs(-90.0f - ((currentRotation - rotation) + angle)) < 4.0f) {
                        angle = rotation - 0.049804688f - currentRotation;
                        hasPendingBitmap = true;
                    } else {
                        hasPendingBitmap = false;
                    }
                    // Only the change since the previous callback is applied. The new angle then
                    // becomes the baseline for the next call.
                    frameRenderer.rotate(rotation - angle);
                    rotation = angle;
                    invalidate();
                    requestLayout();
                }
            }
        }

        /**
         * Handles tap and double-tap gestures on the collage canvas.
         */
        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap selects the cell under the finger unless a corner press is active.
                // It reports unhandled when no layout is selected.
                if (!isAnimating2) {
                    tapSelect(collageView, e.getX(), e.getY(), false);
                }
                if (collageView.activeLayout < 0) {
                    return false;
                }
                spaceOf(collageView, 1);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap selects a cell, passing true where a double tap passes false.
                if (!isAnimating2) {
                    tapSelect(collageView, e.getX(), e.getY(), true);
                }
                return true;
            }
        }

        /**
         * Steps the frame animation of the first cell until it reaches its last step.
         */
        public class FrameAnimator implements Runnable {
            @Override
            public void run() {
                long nanoTime = System.nanoTime();
                // Elapsed milliseconds since the last step are divided by frameCount to get the
                // step size. For example, 50 ms with frameCount 10 gives a step of 5. A result of
                // zero is raised to 1, so every run advances.
                int frameDelta = (int) (((float) (nanoTime - lastTapTime)) / 1000000.0f) / frameCount;
                if (frameDelta <= 0) {
                    frameDelta = 1;
                }
                // The first run always moves to step 1, whatever time has passed.
                animStep = animStep == 0 ? animStep + 1 : animStep + frameDelta;
                applyCellScale(CollageView.this, 0, matrix, frameForStep(animStep), false);
                boolean continueAnimation = animStep < pendingIndex;
                if (!continueAnimation) {
                    isDirty = false;
                }
                if (continueAnimation) {
                    // The runnable reposts itself every dragFrom ms until animStep reaches
                    // pendingIndex. The last run copies drawMatrix back into matrix.
                    postDelayed(this, dragFrom);
                } else {
                    matrix.set(drawMatrix);
                }
                // Only the dirty area of cell 0, rounded outward to whole pixels, is redrawn.
                cellGroups.get(activeLayout).cells[0].dirtyRect.roundOut(borderRect2);
                invalidate(borderRect2);
                lastTapTime = System.nanoTime();
            }
        }

        /**
         * Handles touch: dragging, rotating and scaling cells, and moving sticker parts.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            this.scaleDetector.onTouchEvent(event);
            this.gestureDetector.a(event);
            if (freeMode) {
                // In free mode the brush helper also receives every event, which drives the
                // rotation listener.
                getBrushHelper(CollageArtActivity.this).handleTouch(event);
            }
            switch (event.getAction() & 255) {
                case 0:
                    // The cell index active at touch-down is kept in borderWidth.
                    borderWidth = activeCell;
                    touchX = event.getX();
                    touchY = event.getY();
                    this.hasPendingBitmap = false;
                    this.activePointer = event.getPointerId(0);
                    if (!freeMode || activeCell < 0) {
                        // In grid mode, or with no active cell, the touch-down point is used to
                        // pick or move a cell.
                        scaleOrMove(this.touchX, this.touchY, false);
                    } else {
                        centerPoint.set(event.getX(), event.getY());
                        matrixValues2 = cellGroups.get(activeLayout).cells[activeCell].getCenterPoint();
                        if (matrixValues2 != null) {
                            // This is the starting angle from the cell centre to the finger,
                            // negated. Later moves rotate by the difference from it.
                            xr = -ViewUtils.angleBetween(event.getX(), event.getY(), matrixValues2[0], matrixValues2[1]);
                        }
                        // The finger position at touch-down decides the gesture. Inside the cell
                        // it rotates and scales. On a corner it blocks moves and triggers the
                        // delete prompt on release.
                        this.isAnimating = cellGroups.get(activeLayout).cells[activeCell].containsPoint(event.getX(), event.getY());
                        this.isAnimating2 = cellGroups.get(activeLayout).cells[activeCell].isOnCorner(event.getX(), event.getY());
                    }
                    // Sticker hit-testing runs only in grid mode, and only when the active
                    // layout's sticker layer exists and is selectable.
                    if (freeMode || cellLists == null || cellLists.isEmpty() || !cellLists.get(activeLayout).selectable) {
                        break;
                    }
                    // The view matrix is undone using only its x scale (index 0) and its
                    // translation (indexes 2 and 5). For example, scale 2, translate x 100, touch
                    // x 300 and offsetX 20 give (300 - 100) / 2 - 20 = 80 in sticker space.
                    matrix.getValues(sourcePoints);
                    float scale = sourcePoints[0];
                    float translateX = sourcePoints[2];
                    float translateY = sourcePoints[5];
                    // The finger's offset from the origin is stored so that later moves can be
                    // applied as deltas.
                    cellOffsetX = event.getX() - this.offsetX;
                    cellOffsetY = event.getY() - this.offsetY;
                    float stickerX = (event.getX() - translateX) / scale - this.offsetX;
                    float stickerY = (event.getY() - translateY) / scale - this.offsetY;
                    cellLists.get(activeLayout).pressedIndex = -1;
                    int layerCount = 0;
                    while (true) {
                        if (layerCount >= cellLists.get(activeLayout).parts.size()) {
                            break;
                        }
                        StickerPart layer = cellLists.get(activeLayout).parts.get(layerCount);
                        // The hit tolerance is divided by the view scale so that it stays
                        // arrowRadius * 2 screen pixels at any zoom. The loop does not stop at the
                        // first hit, so the last unlocked part that matches wins.
                        if (layer.hitTest(stickerX, stickerY, (arrowRadius * 2.0f) / scale) && !layer.locked) {
                            cellLists.get(activeLayout).pressedIndex = layerCount;
                        }
                        layerCount++;
                    }
                    if (cellLists.get(activeLayout).pressedIndex >= 0) {
                        clearSelection();
                    }
                    // This returns early, so applyMatrixToStickers at the end is skipped for this
                    // event.
                    return true;
                case 1:
                    // After a sticker drag ends, the layer is normalized and each cell is
                    // re-offset before the press is cleared.
                    if (!freeMode && cellLists != null && !cellLists.isEmpty() && cellLists.get(activeLayout).selectable && cellLists.get(activeLayout).pressedIndex >= 0) {
                        cellLists.get(activeLayout).normalize();
                        for (int cellIndex = 0; cellIndex < cellGroups.get(activeLayout).cells.length; cellIndex++) {
                            cellGroups.get(activeLayout).cells[cellIndex].offsetBy(cellGroups.get(activeLayout).cells[cellIndex].offset, gridLocked);
                            applyPieceScale(activeLayout, lastScale, true);
                        }
                        cellLists.get(activeLayout).pressedIndex = -1;
                    }
                    this.hasPendingBitmap = false;
                    this.activePointer = -1;
                    if (this.isAnimating2) {
                        // A press that began on a corner asks for confirmation to delete the image
                        // when the finger lifts.
                        confirmDeleteImage();
                    }
                    this.isAnimating = false;
                    this.isAnimating2 = false;
                    invalidate();
                    break;
                case 2:
                    // A press that started on a corner ignores moves until the finger lifts.
                    if (this.isAnimating2) {
                        break;
                    }
                    int pointerIndex = event.findPointerIndex(this.activePointer);
                    float eventX = event.getX(pointerIndex);
                    float eventY = event.getY(pointerIndex);
                    if (!freeMode && cellLists != null && !cellLists.isEmpty() && cellLists.get(activeLayout).selectable && cellLists.get(activeLayout).pressedIndex >= 0) {
                        if (cellLists == null || cellLists.isEmpty()) {
                            break;
                        }
                        if (cellLists.get(activeLayout).pressedIndex >= 0) {
                            matrix.getValues(sourcePoints);
                            // The layer moves by the distance since the last event. The stored
                            // offset is then advanced, so the next move is again a delta.
                            cellLists.get(activeLayout).moveBy(eventX - cellOffsetX - this.offsetX, eventY - cellOffsetY - this.offsetY);
                            cellOffsetX = eventX - this.offsetX;
                            cellOffsetY = eventY - this.offsetY;
                            cellLists.get(activeLayout).normalize();
                            for (int cellIndex2 = 0; cellIndex2 < cellGroups.get(activeLayout).cells.length; cellIndex2++) {
                                cellGroups.get(activeLayout).cells[cellIndex2].offsetBy(cellGroups.get(activeLayout).cells[cellIndex2].offset, gridLocked);
                                applyPieceScale(activeLayout, lastScale, true);
                            }
                            invalidate();
                        }
                        // Sticker drags return here and never reach the cell move or rotate code
                        // below.
                        return true;
                    }
                    // With no active cell, a move keeps trying to pick a cell under the finger.
                    if (activeCell < 0) {
                        scaleOrMove(eventX, eventY, false);
                    }
                    if (activeCell < 0) {
                        break;
                    }
                    if (freeMode && this.isAnimating) {
                        matrixValues2 = cellGroups.get(activeLayout).cells[activeCell].getCenterPoint();
                        float currentAngle = -ViewUtils.angleBetween(eventX, eventY, matrixValues2[0], matrixValues2[1]);
                        float anchorAngle = angleOf(cellGroups.get(activeLayout).cells[activeCell].matrix);
                        if ((anchorAngle == 0.0f || anchorAngle == 90.0f || anchorAngle == 180.0f || anchorAngle == -180.0f || anchorAngle == -90.0f) && Math.abs(xr - currentAngle) < 4.0f) {
                            this.hasPendingBitmap = true;
                        } else {
                            // snap the rotation to a right angle when within four degrees of it
                            if (Math.abs((anchorAngle - xr) + currentAngle) < 4.0f) {
                                currentAngle = xr - anchorAngle;
                                this.hasPendingBitmap = true;
                            } else if (Math.abs(90.0f - ((anchorAngle - xr) + currentAngle)) < 4.0f) {
                                currentAngle = xr + 90.0f - anchorAngle;
                                this.hasPendingBitmap = true;
                            } else if (Math.abs(180.0f - ((anchorAngle - xr) + currentAngle)) < 4.0f) {
                                currentAngle = xr + 180.0f - anchorAngle;
                                this.hasPendingBitmap = true;
                            } else if (Math.abs(-180.0f - ((anchorAngle - xr) + currentAngle)) < 4.0f) {
                                currentAngle = xr + -180.0f - anchorAngle;
                                this.hasPendingBitmap = true;
                            } else if (Math.abs(-90.0f - ((anchorAngle - xr) + currentAngle)) < 4.0f) {
                                currentAngle = xr + -90.0f - anchorAngle;
                                this.hasPendingBitmap = true;
                            } else {
                                this.hasPendingBitmap = false;
                            }
                            cellGroups.get(activeLayout).cells[activeCell].rotate(xr - currentAngle);
                            xr = currentAngle;
                        }
                        // The scale ratio is the finger's distance from the cell centre now
                        // divided by its distance at the last applied step. For example, 150 / 100
                        // scales by 1.5.
                        float touchDistance = (float) Math.sqrt(((eventX - matrixValues2[0]) * (eventX - matrixValues2[0])) + ((eventY - matrixValues2[1]) * (eventY - matrixValues2[1])));
                        float anchorDistance = (float) Math.sqrt((this.centerPoint.x - matrixValues2[0]) * (this.centerPoint.x - matrixValues2[0]) + ((this.centerPoint.y - matrixValues2[1]) * (this.centerPoint.y - matrixValues2[1])));
                        float touchScale = touchDistance / anchorDistance;
                        float cellScale = cellGroups.get(activeLayout).cells[activeCell].getScale();
                        // Below minScale only growth is allowed, which keeps the cell from
                        // shrinking further.
                        if (cellScale >= this.minScale || (cellScale < this.minScale && touchScale > 1.0f)) {
                            cellGroups.get(activeLayout).cells[activeCell].scale(touchScale, touchScale);
                            // The reference point is updated only when a scale is applied, so
                            // scaling stays incremental.
                            this.centerPoint.set(eventX, eventY);
                        }
                    } else {
                        // In grid mode, or when the press began outside the cell, the cell is
                        // moved by the delta since the last event. gridLocked is passed along with
                        // it.
                        cellGroups.get(activeLayout).cells[activeCell].move(eventX - this.touchX, eventY - this.touchY, gridLocked);
                        touchX = eventX;
                        touchY = eventY;
                    }
                    invalidate();
                    break;
                case 3:
                    this.activePointer = -1;
                    this.isAnimating = false;
                    this.isAnimating2 = false;
                    break;
                case 6:
                    // A lifted secondary pointer resets the rotation baseline, so the next
                    // rotation starts from zero.
                    this.rotation = 0.0f;
                    // The upper byte of the action holds the index of the pointer that went up.
                    // For example, action 0x0106 gives (0x0106 & 0xFF00) >> 8 = 1.
                    int upIndex = (65280 & event.getAction()) >> 8;
                    if (event.getPointerId(upIndex) != this.activePointer) {
                        break;
                    }
                    // Only indexes 0 and 1 are considered. Tracking moves to whichever of the
                    // first two pointers did not lift, and the drag resumes from its current
                    // position.
                    int newPointerIndex = upIndex == 0 ? 1 : 0;
                    this.touchX = event.getX(newPointerIndex);
                    this.touchY = event.getY(newPointerIndex);
                    this.activePointer = event.getPointerId(newPointerIndex);
                    break;
            }
            // Every event that reaches this point re-applies the selected matrix to the stickers.
            applyMatrixToStickers(getSelectedMatrix());
            return true;
        }
    }

    /**
     * Resets the bounds of the active cell.
     */
    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // canvasWidth is passed for both dimensions, so the reset gives the cell square
            // bounds.
            setCellBounds(collageView, collageView.activeCell, canvasWidth, canvasWidth);
            getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {

            // Every child added to this group must be a DecorateView; any other child type throws
            // ClassCastException.
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(final DecorateData data) {
                    Matrix imageMatrix = getSelectedMatrix();
                    // When no matrix is selected, the decoration data is left unchanged.
                    if (imageMatrix != null) {
                        data.applyMatrix(imageMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
