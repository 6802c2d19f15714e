package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import b.m.a.c_2;
import com.garreza.photo.widgets.textsticker.DecorateView;
import core.decor.base.sticker.data.model.DecorateData;
import core.photo.app.editor.brush.BrushHelper;
import core.photo.app.editor.view.EditorCallback;
import core.photo.app.editor.view.EraserView;
import core.photo.app.editor.view.StickerLayout;
import app.filter.ui.FullFilterFragment;
import app.filter.ui.StickerFragment;
import filtersforselfie.sweet.face.camera.R;
import g.b.a.a.a_2;
import g.b.a.a.b_2;

import java.io.File;

@TargetApi(13)
public class FrameEditorActivity extends c_2 implements EditorCallback {
	public static final int[] FRAME_SIZES;
	public static final int[] FRAME_COLORS;

	/**
	 * These values match the setScaleMatrix modes.
	 */
	public int flipHorizontalMode = 4;
	public int flipVerticalMode = 5;
	public int rotateMode = 3;

	public c_2 activity = this;
	public Context context = this;

	public ImageButton backButton;

	public StickerLayout stickerController;
	public FrameLayout stickerContainer;

	public View bottomBar;
	public float bottomBarHeight;
	public View addTextWatermarkView;

	public FullFilterFragment activeFragment;
	public Button[] toolButtons;
	public StickerFragment stickerFragment;

	public SeekBar hardnessEraserSeekBar;

	public int currentMode;
	public Matrix drawMatrix;
	public Matrix blurMatrix;
	public Matrix imageMatrix;

	public Bitmap sourceBitmap;
	public Bitmap overlayBitmap;
	public Bitmap maskBitmap;
	public Bitmap backupBitmap;
	public Matrix baseMatrix = new Matrix();
	public int screenHeight = 0;
	public int screenWidth = 0;

	public Animation slideBottomTopIn;
	public Animation fadeAnimation;
	public Animation fadeInAnim;
	public Animation fadeOutAnim;
	public EraserView eraserView;

	public EditorCanvasView editorView;
	public TextView hardnessCountText;

	public LinearLayout brushModeLayout;

	public FrameLayout watermarkContainer;

	/**
	 * -1 means no mask mode; see fitImage and onTouchEvent.
	 */
	public int activeMode = -1;
	public boolean isBusy = false;

	public class EditorCanvasView extends View {
		public float availableHeight;
		public float fitScale;
		public float fitOffsetY;
		public float fitOffsetX;
		public float lastTouchX;
		public float lastTouchY;
		public float offsetX;
		public float offsetY;
		public float boxHeight;
		public float boxWidth;
		public float fallbackScale;
		public int maxSize = 1280;
		public RectF rectF = new RectF();
		public int activePointerId = -1;
		public RectF cropRect = new RectF();
		public Paint bitmapPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		public float[] mapPoints = new float[2];
		public RectF rect = new RectF();
		// true when the last touch went down outside the mask bounds
		public boolean touchOutsideMask = true;
		public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		public float[] imageCenterPoints = new float[2];
		public PointF centerPoint = new PointF();
		public boolean isDragging = false;
		public float lastAngle = 0.0f;
		public float touchBuffer = 4.0f;
		public Paint guidePaint = new Paint();
		public int blurLevel = 0;
		public int rotation = 0;
		public float lastOffsetX = 0.0f;
		public float lastOffsetY = 0.0f;
		public Matrix savedMatrix = new Matrix();
		public Path clipPath = new Path();
		public Path cropBottomPath = new Path();
		public float displayWidth;
		public ScaleGestureDetector scaleDetector;
		public GestureDetector gestureDetector;
		public float imageWidth;
		public float imageHeight;
		public BrushHelper matrixHelper;

		public EditorCanvasView(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
			gestureDetector = new GestureDetector(context, new ScrollGestureListener());
		}

