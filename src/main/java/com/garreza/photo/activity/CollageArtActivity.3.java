package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.garreza.photo.widgets.textsticker.DecorateView;
import filtersforselfie.sweet.face.camera.R;
import lib.collage.core.model.FontManager;
import lib.collage.core.model.ShopData;
import lib.collage.core.util.ActionCounter;
import lib.collage.core.util.AppData;
import lib.collage.core.util.AppUtils;
import lib.collage.core.util.ImageHelper;
import lib.collage.core.view.sticker.StickerView;
import lib.collage.core.view.sticker.StickerViewListener;
import lib.collage.core.view.text.TextFragmentHelper;
import lib.editor.core.draw.decor.model.DecorateData;

import java.io.File;
import java.util.ArrayList;

/**
 * Silences lint's API-level checks for the whole class, so calls that need a newer API are not
 * flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements StickerViewListener, View.OnClickListener {

    public ImageHelper imageHelper;
    public TextFragmentHelper backgroundHelper;

    public ViewGroup rootGroup;
    public TextView labelView;
    public FrameLayout stickerContainer;
    public FrameLayout canvasContainer;
    public RelativeLayout bottomLayout;
    public LinearLayout bottomLayout2;
    public int canvasWidth;
    public ArrayList<DrawView> collageViews = new ArrayList<>();
    public CollageView collageView;
    public ViewFlipper viewFlipper;
    public Animation slideInAnimation;
    public Animation fadeOutAnimation;
    public Animation slideOutAnimation;
    public Animation animScale;
    public boolean hasChanges = false;
    public ImageButton actionButton;
    public Button actionButtonScreen;
    public Activity hostActivity = this;
    public FragmentActivity baseActivity = this;
    /**
     * Radius passed to loadPageBitmap for both the blur and cascade panels.
     */
    public int blurRadius = 14;
    public FontManager fontManager;
    /**
     * Static, so the lock state is shared by all instances and survives activity recreation within
     * the same process.
     */
    public static boolean gridLocked = false;
    public Context appContext = this;
    public Button deleteButton;
    public Button applyButton;
    public Button moveButton;
    public View overlayView;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public View warningView;
    public int lastClickedId;
    public float baseScale;
    /**
     * Together with baseHeight this gives a 1:1 aspect ratio until a ratio button is clicked.
     */
    public float baseWidth = 1.0F;
    public float baseHeight = 1.0F;
    public StickerView selectedSticker;
    public Bitmap[] bitmaps;
    public int selectedTab;
    public boolean filterWarningShown = false;
    public View filterButton;
    public boolean defaultTimeout = false;
    public Button lockButton;
    public Button[] toolButtons;
    public SeekBar sizeSeekBar;
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;

    /**
     * Connects in the constructor, scans only after the connection callback, and disconnects once
     * the scan completes.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection scanner;
        public String filePath;
        public String mimeType;

        public MediaScanner(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    /**
     * Used for dialog buttons that should only dismiss the dialog.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Every child added to the watched group is cast to DecorateView, so adding any other view
         * type throws ClassCastException.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView)child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateData decorateData) {
                    // When no matrix is selected, the decoration data is left as it is.
                    final Matrix matrix = getSelectedMatrix();
                    if (matrix != null) {
                        decorateData.applyMatrix(matrix);
                    }
                }
            });

        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    public void showPanel(int panelIndex) {
        if(CollageArtActivity.this.viewFlipper == null) {
            return;
        }

        // The highlight is reset to tool 0 before the branches run. Values other than 0 to 8 and
        // 10 therefore leave tool 0 highlighted and the flipper unchanged.
        this.setSelectedTool(0);
        int displayedChild = CollageArtActivity.this.viewFlipper.getDisplayedChild();
        // Runs before the index checks, so it also runs when the requested panel is already
        // showing.
        if(displayedChild != 1) {
            CollageArtActivity.this.showColorPanel();
        }

        // Each branch updates the highlight before its early return, so the button state is
        // refreshed even when the displayed child stays the same.
        if(panelIndex == 0) {
            if(displayedChild == 0) {
                return;
            }

            CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
            CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            CollageArtActivity.this.viewFlipper.setDisplayedChild(0);
        } else if(panelIndex == 1) {
            this.setSelectedTool(1);
            if(displayedChild == 1) {
                return;
            }

            if(displayedChild == 0) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(1);
        } else if(panelIndex == 2) {
            this.setSelectedTool(2);
            if(displayedChild == 2) {
                return;
            }

            if(displayedChild != 0 && displayedChild != 1) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(2);
        } else if(panelIndex == 3) {
            this.setSelectedTool(3);
            if(displayedChild == 3) {
                return;
            }

            if(displayedChild == 10) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(3);
        } else if(panelIndex == 4) {
            this.setSelectedTool(4);
            if(displayedChild == 4) {
                return;
            }

            if(displayedChild == 0) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(4);
        } else if(panelIndex == 5) {
            this.setSelectedTool(5);
            if(displayedChild == 5) {
                return;
            }

            // For panels 5 to 8, coming from a lower child uses animScale and slideOutAnimation,
            // and coming from a higher child uses slideInAnimation and fadeOutAnimation.
            if(displayedChild < 5) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(5);
        } else if(panelIndex == 6) {
            this.setSelectedTool(6);
            if(displayedChild == 6) {
                return;
            }

            if(displayedChild < 6) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(6);
        } else if(panelIndex == 7) {
            this.setSelectedTool(7);
            if(displayedChild == 7) {
                return;
            }

            if(displayedChild < 7) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(7);
        } else if(panelIndex == 8) {
            this.setSelectedTool(8);
            if(displayedChild == 8) {
                return;
            }

            if(displayedChild < 8) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
            } else {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.slideInAnimation);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.fadeOutAnimation);
            }

            CollageArtActivity.this.viewFlipper.setDisplayedChild(8);
        }

        // Panel 10 shows flipper child 9 and clears the tool highlight with -1, so callers must
        // not pass 9 to reach that child.
        if(panelIndex == 10) {
            this.setSelectedTool(-1);
            if(displayedChild != 10) {
                CollageArtActivity.this.viewFlipper.setInAnimation(CollageArtActivity.this.animScale);
                CollageArtActivity.this.viewFlipper.setOutAnimation(CollageArtActivity.this.slideOutAnimation);
                CollageArtActivity.this.viewFlipper.setDisplayedChild(9);
            }
        }
    }

    /**
     * tool must be in -1..9. -1 clears the highlight, and anything outside that range indexes past
     * toolButtons.
     */
    public final void setSelectedTool(final int tool) {
        // Built once, on first use. Index i must match the tool number and the same index in
        // toolIcons and toolIconsBlue.
        if(toolButtons == null) {
            toolButtons = new Button[10];
            toolButtons[0] = (Button)findViewById(R.id.button_collage_layout);
            toolButtons[1] = (Button)findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = (Button)findViewById(R.id.button_collage_background);
            toolButtons[3] = (Button)findViewById(R.id.button_collage_custom);
            toolButtons[4] = (Button)findViewById(R.id.button_collage_ratio);
            toolButtons[5] = (Button)findViewById(R.id.button_collage_blur);
            toolButtons[6] = (Button)findViewById(R.id.button_collage_cascade);
            toolButtons[7] = (Button)findViewById(R.id.button_collage_border);
            toolButtons[8] = (Button)findViewById(R.id.button_mirror_pen);
            toolButtons[9] = (Button)findViewById(R.id.button_mirror_text);
        }

        // Puts the plain icon back on the previously highlighted button before the new one gets
        // its blue icon.
        if(selectedGroup >= 0) {
            toolButtons[selectedGroup].setCompoundDrawablesWithIntrinsicBounds((Drawable)null, ContextCompat.getDrawable(this, toolIcons[selectedGroup]), (Drawable)null, (Drawable)null);
        }

        if(tool >= 0) {
            toolButtons[tool].setCompoundDrawablesWithIntrinsicBounds((Drawable)null, ContextCompat.getDrawable(this, toolIconsBlue[tool]), (Drawable)null, (Drawable)null);
        }

        selectedGroup = tool;
        // Refreshed on every tool change because gridLocked is static and can change outside this
        // method.
        if(gridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked, 0, 0);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock, 0, 0);
        }

        // Only the pen tool (8) gets canvasTouchListener on the canvas; every other value,
        // including -1, removes it, so drawing receives touches only while the pen is selected.
        if(tool == 8) {
            canvasContainer.setOnTouchListener(canvasTouchListener);
            Log.e("pentouch", "pentouch");
        } else {
            canvasContainer.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }

    /**
     * -1 means no tool button is highlighted.
     */
    public int selectedGroup = -1;

    /**
     * Flags 1 and 2 are zoom limits, and 3 to 6 are move limits for left, right, top and bottom.
     * Any other flag, such as 0, shows nothing.
     */
    public void showZoomLimitToast(int flag) {
        String message = null;
        if(flag == 1) {
            message = getString(R.string.collage_lib_maximum_zoom);
        } else if(flag == 2) {
            message = getString(R.string.collage_lib_minimum_zoom);
        } else if(flag == 6) {
            message = getString(R.string.collage_lib_max_bottom);
        } else if(flag == 5) {
            message = getString(R.string.collage_lib_max_top);
        } else if(flag == 4) {
            message = getString(R.string.collage_lib_max_right);
        } else if(flag == 3) {
            message = getString(R.string.collage_lib_max_left);
        }

        if(message != null) {
            Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
            // The centered toast uses half of its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    public void myClickHandler(View view) {
        // The eraser view is closed and any selected sticker is deselected before any branch runs,
        // whichever button was clicked.
        closeEraserView(false);
        if(selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }

        int id = view.getId();
        // A click whose id equals lastClickedId requests panel 10 instead of the button's own
        // panel.
        if(lastClickedId == id) {
            this.selectTool(10, id);
        } else if(id == R.id.button_collage_layout) {
            this.selectTool(0, id);
        } else if(id == R.id.button_collage_ratio) {
            this.selectTool(4, id);
        } else if(id == R.id.button_collage_blur) {
            // The page bitmap is loaded with blurRadius before the panel opens. The blur panel
            // passes false and the cascade panel passes true.
            this.collageView.loadPageBitmap(this.blurRadius, false);
            this.selectTool(5, id);
            this.collageView.startSeekAnimation();
        } else if(id == R.id.button_collage_cascade) {
            this.collageView.loadPageBitmap(this.blurRadius, true);
            this.selectTool(6, id);
        } else if(id == R.id.button_collage_background) {
            this.selectTool(2, id);
        } else if(id == R.id.button_collage_custom) {
            this.selectTool(3, id);
        } else if(id == R.id.button_collage_border) {
            this.selectTool(7, id);
        } else if(id == R.id.button_collage_context_swap) {
            // Swapping needs exactly two cells in the active layout. Any other count shows the
            // warning and sets defaultTimeout.
            if(collageView.cellGroups.get(collageView.activeLayout).cells.length == 2) {
                CollageView.swapCells(collageView, 0, 1);
            } else {
                warningView.setVisibility(0);
                defaultTimeout = true;
            }
        } else if(id == R.id.button_collage_context_delete) {
            deleteButton.setSelected(true);
            confirmDeleteImage();
        } else if(id == R.id.button_collage_context_crop) {
            // activeCell is -1 or less when no cell is selected, so crop does nothing then.
            if(collageView != null && collageView.activeCell >= 0) {
                openCropFragment(collageView.cellGroups.get(0).cells[collageView.activeCell].getCropRect());
            }
        } else if(id == R.id.button_save_collage_image) {
            this.hasChanges = true;
            this.selectTool(10, id);
            // Marks the collage as changed and closes panels before LoadTask starts with argument
            // 3.
            new CollageArtActivity.LoadTask(null).execute(new Object[]{Integer.valueOf(3)});
        } else if(id == R.id.button_cancel_collage_image) {
            confirmDiscard();
        } else if(id == R.id.button11) {
            // baseWidth:baseHeight is the canvas aspect ratio. For example, 16:9 here gives a
            // canvas 16/9 ≈ 1.78 times as wide as it is tall. The updateButtonColors index follows
            // the button order 0..10.
            this.baseWidth = 1.0F;
            this.baseHeight = 1.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(0);
        } else if(id == R.id.button21) {
            this.baseWidth = 2.0F;
            this.baseHeight = 1.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(1);
        } else if(id == R.id.button12) {
            this.baseWidth = 1.0F;
            this.baseHeight = 2.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(2);
        } else if(id == R.id.button32) {
            this.baseWidth = 3.0F;
            this.baseHeight = 2.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(3);
        } else if(id == R.id.button23) {
            this.baseWidth = 2.0F;
            this.baseHeight = 3.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(4);
        } else if(id == R.id.button43) {
            this.baseWidth = 4.0F;
            this.baseHeight = 3.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(5);
        } else if(id == R.id.button34) {
            this.baseWidth = 3.0F;
            this.baseHeight = 4.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(6);
        } else if(id == R.id.button45) {
            this.baseWidth = 4.0F;
            this.baseHeight = 5.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(7);
        } else if(id == R.id.button57) {
            this.baseWidth = 5.0F;
            this.baseHeight = 7.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(8);
        } else if(id == R.id.button169) {
            this.baseWidth = 16.0F;
            this.baseHeight = 9.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(9);
        } else if(id == R.id.button916) {
            this.baseWidth = 9.0F;
            this.baseHeight = 16.0F;
            CollageView.setCanvasSize(this.collageView, this.canvasWidth, this.selectedTab);
            this.updateButtonColors(10);
        } else if(id == R.id.hide_select_image_warning) {
            // 4 is INVISIBLE, so the warning keeps its layout space while hidden.
            this.warningView.setVisibility(4);
            defaultTimeout = false;
        } else if(id == R.id.hide_select_image_warning_filter) {
            this.filterButton.setVisibility(4);
            filterWarningShown = false;
        } else if(id == R.id.hide_color_container) {
            this.showColorPanel();
        } else if(id == R.id.btn_sticker_shop) {
            // The shop opens only when a network is available and shop packs are already loaded.
            // Either failure shows the same connection error.
            if(AppUtils.isNetworkAvailable(this)) {
                ShopData mainData = AppData.shopData;
                if(mainData != null && mainData.getPacks() != null) {
                    Intent openShopIntent = new Intent(this, ShopActivity.class);
                    openShopIntent.putExtra("is_frame_shop", false);
                    // 2311 is sent both as the "request" extra and as the result request code.
                    openShopIntent.putExtra("request", 2311);
                    startActivityForResult(openShopIntent, 2311);
                } else {
                    Toast.makeText(this, this.getString(R.string.connection_error), Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, this.getString(R.string.connection_error), Toast.LENGTH_LONG)
                        .show();
            }
        } else if (id == R.id.button_mirror_text) {
            // One TextFragmentHelper is created lazily and reused for later text clicks.
            if(this.backgroundHelper == null) {
                this.backgroundHelper = new TextFragmentHelper();
            }

            this.backgroundHelper.attach(this.baseActivity, this.stickerContainer, this.textFragmentContainerId);
            this.showResultPage();
            // Calls setSelectedTool directly instead of selectTool, so only the highlight changes
            // and the flipper does not.
            this.setSelectedTool(9);
        } else if(id == R.id.button_mirror_pen) {
            this.selectTool(8, id);
        } else  if(id == R.id.button_mirror_sticker) {
            this.selectTool(1, id);
        }


        // This chain is separate from the one above and runs after it, so a repeated click on a
        // context button both requests panel 10 and applies its transform.
        if(id == R.id.button_collage_context_fit) {
            CollageView.transformCell(this.collageView, 0);
        } else if(id == R.id.button_collage_context_center) {
            this.applyButton.setSelected(true);
            CollageView.transformCell(this.collageView, 1);
        } else if(id == R.id.button_collage_context_rotate_left) {
            // Left rotation uses code 3 and right rotation uses code 2.
            CollageView.transformCell(this.collageView, 3);
        } else if(id == R.id.button_collage_context_rotate_right) {
            CollageView.transformCell(this.collageView, 2);
        } else if(id == R.id.button_collage_context_flip_horizontal) {
            CollageView.transformCell(this.collageView, 4);
        } else if(id == R.id.button_collage_context_flip_vertical) {
            CollageView.transformCell(this.collageView, 5);
        } else if(id == R.id.button_collage_context_rotate_negative) {
            CollageView.transformCell(this.collageView, 6);
        } else if(id == R.id.button_collage_context_rotate_positive) {
            CollageView.transformCell(this.collageView, 7);
        } else if(id == R.id.button_collage_context_zoom_in) {
            // Zoom and move transforms return a limit flag. Flags 1 to 6 show a toast and any
            // other value shows nothing.
            int flag = CollageView.transformCell(this.collageView, 8);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_context_zoom_out) {
            int flag = CollageView.transformCell(this.collageView, 9);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_move) {
            // 0 is View.VISIBLE, so this toggles the move pad and swaps the move icon to match.
            if(findViewById(R.id.layout_move).getVisibility() == 0) {
                findViewById(R.id.layout_move).setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move, 0, 0);
            } else {
                findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
            }
        } else if(id == R.id.button_collage_context_move_left) {
            int flag = CollageView.transformCell(this.collageView, 10);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_context_move_right) {
            int flag = CollageView.transformCell(this.collageView, 11);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_context_move_up) {
            int flag = CollageView.transformCell(this.collageView, 12);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_context_move_down) {
            int flag = CollageView.transformCell(this.collageView, 13);
            this.showZoomLimitToast(flag);
        } else if(id == R.id.button_collage_grid_lock) {
            // Unlocking asks for confirmation first. Both dialog buttons share confirmListener,
            // which can tell them apart only by its which argument. Locking goes straight to
            // togglePenMode.
            if(CollageArtActivity.gridLocked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.appContext);
                builder.setMessage(R.string.collage_lib_unlock_message);
                builder.setPositiveButton("Ok", this.confirmListener);
                builder.setNegativeButton("cancel", this.confirmListener);
                builder.show();
            } else {
                CollageArtActivity.this.togglePenMode();
            }
        } else if(id == R.id.button_collage_pattern_image) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            // prepare() runs before the chooser opens. The picked image returns under request code
            // 244.
            fontManager.prepare();
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 244);
        } else if(id == R.id.button_collage_screen_mode) {
            // The mode is cycled first and then read back from baseScale: 0, 1, or any other value
            // for the third label.
            this.collageView.cycleEditMode();
            if(this.actionButtonScreen == null) {
                this.actionButtonScreen = (Button)findViewById(R.id.button_collage_screen_mode);
            }

            if(this.collageView.baseScale == 0) {
                this.actionButtonScreen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                this.actionButtonScreen.setText(R.string.instagram);
            } else if(this.collageView.baseScale == 1) {
                this.actionButtonScreen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                this.actionButtonScreen.setText(R.string.hdr_fx_original);
                // Switching to mode 1 also moves the ratio highlight back to the first ratio
                // button.
                this.updateButtonColors(0);
            } else  {
                this.actionButtonScreen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                this.actionButtonScreen.setText(R.string.square);
            }
        }

        // Counted for every click, including ids that matched no branch.
        ActionCounter.increment();
        AppUtils.onUserAction(this.appContext);
    }
}
