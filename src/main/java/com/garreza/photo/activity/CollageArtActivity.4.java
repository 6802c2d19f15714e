package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import core.collage.app.adapter.LayoutAdapter;
import app.filter.ui.CropFragment;
import app.filter.ui.StickerFragment;
import core.collage.app.helper.FontManager;
import core.collage.app.helper.ShopRouter;
import core.collage.app.util.ActionHandler;
import core.collage.app.util.ViewUtils;
import core.collage.app.view.background.BackgroundHelper;
import core.collage.app.view.sticker.EditorCallback;
import core.collage.app.view.sticker.StickerLayout;
import core.collage.app.view.sticker.StickerView;
import core.editor.lib.photo.ads.SponsorConfig;
import core.editor.lib.photo.ads.SponsorLoader;
import core.editor.lib.photo.collage.decorate.DecorateData;
import core.editor.lib.photo.collage.effect.EffectParams;
import core.editor.lib.photo.collage.layout.LayoutGenerator;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;

/**
 * Collage editor screen: loads the picked photos into a collage, then offers layout, background,
 * blur, pen and sticker tools. Most panels are plain views whose visibility decides what the back
 * key closes.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2
		implements EditorCallback, View.OnClickListener {

	public ActionHandler imageHelper;
	public StickerLayout frameManager;
	public FrameLayout stickerContainer;
	public RecyclerView colorList;
	public Bitmap[] bitmaps;
	public BackgroundHelper backgroundHelper;
	public float baseScale;
	public float canvasScaleY;
	public ViewFlipper viewFlipper;
	public LayoutAdapter gridLayout;
	public int canvasWidth;
	public RecyclerView patternList;
	public CollageView collageView;
	public LinearLayout bottomBar;
	public int pendingCount;
	public StickerFragment shopFragment;
	public int currentTool;
	public ViewGroup optionsContainer;
	public CropFragment cropFragment;
	public Button deleteButton;
	public Button centerButton;
	public int screenHeight;
	public Button applyButton;
	public Button lockButton;
	public FrameLayout textContainer;
	public FrameLayout editorContainer;
	public LinearLayout stickerEditPanel;
	public RelativeLayout bottomLayout;
	public SeekBar sizeSeekBar;
	public SeekBar alphaSeekBar;
	public TextView sizeLabel;
	public TextView titleText;
	public CircleSizePaint circlePaint;
	public ImageButton backButton;
	public EffectParams[] cellFilters;
	public LinearLayout bottomBar2;
	public FontManager backgroundHolder;
	public LinearLayout bottomLayout2;
	public LinearLayout filterBar;
	public RecyclerView stickerList;
	public ImageButton eraseModeButton;
	public ImageButton modeTwoButton;
	public SeekBar borderSeekBar;
	public ImageButton actionButton;
	public SeekBar spacingSeekBar;
	public LinearLayout bottomBar3;
	public SeekBar brightnessSeekBar;
	public SeekBar cornerSeekBar;
	public SeekBar blurSeekBar;
	public SeekBar cornerSeekBar2;
	public StickerView currentStickerView;
	public SeekBar cascadeBlurSeekBar;
	public FrameLayout collageFrame;
	public SeekBar opacitySeekBar;
	public RelativeLayout motionBlurPanel;
	public View filterButton;
	public LinearLayout blurPanel;
	public RelativeLayout focalZoomPanel;
	public View overlayView;
	public View swapButton;
	public SeekBar motionDistanceSeekBar;
	public SeekBar toolSeekBar;
	public Animation panelAnimation;
	public SeekBar highlightSeekBar;
	public SeekBar alphaSeekBar2;
	public SeekBar focalZoomHorizontalSeekBar;
	public SeekBar cascadeNumberSeekBar;
	public boolean hasChanges = false;
	public Activity hostActivity = this;
	public b.m.a.c_2 baseActivity = this;
	public int blurRadius = 14;
	public Context appContext = this;
	public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
	public boolean freeMode = false;
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarHandler();
	public float zoomScale = 1.0f;
	public boolean filterWarningShown = false;
	public boolean swapPanelShown = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// backgroundHolder can still be null when this result arrives, so the picker is built
		// first. The second null check covers the case where building it did not set the field.
		if (requestCode == 244 && resultCode == Activity.RESULT_OK) {
			if (backgroundHolder == null)
				initPatternPicker();

			if (backgroundHolder != null) {
				backgroundHolder.handleResult(resultCode, data);

				View cascadeLayout = findViewById(R.id.button_collage_blur);
				if (cascadeLayout != null && cascadeLayout.getVisibility() != View.VISIBLE) {
					// Blur progress is four times blurRadius, so the default radius of 14 puts the
					// bar at 56. This is only set the first time the blur control is revealed, so
					// a value the user has already changed is kept.
					blurSeekBar.setProgress(blurRadius * 4);
					cascadeLayout.setVisibility(View.VISIBLE);
				}

				showPanel(5);
			}
		} else if (requestCode == 2311 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String filePath = data.getStringExtra("is_use_sticker");
				boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
				if(isDownloadCompleted) {
					if (shopFragment != null) {
						// The index is looked up before reloadStickers and reused after it, so the
						// item is selected by its position in the reloaded list.
						int iIndex = shopFragment.indexOf(filePath);
						shopFragment.reloadStickers();
						shopFragment.selectItem(iIndex);
					}
				} else {
					// A null or empty sticker path is ignored rather than passed to useSticker.
					if (filePath != null && !filePath.equals("")) {
						if (shopFragment != null) shopFragment.useSticker(filePath);
					}
				}
			}
		}
	}


	@Override
	public void onBackPressed() {
		// While the sticker editor is open, back closes one sub-panel at a time and returns to the
		// option panel. It never leaves the editor here.
		if (editorContainer.isShown()) {
			if (!bottomBar3.isShown()) {
				if (bottomLayout.isShown()) {
					closeEraserView(false);
				} else if (stickerEditPanel.isShown()) {
					// With the option panel showing and no sticker view selected, nothing changes.
					if (currentStickerView != null) {
						currentStickerView.setViewSelected(false);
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
					// When no editor sub-panel is visible, the key is consumed and nothing closes.
					return;
				}
			} else {
				stickerEditPanel.setVisibility(View.VISIBLE);
				bottomBar3.setVisibility(View.GONE);
			}
		} else {
			// Both helpers are created on demand so the checks below never dereference null.
			if (frameManager == null)
				frameManager = new StickerLayout();

			if (backgroundHelper == null)
				backgroundHelper = new BackgroundHelper();

			if (backgroundHelper.dismiss(baseActivity))
				return;

			if (FontManager.handleBack(this))
				return;

			// The order of these checks decides which layer closes first. Only the first matching
			// layer is dismissed per press.
			if (cropFragment != null && cropFragment.h0()) {
				cropFragment.cancelCrop();
			} else if (backgroundHelper != null && backgroundHelper.handleBack(baseActivity)) {
				Log.e("onBackPressed", "onBackPressed");
			} else if (frameManager != null && frameManager.handleBack()) {
			} else if (stickerContainer != null && BackgroundHelper.closeChild(stickerContainer)) {
			} else if (bottomBar.getVisibility() == View.VISIBLE) {
				showColorPanel();
			} else if (swapPanelShown) {
				swapButton.setVisibility(View.INVISIBLE);
				swapPanelShown = false;
			} else if (collageView != null && collageView.activeCell >= 0) {//There is a shape selected
				collageView.clearSelection();
			} else if (filterWarningShown) {
				filterButton.setVisibility(View.INVISIBLE);
				filterWarningShown = false;
			} else if (viewFlipper != null && viewFlipper.getDisplayedChild() != 9) {
				selectTool(10, -1);
			} else if (optionsContainer != null && optionsContainer.getVisibility() == View.VISIBLE) {
				optionsContainer.setVisibility(View.INVISIBLE);
			} else if (hasChanges) {
				hostActivity.finish();
			} else {
				confirmDiscard();
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void onClickPent(View view) {
		int id = view.getId();
		if (id == R.id.btn_transparent_pen) {
			if (overlayView.getVisibility() == View.VISIBLE) {
				overlayView.setVisibility(View.GONE);
			} else {
				overlayView.setVisibility(View.VISIBLE);
				colorList.setVisibility(View.GONE);
			}
		} else if (id == R.id.btn_pen_color) {
			// The color list is toggled by id lookup on each press, and showing it hides the
			// overlay, so the two are never shown together from here.
			if (findViewById(R.id.list_color).getVisibility() == View.VISIBLE) {
				findViewById(R.id.list_color).setVisibility(View.GONE);
			} else {
				findViewById(R.id.list_color).setVisibility(View.VISIBLE);
				overlayView.setVisibility(View.GONE);
			}
		} else if (id == R.id.btn_pen_left) {
			removeLastStickerView();
		} else if (id == R.id.btn_pen_right) {
			addNextStickerView();
		} else if (id == R.id.btn_ok_pent) {
			Log.e("pentouch", "dv btn_ok_pent");
			selectTool(10, R.id.button_mirror_pen);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final int VERTICAL_PICKER_MAX_SIZE = 140;
		Display display = getWindowManager().getDefaultDisplay();

		canvasWidth = display.getWidth();
		screenHeight = display.getHeight();

		ViewUtils.init(appContext);

		float scaleDensity = getResources().getDisplayMetrics().density;
		final int BASIC_CELL_SIZE = 92;
		// Sizes scale with screen density. At density 3.0, baseScale is 92 × 3 = 276 px and
		// canvasScaleY is 140 × 3 = 420 px.
		baseScale = scaleDensity * (float) BASIC_CELL_SIZE;
		canvasScaleY = scaleDensity * VERTICAL_PICKER_MAX_SIZE;


		zoomScale = scaleDensity;


		Bundle bundle = getIntent().getExtras();

		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_collage_art);

		readWhereFrom();

		FrameLayout sponsorLayout = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
		int sponsorSize = 1;
		SponsorLoader.show(this, sponsorLayout, sponsorSize, SponsorConfig.getInstance().getPlacement(this));
		sponsorLayout.bringToFront();

		imageHelper = new ActionHandler(this);

		int photoCount = getPhotoCount(bundle);

		TextView canvasHeader = (TextView) findViewById(R.id.textView_header);

		brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_round);
		brightnessSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
		ViewUtils.styleSeekBar(this, brightnessSeekBar);

		spacingSeekBar = (SeekBar) findViewById(R.id.seekbar_padding);
		spacingSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
		ViewUtils.styleSeekBar(this, spacingSeekBar);
		cornerSeekBar2 = (SeekBar) findViewById(R.id.seekbar_size);
		cornerSeekBar2.setOnSeekBarChangeListener(this.seekBarListener);
		ViewUtils.styleSeekBar(this, cornerSeekBar2);
		blurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur);
		blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
		ViewUtils.styleSeekBar(this, blurSeekBar);
		borderSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_border);
		borderSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
		ViewUtils.styleSeekBar(this, borderSeekBar);

		cascadeBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur_cascade);
		cascadeBlurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
		ViewUtils.styleSeekBar(this, cascadeBlurSeekBar);

		opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_cascade_number);
		opacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
		ViewUtils.styleSeekBar(this, opacitySeekBar);

		patternList = (RecyclerView) findViewById(R.id.recyclerView_grid);

		// These two fields hold color ints read from resources and are passed to the layout
		// adapter as its colors.
		pendingCount = getResources().getColor(R.color.bg_main4);
		currentTool = getResources().getColor(R.color.red_main);

		LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		patternList.setLayoutManager(layoutManager);

		// photoCount picks the row of layouts. A count of 1 uses index 0, and a count of 0 or more
		// than the number of rows throws ArrayIndexOutOfBoundsException.
		int[] gridData = LayoutGenerator.layouts[photoCount - 1];
		gridLayout = new LayoutAdapter(gridData, new LayoutAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				collageView.setCurrentGroup(position);
			}
		}, pendingCount, currentTool, false, true);
		patternList.setAdapter(gridLayout);
		patternList.setItemAnimator(new b.s.c.c_2());

		viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
		int DISPLAYED_CHILD_RATIO_CHOOSER = 9;
		// The ratio chooser page is shown first. onBackPressed treats this child index as the home
		// page.
		viewFlipper.setDisplayedChild(DISPLAYED_CHILD_RATIO_CHOOSER);

		RecyclerView patternRecyclerViewHorizontal = (RecyclerView) findViewById(R.id.recyclerView_pattern);
		layoutManager = new LinearLayoutManager(appContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		bottomBar = (LinearLayout) findViewById(R.id.color_container);

		patternRecyclerViewHorizontal.setLayoutManager(layoutManager);
		initPatternPicker();
		// initPatternPicker must run before the adapter is read from backgroundHolder.
		patternRecyclerViewHorizontal.setAdapter(backgroundHolder.adapter);
		patternRecyclerViewHorizontal.setItemAnimator(new b.s.c.c_2());

		stickerList = (RecyclerView) findViewById(R.id.recyclerView_color);

		layoutManager = new LinearLayoutManager(appContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		stickerList.setLayoutManager(layoutManager);

		if (ShopRouter.shouldScrollFooter(this)) {
			final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
			scrollView.bringToFront();
			// The footer is scrolled to its far end after 350 ms and back to the start at 1500 ms.
			// By then layout has run, so the measured width of its single child is known.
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

		PhotoLoadTask loadTask = new PhotoLoadTask();
		loadTask.setClickListener(this);

		// The task receives the launch extras first and the saved state second. The saved state is
		// null on a fresh start.
		Bundle[] bundles = new Bundle[2];
		bundles[0] = bundle;
		bundles[1] = savedInstanceState;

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
		applyButton = (Button) findViewById(R.id.button_collage_move);
		lockButton = (Button) findViewById(R.id.button_collage_grid_lock);

		initPenView();
		//sticker edit control
		textContainer = (FrameLayout) findViewById(R.id.fl_sticker_edit);
		editorContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);

		stickerEditPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
		bottomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
		bottomBar3 = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);

		sizeLabel = (TextView) findViewById(R.id.tvSizeCount);
		titleText = (TextView) findViewById(R.id.tvHardnessCount);

		sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
		alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
		// Eraser size starts at 25 and hardness at 75.
		sizeSeekBar.setProgress(25);
		alphaSeekBar.setProgress(75);
		cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
		alphaSeekBar2 = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
		circlePaint = (CircleSizePaint) findViewById(R.id.circleSize);
		circlePaint.setShow(false);


		backButton = (ImageButton) findViewById(R.id.btnBackEraser);
		bottomBar2 = (LinearLayout) findViewById(R.id.layout_eraser);

		bottomLayout2 = (LinearLayout) findViewById(R.id.layout_redraw);

		filterBar = (LinearLayout) findViewById(R.id.layout_zoom);
		actionButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
		eraseModeButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
		eraseModeButton.setSelected(true);
		modeTwoButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
		// Listeners are bound only after every seek bar and button above has been found.
		bindSeekBarListeners();
		bindClickListeners();
		cornerSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_opacity));
		ViewUtils.styleSeekBar(this, cornerSeekBar);
		cornerSeekBar.setOnSeekBarChangeListener(this.seekBarListener);

		this.motionBlurPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);

		this.blurPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
		focalZoomPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
		motionDistanceSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance));
		motionDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);
		highlightSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle));
		highlightSeekBar.setOnSeekBarChangeListener(seekBarListener);

		focalZoomHorizontalSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal));
		focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
		cascadeNumberSeekBar = ((SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical));
		cascadeNumberSeekBar.setOnSeekBarChangeListener(seekBarListener);

		this.alphaSeekBar2 = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
		alphaSeekBar2.setOnSeekBarChangeListener(seekBarListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Bitmaps are recycled after super.onDestroy. Entries left null are skipped.
		if(bitmaps != null) {
			for (int index = 0; index < bitmaps.length; index++) {
				if (bitmaps[index] != null)
					bitmaps[index].recycle();
			}
		}

		if(collageView != null) {
			if(collageView.cellGroups != null) {
				for(int i = 0 ; i < collageView.cellGroups.size() ; i++) {
					for(int j = 0 ; j < collageView.cellGroups.get(i).parts.length ; j++) {
						if(collageView.cellGroups.get(i).parts[j] != null)
							collageView.cellGroups.get(i).parts[j].release();
					}
				}
			}

			if(collageView.cellBitmaps != null) {
				for (int index = 0; index < collageView.cellBitmaps.length; index++) {
					if (collageView.cellBitmaps[index] != null) {
						// Bitmaps that are already recycled are skipped, and each slot is cleared
						// so later code sees null rather than a recycled bitmap.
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

		// The processor is released last, after the bitmaps it may have produced.
		if(collageView != null && collageView.bitmapProcessor != null)
			collageView.bitmapProcessor.release();
	}

	/**
	 * Connects as soon as it is constructed, scans the single file once connected, and disconnects
	 * when that scan completes. Each instance handles one file.
	 */
	public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		public MediaScannerConnection scanner;
		public String filePath;
		public String mimeType;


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

	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only BUTTON_POSITIVE (-1) toggles pen mode. Negative and neutral presses do nothing.
			if (which != -1) {
				return;
			}
			CollageArtActivity.this.togglePenMode();
		}
	}

	public class NoOpClickListener
			implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Every child added to the watched group is cast to DecorateView, so adding any other view
	 * type throws ClassCastException.
	 */
	public class DecorateHierarchyListener
			implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View parent, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
				@Override
				public void onTouchUp(DecorateData decorateData) {
					// On touch-up, the decoration data takes the currently selected matrix. With
					// no selection the matrix is null and the data is left unchanged.
					Matrix matrix = CollageArtActivity.this.getSelectedMatrix();
					if (matrix != null) {
						decorateData.applyMatrix(matrix);
					}
				}
			});
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	}
}
