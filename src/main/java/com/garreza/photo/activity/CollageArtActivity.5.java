package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import app.filter.ui.StickerFragment;
import app.filter.dialog.DialogUtils;
import app.filter.util.ActionHandler;
import app.filter.util.ViewUtils;
import app.filter.editor.sticker.EditorCallback;
import app.filter.editor.sticker.EraserView;
import app.filter.editor.sticker.StickerLayout;
import app.filter.editor.sticker.StickerView;
import app.filter.editor.helper.BackgroundHelper;
import app.photo.core.ui.ActivityActions;
import app.photo.core.ui.ActivityView;
import app.photo.core.task.BaseTask;
import app.photo.core.model.decorate.DecorateData;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback,
		View.OnClickListener {

	public ActionHandler imageHelper;
	public ImageView previewImage;
	public View overlayView;

	public FrameLayout stickerContainer;
	public StickerLayout frameManager;
	public BackgroundHelper backgroundHelper;
	public FrameLayout canvasContainer;
	public DrawView canvasView;
	public Paint strokePaint = new Paint();
	public int selectedTab;

	public TextView motionDistanceLabel;

	public LinearLayout bottomBar2;
	public LinearLayout stickerEditPanel;
	public LinearLayout blurPanel;
	public LinearLayout bottomLayout2;
	public LinearLayout filterBar;
	public boolean hasChanges = false;
	public ArrayList<DrawView> collageViews = new ArrayList<>();
	public int penSizeDefault;
	public int selectedIndex = -1;
	public int selectedColor;
	public SeekBar highlightSeekBar;
	public SeekBar motionDistanceSeekBar;
	public SeekBar cornerSeekBar;
	public SeekBar opacitySeekBar2;
	public SeekBar alphaSeekBar2;
	public SeekBar sizeSeekBar;
	public TextView sizeLabel;
	public SeekBar focalZoomHorizontalSeekBar;
	public SeekBar cascadeNumberSeekBar;
	public int canvasWidth;
	public ViewFlipper viewFlipper;
	public ViewGroup contextMenuContainer;
	public View swapButton, filterButton;
	public CircleSizePaint circlePaint2;

	public b.b.k.b_2 alertDialog;
	public Context appContext = this;
	public EraserView eraserView;
	public RelativeLayout motionBlurPanel;
	public RelativeLayout focalZoomPanel;
	public CollageView collageView;
	public StickerView selectedSticker;

	public class ResetClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CollageView collageView = CollageArtActivity.this.collageView;
			// canvasWidth is passed for both sizes, so the layout is treated as square.
			CollageView.removeCell(collageView, collageView.activeCell, canvasWidth, canvasWidth);
			getResetButton(CollageArtActivity.this).setSelected(false);
		}
	}

	public class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	public class SaveImageTask extends BaseTask<Object, Object, Object> {
		public String savedPath;

		public int actionType;

		public SaveImageTask() {
			actionType = 0;
			savedPath = null;
		}

		@Override
		public Object doInBackground(Object... arg0) {
			// With no arguments, actionType stays 0. Otherwise the first argument must be an
			// Integer.
			if (arg0 != null) {
				actionType = (Integer) arg0[0];
			}

			savedPath = CollageView.patternOf(collageView, canvasWidth, selectedTab);

			return null;
		}

		@Override
		public void onPreExecute() {
			getAppSettings(CollageArtActivity.this).show();
		}

		@Override
		public void onPostExecute(Object result) {
			getAppSettings(CollageArtActivity.this).hide();
			Toast toast;

			// 0 saves; 4 saves and then closes the activity; 3 opens SaveAndShareActivity with the
			// path; 1 sends a share intent.
			if (actionType == 0 || actionType == 4) {
				super.onPostExecute(result);

				toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();

				new MediaScanner(getApplicationContext(), new File(savedPath), null);

				if (actionType == 4) {
					finish();
				}
			} else if (actionType == 3) {
				ActivityView runnable = new ActivityView() {
					@Override
					public void onAction() {
						Intent saveAndEmailAction = new Intent(appContext, SaveAndShareActivity.class);

						if (savedPath != null) {
							Bundle b = new Bundle();

							b.putString("KEY_CHOOSE", savedPath);
							saveAndEmailAction.putExtras(b);
							// 1543 is the request code that comes back with the result of
							// SaveAndShareActivity.
							startActivityForResult(saveAndEmailAction, 1543);
						}
					}
				};
				ActivityActions.run(CollageArtActivity.this, runnable);
			} else if (actionType == 1) {
				super.onPostExecute(result);
				try {
					Intent share = new Intent("android.intent.action.SEND");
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
			// matched.
			new CollageArtActivity.MediaScanner(getApplicationContext(), new File(savedPath), null);
		}
	}

	public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		public MediaScannerConnection connection;
		public String filePath;
		public String mimeType;

		public MediaScanner(Context context, File file, String type) {
			filePath = file.getAbsolutePath();
			connection = new MediaScannerConnection(context, this);
			// The scan starts only once the connection is up, and the connection is dropped after
			// the scan completes.
			connection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			connection.disconnect();
		}
	}

	public static boolean gridLocked = false;

	public void onEditStickerBtnClick(View v) {

		switch (v.getId()) {
			case R.id.btn_blur_sticker_done:
				stickerEditPanel.setVisibility(View.VISIBLE);
				this.blurPanel.setVisibility(View.GONE);
				break;
			case R.id.btn_sticker_blur: {
				this.stickerEditPanel.setVisibility(View.GONE);
				this.blurPanel.setVisibility(View.VISIBLE);
				// These panels read from selectedSticker, so a sticker must be selected before
				// these buttons are used.
				this.alphaSeekBar2.setProgress(ViewUtils.toProgress(this.selectedSticker.getBlurSticker()));
				break;
			}
			case R.id.btn_sticker_eraser: {
				showEraserPanel();
				break;
			}

			case R.id.btn_transparent_sticker_done: {
				stickerEditPanel.setVisibility(View.VISIBLE);
				bottomBar3.setVisibility(View.GONE);
				break;
			}
			case R.id.btn_sticker_transparent: {
				stickerEditPanel.setVisibility(View.GONE);
				bottomBar3.setVisibility(View.VISIBLE);
				cornerSeekBar.setProgress(this.selectedSticker.getBitmapAlpha());
				break;
			}
			case R.id.btn_sticker_focal_zoom: {
				this.stickerEditPanel.setVisibility(View.GONE);
				this.focalZoomPanel.setVisibility(View.VISIBLE);
				this.focalZoomHorizontalSeekBar.setProgress(this.selectedSticker.getFocalZoomHorizontal());
				this.cascadeNumberSeekBar.setProgress(this.selectedSticker.getFocalZoomVertical());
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
				// Distance and angle are shown on the bars in tenths. Example: a distance of 2.5
				// shows as progress 25.
				this.motionDistanceSeekBar.setProgress((int) (this.selectedSticker.getMotionBlurDistance() * 10));
				// A max of 50 bounds the distance bar at 5.0 in these tenths.
				this.motionDistanceSeekBar.setMax(50);
				this.highlightSeekBar.setProgress((int) (this.selectedSticker.getMotionBlurAngle() * 10));
				break;
			}
			case R.id.btn_eraser_undo: {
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

	public LinearLayout bottomBar3;

	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();

		// gridLocked is static, so the saved value is shared by all instances. commit writes it
		// synchronously.
		editor.putBoolean("is_grid_locked2", gridLocked);
		editor.commit();
	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (this.backgroundHelper == null) {
			this.backgroundHelper = new BackgroundHelper();
		}

		if (this.frameManager == null) {
			this.frameManager = new StickerLayout();
		}

		// The views below are raised in this order, so each later one ends up above the ones
		// before it: stickers, footer, flipper, header, decoration, context menu, then the swap
		// and filter buttons.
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
			if (this.contextMenuContainer == null) {
				this.contextMenuContainer = (ViewGroup) findViewById(R.id.collage_context_menu);
			}
			if (this.contextMenuContainer != null) {
				this.contextMenuContainer.bringToFront();
			}
			this.swapButton = findViewById(R.id.select_image_swap);
			if (this.swapButton != null) {
				this.swapButton.bringToFront();
				// INVISIBLE hides the button but keeps its layout space.
				this.swapButton.setVisibility(View.INVISIBLE);
			}
			this.filterButton = findViewById(R.id.select_image_filter);
			if (this.filterButton != null) {
				this.filterButton.bringToFront();
				this.filterButton.setVisibility(View.INVISIBLE);
			}
		}

		if (this.backgroundHelper != null) {
			// Runs after stickerContainer is looked up above, since that container is passed in.
			this.backgroundHelper.restoreState(this.baseActivity, savedInstanceState, this.stickerContainer, this.textFragmentContainerId, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (this.backgroundHelper != null) {
			// Helper state is written before super, into the same bundle that super then saves.
			this.backgroundHelper.saveState(outState, this.stickerContainer, null);
		}

		super.onSaveInstanceState(outState);
	}

	public StickerFragment shopFragment;

	public void showShopFragment() {
		if (this.shopFragment == null) {
			// First looks for a fragment already registered under this tag, so a recreated
			// activity does not add a second copy.
			this.shopFragment = (StickerFragment) p().a("ShopFragmentTab");
			if (this.shopFragment == null) {
				this.shopFragment = StickerFragment.newInstance(getIntent().getExtras(), true);
				b.m.a.n localBaseFragment = p().a();
				localBaseFragment.a(R.id.fml_collage_sticker_shop_container, this.shopFragment, "ShopFragmentTab");
				localBaseFragment.b();
			}
		}
	}

	public final void confirmDiscard() {
		DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change),
				getString(R.string.discard), true, true, (DialogInterface dialog, int which) -> {
					ActivityActions.run(this, () -> finish());
				});
	}

	public int textFragmentContainerId = R.id.collage_text_view_fragment_container;
	public b.m.a.c_2 baseActivity = this;

	public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View parentView, View childView) {
			((DecorateView) childView).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
				@Override
				public void onTouchUp(DecorateData decorationData) {
					final Matrix matrix = getSelectedMatrix();

					// Without a selected matrix, the decoration data is left as it is.
					if (matrix != null)
						decorationData.applyMatrix(matrix);
				}
			});
		}

		@Override
		public void onChildViewRemoved(View parentView, View childView) {
		}
	}

	public void showResultPage() {
		selectTool(10, -1);

		this.viewFlipper.setDisplayedChild(9);
		setSelectedTool(-1);
	}

	/**
	 * Cuts the stroke list back to the current position and appends the live canvasView. The
	 * position is first clamped to the list size. Example: five views with position 3 give the
	 * first three views plus canvasView, and the position becomes 4.
	 */
	public final ArrayList<DrawView> snapshotStrokes() {
		if (this.penSizeDefault > this.collageViews.size()) {
			this.penSizeDefault = this.collageViews.size();
		}

		// Keep the strokes up to the current position, then append the current view
		ArrayList views = new ArrayList();
		for (int i = 0; i < this.penSizeDefault; i++) {
			views.add(this.collageViews.get(i));
		}
		views.add(views.size(), this.canvasView);

		// Moves the position past the appended view, so it points at the end of the returned list.
		this.penSizeDefault += 1;
		return views;
	}

	public void confirmDeleteImage() {
		// Deletion is refused when the first cell group holds only one cell.
		if (collageView.cellGroups.get(0).cells.length == 1) {
			Toast toast = Toast.makeText(appContext, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		} else {
			b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(appContext);
			builder.a(R.string.delete_image_message);
			builder.a(true);
			builder.b(getString(R.string.positive_dialog_button), new ResetClickListener());
			builder.a(getString(R.string.negative_dialog_button), new NoOpClickListener());
			alertDialog = builder.a();
			alertDialog.show();
		}
	}

	public final void addStrokeView() {
		this.canvasView = new DrawView(this);
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setDither(true);
		this.strokePaint.setColor(this.selectedColor);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.strokePaint.setStrokeWidth(12.0f);
		// Alpha comes from the opacity bar scaled by getScaleFactor(), and the result is truncated
		// to int.
		this.strokePaint.setAlpha((int) ((float) this.opacitySeekBar2.getProgress() * getScaleFactor()));
		Log.e("pentouch", " int " + (int) ((float) this.opacitySeekBar2.getProgress() * getScaleFactor()));

		this.canvasContainer.addView(this.canvasView);
		this.collageViews.add(this.canvasView);
		// Points the position at the end of the list, so the new view counts as kept.
		this.penSizeDefault = this.collageViews.size();
	}

	/**
	 * Starts a new stroke layer after the current position. Unlike addStrokeView, it does not
	 * simply append to collageViews.
	 */
	public final void commitStroke() {
		this.canvasView = new DrawView(this);
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setDither(true);
		this.strokePaint.setColor(this.selectedColor);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.strokePaint.setStrokeWidth(12.0f);
		this.strokePaint.setAlpha((int) ((float) this.opacitySeekBar2.getProgress() * getScaleFactor()));
		Log.e("pentouch", " int " + (int) ((float) this.opacitySeekBar2.getProgress() * getScaleFactor()));

		this.canvasContainer.addView(this.canvasView);

		// The snapshot replaces the whole list, so any views that sat after the position are
		// dropped from collageViews.
		ArrayList<DrawView> strokes = snapshotStrokes();
		this.collageViews.clear();
		this.collageViews.addAll(strokes);
	}

	public class DrawView extends View {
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

			// Field initializers run before this body, so circlePaint already exists here.
			circlePaint.setAntiAlias(true);
			circlePaint.setColor(Color.BLUE);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeJoin(Paint.Join.MITER);
			circlePaint.setStrokeWidth(4f);
		}

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A new blank bitmap is made on every size change, and whatever was baked before is
			// not carried over.
			this.cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			this.cacheCanvas = new Canvas(this.cacheBitmap);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			canvas.drawBitmap(this.cacheBitmap, 0.0f, 0.0f, this.cacheBitmapPaint);
			canvas.drawPath(this.strokePath, CollageArtActivity.getPenPaint(CollageArtActivity.this));
			canvas.drawPath(this.curr, this.circlePaint);
		}

		public Path strokePath = new Path();
		public final void movePathTo(float x, float y) {
			strokePath.reset();
			strokePath.moveTo(x, y);
			this.x = x;
			this.y = y;
		}

		public final void extendPath(float x, float y) {
			float dx = Math.abs(x - this.x);
			float dy = Math.abs(y - this.y);

			// Moves smaller than TOUCH_TOLERANCE on both axes are ignored, which keeps the path
			// from filling with tiny segments.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The previous point is the control point and the midpoint is the end, which
				// smooths the curve. Example: from (10,10) to (20,14) the segment ends at (15,12).
				strokePath.quadTo(this.x, this.y, (x + this.x) / 2, (y + this.y) / 2);
				this.x = x;
				this.y = y;
				curr.reset();
				// A radius-30 circle marks the latest touch point. onDraw draws it with
				// circlePaint, and finishPath clears it.
				curr.addCircle(this.x, this.y, 30, Path.Direction.CW);
			}
		}

		/**
		 * Bakes the stroke into cacheBitmap and then clears the live path, so afterwards onDraw
		 * shows the stroke only from the bitmap. If the view has not been sized yet, cacheCanvas
		 * is null and the stroke is not kept.
		 */
		public final void finishPath() {
			// Closes the gap between the last quad end, which is a midpoint, and the final touch
			// point.
			strokePath.lineTo(this.x, this.y);
			curr.reset();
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
		public Path curr = new Path();
	}
}
