package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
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
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import base.core.app.action.ActionHandler;
import base.core.app.font.FontManager;
import base.core.app.panel.background.BackgroundHelper;
import base.core.app.panel.brush.BrushHelper;
import base.core.app.panel.editor.EditorCallback;
import base.core.app.panel.editor.StickerLayout;
import base.engine.app.data.layout.cell.CollageCell;
import base.engine.app.data.layout.cell.PageLayout;
import base.engine.app.data.layout.cell.StickerLayer;
import base.engine.app.data.layout.effect.BitmapProcessor;
import base.engine.app.data.layout.effect.EffectParams;
import base.engine.app.data.layout.template.LayoutGenerator;
import base.engine.app.data.layout.template.SlotMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
	/**
	 * Static, so the value is shared by every instance. It is passed into each CollageCell and
	 * each setBitmap call.
	 */
	public static boolean gridLocked = false;
	public ActionHandler imageHelper;
	public StickerLayout frameManager;
	public Button[] menuButtons;
	public FrameLayout stickerContainer;
	public Bitmap[] bitmaps;
	public BackgroundHelper backgroundHelper;
	public float baseScale;
	public float canvasScaleY;
	public ViewFlipper viewFlipper;
	public int canvasWidth;
	public RecyclerView patternList;
	public CollageView collageView;
	public b.b.k.b_2 alertDialog;
	public LinearLayout bottomBar;
	public int pendingCount;
	public ViewGroup containerGroup;
	public int selectedTab;
	public BrushHelper brushHelper;
	public SeekBar seekBar;
	public RelativeLayout bottomPanel;
	public NinePatchDrawable frameDrawable;
	public CircleSizePaint circlePaint;
	public Button applyButton;
	public EffectParams[] cellFilters;
	public FontManager backgroundHolder;
	public Button[] tabButtons;
	public RecyclerView stickerList;
	public SeekBar blurSeekBar;
	public SeekBar cascadeNumberSeekBar;
	public SeekBar cornerSeekBar;
	public SeekBar opacitySeekBar;
	public FrameLayout canvasContainer;
	public View overlayView;
	public View filterButton;
	public View swapButton;
	public SeekBar brightnessSeekBar;
	public Animation showAnimation;
	public TextView titleText;
	public Animation hideAnimation;
	public ImageView previewImage;
	public DrawView canvasView;
	public Animation fadeAnimation;
	public SeekBar cascadeBlurSeekBar;
	public int selectedGroup = -1;
	public ArrayList<DrawView> collageViews = new ArrayList<>();
	public boolean hasChanges = false;
	public Paint paint = new Paint();
	public int activeToolId = 11;
	public Activity hostActivity = this;
	public boolean deferredRender = false;
	public int pickCount = 14;
	public Bitmap blendBitmap = null;
	public Bitmap deleteIcon = null;
	public Context appContext = this;
	public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
	public boolean freeMode = false;
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarHandler();
	public float aspectWidth = 1.0F;
	public float aspectHeight = 1.0F;
	public float zoomLevel = 1.0F;
	public boolean filterWarningShown = false;
	public int stickerGridContainerId = filtersforselfie.sweet.face.camera.R.id.sticker_grid_fragment_container;
	public boolean panelShown = false;
	public int textContainerId = filtersforselfie.sweet.face.camera.R.id.collage_text_view_fragment_container;
	public int selectedLevel = -1;

	public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String filePath;
		public MediaScannerConnection scanner;

		/**
		 * Connects at once; the scan is started only in onMediaScannerConnected, because scanFile
		 * needs a live connection.
		 */
		public MediaScanner(Context context, File file, String mimeType) {
			filePath = file.getAbsolutePath();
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
	 * The collage canvas: builds the page layouts, crops and scales the cells
	 * and forwards taps to cell selection.
	 */
	public class CollageView extends View {
		public RectF boundsRect;
		public int sizeValue;
		public float lastTouchX;
		public float lastTouchY;
		public Bitmap[] cornerIcons;
		public int offsetX;
		public int offsetY;
		public float minScale = 0.1F;
		public int halfStepCount;
		public int baseSpace;
		public int animStep;
		public int frameCount;
		public int stepCount;
		public Runnable animationTask;
		public int layoutMode;
		public RectF innerRect;
		public Rect previewRect;
		public Paint selectionPaint;
		public RectF selectionRect;
		public int cornerCount;
		public float arrowWidth;
		public float arrowHeight;
		public RectF[] cornerRects;
		public float cornerRadius;
		public int activeLayout;
		public RectF dragRect;
		public float dragOffset;
		public int touchSlop;
		public Matrix borderMatrix;
		public boolean isDragging;
		public boolean isScaling;
		public RectF highlightRect;
		public Paint borderPaint;
		public ArrayList<StickerLayer> cellLists;
		public int dragIndex;
		public float lastScale;
		public Matrix touchMatrix;
		public float[] matrixValues;
		public int editMode;
		public boolean hasMoved;
		public float startAngle;
		public Paint bitmapPaint;
		public Paint emptyCellPaint;
		public Paint shadowPaint;
		public Paint backgroundPaint;
		public float arrowRadius;
		public Rect srcRect;
		public RectF dstRect;
		public BrushHelper.RotationListener rotationListener;
		public int activeCell;
		public List<PageLayout> cellGroups;
		public Matrix zoomMatrix;
		public float currentScale;
		public ArrayList<Float> angles;
		public float rotationAngle;
		public long lastTapTime;
		public float[] sourcePoints;
		public float[] angleBuffer;
		public int touchMode;
		public float widthRatio;
		public float heightRatio;
		public PointF centerPoint;
		public int lastAction;
		public float lastAngle;
		public int viewWidth;
		public int viewHeight;
		public Paint decorPaint;
		public RectF topLeftCell;
		public RectF topRightCell;
		public RectF bottomLeftCell;
		public RectF bottomRightCell;
		public GestureDetectorCompat gestureDetector;
		public ScaleGestureDetector scaleDetector;
		public Bitmap arrowBitmap;

		public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				CollageView view = CollageView.this;
				if (!view.isScaling) {
					CollageView.accessScaleOrMove(CollageArtActivity.this.collageView, event.getX(), event.getY(), false);
				}
				CollageView current = CollageArtActivity.this.collageView;
				if (current.activeLayout < 0) {
					return false;
				}
				CollageView.accessAdjustSelectedCell(current, 1);
				return true;
			}

			/**
			 * Consumed so a confirmed single tap does nothing further; selection happens in
			 * onSingleTapUp.
			 */
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				CollageView view = CollageView.this;
				if (!view.isScaling) {
					CollageView.accessScaleOrMove(CollageArtActivity.this.collageView, event.getX(), event.getY(), true);
				}
				return true;
			}
		}

		@SuppressLint("NewApi")
		public CollageView(Context context, int viewWidth, int viewHeight) {
			super(context);
			// stepCount is still 0 here, so halfStepCount starts at 1
			halfStepCount = stepCount / 2 + 1;
			baseSpace = 0;
			animStep = 0;
			frameCount = 50;
			stepCount = 31;
			animationTask = new FrameAnimator();
			layoutMode = 0;
			innerRect = new RectF();
			previewRect = new Rect();
			selectionPaint = new Paint(1);
			selectionRect = new RectF();
			cornerCount = 4;
			arrowWidth = 120.0F;
			arrowHeight = 120.0F;
			cornerRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
			cornerRadius = 0.0F;
			activeLayout = 0;
			dragRect = new RectF();
			dragOffset = 0.0F;
			touchSlop = 10;
			borderMatrix = new Matrix();
			isDragging = false;
			isScaling = false;
			highlightRect = new RectF();
			borderPaint = new Paint(1);
			cellLists = new ArrayList<>();
			new PointF();
			dragIndex = -1;
			lastScale = 1.0F;
			touchMatrix = new Matrix();
			matrixValues = new float[9];
			editMode = 0;
			hasMoved = false;
			startAngle = 0.0F;
			bitmapPaint = new Paint();
			emptyCellPaint = new Paint(1);
			shadowPaint = new Paint(1);
			backgroundPaint = new Paint(1);
			arrowRadius = 45.0F;
			srcRect = new Rect();
			dstRect = new RectF();
			rotationListener = new CellRotationListener();
			activeCell = -1;
			cellGroups = new ArrayList<>();
			zoomMatrix = new Matrix();
			currentScale = 1.0F;
			angles = new ArrayList<>();
			rotationAngle = 0.0F;
			new Matrix();
			lastTapTime = System.nanoTime();
			new Matrix();
			sourcePoints = new float[9];
			angleBuffer = new float[9];
			touchMode = 0;
			widthRatio = 1.0F;
			heightRatio = 1.0F;
			centerPoint = new PointF();
			lastAction = 0;
			lastAngle = 0.0F;
			selectionPaint.setColor(ContextCompat.getColor(context, filtersforselfie.sweet.face.camera.R.color.red_main));
			selectionPaint.setStyle(Paint.Style.STROKE);
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			// Stroke widths follow the view width. At 1440 px the selection stroke is 10, the
			// border stroke 6 and arrowRadius about 49.7.
			selectionPaint.setStrokeWidth(this.viewWidth / 144.0F);
			arrowRadius = this.viewWidth / 29.0F;
			decorPaint = new Paint();
			// Opaque red.
			decorPaint.setColor(-65536);
			borderMatrix.reset();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, filtersforselfie.sweet.face.camera.R.color.black_30));
			borderPaint.setStrokeWidth(this.viewWidth / 240.0F);
			float left;
			float width;
			float centerX;
			float height;
			float centerY;
			// Splits the view into four equal quadrants around its centre.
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
			// rotationListener is assigned above, so the BrushHelper receives a non-null listener.
			CollageArtActivity.setBrushHelper(CollageArtActivity.this, new BrushHelper(rotationListener));
			// Must run before buildLayout, because every CollageCell copies offsetX and offsetY
			// when it is created.
			updateOffsets();
			backgroundPaint = new Paint(1);
			backgroundPaint.setColor(-1);
			buildLayout(CollageArtActivity.this.bitmaps.length, viewWidth, viewHeight);
			emptyCellPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, filtersforselfie.sweet.face.camera.R.color.bg_main3));
			// A background that was waiting for the view is applied once here. The flag is cleared
			// only when the holder's bitmap is usable, so a missing or recycled bitmap leaves it
			// pending.
			if (CollageArtActivity.this.deferredRender) {
				FontManager holder = CollageArtActivity.this.backgroundHolder;
				if (holder != null) {
					Bitmap holderBitmap = holder.bitmap;
					if (holderBitmap != null && !holderBitmap.isRecycled()) {
						loadPageBitmap(CollageArtActivity.getTextSize(CollageArtActivity.this), false);
						layoutMode = 1;
						invalidate();
						CollageArtActivity.this.deferredRender = false;
					}
				}
			}
			arrowBitmap = BitmapFactory.decodeResource(getResources(),
					filtersforselfie.sweet.face.camera.R.drawable.bg_button_move);
		}

		public static int accessAdjustSelectedCell(CollageView view, int amount) {
			return view.adjustSelectedCell(amount);
		}

		public static String accessSaveCollage(CollageView view, int width, int height) {
			return view.saveCollage(width, height);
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

		public static void accessApplyPieceScale(CollageView view, int index, float scale, boolean flag) {
			view.applyPieceScale(index, scale, flag);
		}

		public static void accessRemovePhotoAndRelayout(CollageView view, int a, int b, int c) {
			view.removePhotoAndRelayout(a, b, c);
		}

		public static void accessApplyScale(CollageView view, int index, Matrix matrix, int value, boolean useMinSize) {
			view.applyScale(index, matrix, value, useMinSize);
		}

		public static void accessSwapCells(CollageView view, int a, int b) {
			view.swapCells(a, b);
		}

		public static void accessRebuildCollage(CollageView view, int a, int b) {
			view.rebuildCollage(a, b);
		}

		/**
		 * Without useMinSize: value 20 gives 1 - 20/200 = 0.9. With it, the result reduces to size
		 * / (size + space). For example, value 10 and a min cell size of 250 give space 10; with
		 * canvasWidth 1000 that is 1000 / 1010, about 0.99. canvasWidth must be nonzero.
		 */
		public float zoomScale(int index, float value, boolean useMinSize) {
			if (!useMinSize) {
				return 1.0F - value / 200.0F;
			}
			float space = value * 2.0F * (angles.get(index).floatValue() / 500.0F);
			int size = CollageArtActivity.this.canvasWidth;
			return (size - size * space / (size + space)) / size;
		}

		/**
		 * Reads the scale-x and skew-x entries and converts radians to degrees. The result is
		 * rounded to a whole number within -180..180.
		 */
		public float angleOf(Matrix matrix) {
			matrix.getValues(angleBuffer);
			float[] values = angleBuffer;
			return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
		}

		/**
		 * Throws on an empty array because the first element seeds the minimum.
		 */
		public float minCellSize(CollageCell[] cells) {
			float minSize = cells[0].getMinSize();
			for (CollageCell cell : cells) {
				float size = cell.getMinSize();
				if (size < minSize) {
					minSize = size;
				}
			}
			return minSize;
		}

		/**
		 * Forms a ramp that falls after halfStepCount. With stepCount 31 and halfStepCount 1,
		 * index 0 gives baseSpace and index 5 gives baseSpace + (31 - 5) * 2 = baseSpace + 52.
		 */
		public int computeSpace(int index) {
			int step = index >= halfStepCount ? stepCount - index : index;
			return baseSpace + Math.round(step * 2);
		}

		public final void updateOffsets() {
			PointF ratio = computeCropRatio();
			CollageArtActivity activity = CollageArtActivity.this;
			int size = activity.canvasWidth;
			// Centres the cropped canvas horizontally. Width 1000 at ratio 0.8 gives offsetX 100.
			offsetX = (int) ((size - ratio.x * size) / 2.0F);
			offsetY = (int) (activity.baseScale + (activity.selectedTab - activity.canvasScaleY - ratio.y * size) / 2.0F);
		}

		/**
		 * Only cells of the active layout get the new corner effect, and activeLayout must be a
		 * valid index. postInvalidate allows calls from a non-UI thread.
		 */
		public final void setCornerEffect(float radius) {
			cornerRadius = radius;
			CornerPathEffect effect = new CornerPathEffect(radius);
			CollageCell[] cells = cellGroups.get(activeLayout).cells;
			for (CollageCell cell : cells) {
				cell.setPathEffect(effect);
			}
			postInvalidate();
		}

		/**
		 * Fits the aspect ratio inside the box and centres it. For aspect 4:3 in a 1000 x 1000
		 * box: 3 * 1000 / 4 = 750 < 1000, so the rect is 1000 x 750 with top 125.
		 */
		public void fitPreview(float width, float height) {
			CollageArtActivity activity = CollageArtActivity.this;
			float ratioHeight = activity.aspectHeight;
			float ratioWidth = activity.aspectWidth;
			float fittedHeight;
			float fittedWidth;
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

		/**
		 * Free mode selects whole cells; grid mode selects pieces.
		 */
		public final void scaleOrMove(float x, float y, boolean isMove) {
			if (CollageArtActivity.this.freeMode) {
				selectCellAt(x, y, isMove);
			} else {
				selectPieceAt(x, y, isMove);
			}
		}

		/**
		 * Copies each cell's points into a per-cell list for the StickerLayer. The layer radius is
		 * half the layout's smallest cell size.
		 */
		public void rebuildLayouts(int width, int height) {
			if (cellLists == null) {
				cellLists = new ArrayList<>();
			}
			cellLists.clear();
			for (int i = 0; i < cellGroups.size(); i++) {
				PageLayout layout = cellGroups.get(i);
				ArrayList cellPoints = new ArrayList<>();
				for (int idx = 0; idx < layout.cells.length; idx++) {
					cellPoints.add(new ArrayList());
					for (PointF point : layout.cells[idx].points) {
						((ArrayList) cellPoints.get(idx)).add(point);
					}
				}
				StickerLayer layer = new StickerLayer(CollageArtActivity.this, cellPoints, width, height,
						cellGroups.get(i).frameData);
				layer.prepare();
				layer.radius = angles.get(i).floatValue() / 2.0F;
				cellLists.add(layer);
			}
		}

		/**
		 * Both lists are cleared together so angles[i] stays the minimum cell size of
		 * cellGroups[i]. rebuildLayouts and zoomScale index angles by layout. Each cell takes
		 * bitmaps[cellIndex], so bitmaps must hold at least imageCount entries. Every layout must
		 * have cellPoints for each of those indexes.
		 */
		public final void buildLayout(int imageCount, int width, int height) {
			cellGroups.clear();
			angles.clear();
			CollageArtActivity activity = CollageArtActivity.this;
			LayoutGenerator generator = LayoutGenerator.create(activity, imageCount, width, width, activity.freeMode);
			int slotCount = generator.layouts.get(0).cellPoints.size();
			for (int groupIndex = 0; groupIndex < generator.layouts.size(); groupIndex++) {
				// The slot count comes from the first layout. Only the first imageCount slots are
				// filled.
				CollageCell[] cells = new CollageCell[slotCount];
				for (int cellIndex = 0; cellIndex < imageCount; cellIndex++) {
					boolean repeatUsed;
					int imageIndex;
					if (generator.layouts.get(groupIndex).slotMappings != null
							&& !generator.layouts.get(groupIndex).slotMappings.isEmpty()) {
						repeatUsed = false;
						imageIndex = -1;
						// If several mappings name the same cell, the last one wins.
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
					if (repeatUsed) {
						PointF[] points = generator.layouts.get(groupIndex).cellPoints.get(cellIndex);
						CollageArtActivity owner = CollageArtActivity.this;
						Bitmap bitmap = owner.bitmaps[cellIndex];
						int offsetX = this.offsetX;
						int offsetY = this.offsetY;
						boolean free = owner.freeMode;
						Bitmap blend = owner.blendBitmap;
						Bitmap delete = owner.deleteIcon;
						int viewWidth = this.viewWidth;
						boolean bordered = generator.layouts.get(groupIndex).isBordered();
						boolean locked = CollageArtActivity.gridLocked;
						cells[cellIndex] = new CollageCell(points, bitmap, null, offsetX, offsetY, free, cellIndex, false,
								blend, delete, viewWidth, bordered, imageIndex, width, width, locked);
						CollageArtActivity current = CollageArtActivity.this;
						if (current.freeMode) {
							cells[cellIndex].setFrameDrawable(current.frameDrawable);
						}
					} else {
						// The layout's main cell gets border type 4 and every other cell gets 1.
						int borderType = cellIndex == generator.layouts.get(groupIndex).getMainIndex() ? 4 : 1;
						PointF[] points = generator.layouts.get(groupIndex).cellPoints.get(cellIndex);
						Bitmap bitmap = CollageArtActivity.this.bitmaps[cellIndex];
						int[] borders = generator.layouts.get(groupIndex).getBorders(cellIndex);
						int offsetX = this.offsetX;
						int offsetY = this.offsetY;
						CollageArtActivity owner = CollageArtActivity.this;
						boolean free = owner.freeMode;
						Bitmap blend = owner.blendBitmap;
						Bitmap delete = owner.deleteIcon;
						int viewWidth = this.viewWidth;
						boolean bordered = generator.layouts.get(groupIndex).isBordered();
						boolean locked = CollageArtActivity.gridLocked;
						cells[cellIndex] = new CollageCell(points, bitmap, borders, offsetX, offsetY, free, cellIndex,
								false, blend, delete, viewWidth, borderType, bordered, width, width, locked);
						CollageArtActivity current = CollageArtActivity.this;
						if (current.freeMode) {
							cells[cellIndex].setFrameDrawable(current.frameDrawable);
						}
					}
				}
				angles.add(Float.valueOf(minCellSize(cells)));
				PageLayout layout = new PageLayout(cells);
				layout.frameData = generator.layouts.get(groupIndex).frameData;
				layout.setMainIndex(generator.layouts.get(groupIndex).getMainIndex());
				cellGroups.add(layout);
			}
			CollageArtActivity owner = CollageArtActivity.this;
			// In grid mode, the default spacing is applied to every layout, but the default size
			// is applied only to layout 0. A single image uses the plain 1 - value/200 scale
			// instead of the min-size formula.
			if (!owner.freeMode) {
				if (imageCount != 1) {
					for (int i = 0; i < cellGroups.size(); i++) {
						applyPieceScale(i, getResources()
								.getInteger(filtersforselfie.sweet.face.camera.R.integer.default_space_value), false);
					}
					applyScale(0, zoomMatrix,
							getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value),
							true);
				} else if (owner.bitmaps.length == 1) {
					applyScale(0, zoomMatrix,
							getResources().getInteger(filtersforselfie.sweet.face.camera.R.integer.default_ssize_value),
							false);
				}
			}
			// Stickers are rebuilt only in grid mode. Both sides derive from width, scaled by
			// widthRatio and heightRatio.
			if (!CollageArtActivity.this.freeMode) {
				float size = width;
				rebuildLayouts((int) (widthRatio * size), (int) (size * heightRatio));
			}
		}

		/**
		 * Does nothing while no cell is selected (activeCell < 0).
		 */
		public void cropSelectedCell(int left, int top, int right, int bottom) {
			int cell = this.activeCell;
			if (cell >= 0) {
				Bitmap bitmap = CollageArtActivity.this.bitmaps[cell];
				// When the activity's bitmap differs from the bitmap shown in cell 0, both are
				// cropped with the same rectangle so they stay aligned. The first pass stores into
				// bitmaps without touching the cells. The second pass updates only the cells.
				boolean replaced = bitmap != cellGroups.get(0).cells[this.activeCell].getBitmap();
				boolean cellBitmapOnly = false;
				if (replaced) {
					cropBitmap(left, top, right, bottom, bitmap, false, false);
					bitmap = cellGroups.get(0).cells[this.activeCell].getBitmap();
					cellBitmapOnly = true;
				}
				cropBitmap(left, top, right, bottom, bitmap, cellBitmapOnly, true);
				// Gives the cell's EffectParams a new id from the shared counter, so it no longer
				// carries the id it had before the crop.
				if (replaced) {
					EffectParams[] filters = CollageArtActivity.this.cellFilters;
					if (filters != null) {
						int selected = this.activeCell;
						if (filters[selected] != null) {
							filters[selected].setId(EffectParams.idCounter.getAndIncrement());
						}
					}
				}
				invalidate();
			}
		}

		/**
		 * Clamps only right and bottom to the bitmap size. If the rectangle is empty or inverted
		 * after clamping (for example right <= left), nothing is cropped, recycled or updated. On
		 * success the passed bitmap is recycled, so callers must not use it afterwards.
		 */
		public void cropBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean cellBitmapOnly,
				boolean updateCells) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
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
					if (Build.VERSION.SDK_INT < 12) {
						cropped = BitmapProcessor.createBitmap(bitmap, left, top, cropWidth, cropHeight, false);
					} else {
						cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
					}
					// Bitmap.createBitmap can return the source itself when the crop covers the
					// whole bitmap, so recycling it then would destroy the result.
					if (bitmap != cropped) {
						bitmap.recycle();
					}
					if (!cellBitmapOnly) {
						CollageArtActivity.this.bitmaps[activeCell] = cropped;
					}
					// Every layout's cell at activeCell gets the same cropped bitmap, so switching
					// layouts keeps the crop. In free mode each of those cells is also reset.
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
		 * Mode -1 restores plain white (-1 is opaque white). A null or recycled pattern is ignored
		 * without a redraw. Otherwise the pattern tiles in both directions.
		 */
		public void setBackgroundPattern(int mode, Bitmap pattern) {
			if (backgroundPaint == null) {
				backgroundPaint = new Paint(1);
				backgroundPaint.setColor(-1);
			}
			if (mode == -1) {
				backgroundPaint.setShader(null);
				backgroundPaint.setColor(-1);
			} else {
				if (pattern == null || pattern.isRecycled()) {
					return;
				}
				CollageArtActivity.this.backgroundBitmap = pattern;
				Shader.TileMode tileMode;
				backgroundPaint.setShader(new BitmapShader(CollageArtActivity.this.backgroundBitmap,
						tileMode = Shader.TileMode.REPEAT, tileMode));
			}
			postInvalidate();
		}

		/**
		 * The matrix is reset first, so the scale is absolute rather than compounded with earlier
		 * calls. The pivot is the centre of the canvas area: offsetX 100, canvasWidth 1000 and
		 * widthRatio 0.8 give centerX 100 + 400 = 500.
		 */
		public final void applyScale(int index, Matrix matrix, int value, boolean useMinSize) {
			sizeValue = value;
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
			activity.applyMatrixToStickers(activity.getSelectedMatrix());
		}
	}
}