		public void fitImage() {
			if (sourceBitmap != null) {
				updateDimensions();
				rotation = 0;
				displayWidth = screenWidth;

				// Mask size when a mask exists, else the source size. The larger of the two ratios
				// scales the source to cover the mask. For example, a 1000x500 source and an
				// 800x800 mask give ratios 0.8 and 1.6, so 1.6 scales it to 1600x800 and the
				// offset below is (-400, 0).
				float mrWidth = (maskBitmap == null) ? (float) sourceBitmap.getWidth() : (float) maskBitmap.getWidth();
				float mrWidthC = (maskBitmap == null) ? (float) sourceBitmap.getHeight() : (float) maskBitmap.getHeight();
				float sRW = sourceBitmap.getWidth();
				float mrHeight = sourceBitmap.getHeight();
				float rw = mrWidth / sRW;
				float rh = mrWidthC / mrHeight;
				float maxRatio = Math.max(rw, rh);

				// A frame size of 0 falls back to the header height.
				float mWidth = getSelectedFrameRes(FrameEditorActivity.this);
				if (mWidth == 0) {
					mWidth = getResources().getDimension(R.dimen.header_height);
				}
				// The height left for the picture is the screen minus padding, eraser strip,
				// header and frame.
				availableHeight = (float) (screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - getEraserScale(FrameEditorActivity.this) - getResources().getDimension(R.dimen.header_height) - mWidth);
				boolean isTallerThanView = (overlayBitmap == null) ? isTallerThanView(sourceBitmap) : isTallerThanView(overlayBitmap);
				float bitmapWidth = (overlayBitmap == null) ? (float) sourceBitmap.getWidth() : (float) overlayBitmap.getWidth();
				float bitmapHeight = (overlayBitmap == null) ? (float) sourceBitmap.getHeight() : (float) overlayBitmap.getHeight();
				// updateDimensions has just set boxWidth to screenWidth, so this branch always
				// gets a horizontal offset of 0.
				if (isTallerThanView) {
					fallbackScale = displayWidth / bitmapWidth;
					offsetX = (int) ((((float) screenWidth) - boxWidth) / 2);
				} else {
					fallbackScale = availableHeight / bitmapHeight;
					offsetX = (screenWidth / 2f) - ((bitmapWidth * fallbackScale) / 2f);
				}
				// Centers vertically in the band from the eraser height down to the screen bottom,
				// whose midpoint is (screenHeight + eraser) / 2.
				offsetY = ((screenHeight + getEraserScale(FrameEditorActivity.this)) / 2f) - ((bitmapHeight * fallbackScale) / 2f);

				// -1 fits the source alone. Otherwise the cover scale is applied first, then the
				// screen scale, then the translation. That order is why the imageMatrix steps are
				// interleaved below.
				if (activeMode == -1) {
					if (imageMatrix == null) {
						imageMatrix = new Matrix();
					}

					imageMatrix.reset();
					if (isTallerThanView(sourceBitmap)) {
						fitScale = displayWidth / (float) sourceBitmap.getWidth();
						fitOffsetX = (int) ((((float) screenWidth) - boxWidth) / 2);
					} else {
						fitScale = availableHeight / (float) sourceBitmap.getHeight();
						fitOffsetX = (float) screenWidth / 2 - (float) sourceBitmap.getWidth() * fitScale / 2;
					}
					fitOffsetY = ((screenHeight + getEraserScale(FrameEditorActivity.this)) / 2f) - ((sourceBitmap.getHeight() * fitScale) / 2f);
					imageMatrix.postScale(fitScale, fitScale);
					imageMatrix.postTranslate(fitOffsetX, fitOffsetY);

				} else {
					if (imageMatrix == null) {
						imageMatrix = new Matrix();
					}
					fitScale = fallbackScale;

					imageMatrix.reset();
					imageMatrix.postScale(maxRatio, maxRatio);
				}
				// offset that centers the scaled source over the mask
				float[] arr = {
					-((sRW * maxRatio) - mrWidth) / 2f,
					-((maxRatio * mrHeight) - mrWidthC) / 2f
				};

				drawMatrix = new Matrix();
				drawMatrix.reset();

				drawMatrix.postScale(fallbackScale, fallbackScale);
				drawMatrix.postTranslate(offsetX, offsetY);

				// Holds the same scale and offset as drawMatrix. It maps mask pixels to the screen
				// for cropRect and getCenterOfMask.
				blurMatrix = new Matrix();
				blurMatrix.reset();

				blurMatrix.postScale(fallbackScale, fallbackScale);

				if (activeMode != -1) {
					imageMatrix.postScale(fallbackScale, fallbackScale);
				}

				blurMatrix.postTranslate(offsetX, offsetY);

				if (activeMode != -1) {
					imageMatrix.postTranslate(offsetX + arr[0], offsetY + arr[1]);

					// Requires maskBitmap to be set whenever activeMode is not -1.
					cropRect.set(0, 0, (float) maskBitmap.getWidth(), (float) maskBitmap.getHeight());

					blurMatrix.mapRect(cropRect);
				}

				// Stickers follow every new image transform.
				applyMatrixToStickers(getTransformMatrix());
			}
		}

