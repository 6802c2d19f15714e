package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import app.filter.ui.MotionFragment;
import app.filter.ui.StickerFragment;
import photo.editor.core.util.ViewUtils;
import photo.editor.core.view.brush.BrushHelper;
import photo.editor.core.view.sticker.EditorCallback;
import photo.editor.core.view.sticker.StickerData;
import photo.editor.core.view.sticker.StickerLayout;
import photo.editor.core.view.sticker.StickerView;
import photo.editor.core.view.text.BackgroundHelper;
import photo.editor.core.view.text.TextData;
import photo.editor.core.view.text.TextStickerView;
import photo.effect.core.data.model.params.EffectParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2 implements EditorCallback {

	public int ZOOM_MODE_A = 4, ZOOM_MODE_B = 5;
	public int ZOOM_MODE_C = 3;

	public b.m.a.c_2 activity = this;
	public Context context = this;

	public EditorCanvasView editorView;

	public int blurMode = 2;


	public Bitmap overlayBitmap;
	public Bitmap sourceBitmap;
	public Bitmap backupBitmap;
	public Matrix imageMatrix;
	public Matrix drawMatrix;

	public Matrix blurMatrix;

	public Animation faidIn;
	public Animation faidOut;
	public Bitmap maskBitmap;
	public FrameLayout stickerContainer;
	public FrameLayout watermarkContainer;
	public RelativeLayout editorContainer;
	public LinearLayout brushModeLayout;
	public StickerLayout stickerController;
	public Button[] toolButtons;
	public StickerFragment stickerFragment;
	public MotionFragment motionFragment;



	public Matrix transformMatrix = new Matrix();
	public Matrix baseMatrix = new Matrix();
	public int currentMode;
	public int screenHeight = 0;
	public int screenWidth = 0;

	public int activeMode = -1;


	/**
	 * Connects to the media scanner and scans the given file once connected.
	 */
	public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String path;
		public MediaScannerConnection connection;

		public MediaScannerClient(Context context, File file, String type) {
			path = file.getAbsolutePath();
			connection = new MediaScannerConnection(context, this);
			connection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			// Scanning can start only after the asynchronous connect completes.
			connection.scanFile(path, mimeType);
		}

		@Override
		public void onScanCompleted(String scannedPath, Uri uri) {
			// Disconnecting after the single scan releases the scanner connection.
			connection.disconnect();
		}
	}


	public class EditorCanvasView extends View {
		public float displayWidth;
		public float availableHeight;
		public float lastSize;

		/**
		 * Longest side of an export before conversion with ViewUtils.toPixels.
		 */
		public int maxSize = 1280;
		public float offsetX;
		public float offsetY;

		public float boxWidth;
		public float boxHeight;

		public RectF bounds = new RectF();

		public RectF imageRect = new RectF();

		public int activePointerId = -1;
		public RectF cropRect = new RectF();

		/**
		 * Flags 3 are ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG.
		 */
		public Paint bitmapPaint = new Paint(3);
		public Paint bitmapPaint2 = new Paint(3);
		public RectF clipBounds = new RectF();
		public Paint maskPaint = new Paint(3);

		public float fallbackScale, fitScale;

		public float imageHeight, imageWidth;

		public float[] imageCenterPoints = new float[2];
		public PointF centerPoint = new PointF();
		public Path borderPath = new Path(), gridPath = new Path();
		public Path clipPath = new Path(), cropBottomPath = new Path();

		public boolean isDragging = false;

		public RectF tempRect = new RectF();

		public GestureDetector gestureDetector;

		public BrushHelper matrixHelper;
		public ScaleGestureDetector scaleDetector;

		public float lastAngle = 0.0f, snapThreshold = 4;

		public Paint guidePaint = new Paint();

		public int blurLevel = 0;

		public int pendingAlpha = 0;

		public float lastOffsetX = 0, lastOffsetY = 0;

		public Matrix savedMatrix = new Matrix();


		public float getRotationDegrees(Matrix matrix) {
			float[] values = new float[9];
			matrix.getValues(values);
			// The result is rounded to whole degrees, so 44.6 becomes 45. A uniform scale cancels
			// out in atan2.
			float angle = (float) Math.round(Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X])));

			return angle;
		}



		public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

			public ScrollGestureListener() {
			}

			public boolean onDoubleTap(MotionEvent paramMotionEvent) {
				return super.onDoubleTap(paramMotionEvent);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				Matrix localMatrix = imageMatrix;

				// The scroll distances are measured from the previous event toward the start, so
				// they are negated to move the image with the finger.
				localMatrix.postTranslate(-distanceX, -distanceY);
				refreshBounds();
				invalidate();
				return true;
			}
		}


		public final void refreshBounds() {
			// bounds holds the image in view coordinates after imageMatrix, while imageRect stays
			// in bitmap coordinates. Requires sourceBitmap to be non-null.
			bounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			imageMatrix.mapRect(bounds);

			imageRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

			FrameEditorActivity.this.applyTransformMatrix(FrameEditorActivity.this.getTransformMatrix());
		}

		public EditorCanvasView(Context context) {
			super(context);

			// SRC_IN keeps the image only where the mask layer in drawContent has alpha, so this
			// paint needs a layer already holding the mask.
			bitmapPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			// screenWidth and sourceBitmap must be set before this view is constructed, because
			// the following steps read both.
			displayWidth = (float) screenWidth;

			fitImage();
			updateDimensions();

			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());

			gestureDetector = new GestureDetector(context, new ScrollGestureListener());

			imageWidth = sourceBitmap.getWidth();

			imageHeight =  sourceBitmap.getHeight();

			matrixHelper = new BrushHelper(rotationListener);

			tempRect.set(0, 0, imageWidth, imageHeight);

			// dash length of the guide lines, derived from the screen width
			float guideStroke = screenWidth / 40.0f;

			if (guideStroke <= 0.0f) {
				guideStroke = 5.0f;
			}

			float lineMargin = guideStroke / 6.0f;

			if (lineMargin <= 0.0f) {
				lineMargin = 5.0f;
			}

			guidePaint.setStrokeWidth(lineMargin);
			guidePaint.setPathEffect(new DashPathEffect(new float[] {guideStroke, guideStroke}, 0));
			guidePaint.setStyle(Paint.Style.STROKE);



			updateGuides();
		}

		public static float getLastOffsetX(EditorCanvasView view) {
			return view.lastOffsetX;
		}

		public static float getLastOffsetY(EditorCanvasView view) {
			return view.lastOffsetY;
		}

		public static void refreshBoundsOf(EditorCanvasView view) {
			view.refreshBounds();
		}

		public static String saveToFileOf(EditorCanvasView view) {
			return view.saveToFile();
		}

		public static float getLastSize(EditorCanvasView view) {
			return view.lastSize;
		}

		/**
		 * Crops the source bitmap to the area from (cropX, cropY) to (cropWidth, cropHeight).
		 */
		public void cropImage(int cropX, int cropY, int cropWidth, int cropHeight)
		{
			Bitmap bitmapCopy = sourceBitmap;

			if (cropWidth > imageWidth)
			{
				cropWidth = (int) imageWidth;
			}

			if (cropHeight > imageHeight)
			{
				cropHeight = (int) imageHeight;
			}

			// The parameters are right and bottom edges rather than sizes. For example, cropX 100
			// with cropWidth 400 gives a region 300 pixels wide. An empty or inverted region
			// leaves everything unchanged.
			if (cropWidth - cropX > 0 && cropHeight - cropY > 0)
			{

				sourceBitmap = Bitmap.createBitmap(bitmapCopy, cropX, cropY, cropWidth - cropX, cropHeight - cropY);
				backupBitmap = sourceBitmap;

				getOverlayController(FrameEditorActivity.this).setBitmap(sourceBitmap);

				// The effect is reapplied only when strength or intensity is non-zero. The overlay
				// is always reapplied on the new bitmap.
				if (getEraserSettings(FrameEditorActivity.this).strength != 0 || getEraserSettings(FrameEditorActivity.this).intensity != 0) {
					getOverlayController(FrameEditorActivity.this).applyEffect(getEraserSettings(FrameEditorActivity.this));
				}

				getOverlayController(FrameEditorActivity.this).applyOverlay(getSelectedOverlayPos(FrameEditorActivity.this),
						getEraserSettings(FrameEditorActivity.this));


				editorView.bitmapPaint.setAlpha(getOverlayAlpha(FrameEditorActivity.this));

				// Bitmap.createBitmap can return its source unchanged when the region covers the
				// whole bitmap. Recycling in that case would destroy the new sourceBitmap as well.
				if (bitmapCopy != sourceBitmap) {
					bitmapCopy.recycle();
				}
				// Dimensions are refreshed before fitImage and updateGuides, which depend on the
				// new size.
				imageHeight = sourceBitmap.getHeight();
				imageWidth = sourceBitmap.getWidth();
				tempRect.set(0, 0, imageWidth, imageHeight);

				fitImage();
				updateGuides();

				setScaleMatrix(0);
			}
		}

		public final void drawContent(Canvas canvas) {
			if (activeMode != -1) {
				clipBounds.set(0.0f, 0.0f, (float) (screenWidth),
						(float) (screenHeight));

				if (maskBitmap != null && !maskBitmap.isRecycled()) {
					// The mask is drawn into an offscreen layer first. The image is then drawn
					// with SRC_IN, so only pixels where the mask has alpha survive. Restoring
					// composites the layer onto the canvas.
					int saveLayer = canvas.saveLayer(clipBounds, null, Canvas.ALL_SAVE_FLAG);
					canvas.drawBitmap(maskBitmap, blurMatrix, maskPaint);

					if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
						// backupBitmap is shown for blurMode 0 or 2 while it is still usable.
						// Otherwise sourceBitmap is shown.
						Bitmap displayBitmap = (backupBitmap != null && !backupBitmap.isRecycled())
								? ((blurMode == 0 || blurMode == 2) ? backupBitmap : sourceBitmap)
								: sourceBitmap;
						canvas.drawBitmap(displayBitmap, imageMatrix, bitmapPaint2);
					}

					canvas.restoreToCount(saveLayer);
				}

				if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
					canvas.drawBitmap(overlayBitmap, drawMatrix, bitmapPaint);
				}
			} else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {

				Bitmap displayBitmap = (backupBitmap != null && !backupBitmap.isRecycled())
						? ((blurMode == 0 || blurMode == 2) ? backupBitmap : sourceBitmap)
						: sourceBitmap;

				canvas.drawBitmap(displayBitmap, imageMatrix, bitmapPaint);
			}

			if (isDragging) {
				// The guide paths are kept in bitmap coordinates and mapped through imageMatrix on
				// each draw, so they follow pans and zooms.
				clipPath.transform(imageMatrix, borderPath);
				cropBottomPath.transform(imageMatrix, gridPath);
				canvas.drawPath(borderPath, guidePaint);
				canvas.drawPath(gridPath, guidePaint);
			}

		}

		public void fitMatrixToView(Matrix targetMatrix, float bitmapWidth, float bitmapHeight)
		{
			targetMatrix.reset();

			// This is a center-crop: the larger scale makes the bitmap cover the box. For a
			// 1000x800 box and a 2000x1000 bitmap, the scale is 0.8 and the result is 1600x800,
			// shifted by -300 in x so the overflow is cut equally from both sides.
			float scaleFactor = Math.max(boxWidth / bitmapWidth, boxHeight / bitmapHeight);
			float offsetX = this.offsetX + (boxWidth - bitmapWidth * scaleFactor) / 2f;
			float offsetY = this.offsetY + (boxHeight - bitmapHeight * scaleFactor) / 2f;

			targetMatrix.postScale(scaleFactor, scaleFactor);
			targetMatrix.postTranslate(offsetX, offsetY);
		}

		public void applyStateCopy(EffectParams paramEraserSettings)
		{
			// The stored settings receive a new EffectParams built from the argument, not the
			// caller's instance.
			applyEraserSettings(FrameEditorActivity.this, new EffectParams(paramEraserSettings));
		}

		public boolean isTallerThanView(Bitmap sourceBitmap)
		{
			// Returns true when the bitmap, scaled to displayWidth, fits within availableHeight.
			// That means width is the limiting side. For displayWidth 1080 and a 2000x1000 bitmap,
			// the factor is 0.54 and the height is 540.
			float resizeFactor = displayWidth / (float) sourceBitmap.getWidth();
			return availableHeight >= resizeFactor * (float) sourceBitmap.getHeight();
		}

		public void resetMatrix() {
			imageMatrix.set(savedMatrix);
			refreshBounds();
			invalidate();
		}

		public void applyMatrixTransform(Matrix paramMatrix) {
			// With filtering on, scaled or rotated results are smoothed rather than
			// nearest-sampled.
			Bitmap localBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paramMatrix, true);

			replaceSourceBitmap(FrameEditorActivity.this, localBitmap);
		}

		/**
		 * Renders the edited image with its stickers, texts and watermark and writes it to
		 * external storage; PNG when a paint is translucent, JPEG otherwise.
		 *
		 * @return the path of the written file
		 */
		public final String saveToFile() {
			int frameSize;

			int sourceWidth, sourceHeight, frameWidth, frameHeight;
			float leftMargin, topMargin;
			float scaleFactor;
			Bitmap exportBitmap;
			Canvas drawingCanvas;
			Matrix exportMatrix;

			frameSize = ViewUtils.toPixels(context, maxSize);
			if (activeMode == -1) {
				sourceWidth = sourceBitmap.getWidth();
				sourceHeight = sourceBitmap.getHeight();

				float resizeRatio;
				if (isTallerThanView(sourceBitmap)) {
					resizeRatio = displayWidth / sourceBitmap.getWidth();
					leftMargin = (int) ((screenWidth - boxWidth) / 2.0f);
				} else {
					resizeRatio = availableHeight / sourceBitmap.getHeight();
					leftMargin = screenWidth / 2.0f - (sourceBitmap.getWidth() * resizeRatio) / 2.0f;
				}
				// Centers the frame vertically in screenHeight, offset by half of getEraserScale.
				topMargin = (screenHeight + getEraserScale(FrameEditorActivity.this)) / 2.0f - (sourceBitmap.getHeight() * resizeRatio) / 2.0f;

				frameWidth = (int) (sourceWidth * resizeRatio);
				frameHeight = (int) (sourceHeight * resizeRatio);

				// Scales so the longer side becomes frameSize. A 1080x720 frame with frameSize
				// 1280 gives a factor of about 1.185 and an export of 1280x853.
				scaleFactor = (float) frameSize / Math.max(frameHeight, frameWidth);

				// A side that would truncate to 0 keeps its unscaled size, because
				// Bitmap.createBitmap rejects zero dimensions.
				if ((int) (frameWidth * scaleFactor) > 0) {
					frameWidth = (int) (frameWidth * scaleFactor);
				}
				if ((int) (frameHeight * scaleFactor) > 0) {
					frameHeight = (int) (frameHeight * scaleFactor);
				}


				exportBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
				drawingCanvas = new Canvas(exportBitmap);
				exportMatrix = new Matrix();
			} else {
				leftMargin = offsetX;
				topMargin = offsetY;

				sourceWidth = overlayBitmap.getWidth();
				sourceHeight = overlayBitmap.getHeight();
				float scale;
				if (isTallerThanView(overlayBitmap)) {
					scale = Math.min(boxWidth / sourceWidth, boxHeight / sourceHeight);
				} else {
					scale = fallbackScale;
				}
				frameWidth = (int) (sourceWidth * scale);
				frameHeight = (int) (sourceHeight * scale);
				scaleFactor = (float) frameSize / Math.max(frameHeight, frameWidth);

				if ((int) (frameWidth * scaleFactor) > 0) {
					frameWidth = (int) (frameWidth * scaleFactor);
				}
				if ((int) (frameHeight * scaleFactor) > 0) {
					frameHeight = (int) (frameHeight * scaleFactor);
				}

				exportBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
				drawingCanvas = new Canvas(exportBitmap);
				exportMatrix = new Matrix();
			}

			exportMatrix.reset();
			// Translating before scaling removes the on-screen margin in screen units. The export
			// then holds only the image area at the export resolution.
			exportMatrix.postTranslate(-leftMargin, -topMargin);
			exportMatrix.postScale(scaleFactor, scaleFactor);
			drawingCanvas.setMatrix(exportMatrix);

			drawContent(drawingCanvas);
			// The saved state holds exportMatrix. Restoring after the loop returns to it, so the
			// watermark is drawn through the export transform rather than the last sticker's
			// matrix.
			drawingCanvas.save();

			boolean requiresTransparency = false;

			for (int i = 0; i < stickerContainer.getChildCount(); i++) {
				View child = stickerContainer.getChildAt(i);
				Matrix localTransform = new Matrix();
				if (child instanceof StickerView) {
					StickerView sticker = (StickerView) child;
					StickerData data = sticker.getStickerData();
					localTransform.set(data.getMatrix());

					// Sticker matrices are in screen coordinates, so the same margin translation
					// and export scale are appended after them.
					localTransform.postTranslate(-leftMargin, -topMargin);
					localTransform.postScale(scaleFactor, scaleFactor);
					drawingCanvas.setMatrix(localTransform);
					Bitmap stickerBitmap = sticker.getSavedStickerBitmap();
					if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
						drawingCanvas.drawBitmap(stickerBitmap, data.left, data.top, sticker.paint);
					}
				} else if (child instanceof TextStickerView) {
					TextData textData = ((TextStickerView) child).getTextData();
					// A text with the default matrix is positioned by the export transform alone.
					if (!textData.hasDefaultMatrix()) {
						localTransform.set(textData.getMatrix());
					}
					localTransform.postTranslate(-leftMargin, -topMargin);
					localTransform.postScale(scaleFactor, scaleFactor);
					drawingCanvas.setMatrix(localTransform);
					BackgroundHelper.draw(drawingCanvas, textData, FrameEditorActivity.this.screenWidth);
				}
			}

			drawingCanvas.restore();

			if (getWatermarkView(FrameEditorActivity.this) != null && !getWatermarkView(FrameEditorActivity.this).isHidden()) {
				drawingCanvas.drawText(getWatermarkView(FrameEditorActivity.this).getWaterMarkText(),
						getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
						getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
						getWatermarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
			}

			// Any translucent paint forces PNG to keep the alpha. Otherwise the image is written
			// as JPEG at quality 90.
			if (editorView.bitmapPaint.getAlpha() < 255 || editorView.maskPaint.getAlpha() < 255) {
				requiresTransparency = true;
			}

			String fileName = Environment.getExternalStorageDirectory().toString()
					+ FrameEditorActivity.this.getString(filtersforselfie.sweet.face.camera.R.string.directory)
					+ String.valueOf(System.currentTimeMillis()) + (requiresTransparency ? ".png" : ".jpg");

			File outputFile = new File(fileName);
			outputFile.getParentFile().mkdirs();

			try {
				OutputStream outputStream = new FileOutputStream(fileName);
				if (requiresTransparency) {
					exportBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				} else {
					exportBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
				outputStream.flush();
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			exportBitmap.recycle();
			return fileName;
		}

		/**
		 * Renders the edited image with its stickers into a new bitmap.
		 */
		public Bitmap renderBitmap() {

			int frameSize = ViewUtils.toPixels(context, maxSize);
			Bitmap outputBitmap;

			Canvas localCanvas;

			float leftMargin, topMargin;
			float scale;
			Matrix localMatrix;
			if (activeMode == -1) {
				float width = sourceBitmap.getWidth();
				float height = sourceBitmap.getHeight();


				float scale23;
				if (isTallerThanView(sourceBitmap)) {
					scale23 = displayWidth / sourceBitmap.getWidth();
					leftMargin = (int) ((screenWidth - boxWidth) / 2.0f);
				} else {
					scale23 = availableHeight / sourceBitmap.getHeight();
					leftMargin = screenWidth / 2.0f - (sourceBitmap.getWidth() * scale23) / 2.0f;
				}
				topMargin = (screenHeight + getEraserScale(FrameEditorActivity.this)) / 2.0F - (sourceBitmap.getHeight() * scale23) / 2.0F;

				int zoomWidth = (int) (width * scale23);
				int zoomHeight = (int) (height * scale23);

				scale = (float) frameSize / Math.max(zoomHeight, zoomWidth);

				if ((int) (zoomWidth * scale) > 0) {
					zoomWidth = (int) (zoomWidth * scale);
				}
				if ((int) (zoomHeight * scale) > 0) {
					zoomHeight = (int) (zoomHeight * scale);
				}

				outputBitmap = Bitmap.createBitmap(zoomWidth, zoomHeight, Bitmap.Config.ARGB_8888);

				localCanvas = new Canvas(outputBitmap);
				localMatrix = new Matrix();
			} else {
				leftMargin = this.offsetX;
				topMargin = this.offsetY;
				float width = overlayBitmap.getWidth();
				float height = overlayBitmap.getHeight();

				float scale23;
				if (isTallerThanView(overlayBitmap)) {
					scale23 = Math.min(boxWidth / width, boxHeight / height);
				} else {
					scale23 = fallbackScale;
				}

				int zoomWidth = (int) (width * scale23);
				int zoomHeight = (int) (height * scale23);

				scale = (float) frameSize / Math.max(zoomHeight, zoomWidth);

				if ((int) (zoomWidth * scale) > 0) {
					zoomWidth = (int) (zoomWidth * scale);
				}
				if ((int) (zoomHeight * scale) > 0) {
					zoomHeight = (int) (zoomHeight * scale);
				}

				outputBitmap = Bitmap.createBitmap(zoomWidth, zoomHeight, Bitmap.Config.ARGB_8888);

				localCanvas = new Canvas(outputBitmap);
				localMatrix = new Matrix();
			}

			localMatrix.reset();
			localMatrix.postTranslate(-leftMargin, -topMargin);
			localMatrix.postScale(scale, scale);
			localCanvas.setMatrix(localMatrix);

			drawContent(localCanvas);
			localCanvas.save();

			for (int i = 0; i < stickerContainer.getChildCount(); i++) {
				Matrix stickerMatrix = new Matrix();
				View localObject = stickerContainer.getChildAt(i);
				if ((localObject instanceof StickerView)) {


					StickerView stickerView = (StickerView) localObject;
					StickerData data = stickerView.getStickerData();
					stickerMatrix.set(data.getMatrix());

					stickerMatrix.postTranslate(-leftMargin, -topMargin);
					stickerMatrix.postScale(scale, scale);
					localCanvas.setMatrix(stickerMatrix);
					Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
					if ((stickerBitmap != null) && (!stickerBitmap.isRecycled())) {
						localCanvas.drawBitmap(stickerBitmap, data.left, data.top, stickerView.paint);
					}
				}
			}
			localCanvas.restore();

			return outputBitmap;
		}
	}
}
