package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.flask.colorpicker.ColorPickerView;
import editor.collage.app.background.FontManager;
import app.filter.ui.CropFragment;
import editor.collage.app.util.BitmapMatrixUtils;
import editor.collage.app.util.DensityUtils;
import editor.collage.app.view.sticker.EditorCallback;
import editor.collage.app.view.sticker.EraserView;
import editor.collage.app.view.sticker.StickerItem;
import editor.collage.app.view.sticker.StickerLayout;
import editor.collage.app.view.sticker.StickerView;
import editor.decor.app.core.sticker.config.StickerConfig;
import editor.decor.app.core.sticker.io.bitmap.FileUtils;
import editor.decor.app.core.sticker.model.DecorateData;
import editor.decor.app.core.sticker.model.DecorateMatrix;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    
    public int addedViewCount;
    
    public boolean hasChanges = false;
    
    public int pendingCount;
    
    public Paint strokePaint = new Paint();

    // Static, so the value is shared by all instances and kept across recreation while the process
    // lives.
    public static boolean gridLocked = false;
    
    public CropFragment cropFragment;

    public Activity hostActivity = this;
  
    public int blurRadius = 14;
    
    public Context appContext = this;
    
    public FrameLayout editorContainer;
    
    public ImageView previewImage;

    public View overlayView;
    
    public RelativeLayout bottomLayout;
    
    public SeekBar cornerSeekBar2;
    
    public SeekBar opacitySeekBar2;
    
    public FrameLayout stickerContainer;
    
    public FrameLayout canvasContainer;

    public CollageView collageView;
    
    public int selectedColor;
    
    public ArrayList<DrawView> collageViews = new ArrayList<>();
   
    public StickerView selectedSticker;
    public EraserView eraserView;
    
    public SeekBar sizeSeekBar;
    
    public SeekBar alphaSeekBar;

    public FontManager backgroundHolder;
  
    public LinearLayout bottomBar;
   
    public LinearLayout stickerEditPanel;

    public Button lockButton;
    
    public LinearLayout colorPanel;
    
    public RecyclerView patternList;
   
    public LinearLayout bottomBar2;
   
    public LinearLayout bottomLayout2;
   
    public LinearLayout filterBar;
   
    public int lastClickedId;
   
    public ImageButton backButton;
   
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();

    public LinearLayout bottomBar3;
  
    public ImageButton eraseModeButton;
  
    public ImageButton modeTwoButton;
  
    public ImageButton actionButton;
   
    public RecyclerView stickerList;
  
    public Animation slideOutAnimation;
  
    public boolean freeMode = false;
  
    public boolean isFitMode = false;
    
    public int currentTool;
    
    public float zoomScale = 1.0F;
  
    public int pendingStickerCount = 0;
    
    public Button[] menuButtons;
    
    // Must match the 11 button ids placed into menuButtons.
    public int buttonCount = 11;

    public Bitmap bitmapSource;

    public Bitmap maskBitmap;

    public ViewGroup rootLayout;

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the watched group must be a DecorateView; any other type throws
            // ClassCastException here.
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // On each touch-up, the currently selected matrix, if any, is applied to the
                    // view's data.
                    Matrix matrix = getSelectedMatrix();
                    if (matrix != null)
                        data.applyMatrix(matrix);
                }
            });

        }

        @Override
        public void onChildViewRemoved(View view, View view1) {
        }
    }
    // Connects in the constructor and scans only once the connection callback arrives, since
    // scanFile needs a live connection. It disconnects after the single scan completes.
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mScannerConnection;
        private String mPath;
        private String mMimeType;

        public MediaScanner(Context context, File file, String mimeType) {
            this.mPath = file.getAbsolutePath();
            mScannerConnection = new MediaScannerConnection(context, this);
            mScannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mScannerConnection.scanFile(this.mPath, this.mMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mScannerConnection.disconnect();
        }
    }

    public final void bindClickListeners() {
        this.backButton.setOnClickListener(v -> {
            CollageArtActivity.this.onBackPressed();
        });

        // Each mode button sets its eraser mode (2, 3 or 4) and marks exactly one of the three
        // buttons as selected. The selection changes even when no eraser view is open.
        this.bottomBar2.setOnClickListener(v -> {
            if (CollageArtActivity.this.eraserView != null) {
                CollageArtActivity.this.eraserView.setMode(2);
            }

            eraseModeButton.setSelected(true);
            modeTwoButton.setSelected(false);
            actionButton.setSelected(false);
        });

        this.bottomLayout2.setOnClickListener(v -> {
            if (CollageArtActivity.this.eraserView != null) {
                CollageArtActivity.this.eraserView.setMode(3);
            }
            eraseModeButton.setSelected(false);
            actionButton.setSelected(false);
            modeTwoButton.setSelected(true);
        });

        this.filterBar.setOnClickListener(v -> {
            eraseModeButton.setSelected(false);
            actionButton.setSelected(true);
            modeTwoButton.setSelected(false);
            if (CollageArtActivity.this.eraserView != null) {
                CollageArtActivity.this.eraserView.setMode(4);
            }
        });
    }

    public final void bindSeekBarListeners() {
        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no eraser view open, moving the bar changes nothing and saves nothing.
                if(CollageArtActivity.getEraserView(CollageArtActivity.this) !=null) {
                    // The upper bound is the selected sticker's width / 5 in integer math. For
                    // example, a width of 500 gives a max of 100, so progress 30 gives size 30.
                    // Widths under 5 give a max of 0. The result is truncated to int.
                    CollageArtActivity.getEraserView(CollageArtActivity.this).setSizeEraser((int) CollageArtActivity.this.mapProgressToValue(progress, 0.0F, (float) (CollageArtActivity.getSelectedSticker(CollageArtActivity.this).stickerBitmap.getWidth() / 5)));
                    CollageArtActivity.getSizeText(CollageArtActivity.this).setText(progress+"");
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setSize(progress);
                    // Stores the raw 0..100 progress, not the mapped eraser size.
                    DensityUtils.saveInt(CollageArtActivity.this,"sizeEraserSticker",progress);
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
                // Hides the preview even when no eraser view exists.
                CollageArtActivity.getSizePaint(CollageArtActivity.this).setShow(false);
            }
        });
        this.alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(CollageArtActivity.getEraserView(CollageArtActivity.this) !=null) {
                    CollageArtActivity.getEraserView(CollageArtActivity.this).setHardnessEraser(progress);
                    CollageArtActivity.getHardnessText(CollageArtActivity.this).setText(progress+"");
                    CollageArtActivity.getSizePaint(CollageArtActivity.this).setHardness(progress);
                    DensityUtils.saveInt(CollageArtActivity.this,"hardnessEraser",progress);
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

    public void initPatternPicker() {
        if(this.stickerList ==null){
            this.stickerList = (RecyclerView) this.findViewById(R.id.recyclerView_color);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.appContext);
            // 0 = horizontal orientation
            layoutManager.j(0);
            this.stickerList.setLayoutManager(layoutManager);
        }
        this.colorPanel = (LinearLayout) this.findViewById(R.id.pattern_container);

        this.backgroundHolder = new FontManager(this,new OverlayListener(),this.colorPanel,this.bottomBar,this.stickerList, getResources().getColor(R.color.bg_main4), currentTool);
        this.backgroundHolder.init(this, getResources().getColor(R.color.bg_main4), currentTool);

    }

    // Re-adds the next view from collageViews to canvasContainer, in list order.
    // pendingStickerCount limits how many may be restored, and addedViewCount is clamped to 0
    // first so the get() index is never negative. The pending count drops even when the list is
    // already used up.
    public final void addNextStickerView() {
        if (this.pendingStickerCount > 0) {
            if (this.addedViewCount < 0) {
                this.addedViewCount = 0;
            }
            if (this.addedViewCount < this.collageViews.size()) {
                this.canvasContainer.addView(this.collageViews.get(this.addedViewCount));
                this.canvasContainer.invalidate();
                this.addedViewCount++;
            }
            this.pendingStickerCount--;
        }
    }

    // The fit button is available only while the grid is unlocked.
    public void updateLockButton() {
        if (gridLocked) {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    public final void hideEditControls() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        this.lockButton.setVisibility(View.GONE);
    }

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
            // Sets corner 45 on the view and then the same value on cornerSeekBar2, so the bar
            // matches the view. This happens only outside free mode.
            CollageView.applyScale(this.collageView, 0, this.collageView.matrix, 45, false);
            if (this.cornerSeekBar2 != null) {
                this.cornerSeekBar2.setProgress(45);
            }
        }
        this.collageView.loadPageBitmap(this.blurRadius, false);
        // Fit mode takes precedence. In free mode without fit, no panel is shown.
        if (this.isFitMode) {
            showPanel(0);
        } else if (!this.freeMode) {
            showPanel(3);
        }
        // Guards the division below. At zoomScale 1 the stroke width is 9; at 1.5 it is 6, because
        // it scales inversely with zoom.
        if (this.zoomScale <= 0.0F) {
            this.zoomScale = 1.0F;
        }
        StickerConfig.strokeWidth = 9.0F / this.zoomScale;
    }

    // Hides the controls of every StickerView child. Other child types are left as they are.
    public final void refreshStickerViews2() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View view = this.stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).hideControls();
            }
        }
    }

    public void showColorPicker() {
        d.d.a.j.b_2 colorPickerDialogBuilder = d.d.a.j.b_2.a(this);
        colorPickerDialogBuilder.a("Choose color");
        colorPickerDialogBuilder.b(-1);
        colorPickerDialogBuilder.a(ColorPickerView.WHEEL_TYPE.FLOWER);
        colorPickerDialogBuilder.a(12);
        colorPickerDialogBuilder.a(selectedColor -> {

        });
        // Only OK applies the colour. It goes to strokePaint and tints previewImage, then the
        // sticker container is laid out again.
        colorPickerDialogBuilder.a("OK", (dialog, selectedColor, allColors) -> {
            CollageArtActivity.this.selectedColor = selectedColor;
            CollageArtActivity.this.strokePaint.setColor(selectedColor);
            CollageArtActivity.this.previewImage.setColorFilter(selectedColor);
            CollageArtActivity.this.stickerContainer.requestLayout();
        });
        colorPickerDialogBuilder.a("Cancel", (dialog, which) -> {

        });
        colorPickerDialogBuilder.b().show();
    }

    // Inverse of addNextStickerView: removes the most recently added view, last in first out, and
    // raises pendingStickerCount so it can be added again. addedViewCount is clamped to the list
    // size first so that addedViewCount - 1 stays a valid index.
    public final void removeLastStickerView() {
        if (this.addedViewCount > this.collageViews.size()) {
            this.addedViewCount = this.collageViews.size();
        }
        if (this.addedViewCount > 0) {
            this.canvasContainer.removeView(this.collageViews.get(addedViewCount - 1));
            this.addedViewCount--;
            this.canvasContainer.invalidate();
            this.pendingStickerCount++;
        }
    }

    public float mapProgressToValue(int progress, float min, float max) {
        // Maps 0..100 linearly onto min..max. For example, progress 50 with min 0 and max 40 gives
        // 20. Progress outside 0..100 goes beyond the range rather than being clamped.
        return ((max - min) * ((float) progress)) / 100.0F + min;
    }

    public int getPhotoCount(Bundle extras) {
        long[] imageUris = extras.getLongArray("photo_id_list");
        // A missing list counts as one photo. An empty array counts as zero.
        return imageUris == null ? 1 : imageUris.length;
    }


    public void selectTool(int value,int tool) {
        // Value 10 clears lastClickedId to -1. Every other value records tool.
        this.lastClickedId = value == 10?-1:tool;
        this.showPanel(value);
    }

    public void openCropFragment(Bitmap bitmap) {
        FrameLayout cropFragment = this.findViewById(R.id.crop_fragment_container);
        // Raised so the crop container draws above its siblings.
        cropFragment.bringToFront();

        this.cropFragment = (CropFragment) this.p().a("crop_fragment");
        // An existing CropFragment is reused with the new listener and bitmap. Otherwise a new one
        // is created and registered under the tag "crop_fragment".
        if (this.cropFragment == null) {
            this.cropFragment = new CropFragment();
            this.cropFragment.setCropListener(this.editorListener);
            this.cropFragment.setSourceBitmap(bitmap);
            this.cropFragment.m(this.getIntent().getExtras());
            b.m.a.n transaction = this.p().a();
            transaction.a(R.id.crop_fragment_container, this.cropFragment, "crop_fragment");
            transaction.b();
        } else {
            this.cropFragment.setCropListener(this.editorListener);
            this.cropFragment.setSourceBitmap(bitmap);
        }

    }

    // Skips children that are not DecorateView and any whose data has no matrix.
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
            if ((view instanceof DecorateView)) {
                DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
                DecorateData data = decorateView.getData();
                DecorateMatrix originalMatrix = data.getMatrix();
                if (originalMatrix == null)
                    continue;

                decorateView.setMatrix(originalMatrix);
                // Starts from the values held in the view's data rather than the view's current
                // transform, then post-concatenates the given matrix so it applies after the
                // stored one.
                DecorateMatrix m = new DecorateMatrix(data.getValues());
                m.postConcat(matrix);
                decorateView.setMatrix(m);

                decorateView.postInvalidate();
            }
        }
    }

    // The delete and zoom icon bitmaps are decoded once and shared by every sticker view created
    // later.
    @Override
    public void onStickerAdd(StickerItem item, int resolution) {
        StickerView stickerView=null;

        if (this.bitmapSource == null) {
            this.bitmapSource = BitmapFactory.decodeResource(this.hostActivity.getResources(), R.drawable.ic_delete);
        }

        if (this.maskBitmap == null) {
            this.maskBitmap = BitmapFactory.decodeResource(this.hostActivity.getResources(), R.drawable.ic_zoom);
        }

       // Type 0 loads by name from a file and type 2 loads from a resource id. Any other type is
       // ignored. A failed load shows a toast and adds nothing.
       if (item.getType() == 0) {
            Bitmap stickerBitmap = FileUtils.loadBitmap(this, item.name, -1);
            if (stickerBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView( this.hostActivity,  stickerBitmap,  null,  this.bitmapSource, this.maskBitmap,  item.name,  null);
        } else if (item.getType() == 2) {
            Bitmap stickerBitmap = FileUtils.loadResourceBitmap(item.resourceId, -1);
            if (stickerBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView( this.hostActivity,  stickerBitmap,  null, this.bitmapSource, this.maskBitmap,  item.text,  item.resourceId);
        } else {
            return;
        }

        // Listeners are attached before the view joins the container. placeSticker runs after
        // addView so the new sticker is positioned and then made the only selected one.
        stickerView.setTextAndStickerSelectedListner(StickerLayout.wrap(stickerContainer) );
        stickerView.setStickerViewEditModeListener(stickerListener);
        this.stickerContainer.addView(stickerView);
        placeSticker(stickerView);
    }

    // Deselects every StickerView child so only the given one ends up selected. stickerView must
    // be non-null.
    public void selectSticker(StickerView stickerView) {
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

    // selectedSticker must be non-null whenever an eraser view is open.
    public final void closeEraserView(boolean selStickerView) {
        if (this.eraserView == null) {
            return;
        }
        // When selStickerView is true, the erased bitmap replaces the sticker's source and its
        // position is reset.
        if (selStickerView) {
           this.selectedSticker.setStickerSource(this.eraserView.getSourceBitmap());
            this.selectedSticker.setPosition(0.0F, 0.0F, 0, 0, 0);
        }
        this.eraserView.commitErase();
        this.refreshStickerViews2();
        // The alpha is read before eraserView is cleared below. Moving this line after the null
        // assignment would lose it.
        this.selectedSticker.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        this.editorContainer.removeView(this.eraserView);
        this.eraserView = null;
        this.bottomLayout.setVisibility(View.GONE);
        this.stickerEditPanel.setVisibility(View.VISIBLE);
    }


    // First fits the bitmap to the screen size, then scales it to 40% around the mapped bitmap
    // centre, so it stays centred where the fit placed it. For example, a fit width of 1000 px
    // becomes 400 px.
    public final void placeSticker(StickerView view) {
        Matrix fitMatrix = BitmapMatrixUtils.createFitMatrix( view.getSavedStickerBitmap(),  this.getResources().getDisplayMetrics().widthPixels,  this.getResources().getDisplayMetrics().heightPixels);
        float[] center = new float[]{(float) view.getSavedStickerBitmap().getWidth() / 2.0F, (float) view.getSavedStickerBitmap().getHeight() / 2.0F};
        fitMatrix.mapPoints(center);
        fitMatrix.postScale(0.4F, 0.4F, center[0], center[1]);
        view.setMatix(fitMatrix);
        selectSticker(view);
    }

    @Override
    public void onStickerChanged(StickerItem data, int resolution) {
    }

    // The buttons are looked up once and cached. selectedIndex must be in 0..buttonCount-1.
    public final void updateButtonColors(int selectedIndex) {
        int i;
        if (this.menuButtons == null) {
            this.menuButtons = new Button[buttonCount];
            this.menuButtons[0] = (Button) this.findViewById(R.id.button11);
            this.menuButtons[1] = (Button) this.findViewById(R.id.button21);
            this.menuButtons[2] = (Button) this.findViewById(R.id.button12);
            this.menuButtons[3] = (Button) this.findViewById(R.id.button32);
            this.menuButtons[4] = (Button) this.findViewById(R.id.button23);
            this.menuButtons[5] = (Button) this.findViewById(R.id.button43);
            this.menuButtons[6] = (Button) this.findViewById(R.id.button34);
            this.menuButtons[7] = (Button) this.findViewById(R.id.button45);
            this.menuButtons[8] = (Button) this.findViewById(R.id.button57);
            this.menuButtons[9] = (Button) this.findViewById(R.id.button169);
            this.menuButtons[10] = (Button) this.findViewById(R.id.button916);
        }
        // Iterates over buttonCount, so buttonCount must not exceed the length the array was
        // created with on the first call.
        for (i = 0; i < this.buttonCount; i++) {
            this.menuButtons[i].setTextColor(b.i.e.a_2.a(this, R.color.black_50));
        }
        this.menuButtons[selectedIndex].setTextColor(b.i.e.a_2.a(this, R.color.bg_main2));
    }
}