		/**
		 * Guide lines cross at the image center and overhang each edge by a fifth. A 1000 px wide
		 * image gives a horizontal line from -200 to 1200.
		 */
		public final void updateGuides() {
			clipPath.reset();
			cropBottomPath.reset();
			clipPath.moveTo(imageWidth / 2f, -imageHeight / 5f);
			clipPath.lineTo(imageWidth / 2f, imageHeight * 6f / 5f);
			cropBottomPath.moveTo(-imageWidth / 5f, imageHeight / 2f);
			cropBottomPath.lineTo(imageWidth * 6f / 5f, imageHeight / 2f);
		}

		public void saveMatrix() {
			savedMatrix.set(imageMatrix);
		}

		/**
		 * Maps the bitmap center through imageMatrix. The returned point is reused on every call,
		 * so callers must copy it to keep it.
		 */
		public PointF getCenterOfImage() {
			if (centerPoint == null) {
				centerPoint = new PointF();
			}
			if (imageCenterPoints == null) {
				imageCenterPoints = new float[2];
			}
			float f = ((float) imageHeight) / 2.0f;
			imageCenterPoints[0] = imageWidth / 2.0f;
			imageCenterPoints[1] = f;
			imageMatrix.mapPoints(imageCenterPoints);
			centerPoint.set(imageCenterPoints[0], imageCenterPoints[1]);
			return centerPoint;
		}

		/**
		 * Returns the shared mapPoints array, which the next call overwrites.
		 */
		public float[] getCenterOfMask() {
			mapPoints[0] = maskBitmap.getWidth() / 2.0f;
			mapPoints[1] = maskBitmap.getHeight() / 2.0f;
			blurMatrix.mapPoints(mapPoints);
			return mapPoints;
		}

		public float getOffsetX() {
			return offsetX;
		}

		public float getOffsetY() {
			return offsetY;
		}

		public void updateDimensions() {
			boxWidth = screenWidth;
			boxHeight = screenHeight - bottomBarHeight;
			updateGuides();
		}

