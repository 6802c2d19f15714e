package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import com.garreza.photo.widgets.colorpicker.ColorListPicker;
import com.garreza.photo.widgets.textsticker.DecorateView;
import photo.collage.core.kit.frame.color.ColorPalette;
import photo.collage.core.kit.frame.decorate.DecorateData;
import photo.collage.core.kit.frame.grid.LayoutGenerator;
import photo.collage.core.kit.frame.image.BitmapProcessor;
import photo.collage.core.kit.frame.image.EffectParams;
import photo.collage.core.kit.frame.layout.CollageCell;
import photo.collage.core.kit.frame.layout.PageLayout;
import photo.collage.core.kit.frame.layout.StickerLayer;
import photo.collage.core.kit.frame.line.LineStyle;
import photo.collage.core.kit.task.BaseTask;
import photo.editor.core.adapter.LayoutAdapter;
import photo.editor.core.background.BackgroundFragment;
import photo.editor.core.util.BitmapLoader;
import photo.editor.core.util.ScreenUtils;
import photo.editor.core.view.brush.BrushHelper;
import photo.editor.core.view.color.ColorCallback;
import photo.editor.core.view.sticker.EditorCallback;
import photo.editor.core.view.sticker.StickerGallery;
import photo.editor.core.view.sticker.StickerLayout;
import photo.editor.core.view.sticker.StickerPanel;
import photo.editor.core.view.text.TextHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collage editor screen. Photos are decoded off the main thread by LoadTask, and the whole view
 * stack is built only after decoding finishes. Until then collageView and most view fields are
 * null.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements EditorCallback, View.OnClickListener {
    /**
     * Static, so every instance of this activity shares it. Outside scrapbook mode it is reloaded
     * from the "is_grid_locked2" preference on every load.
     */
    public static boolean gridLocked = false;
    public StickerLayout stickerHelper;
    public FrameLayout stickerViewContainer;
    public Bitmap[] bitmaps;
    public TextHelper textHelper;
    public ViewFlipper viewFlipper;
    public LayoutAdapter layoutAdapter;
    public int canvasWidth;
    public CollageView collageView;
    public LinearLayout toolsLayout;
    public int selectedTab;
    public ViewGroup contextMenu;
    public int canvasHeight;
    public ColorListPicker lineColorPicker;
    public RelativeLayout bottomPanel;
    public SeekBar spaceSeekBar;
    public RelativeLayout mainLayout;
    public SeekBar cornerSeekBar;
    public NinePatchDrawable shadowDrawable;
    public EffectParams[] effectParams;
    public LinearLayout colorLayout;
    public ImageButton lockButton;
    public SeekBar opacitySeekBar;
    public SeekBar sizeSeekBar;
    public StickerPanel stickerPanel;
    public StickerGallery stickerGallery;
    public FrameLayout frameContainer;
    public View selectFilterView;
    public View selectSwapView;
    public Animation slideTopBottomStart;
    public ImageView previewImage;
    /**
     * -1 means no item is selected.
     */
    public int selectedIndex = -1;
    public ArrayList<ShapeView> shapeViews = new ArrayList<>();
    public int currentMenu = 11;
    public Activity activity = this;
    public FragmentActivity fragmentActivity = this;
    public boolean backgroundPending = false;
    public Bitmap deleteIcon = null;
    public Bitmap zoomIcon = null;
    public Context context = this;
    public boolean isScrapBook = false;
    public boolean isShape = false;
    /**
     * One listener instance is shared by all seek bars.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public int stickerContainerId = filtersforselfie.sweet.face.camera.R.id.sticker_grid_fragment_container;
    public int textContainerId = filtersforselfie.sweet.face.camera.R.id.collage_text_view_fragment_container;

    public class ClearCellClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clears whichever cell the collage view currently has selected. Afterwards the clear
            // button is deselected so it no longer shows as pressed.
            CollageArtActivity owner = CollageArtActivity.this;
            CollageView view = owner.collageView;
            int cellIndex = view.selectedIndex;
            int width = owner.canvasWidth;
            // Both size arguments are the canvas width.
            CollageView.clearCell(view, cellIndex, width, width);
            CollageArtActivity.getClearButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Lets a dialog button simply close the dialog with no side effect.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    /**
     * Hooks every child added to the sticker container. The cast assumes each child is a
     * DecorateView.
     */
    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData decorateData) {
                    Matrix matrix = CollageArtActivity.this.getSelectedMatrix();
                    // A null matrix means nothing is selected, so the decoration's data is left
                    // untouched.
                    if (matrix != null) {
                        decorateData.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    /**
     * Runs in three steps. onPreExecute shows the loading dialog, doInBackground decodes the
     * photos, and onPostExecute builds the UI on the main thread. The caller must pass two
     * bundles: the intent extras first, then the saved instance state, which may be null.
     */
    public class LoadTask extends BaseTask<Bundle, Void, Void> {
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
            // Both indexes are read unconditionally, so fewer than two bundles throws.
            extras = bundles[0];
            savedState = bundles[1];
            CollageArtActivity.this.isScrapBook = extras.getBoolean("is_scrap_book", false);
            CollageArtActivity.this.isShape = extras.getBoolean("is_shape", false);
            long[] photoIds = extras.getLongArray("photo_id_list");
            // When photo ids are present, this array must be at least as long as the id array,
            // because it is indexed with the same position.
            int[] orientations = extras.getIntArray("photo_orientation_list");
            photoCount = 0;
            int minCount = 3;
            if (photoIds != null) {
                photoCount = photoIds.length;
                CollageArtActivity owner = CollageArtActivity.this;
                int count = photoCount;
                owner.bitmaps = new Bitmap[count];
                // The size budget is computed for at least 3 photos. One or two photos therefore
                // decode no larger than three would. For example, 2 photos use sizeCount 3, while
                // 5 photos use 5.
                int sizeCount = count >= 3 ? count : minCount;
                int maxSize = BitmapLoader.getMaxImageSize(CollageArtActivity.this.context, sizeCount, 1500.0F);
                int photoIndex = 0;
                int failedCount = 0;
                int total;
                while (true) {
                    total = photoCount;
                    if (photoIndex >= total) {
                        break;
                    }
                    CollageArtActivity loader = CollageArtActivity.this;
                    // Decoding runs on the background thread. A null result counts as a failure
                    // instead of aborting the loop, so one unreadable photo does not discard the
                    // rest.
                    Bitmap bitmap = BitmapLoader.decodeFromStore(loader.context, photoIds[photoIndex],
                            orientations[photoIndex], maxSize, loader.isScrapBook);
                    if (bitmap != null) {
                        CollageArtActivity.this.bitmaps[photoIndex] = bitmap;
                    } else {
                        failedCount++;
                    }
                    photoIndex++;
                }
                // Drop the photos that could not be decoded
                if (failedCount > 0) {
                    // Compacts the array so it holds no null gaps, keeping the original order. For
                    // example, 5 ids with slots 1 and 3 failing give 3 bitmaps, taken from slots
                    // 0, 2 and 4, and photoCount becomes 3. If every decode fails, the array is
                    // empty and photoCount is 0.
                    int loadedCount = total - failedCount;
                    Bitmap[] loaded = new Bitmap[loadedCount];
                    int target = 0;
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
                // Single-image entry path, used when no id list is supplied. If neither extra is
                // present, photoCount stays 0 and the activity finishes in onPostExecute.
                String imagePath = extras.getString("selected_image_path");
                if (imagePath != null) {
                    photoCount = 1;
                    CollageArtActivity owner = CollageArtActivity.this;
                    int count = photoCount;
                    owner.bitmaps = new Bitmap[count];
                    int sizeCount = count >= 3 ? count : minCount;
                    CollageArtActivity loader = CollageArtActivity.this;
                    loader.bitmaps[0] = BitmapLoader.decodeFromPath(imagePath,
                            BitmapLoader.getMaxImageSize(loader.context, sizeCount, 1500.0F),
                            CollageArtActivity.this.isScrapBook);
                    // Only the first orientation entry is used on this path.
                    if (orientations != null) {
                        Bitmap[] current = CollageArtActivity.this.bitmaps;
                        current[0] = BitmapLoader.rotateBitmap(current[0], imagePath, orientations[0]);
                    }
                }
            }
            // Exactly one effect-parameter object per loaded photo, matching the compacted bitmap
            // array index for index. When photoCount is 0 the array is empty.
            CollageArtActivity.this.effectParams = new EffectParams[photoCount];
            while (true) {
                EffectParams[] params = CollageArtActivity.this.effectParams;
                if (index >= params.length) {
                    return null;
                }
                params[index] = new EffectParams();
                index++;
            }
        }

        @Override
        public void onPostExecute(Void result) {
            CollageArtActivity.getLoadingDialog(CollageArtActivity.this).dismissDialog();
            // This check must stay before the layout lookup below. With zero photos, loaded.length
            // - 1 would be -1 and the lookup would throw.
            if (photoCount <= 0) {
                Toast toast = Toast.makeText(CollageArtActivity.this.context,
                        filtersforselfie.sweet.face.camera.R.string.collage_loading_error_message, 1);
                // 17 is Gravity.CENTER, and the duration 1 is Toast.LENGTH_LONG. The offsets are
                // halved from the toast's defaults.
                toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                CollageArtActivity.this.finish();
                return;
            }
            CollageArtActivity owner = CollageArtActivity.this;
            if (!owner.isScrapBook) {
                // Scrapbook mode never reads or applies the stored grid lock. The current static
                // value is the default when nothing is stored.
                CollageArtActivity.gridLocked = PreferenceManager.getDefaultSharedPreferences(owner.context)
                        .getBoolean("is_grid_locked2", CollageArtActivity.gridLocked);
                CollageArtActivity.this.applyGridLock();
            }
            int[][] layouts = LayoutGenerator.layouts;
            CollageArtActivity layoutHost = CollageArtActivity.this;
            Bitmap[] loaded = layoutHost.bitmaps;
            // The layout table is indexed by photo count minus one. For example, 3 photos select
            // layouts[2].
            int[] layout = layouts[loaded.length - 1];
            LayoutAdapter adapter = layoutHost.layoutAdapter;
            // Reference comparison. The adapter is refreshed only when a different layout array is
            // being installed.
            if (layout != adapter.layouts) {
                adapter.setLayouts(layouts[loaded.length - 1]);
                CollageArtActivity.this.layoutAdapter.refresh();
            }
            CollageArtActivity iconHost = CollageArtActivity.this;
            // Delete and zoom icons and the shadow nine-patch are only created in scrapbook mode.
            // In other modes they stay null.
            if (iconHost.isScrapBook) {
                iconHost.deleteIcon = BitmapFactory.decodeResource(iconHost.getResources(),
                        filtersforselfie.sweet.face.camera.R.drawable.ic_delete);
                CollageArtActivity zoomHost = CollageArtActivity.this;
                zoomHost.zoomIcon = BitmapFactory.decodeResource(zoomHost.getResources(),
                        filtersforselfie.sweet.face.camera.R.drawable.ic_zoom);
            }
            CollageArtActivity shadowHost = CollageArtActivity.this;
            if (shadowHost.isScrapBook) {
                shadowHost.shadowDrawable = (NinePatchDrawable) ContextCompat.getDrawable(shadowHost.context,
                        filtersforselfie.sweet.face.camera.R.drawable.shadow_7);
            }
            CollageArtActivity viewHost = CollageArtActivity.this;
            // canvasWidth and canvasHeight must already be set before the task posts, because both
            // the collage view and the overlay are sized from them.
            viewHost.collageView = viewHost.new CollageView(viewHost.context, viewHost.canvasWidth, viewHost.canvasHeight);
            CollageArtActivity mainHost = CollageArtActivity.this;
            mainHost.mainLayout = (RelativeLayout) mainHost.findViewById(filtersforselfie.sweet.face.camera.R.id.collage_main_layout);
            CollageArtActivity overlayHost = CollageArtActivity.this;
            CollageArtActivity.setOverlayLayout(overlayHost, new FrameLayout(overlayHost.context));
            CollageArtActivity sizeHost;
            CollageArtActivity.getOverlayLayout(CollageArtActivity.this)
                    .setLayoutParams(new FrameLayout.LayoutParams((sizeHost = CollageArtActivity.this).canvasWidth, sizeHost.canvasHeight));
            CollageArtActivity.getOverlayLayout(CollageArtActivity.this).setDrawingCacheEnabled(true);
            CollageArtActivity.getOverlayLayout(CollageArtActivity.this).bringToFront();
            CollageArtActivity collageHost = CollageArtActivity.this;
            // The collage view is added before the overlay, so the overlay draws above it.
            collageHost.mainLayout.addView(collageHost.collageView);
            CollageArtActivity layerHost = CollageArtActivity.this;
            layerHost.mainLayout.addView(CollageArtActivity.getOverlayLayout(layerHost));
            CollageArtActivity topStartHost = CollageArtActivity.this;
            CollageArtActivity.setSlideTopBottomStart(topStartHost,
                    AnimationUtils.loadAnimation(topStartHost.activity,
                    filtersforselfie.sweet.face.camera.R.anim.slide_top_bottom_for_start));
            CollageArtActivity topExitHost = CollageArtActivity.this;
            CollageArtActivity.setSlideTopBottomExit(topExitHost,
                    AnimationUtils.loadAnimation(topExitHost.activity,
                    filtersforselfie.sweet.face.camera.R.anim.slide_top_bottom_for_exit));
            CollageArtActivity bottomStartHost = CollageArtActivity.this;
            CollageArtActivity.setSlideBottomTopStart(bottomStartHost,
                    AnimationUtils.loadAnimation(bottomStartHost.activity,
                    filtersforselfie.sweet.face.camera.R.anim.slide_bottom_top_for_start));
            CollageArtActivity bottomExitHost = CollageArtActivity.this;
            CollageArtActivity.setSlideBottomTopExit(bottomExitHost,
                    AnimationUtils.loadAnimation(bottomExitHost.activity,
                    filtersforselfie.sweet.face.camera.R.anim.slide_bottom_top_for_exit));
            CollageArtActivity.this.collageView.setOnClickListener(clickListener);
            // A single photo gets its own mode. Otherwise the first tab is opened.
            if (photoCount == 1) {
                CollageArtActivity.setupSinglePhotoMode(CollageArtActivity.this);
            } else {
                CollageArtActivity.selectTab(CollageArtActivity.this, 0);
            }
            CollageArtActivity scrapHost = CollageArtActivity.this;
            if (scrapHost.isScrapBook) {
                CollageArtActivity.setupScrapBookMode(scrapHost);
            }
            FrameLayout shopContainer = (FrameLayout) CollageArtActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.fml_collage_sticker_shop_container);
            ViewGroup.LayoutParams layoutParams = shopContainer.getLayoutParams();
            layoutParams.height = ScreenUtils.getPanelHeight();
            // -1 is MATCH_PARENT. The height is a fixed panel height.
            layoutParams.width = -1;
            shopContainer.setLayoutParams(layoutParams);
            CollageArtActivity.this.setupStickerShop();
            CollageArtActivity stickerHost = CollageArtActivity.this;
            stickerHost.stickerViewContainer = (FrameLayout) stickerHost.findViewById(filtersforselfie.sweet.face.camera.R.id.sticker_view_container);
            // Each bringToFront moves a view above everything added or raised before it.
            // Reordering these calls changes which panel covers which. In the resulting stack, the
            // filter and swap prompts sit above the context menu, and the text and sticker
            // fragment containers end up on top.
            CollageArtActivity.this.stickerViewContainer.bringToFront();
            CollageArtActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.collage_footer_container)
                    .bringToFront();
            CollageArtActivity flipperHost = CollageArtActivity.this;
            // The flipper is looked up only when it is not already set, so a value assigned
            // earlier is kept.
            if (flipperHost.viewFlipper == null) {
                flipperHost.viewFlipper = (ViewFlipper) flipperHost.findViewById(filtersforselfie.sweet.face.camera.R.id.collage_view_flipper);
            }
            CollageArtActivity.this.viewFlipper.bringToFront();
            CollageArtActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.collage_header).bringToFront();
            CollageArtActivity.this.findViewById(filtersforselfie.sweet.face.camera.R.id.rlt_collage_decoration)
                    .bringToFront();
            CollageArtActivity menuHost = CollageArtActivity.this;
            menuHost.contextMenu = (ViewGroup) menuHost.findViewById(filtersforselfie.sweet.face.camera.R.id.collage_context_menu);
            CollageArtActivity.this.contextMenu.bringToFront();
            CollageArtActivity swapHost = CollageArtActivity.this;
            swapHost.selectSwapView = swapHost.findViewById(filtersforselfie.sweet.face.camera.R.id.select_image_swap);
            CollageArtActivity.this.selectSwapView.bringToFront();
            // 4 is View.INVISIBLE. The prompts keep their layout space but are hidden until
            // needed.
            CollageArtActivity.this.selectSwapView.setVisibility(4);
            CollageArtActivity filterHost = CollageArtActivity.this;
            filterHost.selectFilterView = filterHost.findViewById(filtersforselfie.sweet.face.camera.R.id.select_image_filter);
            CollageArtActivity.this.selectFilterView.bringToFront();
            CollageArtActivity.this.selectFilterView.setVisibility(4);
            // Registered after the container is raised. Every DecorateView added from now on gets
            // the touch-up hook.
            CollageArtActivity.this.stickerViewContainer.setOnHierarchyChangeListener(new DecorateHierarchyListener());
            CollageArtActivity pickerHost = CollageArtActivity.this;
            pickerHost.lineColorPicker = (ColorListPicker) pickerHost.findViewById(filtersforselfie.sweet.face.camera.R.id.line_color_picker);
            CollageArtActivity.this.lineColorPicker.setColors(ColorPalette.colors);
            // -1 as an ARGB color int is opaque white.
            CollageArtActivity.this.lineColorPicker.setSelectedColor(-1);
            CollageArtActivity.this.lineColorPicker.setOnColorChangedListener(new LineColorListener());
            CollageArtActivity textHost = CollageArtActivity.this;
            textHost.findViewById(textHost.textContainerId).bringToFront();
            CollageArtActivity.this.textHelper = new TextHelper();
            CollageArtActivity gridHost = CollageArtActivity.this;
            gridHost.findViewById(gridHost.stickerContainerId).bringToFront();
            CollageArtActivity.this.stickerHelper = new StickerLayout();
            // Saved state is non-null only when the activity is being recreated. In that case the
            // text and sticker helpers are reattached to fragments that already exist in the
            // containers.
            if (savedState != null) {
                CollageArtActivity restoreHost = CollageArtActivity.this;
                restoreHost.textHelper.attach(restoreHost.fragmentActivity, restoreHost.stickerViewContainer, restoreHost.textContainerId);
                CollageArtActivity helperHost = CollageArtActivity.this;
                helperHost.stickerHelper.attach(helperHost.fragmentActivity, helperHost.stickerViewContainer);
            }
            CollageView view = CollageArtActivity.this.collageView;
        }

        @Override
        public void onPreExecute() {
            CollageArtActivity.getLoadingDialog(CollageArtActivity.this).showDialog();
        }

        public class LineColorListener implements ColorCallback {
            @Override
            public void onColorChanged(int color) {
                // LineStyle.color is static, so the change applies to every collage drawn
                // afterwards, not just this view.
                LineStyle.color = color;
                View view = CollageArtActivity.this.collageView;
                // Guarded because a color change may arrive when no collage view exists.
                if (view != null) {
                    view.invalidate();
                }
            }
        }

        public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Unlike StickerHierarchyListener, children that are not DecorateViews are ignored
                // rather than cast.
                if (child instanceof DecorateView) {
                    ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                        @Override
                        public void onTouchUp(DecorateData decorateData) {
                            Matrix matrix = CollageArtActivity.this.getSelectedMatrix();
                            if (matrix != null) {
                                decorateData.applyMatrix(matrix);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {}
        }
    }

    public class BackgroundChangeListener implements BackgroundFragment.OnBackgroundChangedListener {
        @Override
        public void onBackgroundCleared() {
            // Mode 0 is used when the background is cleared, and mode 1 after a bitmap background
            // is set.
            CollageArtActivity.this.collageView.backgroundMode = 0;
        }

        @Override
        public void onColorSelected(int color) {
            CollageArtActivity.this.collageView.setFillColor(color);
        }

        @Override
        public void onPatternSelected(int index, Bitmap bitmap) {
            CollageArtActivity.this.collageView.setPattern(index, bitmap);
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
            // A null bitmap is ignored and leaves the current background and mode unchanged.
            if (bitmap != null) {
                CollageArtActivity owner = CollageArtActivity.this;
                // Remembers that a background was chosen before the collage view existed, so it
                // can be applied once the view is built.
                if (owner.collageView == null) {
                    owner.backgroundPending = true;
                } else {
                    owner.backgroundPending = false;
                }
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    Bitmap oldBackground = view.backgroundBitmap;
                    // The old background is recycled before the replacement is built. Nothing may
                    // draw it between these steps.
                    if (oldBackground != null) {
                        oldBackground.recycle();
                    }
                }
                CollageArtActivity target = CollageArtActivity.this;
                CollageView targetView = target.collageView;
                if (targetView != null) {
                    targetView.updateBackground(CollageArtActivity.getBlurRadius(target), false);
                    CollageView currentView = CollageArtActivity.this.collageView;
                    currentView.backgroundMode = 1;
                    currentView.invalidate();
                }
            }
        }
    }

    /**
     * Each instance scans one file. It connects in the constructor, requests the scan once
     * connected, and disconnects after the scan completes, so no connection outlives the scan.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanner(Context context, File file, String type) {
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
     * Inner class, so it needs an enclosing activity instance. It is only created in
     * onPostExecute, at canvas size.
     */
    public class CollageView extends View {
        public Bitmap patternBitmap;
        public RectF shapeBounds;
        public int shapeIndex;
        public float startX;
        public float startY;
        public float lastX;
        public float lastY;
        public Bitmap[] shapeBitmaps;
        public int viewWidth;
        public int viewHeight;
        public boolean swapMode;
        public Bitmap maskBitmap;
        public Bitmap backgroundBitmap;
        public int backgroundColor;
        public BitmapProcessor bitmapProcessor;
        public float[] pointValues;
        public PageLayout pageLayout;
        public Matrix shapeMatrix;
        public int lineWidth = 5;
        /**
         * Lower bound for scaling.
         */
        public float minScale = 0.1F;
        public RectF tempRect = new RectF();
        public int layoutWidth;
        public int layoutHeight;
        public int space;
        public int cornerRadius;
        public int shadowSize;
        public Runnable longPressTask;
        public int backgroundMode;
        public RectF cropRect;
        public Rect srcRect;
        public Paint shapePaint;
        public RectF dstRect;
        public int dragIndex;
        public float touchX;
        public float touchY;
        public RectF[] cellRects;
        public float scale;
        public int rotationDegree;
        public RectF deleteRect;
        public float density;
        public int alphaValue;
        public Matrix drawMatrix;
        public boolean swapping;
        public boolean filterMode;
        public RectF zoomRect;
        public Paint borderPaint;
        public ArrayList<CollageCell> cells;
        public int cellCount;
        public float radius;
        public Matrix touchMatrix;
        public float[] matrixValues;
        public int activePointerId;
        public boolean moved;
        public float oldDistance;
        public Paint bitmapPaint;
        public Paint linePaint;
        public Paint shadowPaint;
        public Paint iconPaint;
        public float oldRotation;
        public Rect shadowRect;
        public RectF shadowBounds;
        public BrushHelper.RotationListener rotationListener;
        public int selectedIndex;
        public List<StickerLayer> stickerLayers;
        public Matrix savedMatrix;
        public float startRotation;
        public ArrayList<Float> angles;
        public float scaleFactor;
        public long lastTapTime;
        public float[] srcPoints;
        public float[] dstPoints;
        public int swapIndex;
        public float midX;
        public float midY;
        public PointF midPoint;
        public int touchMode;
        public float initialScale;
        public int lastHeight;
        public int lastWidth;
        public Paint framePaint;
        public RectF innerRect;
        public RectF outerRect;
        public RectF boundsRect;
        public RectF clipRect;
        public GestureDetectorCompat gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public Bitmap sourceBitmap;
    }
}
