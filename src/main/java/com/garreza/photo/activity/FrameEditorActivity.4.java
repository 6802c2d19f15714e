package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import b.m.a.n;
import com.garreza.photo.widgets.textsticker.DecorateView;

import app.decor.kit.view.sticker.data.DecorateData;
import app.decor.kit.view.sticker.data.DecorateMatrix;
import app.decor.kit.view.sticker.effect.EffectParams;
import app.decor.kit.view.sticker.effect.io.FileUtils;
import app.filter.ui.BlurFragment;
import app.filter.ui.FullFilterFragment;
import app.filter.ui.MotionFragment;
import app.filter.ui.StickerFragment;
import app.editor.core.util.ActionHandler;
import app.editor.core.util.PathUtils;
import app.editor.core.util.ScreenUtils;
import app.editor.core.util.ViewUtils;
import app.editor.core.widget.effect.BackgroundHelper;
import app.editor.core.widget.sticker.EditorCallback;
import app.editor.core.widget.sticker.StickerItem;
import app.editor.core.widget.sticker.StickerLayout;
import app.editor.core.widget.sticker.StickerView;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends b.m.a.c_2 implements EditorCallback {
    public b.m.a.c_2 activity = this;
    public g.a.a.a.a.a_2 gpuImage;
    public Context context = this;
    public Bundle intentExtras;
    public ImageView backFrameButton;
    public TextView sizeCountText;
    public Bitmap sourceBitmap;
    public Bitmap backupBitmap;
    public Bitmap maskBitmap;
    public Bitmap colorBitmap;
    public View bottomBar;
    public EditorCanvasView editorView;
    public FrameLayout stickerContainer;
    public LinearLayout transparentPanel;
    public TextView frameTransparentText;
    public HorizontalScrollView toolScrollView;
    public Animation fadeAnimation;
    public ViewFlipper viewFlipper;
    public FullFilterFragment activeFragment;
    public StickerFragment stickerFragment;
    public StickerLayout stickerController;
    public BlurFragment blurFragment2;
    public MotionFragment motionFragment;
    public BackgroundHelper blurEffect;
    public EffectParams blurHelper;
    public Button[] buttons;
    public int blurMode = 2;

    public LinearLayout bottomLayout;
    public LinearLayout mainControlsLayout;
    public LinearLayout blurControlsLayout;
    public LinearLayout overlayLayout;
    public LinearLayout alphaOptionsLayout;

    // Transform matrices for canvas
    public Matrix drawMatrix;
    public Matrix transformMatrix = new Matrix();
    public Matrix imageMatrix;
    public Matrix baseMatrix = new Matrix();
    public int screenHeight = 0, screenWidth = 0;
    public int currentMode;
    /**
     * -1 means no overlay/mask pair is installed.
     */
    public int activeMode = -1;
    public int fragmentContainerId = R.id.pip_text_view_fragment_container;
    public ActionHandler adHelper2;
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public int selectedId = -1;
    public List<String> cutNames = new ArrayList<>();
    public boolean hasPendingEdit = false;
    public int sourceFrame;
    public Bitmap overlayBitmap;
    public boolean autoApply = true;
    public boolean restoreEnabled = false;

    public StickerView stickerView;
    public StickerView frameView;

    public boolean hideFrame;
    public boolean hasLocalImage;
    public String imagePath;
    public int imageOrientation;

    public final void initViews(Bundle savedInstanceState) {
                FrameLayout shopLayout = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
                ViewGroup.LayoutParams params = shopLayout.getLayoutParams();
                // The shop container takes the full screen height regardless of its XML size.
                params.height = ScreenUtils.getScreenHeight();
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                shopLayout.setLayoutParams(params);

                // Bring views to front for proper layering
                viewFlipper.bringToFront();
                findViewById(R.id.rlt_pip_decoration_line).bringToFront();

                toolScrollView = (HorizontalScrollView) findViewById(R.id.pip_footer);
                // getHeight() is 0 until layout, so the height is read in the first layout
                // callback. The listener is removed there so the height is reported only once.
                toolScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16. Older devices use
                        // the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            toolScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            toolScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        FrameEditorActivity.setToolHeight(FrameEditorActivity.this, toolScrollView.getHeight());
                    }

                });
                toolScrollView.bringToFront();
                findViewById(R.id.pip_header).bringToFront();
                findViewById(R.id.rlt_collage_decoration).bringToFront();
                findViewById(fragmentContainerId).bringToFront();

                /** init sticker controller **/
                blurEffect = new BackgroundHelper();
                stickerController = new StickerLayout();

                // Set the helpers up again when the activity is recreated
                if (savedInstanceState != null) {
                    if (blurEffect != null)
                        blurEffect.setup(activity, stickerContainer, fragmentContainerId);
                    if (stickerController != null)
                        stickerController.setup(activity, stickerContainer);
                }

                transparentPanel = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
                frameTransparentText = (TextView) findViewById(R.id.txt_frame_transparent_frame);

                SeekBar mSeekBar1 = (SeekBar) findViewById(R.id.skb_pip_foreground);
                mSeekBar1.setOnSeekBarChangeListener(seekBarListener);
                ViewUtils.styleSeekBar(this, mSeekBar1);

                SeekBar mSeekBar2 = (SeekBar) findViewById(R.id.skb_pip_background);
                mSeekBar2.setOnSeekBarChangeListener(seekBarListener);
                ViewUtils.styleSeekBar(this, mSeekBar2);

                SeekBar seekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                ViewUtils.styleSeekBar(this, seekBar);
                TextView textView = (TextView) findViewById(R.id.pip_blur_text_view);

                blurHelper = new EffectParams();
                new Thread(() -> {
                    initShopFragment();
                    showFullFrameFragment();
                }).start();

        initEditorComponents();
        updateStickerButtonVisibility();
    }

    public final void loadEditorImage() {
        hasLocalImage = hasCutAssets();
        // typeItem is only read when shop is true, and in that case it must be present.
        boolean isBg = intentExtras.getBoolean("shop", false)
                && intentExtras.getString("typeItem").equals("background");
        // Any sourceFrame other than -3 decodes the file at imagePath. -3 builds the editor from
        // the cut assets and the temp file instead.
        if (!(sourceFrame == -3)) {
            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inMutable = true;
                Bitmap bm = BitmapFactory.decodeFile(imagePath, bmOptions);
                // case enlarge image
                if (bm.getWidth() < 500) {
                    bm = ViewUtils.enlarge(bm);
                }
                if (bm.getWidth() > 1500) {
                    bm = ViewUtils.shrink(bm);
                }
                sourceBitmap = ViewUtils.applyOrientation(bm, imagePath, imageOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(R.id.btn_sticker_echo).setVisibility(View.GONE);
        } else {
            if (hasLocalImage) {
                // For a background item, a blank 500x500 ARGB bitmap replaces the cut bitmap.
                cacheBitmaps(isBg ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadCutBitmap());
                autoApply = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_cut).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            hideFrame = true;
            try {
                // Reads from the app's private files directory. If the file is missing, only the
                // trace is printed and no sticker is added.
                Bitmap img = BitmapFactory.decodeStream(openFileInput("tmp191119"));
                Handler handler = new Handler();
                // Runs on a later pass of this thread's message queue, not inline.
                handler.post(() -> addBitmapSticker(img, true));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        checkLoadingError();
    }

    public final List<StickerItem> loadStickerList() {
        backFrameButton.setVisibility(View.GONE);
        cutNames.clear();
        List<StickerItem> list = new ArrayList<>();
        /** Load data of sticker **/
        try {
            // Each non-hidden folder under assets/cut yields one type 3 item. Its name is added to
            // cutNames in the same step, so cutNames.get(i) names the folder of list.get(i).
            String arr[] = getAssets().list("cut");
            if(arr != null && arr.length > 0) {
                for(int i = 0; i < arr.length; i++){
                    if(!ViewUtils.isHidden(arr[i])) {
                        try {
                            String[] tmp = getAssets().list("cut/" + arr[i]);
                            if(tmp != null) {
                                String temp = findCutAsset(arr[i]);
                                StickerItem item = new StickerItem(-1, "cut/" + temp);
                                item.setType(3);
                                list.add(item);
                                cutNames.add(arr[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        File file = new File("/data/data/filtersforselfie.sweet.face.camera/files/bg/");
        String[] arr1 = file.list();

        if(arr1 != null && arr1.length > 0) {
            for(int i = 0; i < arr1.length; i++){
                File f = new File(file, arr1[i]);
                // list() returns null for plain files, so only subfolders become items. Each
                // item's path is the folder path plus ".dat".
                String[] tmp = f.list();
                if(tmp != null) {
                    StickerItem item1 = new StickerItem(-1, file.getAbsolutePath() + "/" + arr1[i] + ".dat");
                    item1.setType(0);
                    list.add(item1);
                    cutNames.add(arr1[i]);
                }
            }
        }
        return list;
    }

    public void showBlurFragment(String tag, Bitmap bitmap, Bitmap maskMap) {
        FrameLayout fml = (FrameLayout) findViewById(R.id.blur_fragment_container);
        fml.bringToFront();

        /** Find fragment blur **/
        blurFragment2 = (BlurFragment) p().a("blur_fragment");
        // The fragment is created once and found again by its tag. On reuse, the tag, bitmap and
        // maskMap arguments are ignored, and only the callback and source bitmap are refreshed.
        if (blurFragment2 == null) {
            blurFragment2 = BlurFragment.newInstance(tag);
            blurFragment2.setCallback(blurCallback);

            if (tag.equalsIgnoreCase("eraser_sticker")) {
                blurFragment2.setStickerView(stickerView);
                blurFragment2.setOffset(editorView.getOffsetX(), editorView.getOffsetY());
                // For the eraser, this callback replaces the one set just above. Both outcomes
                // clear the fragment's source bitmap and remove the fragment.
                blurFragment2.setCallback(new BlurFragment.BlurCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        FrameEditorActivity.setEraserActive(FrameEditorActivity.this, false);
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
                        n transaction = FrameEditorActivity.this.p().a();
                        transaction.d(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
                        transaction.a();
                    }

                    @Override
                    public void onCancel(boolean cancel) {
                        FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setSourceBitmap(null);
                        n transaction = FrameEditorActivity.this.p().a();
                        transaction.d(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
                        transaction.a();
                    }
                });
            }
            if (maskMap != null) blurFragment2.setMaskBitmap(maskMap);
            blurFragment2.setSourceBitmap(bitmap);
            n transaction = p().a();
            transaction.a(R.id.blur_fragment_container, blurFragment2, "blur_fragment");
            transaction.b();
        } else {
            blurFragment2.setCallback(blurCallback);
            Bitmap bg;
            if (backupBitmap != null && !backupBitmap.isRecycled()) {
                // blurMode 0 or 2 prefers backupBitmap, but only while it exists and is not
                // recycled. Otherwise sourceBitmap is used.
                bg = (blurMode == 0 || blurMode == 2) ? backupBitmap : sourceBitmap;
            } else {
                bg = sourceBitmap;
            }
            blurFragment2.setSourceBitmap(bg);
        }
    }

    /**
     * Returns the shared transformMatrix field, not a copy, so anyone holding it sees the next
     * call's values. baseMatrix is reset to identity just before the post-concat, so the result
     * always equals imageMatrix.
     */
    public Matrix getTransformMatrix() {
        transformMatrix.reset();

        baseMatrix.reset();

        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(baseMatrix);

        return transformMatrix;
    }

    /**
     * Maps a 0..100 percentage linearly onto [minV, maxV]. For example, alpha 25 with range
     * 0.2..1.0 gives 0.8 * 25 / 100 + 0.2 = 0.4. Values outside 0..100 are not clamped and
     * extrapolate past the range.
     */
    public float interpolate(int alpha, float minV, float maxV) {
        return (maxV - minV) * alpha / 100f + minV;
    }

    /**
     * Returns 0 for a null uri or when reading the orientation fails.
     */
    public final int getImageRotation(Uri uri) {
        int rotation = 0;
        if (uri != null) {
            String path = PathUtils.getPath(this, uri);
            try {
                rotation = ViewUtils.readOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rotation;
    }

    /**
     * Same size as b and filled opaque black. b's pixels are not copied.
     */
    public Bitmap createBlankBitmap(Bitmap b) {
        Bitmap blankBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawColor(Color.BLACK);
        return blankBitmap;
    }

    /**
     * maxAlpha goes to drawColor as a full ARGB colour int, not as an alpha value alone. Each copy
     * is an independent mutable bitmap.
     */
    public Bitmap applyGpuFilter(Bitmap bitmap, int maxAlpha) {
        gpuImage.b(bitmap);
        colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorBitmap);
        g.a.a.a.a.q gpuFilter = new g.a.a.a.a.f_2();
        gpuFilter.a(colorBitmap);
        gpuImage.a(gpuFilter);
        canvas.drawColor(maxAlpha);
        Bitmap result1 = gpuImage.b().copy(Bitmap.Config.ARGB_8888, true);
        Bitmap result2 = result1.copy(Bitmap.Config.ARGB_8888, true);
        d.l.a.e.a_2 filterItem = new d.l.a.e.a_2();
        filterItem.a(new d.l.a.e.d.a_2(50));

        return filterItem.a(result2.copy(Bitmap.Config.ARGB_8888, true));
    }


    public final List<StickerItem> loadStickersFrom(String name, int type) {
        if (!restoreEnabled)
            backFrameButton.setVisibility(View.VISIBLE);
        List<StickerItem> list = new ArrayList<>();
        // Types other than 3 and 0 return an empty list.
        if (type == 3) {
            try {
                String[] tmp = getAssets().list("cut/" + name);
                for (String filePath : tmp) {
                    StickerItem item = new StickerItem(-1, "cut/" + name + "/" + filePath);
                    item.setType(3);
                    list.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(type == 0){
            File file = new File("/data/data/filtersforselfie.sweet.face.camera/files/bg/" + name);
            for(String filePath : file.list()){
                // Entries whose name contains ".io" are excluded from the list.
                if(!filePath.contains(".io")) {
                    StickerItem item = new StickerItem(-1, "/data/data/filtersforselfie.sweet.face.camera/files/bg/" + name + "/" + filePath);
                    item.setType(0);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * The same four margins are applied to all five bars.
     */
    public final void setBarMargins(int left, int top, int right, int bottom) {
        setViewMargins(bottomLayout, left, top, right, bottom);
        setViewMargins(mainControlsLayout, left, top, right, bottom);
        setViewMargins(alphaOptionsLayout, left, top, right, bottom);
        setViewMargins(blurControlsLayout, left, top, right, bottom);
        setViewMargins(overlayLayout, left, top, right, bottom);
    }

    /**
     * Negative modes are clamped to 0. Both bitmaps must be non-null to install a pair; otherwise
     * both are dropped and activeMode returns to -1.
     */
    public final void setImagePair(int mode, Bitmap a, Bitmap b) {
        if (mode < 0) mode = 0;
        if (a != null && b != null) {
            activeMode = mode;
            // The previous bitmaps are recycled before being replaced, so callers must pass new
            // instances, not the ones already held.
            if (overlayBitmap != null) overlayBitmap.recycle();
            overlayBitmap = a;
            if (maskBitmap != null) maskBitmap.recycle();
            maskBitmap = b;
            if (editorView != null) {
                editorView.fitImage();
                editorView.invalidate();
            }
            ViewUtils.hideKeyboard(context);
        } else {
            overlayBitmap = null;
            maskBitmap = null;
            activeMode = -1;
            if (editorView != null) {
                editorView.fitImage();
                editorView.invalidate();
            }
        }
    }

    /**
     * Views whose layout params lack margins are left untouched.
     */
    public final void setViewMargins(View paramView, int left, int top, int right, int bottom) {
        if ((paramView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) paramView.getLayoutParams();
            mlp.setMargins(left, top, right, bottom);
            paramView.requestLayout();
        }
    }

    /**
     * Set animations for the view flipper
     *
     * @param in  Animation for view which will displayed
     * @param out Animation for view which will be hidden
     */
    public final void setFlipAnimations(Animation in, Animation out) {
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
    }

    /**
     * Type 3 takes the bitmap branch of addStickerView. After that call, frameView is the new
     * sticker unless the bitmap was null, in which case reset() acts on whichever sticker was
     * there before.
     */
    public final void addBitmapSticker(Bitmap bmp, boolean firstImport) {
        StickerItem item = new StickerItem();
        item.setBitmap(bmp);
        item.setType(3);
        addStickerView(item, 0);
        if(firstImport){
            frameView.reset();
            doNothing();
        }
        if(hasLocalImage){
            deselectAllStickers();
        }
    }

    public void applyMatrixToStickers(Matrix matrix) {
        if(matrix != null){
            if(stickerContainer != null && stickerContainer.getChildCount() > 0){
                int count = stickerContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    // Every child of stickerContainer must be a DecorateView or this cast throws.
                    DecorateView frameView = (DecorateView) stickerContainer.getChildAt(i);
                    DecorateData data = frameView.getData();
                    DecorateMatrix decorateMatrix = data.getMatrix();
                    if(decorateMatrix != null){
                        // The argument only gates entry. Each view ends with its origin matrix
                        // post-concatenated with the transformMatrix field, and the setMatrix call
                        // before that is overwritten.
                        frameView.setMatrix(decorateMatrix);
                        DecorateMatrix adjustedMatrix = new DecorateMatrix(data.getOriginMatrix());
                        adjustedMatrix.postConcat(transformMatrix);
                        frameView.setMatrix(adjustedMatrix);
                        frameView.postInvalidate();
                    }
                }
            }
        }
    }

    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // The same cast rule applies: only DecorateView children may be added to a container
            // using this listener.
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // Stores the shared matrix instance from getTransformMatrix(), so later calls
                    // change what the data refers to.
                    data.setTransform(getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

    }

    /**
     * Add sticker to view
     *
     * @param sticker the sticker item to show
     */
    @Override
    public void addStickerView(StickerItem sticker, int type) {
        // The icons are decoded once and shared by every sticker.
        if (deleteIcon == null)
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        if (zoomIcon == null)
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);

        // Type 0 decodes from filePath, type 2 from assetPath, and any other type uses the bitmap
        // already set on the item. Whichever path succeeds, frameView ends up pointing at the
        // newest sticker.
        if (sticker.getType() == 0) {
            Bitmap bitmap = FileUtils.decodeFile(this, sticker.filePath, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                frameView = new StickerView(this, bitmap, null, deleteIcon, zoomIcon, sticker.config, null);
                frameView.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(stickerContainer));
                frameView.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(frameView);
                stickerContainer.addView(frameView);
                onStickerAdded(frameView);
            }
        } else if (sticker.getType() == 2) {
            Bitmap bitmap = FileUtils.decodeAsset(sticker.assetPath, -1);
            if (bitmap != null) {
                frameView = new StickerView(this, bitmap, null, deleteIcon, zoomIcon, sticker.config, sticker.assetPath);
                frameView.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(stickerContainer));
                frameView.setStickerViewEditModeListener(stickerEditModeListener);
                // A type 2 sticker is not auto-selected while currentMode is -1 or -2.
                if (currentMode != -1 && currentMode != -2)
                    selectSticker(frameView);
                stickerContainer.addView(frameView);
                onStickerAdded(frameView);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            Bitmap bitmap = sticker.getBitmap();
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                frameView = new StickerView(this, bitmap, null, deleteIcon, zoomIcon, sticker.config, null);
                frameView.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(stickerContainer));
                frameView.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(frameView);
                stickerContainer.addView(frameView);
                onStickerAdded(frameView);
            }
        }
        // This is set even when the bitmap failed to load and only the toast was shown.
        hasPendingEdit = true;
        setupStickerHeader();
    }


    /**
     * Clears selection on every StickerView child first, so at most one sticker is selected. The
     * target need not be a child yet, since callers select before addView.
     */
    public void selectSticker(StickerView selectedSticker) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        selectedSticker.setViewSelected(true);
    }

    public void showPermissionRationale(final j.a.b_2 callback) {
        // The dialog cannot be dismissed without a choice, so exactly one of the two callback
        // methods runs.
        new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.a();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false)
                .setMessage(R.string.permission_write_storage_rationale)
                .show();
    }

    /**
     * Connects on construction, scans once connected, and disconnects after the scan completes.
     */
    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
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

}