		@Override
		public void onDraw(Canvas canvas) {
			drawContent(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			// In this state only the detectors act on the touch; matrixHelper and the sticker sync
			// are skipped. Both detectors have already run, so onScale uses the midpoint stored by
			// the previous event, not this one.
			if (isEditing(FrameEditorActivity.this) && isShowFooter(FrameEditorActivity.this)) {
				// remember the pinch focus for scaling
				if (event.getPointerCount() == 2) {
					lastOffsetX = (event.getX(0) + event.getX(1)) / 2;
					lastOffsetY = (event.getY(0) + event.getY(1)) / 2;
				}
				return true;
			}
			matrixHelper.handleTouch(event);
			int motionEvent = event.getAction();
			// With no active mode, matrixHelper alone handles the touch and false is returned, so
			// no later events of this gesture arrive here.
			if (activeMode == -1) {
				return false;
			}
			// Only the low byte holds the action: 0 down, 1 up, 2 move, 3 cancel, 6 a secondary
			// pointer up. Pointer-down (5) falls through with no case, but stickers are still
			// re-synced below.
			switch (motionEvent & 255) {
				case 0:
					float downX = event.getX();
					float downY = event.getY();
					lastTouchX = downX;
					lastTouchY = downY;
					activePointerId = event.getPointerId(0);
					// The bounds are inclusive and in screen pixels. cropRect is set only by
					// fitImage when a mode is active.
					if (downX >= cropRect.left && downX <= cropRect.right && downY >= cropRect.top && downY <= cropRect.bottom) {
						touchOutsideMask = false;
					} else {
						touchOutsideMask = true;
					}
					break;
				case 1:
					// Xử lý sự kiện UP
					activePointerId = -1;
					isDragging = false;
					break;
				case 2:
					// A drag that began outside the mask never moves the image.
					if (touchOutsideMask) {
						return false;
					}
					int pointerIndex = event.findPointerIndex(activePointerId);
					float moveX = event.getX(pointerIndex);
					float moveY = event.getY(pointerIndex);
					imageMatrix.postTranslate(moveX - lastTouchX, moveY - lastTouchY);
					updateBounds();
					lastTouchX = moveX;
					lastTouchY = moveY;
					invalidate();
					break;
				case 3:
					// Xử lý sự kiện CANCEL
					activePointerId = -1;
					isDragging = false;
					break;
				case 6:
					lastAngle = 0;
					isDragging = false;
					// Bits 8–15 hold the index of the pointer that went up. For example, action
					// 0x0106 gives index 1.
					int pointerIndex2 = (motionEvent & 65280) >> 8;
					if (event.getPointerId(pointerIndex2) == activePointerId) {
						// If the lifted pointer was the one driving the drag, tracking moves to
						// the other of indexes 0 and 1. The last touch point is reset to that
						// pointer so the next move does not jump.
						pointerIndex2 = pointerIndex2 == 0 ? 1 : 0;
						lastTouchX = event.getX(pointerIndex2);
						lastTouchY = event.getY(pointerIndex2);
						activePointerId = event.getPointerId(pointerIndex2);
					}
					break;
			}
			applyMatrixToStickers(getTransformMatrix());
			postInvalidate();
			return true;
		}

		/**
		 * Negative levels count as 0. The blur is rebuilt only when the level changes, and
		 * blurLevel starts at 0, so a first request for 0 does nothing.
		 */
		public void setBlurBitmap(int level) {
			if (level < 0) {
				level = 0;
			}
			if (blurLevel != level) {
				b_2 blurOptions = new b_2();
				blurOptions.a = sourceBitmap.getWidth();
				blurOptions.b = sourceBitmap.getHeight();
				blurOptions.c = level;
				backupBitmap = a_2.a(context, sourceBitmap, blurOptions);
				blurLevel = level;
				postInvalidate();
			}
		}

		/**
		 * Unlike the other setters, this one drops the blurred copy.
		 */
		public void setBlurEraserBitmap(Bitmap blurEraserBitmap) {
			backupBitmap = null;
			sourceBitmap = blurEraserBitmap;
			getOverlayController(FrameEditorActivity.this).setBitmap(sourceBitmap);
			imageHeight = sourceBitmap.getHeight();
			imageWidth = sourceBitmap.getWidth();
			setScaleMatrix(0);
		}

		public void setBrushesBitmap(Bitmap brushesBitmap) {
			sourceBitmap = brushesBitmap;
			getOverlayController(FrameEditorActivity.this).setBitmap(sourceBitmap);
			getOverlayController(FrameEditorActivity.this).refresh();
			imageHeight = sourceBitmap.getHeight();
			imageWidth = sourceBitmap.getWidth();
			setScaleMatrix(0);
		}

		public void setDispersionBitmap(Bitmap dispersionBitmap) {
			sourceBitmap = dispersionBitmap;
			getOverlayController(FrameEditorActivity.this).setBitmap(sourceBitmap);
			getOverlayController(FrameEditorActivity.this).refresh();
			imageHeight = sourceBitmap.getHeight();
			imageWidth = sourceBitmap.getWidth();
			setScaleMatrix(0);
		}

		// mode 0: reset, 1: fit, 2/3: rotate by +90/-90, 4/5: flip horizontally/vertically
		public void setScaleMatrix(int mode) {
			float rotationDegrees;
			// Refreshes centerPoint before any transform.
			getCenterOfImage();
			Matrix matrix = new Matrix();
			if (mode == 0) {
				if (getFrameView(FrameEditorActivity.this) != null) {
					// Undoes the frame's accumulated rotation before fitImage resets rotation to
					// 0.
					getFrameView(FrameEditorActivity.this).rotate(-rotation);
				}
				fitImage();
				getWatermarkView(FrameEditorActivity.this).update();
			} else if (mode == 1) {
				fitMatrixToView(imageMatrix, maskBitmap.getWidth(), maskBitmap.getHeight());
			} else if (mode == 3) {
				rotation -= 90;
				rotationDegrees = -90.0f;
				matrix.postRotate(rotationDegrees, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
				applyMatrixTransform(matrix);
				if (getFrameView(FrameEditorActivity.this) != null) {
					// The frame view turns opposite to the image.
					getFrameView(FrameEditorActivity.this).rotate(90.0f);
				}
			} else if (mode == 2) {
				rotation += 90;
				rotationDegrees = 90.0f;
				matrix.postRotate(rotationDegrees, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
				applyMatrixTransform(matrix);
				if (getFrameView(FrameEditorActivity.this) != null) {
					getFrameView(FrameEditorActivity.this).rotate(-90.0f);
				}
			} else if (mode == 4) {
				matrix.postScale(-1.0f, 1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
				applyMatrixTransform(matrix);
				if (getFrameView(FrameEditorActivity.this) != null) {
					getFrameView(FrameEditorActivity.this).flip();
				}
			} else if (mode == 5) {
				matrix.postScale(1.0f, -1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
				applyMatrixTransform(matrix);
				if (getFrameView(FrameEditorActivity.this) != null) {
					getFrameView(FrameEditorActivity.this).flip();
				}
			}
			applyMatrixToStickers(getTransformMatrix());
			postInvalidate();
		}

		public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
			public ScrollGestureListener() {
			}

			@Override
			public boolean onDoubleTap(MotionEvent motionEvent) {
				return super.onDoubleTap(motionEvent);
			}

			@Override
			public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float scrollX, float scrollY) {
				// Scroll distances are previous minus current, hence the negation.
				imageMatrix.postTranslate(-scrollX, -scrollY);
				EditorCanvasView.refreshBounds(EditorCanvasView.this);
				EditorCanvasView.this.invalidate();
				return true;
			}
		}

		public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
			public ScaleGestureListener() {
			}

			@Override
			public boolean onScale(ScaleGestureDetector scalesGestureDetector) {
				float scaleFactor = scalesGestureDetector.getScaleFactor();
				if (isEditing(FrameEditorActivity.this) && isShowFooter(FrameEditorActivity.this)) {
					imageMatrix.postScale(
							scaleFactor,
							scaleFactor, EditorCanvasView.getLastOffsetX(EditorCanvasView.this), EditorCanvasView.getLastOffsetY(EditorCanvasView.this));

				} else if (scalesGestureDetector.isInProgress()) {
					float[] cenofMask = getCenterOfMask();
					// Each event's factor is clamped to 0.1–5.0, and the zoom pivots on the mask
					// center so the mask stays in place. The editing branch above pivots on the
					// pinch midpoint unclamped.
					float zoomFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
					imageMatrix.postScale(zoomFactor, zoomFactor, cenofMask[0], cenofMask[1]);
				} else {
					float[] cenofMask = getCenterOfMask();
					float zoomFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
					imageMatrix.postScale(zoomFactor, zoomFactor, cenofMask[0], cenofMask[1]);
				}
				EditorCanvasView.refreshBounds(EditorCanvasView.this);
				EditorCanvasView.this.invalidate();
				return true;
			}
		}
	}

	public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String path;
		public MediaScannerConnection connection;

		public MediaScannerClient(Context context, File file, String type) {
			path = file.getAbsolutePath();
			connection = new MediaScannerConnection(context, this);
			// connect is asynchronous; the scan starts in onMediaScannerConnected and the
			// connection closes once it completes.
			connection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(path, mimeType);
		}

		@Override
		public void onScanCompleted(String scannedPath, Uri uri) {
			connection.disconnect();
		}
	}

	public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

		/**
		 * Every child added to this group must be a DecorateView.
		 */
		@Override
		public void onChildViewAdded(View parent, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {

				@Override
				public void onTouchUp(DecorateData decorate) {
					// On release, the sticker's data takes the current image transform.
					decorate.applyMatrix(getTransformMatrix());
				}
			});
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	}
}
