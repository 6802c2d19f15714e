package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.base.adapter.LoadTask;
import app.editor.base.adapter.OverlayListener;
import app.editor.base.analytics.EventTracker;
import app.filter.ui.BlurFragment;
import app.filter.ui.FilterFragment;
import app.filter.ui.FullFilterFragment;
import app.filter.ui.PreviewFragment;
import app.filter.ui.StickerFragment;
import app.editor.base.fragment.ToolFragment;
import app.editor.base.sticker.view.EditorCallback;
import app.editor.base.sticker.view.EraserView;
import app.editor.base.sticker.view.SkewController;
import app.editor.base.sticker.view.StickerItem;
import app.editor.base.sticker.view.StickerView;
import app.editor.base.util.BitmapMatrixUtils;
import app.editor.base.util.ViewUtils;
import app.effects.base.core.helper.ActivityHelper;
import app.effects.base.core.model.decorate.DecorateData;
import app.effects.base.core.model.effect.EffectParams;
import app.effects.base.core.model.effect.picker.ImagePicker;
import app.effects.base.core.task.BackgroundTask;
import b.m.a.n;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2 implements EditorCallback {

    public b.m.a.c_2 activity = this;
    public Context context = this;

    public int ZOOM_MODE_A = 4;
    public int ZOOM_MODE_B = 5;
    public int ZOOM_MODE_C = 3;

    public Bitmap sourceBitmap, pendingBitmap, backupBitmap;
    public List<String> cutNames = new ArrayList<String>();

    public BackgroundTask backgroundTask;
    public List<StickerItem> currentPatterns = new ArrayList<>();
    public List<StickerItem> decorationList = new ArrayList<>();

    public StickerFragment stickerFragment;
    public FullFilterFragment activeFragment;
    public ToolFragment toolFragment;
    public PreviewFragment blurFragment;
    public FilterFragment blurView;

    public View bottomBar;
    public WaterMarkView watermarkView;
    public boolean watermarkWasShown;

    public View addBackgroundButton;
    public View addTextWatermarkView;

    public HorizontalScrollView toolScrollView;
    public ViewFlipper viewFlipper;

    public List<StickerItem> stickerList = new ArrayList<>();
    public ImageView loadingIndicator;

    public Bundle intentExtras;
    public int fromFrame;
    public String imagePath;
    public int imageOrientation;
    public boolean hideFrame;
    public boolean autoApply = true;

    public List<StickerItem> frameItems;
    public int selectedOverlayPos = -1;
    public LinearLayoutManager overlayLayoutManager;

    public OverlayListener frameAdapter;
    public OverlayListener effectAdapter;
    public LoadTask patternAdapter;
    public RecyclerView overlayList;
    public RecyclerView patternList;

    public TextView frameTransparentText;
    public LinearLayout transparentPanel;
    public ImagePicker imagePicker;

    public EffectParams blurHelper;
    public String[] frameFolderNames;

    public FrameLayout stickerContainer;
    public FrameLayout watermarkContainer;
    public FrameLayout editorContainer2;
    public RelativeLayout editorContainer;
    public EditorCanvasView editorView;

    public int overlayAlpha = 255;

    public Button[] tabButtons;
    public int lastToolId;

    public LinearLayout mainControlsLayout, skewControlsLayout;
    public RelativeLayout eraserControlsLayout;
    public SeekBar brushSizeSeekBar, alphaSeekBar, opacitySeekBar;

    public EraserView eraserView;
    public SkewController skewController;
    public StickerView editingSticker;

    public boolean isEditing = false;

    public float bottomBarHeight;

    public Matrix imageMatrix;
    public Matrix blurMatrix;

    /**
     * Renders the editor canvas off the main thread, then clears every sticker and hands the
     * rendered bitmap to the canvas as its blur eraser bitmap.
     */
    public class BlurLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getLoadingHelper(FrameEditorActivity.this).show();
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            return editorView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getLoadingHelper(FrameEditorActivity.this).hide();
            // Sticker views are dropped once they are baked into the rendered bitmap, so selection
            // is cleared next.
            stickerContainer.removeAllViews();
            if (!getStickerItems(FrameEditorActivity.this).isEmpty()) {
                clearSelection(FrameEditorActivity.this);
            }
            setSelectedSticker(FrameEditorActivity.this, null);
            editorView.setBlurEraserBitmap(bitmap);
        }
    }

    public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String path;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context, File file, String mime) {
            path = file.getAbsolutePath();
            // The scan starts only from onMediaScannerConnected, once connect() has completed.
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the single file is scanned, so each helper serves one file.
            scanner.disconnect();
        }
    }

    /**
     * Every child added to the watched container is cast to DecorateView, so only DecorateView
     * children may be added there.
     */
    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // On touch-up the decoration's data is mapped through the current transform
                    // matrix.
                    data.applyMatrix(getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * With pattern true the list shows categories from cutNames; tapping one loads its stickers
     * and rebuilds this same list in item mode (pattern false).
     */
    public final void initPatternList(List<StickerItem> items, boolean pattern) {

        LinearLayout pc = (LinearLayout) findViewById(R.id.pattern_container);

        int patternLayout = R.layout.item_frame_02;
        if (pattern) {
            patternLayout = R.layout.item_frame_03;
        }

        patternAdapter = new LoadTask(items, activity, pattern, patternLayout);
        if (pattern) {
            patternAdapter.setNames(cutNames);
        }
        patternAdapter.setItemClickListener(new OverlayListener.ItemClickListener() {
            @Override
            public void onItemSelected(StickerItem item, int pos) {
                if (pattern) {
                    currentPatterns = loadStickersFrom(cutNames.get(pos), item.getType());

                    initPatternList(currentPatterns, false);
                } else {
                    loadFrameItem(item, pos);
                }
            }
        });
        patternAdapter.setSelectionListener(new LoadTask.SelectionListener() {
            @Override
            public void onSelectionChanged(int oldPos, int currentPos) {
                // A null holder for either position is skipped, so only rows that have a holder
                // get their indicator toggled.
                LoadTask.ItemHolder old = ((LoadTask.ItemHolder) patternList.c(oldPos));
                if (old != null) {
                    old.selectionIndicator.setVisibility(View.INVISIBLE);
                }
                LoadTask.ItemHolder current = ((LoadTask.ItemHolder) patternList.c(currentPos));
                if (current != null) {
                    current.selectionIndicator.setVisibility(View.VISIBLE);
                }
            }
        });

        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.j(LinearLayoutManager.HORIZONTAL);

        if (pattern) {
            addBackgroundButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
        }
        patternList = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        patternList.setLayoutManager(layoutManager);
        patternList.setLayoutAnimation(animationController);
        patternList.setAdapter(patternAdapter);
        patternList.setItemAnimator(new b.s.c.c_2());
    }

    /**
     * photo true means no frame is applied: the blender button and transparency panel are hidden.
     */
    public final void updateTransparentLabel(boolean photo) {
        if (photo) {
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            transparentPanel.setVisibility(View.GONE);
            frameTransparentText.setText(getString(R.string.transparent_photo));
        } else {
            transparentPanel.setVisibility(View.VISIBLE);
            frameTransparentText.setText(getString(R.string.transparent_frame));
        }
    }

    /**
     * Uses the first folder under assets "cut" and the first file inside it; returns null if
     * listing or opening throws IOException.
     */
    public final Bitmap loadCutBitmap() {
        Bitmap bitmap = null;

        try {
            String[] cutFolders = getAssets().list("cut");
            String[] cutAssets = getAssets().list("cut/" + cutFolders[0]);

            final String assetName = cutFolders[0] + "/" + cutAssets[0];

            bitmap = BitmapFactory.decodeStream(
                    getAssets().open("cut/" + assetName)
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the first valid folder name under "cut" that contains nickname as a substring, or
     * null when none matches or listing fails.
     */
    public final String findCutAsset(final String nickname) {
        String output = null;

        try {
            String[] cutFolders = getAssets().list("cut");

            for (int i = 0; i < cutFolders.length; i++) {
                final String folderName = cutFolders[i];

                if (ViewUtils.isValidName(folderName)) {
                    if (folderName.contains(nickname)) {
                        output = folderName;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return output;
    }

    public final void applyFrameResource(final int pos, int resId) {
        if (effectAdapter != null) {
            effectAdapter.setSelectedPosition(pos);
        }

        final Bitmap frame = BitmapFactory.decodeResource(getResources(), resId);
        applyFrame(frame, pos);
    }

    /**
     * The sticker view is recreated for each frame, so the current overlayAlpha is applied to its
     * paint again.
     */
    public final void applyFrameBitmap(Bitmap bitmap) {
        cacheBitmaps(bitmap);

        if (blurView != null) {
            blurView.setSourceBitmap(sourceBitmap);
            if (blurHelper.offsetX != 0 || blurHelper.offsetY != 0) {
                blurView.updateEffect(blurHelper);
            }
            blurView.applyFilterPreset(selectedOverlayPos, blurHelper);
        }

        // The new canvas view goes in at index 0 so it stays below the other children of
        // editorContainer.
        editorContainer.removeView(editorView);

        editorView = new EditorCanvasView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, enabling the centering rule.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        editorView.bitmapPaint.setAlpha(overlayAlpha);
        editorContainer.addView(editorView, 0, params);

        loadSelectedBitmap();
    }

    /**
     * A null frame means "no frame": the image pair is cleared and the watermark is left as it is.
     */
    public final void applyFrame(final Bitmap frame, final int pos) {
        if (frame == null) {
            setImagePair(pos, null, null);
            updateTransparentLabel(true);
            loadSelectedBitmap();
        } else {
            setImagePair(pos, frame, createBlankBitmap(frame));
            updateTransparentLabel(false);
            applyWaterMark(frame);
        }
    }

    @Override
    public void onItemUnselected(StickerItem item, int position) {

    }

    /**
     * Fits the sticker bitmap to the screen, then shrinks it to 40% around the point where its
     * centre lands. For example, a 1000x800 bitmap fitted at scale 0.5 covers 500x400 on screen
     * and ends at 200x160 around the same centre.
     */
    public final void fitStickerToScreen(StickerView stickerView) {
        Matrix matrix = BitmapMatrixUtils.calculateFitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        float[] matr = new float[]{stickerView.getSavedStickerBitmap().getWidth() / 2f, stickerView.getSavedStickerBitmap().getHeight() / 2f};
        matrix.mapPoints(matr);

        matrix.postScale(0.4f, 0.4f, matr[0], matr[1]);

        stickerView.setMatix(matrix);

    }

    /**
     * With pattern true each item stands for a folder in frameFolderNames; tapping one loads that
     * folder's frames and rebuilds the list in item mode.
     */
    public final void initOverlayList(List<StickerItem> items, boolean pattern) {

        LinearLayout pc = (LinearLayout) findViewById(R.id.pattern_container);

        effectAdapter = new OverlayListener(items, this, R.layout.item_overlay_pattern);
        effectAdapter.setCenterItems(true);
        effectAdapter.setShowNumbers(false);
        effectAdapter.setLoop(true);
        effectAdapter.setAnimated(false);
        effectAdapter.setItemClickListener(new OverlayListener.ItemClickListener() {
            @Override
            public void onItemSelected(StickerItem item, int pos) {
                if (pattern) {
                    // pos indexes frameFolderNames, so the list must be built from
                    // loadFrameAssets, which adds items in that folder order.
                    decorationList = loadFramesFromFolder(frameFolderNames[pos]);
                    initOverlayList(decorationList, false);
                } else {
                    applyOverlayItem(item, pos);
                }
            }
        });

        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        overlayList = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
        patternList.setLayoutAnimation(animationController);
        overlayList.setLayoutManager(overlayLayoutManager);
        overlayList.setAdapter(effectAdapter);
    }

    // Closes the eraser; when applying, its result replaces the edited sticker's bitmap
    public final void finishEraser(boolean applyChanges) {
        // No eraser open means nothing to finish.
        EraserView eraser = eraserView;
        if (eraser == null) {
            return;
        }
        if (applyChanges) {
            editingSticker.setBitmapSticker(eraser.getSourceBitmap());
            // The erased bitmap starts with a reset transform.
            editingSticker.setTransform(0.0F, 0.0F, 0, 0, 0);
        }
        eraserView.finishEditing();
        invalidateStickerViews();
        // The alpha is read from the eraser before eraserView is cleared below.
        editingSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        editorContainer2.removeView(eraserView);
        eraserView = null;
        eraserControlsLayout.setVisibility(View.GONE);
        mainControlsLayout.setVisibility(View.VISIBLE);
        if (!autoApply) {
            hideWatermark();
        }
    }

    /**
     * Each frame folder is shown by its first file. Type 3 marks the item as asset-backed, which
     * loadFrameItem decodes from assets.
     */
    public final List<StickerItem> loadFrameAssets() {
        loadingIndicator.setVisibility(View.GONE);
        List<StickerItem> list = new ArrayList();
        try {
            frameFolderNames = getAssets().list("frames");

            if (frameFolderNames != null && frameFolderNames.length > 0) {
                for (int i = 0; i < frameFolderNames.length; i++) {
                    String[] fileNames = null;
                    try {
                        fileNames = getAssets().list("frames/" + frameFolderNames[i]);
                        StickerItem sticker = new StickerItem(-1, "frames/" + frameFolderNames[i] + "/" + fileNames[0]);
                        sticker.setType(3);
                        list.add(sticker);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {

        }

        return list;

    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public final Bitmap loadAssetBitmap(String path) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        InputStream istr = null;
        try {
            istr = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(istr);

        } catch (IOException e) {
        }
        return bitmap;
    }

    // Closes the skew editor; when applying, its result becomes the edited sticker's source
    public final void finishSkew(boolean applyChanges) {
        // No skew editor open means nothing to finish.
        SkewController skew = skewController;
        if (skew == null) {
            return;
        }
        if (applyChanges) {
            editingSticker.setStickerSource(skew.getSourceBitmap());
            editingSticker.setTransform(0.0F, 0.0F, 0, 0, 0);
        }
        // Alpha always returns to fully opaque, whether or not changes were applied.
        editingSticker.setBitmapAlpha(255);
        editorContainer2.removeView(skewController);
        skewController = null;
        skewControlsLayout.setVisibility(View.GONE);
        mainControlsLayout.setVisibility(View.VISIBLE);
        isEditing = false;
    }

    /**
     * Requires the launching intent to carry extras; fromFrame defaults to 0 and hideFrame to
     * false.
     */
    public final void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        fromFrame = intentExtras.getInt("fromFrame", 0);
        imagePath = intentExtras.getString("selectedImagePath");
        intentExtras.getInt("MAX_SIZE");
        imageOrientation = intentExtras.getInt("orientationImage");
        hideFrame = intentExtras.getBoolean("hideFrame", false);
        autoApply = true;
    }

    /**
     * Every file in the folder becomes one type-3 (asset) item, in listing order.
     */
    public final List<StickerItem> loadFramesFromFolder(String folderName) {
        loadingIndicator.setVisibility(View.VISIBLE);
        List<StickerItem> list = new ArrayList();
        try {
            String[] fr = getAssets().list("frames/" + folderName);
            for (String s : fr) {
                StickerItem sticker = new StickerItem(-1, "frames/" + folderName + "/" + s);
                sticker.setType(3);

                list.add(sticker);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * Selects and applies the item after pos; the item must carry a resource id, since it is
     * decoded with decodeResource.
     */
    public final void showNextOverlay(int pos) {
        if (effectAdapter != null) {
            StickerItem item = effectAdapter.getItem(pos + 1);
            effectAdapter.setSelectedPosition(pos + 1);
            applyFrameResource(pos + 1, item.resId);

            // Scrolling happens only when the new position is past index 4.
            if (pos + 1 > 4) {
                overlayList.getLayoutManager().h(pos + 1);
            }

        }
    }

    /**
     * Replaces the watermark view for the given frame bitmap, placed with the editor's current
     * offset and fit scale.
     */
    public final void applyWaterMark(Bitmap bitmap) {
        // The new watermark keeps the removed state of the one it replaces
        boolean removed = false;
        if (watermarkView != null) {
            removed = watermarkView.isRemoved();
        }
        watermarkContainer.removeView(watermarkView);
        watermarkView = null;

        watermarkView = new WaterMarkView(activity, bitmap, editorView.offsetX, editorView.offsetY, EditorCanvasView.getFitScale(editorView), removed, () -> {
            // Taps are ignored while the text watermark view is shown.
            if (addTextWatermarkView != null && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }

            // Each tap toggles the bottom bar: hidden shows page 9 with no active tool (-1); shown
            // shows page 6 with the watermark tool active.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.INVISIBLE);
                showToolPage(9);
                lastToolId = -1;
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                showToolPage(6);
                lastToolId = R.id.button_pip_watermark;
            }
        });
        watermarkContainer.addView(watermarkView);
        watermarkView.invalidate();

    }

    /**
     * Decodes off the main thread and posts the apply back to the main looper, because
     * applyFrameBitmap replaces views.
     */
    public final void loadFrameItem(final StickerItem item, final int pos) {
        patternAdapter.setSelected(pos);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Type 3 is read from assets and type 0 from a file path. Other types leave
                // pendingBitmap unchanged, so the previously loaded bitmap is applied again.
                if (item.getType() == 3) {
                    pendingBitmap = loadAssetBitmap(item.getPath());
                } else if (item.getType() == 0) {
                    pendingBitmap = BitmapFactory.decodeFile(item.getPath());
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        applyFrameBitmap(pendingBitmap);
                        setImagePair(pos, null, null);
                        updateTransparentLabel(true);
                    }
                });

            }
        }).start();

    }

    /**
     * With reset true the canvas is re-rendered and fed to the blur eraser; the header is set up
     * either way.
     */
    public final void saveFrame(boolean reset) {
        animateToolPanel();

        if (reset) {
            BlurLoadTask renderTask = new BlurLoadTask();
            renderTask.execute();
        }

        setupHeader();
    }

    public final void showNextOverlayBlur() {
        final StickerView selectedSticker = findSelectedSticker();
        if (selectedSticker == null) {
            return;
        }

        // A fragment already registered under "echoFragment" is reused; setSource runs only on a
        // newly created one.
        blurFragment = (PreviewFragment) p().a("echoFragment");
        if (blurFragment == null) {
            blurFragment = new PreviewFragment();
            blurFragment.setSource(sourceBitmap, imageMatrix, selectedSticker);
        }
        blurFragment.setSaveCallback(new BlurFragment.BlurCallback() {
            @Override
            public void onBlurred(Bitmap bmp) {
                // The blurred result replaces the selected sticker as a new bitmap sticker.
                stickerContainer.removeView(selectedSticker);
                addBitmapSticker(FrameEditorActivity.this, bmp, true);

                if (blurFragment.h0()) {
                    n ft = p().a();
                    ft.d(blurFragment);
                    ft.a();
                }
            }

            @Override
            public void onBlurCancelled(boolean cancel) {

                if (blurFragment.h0()) {
                    n ft = p().a();
                    ft.d(blurFragment);
                    ft.a();
                }
            }
        });

        n ft = p().a();
        ft.a(R.id.blur_fragment_container, blurFragment, "echoFragment");
        ft.b();
        findViewById(R.id.blur_fragment_container).bringToFront();

    }

    /**
     * Bitmap.createBitmap may return the source object itself for an immutable bitmap, so these
     * fields can share one bitmap with the argument.
     */
    public final void cacheBitmaps(Bitmap bitmap) {
        sourceBitmap = Bitmap.createBitmap(bitmap);
        backupBitmap = Bitmap.createBitmap(bitmap);
    }

    public final void applyOverlayItem(StickerItem item, int pos) {
        effectAdapter.setSelectedPosition(pos);
        applyFrame(loadAssetBitmap(item.getPath()), pos);
    }

    public void togglePipEffectFragment(boolean show) {
        if (show && activeFragment.Z()) {
            n transaction = p().a();
            transaction.e(activeFragment);
            transaction.b();
        }
        if (!show && activeFragment.h0()) {
            n transaction = p().a();
            transaction.c(activeFragment);
            transaction.b();
        }
        // The container is brought to front whether or not a transaction ran.
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Other view types in stickerContainer do not count as stickers.
     */
    public final boolean hasStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View s = stickerContainer.getChildAt(i);

            if (s instanceof StickerView) {
                return true;
            }
        }

        return false;
    }

    public void pickImageFromGallery(int request) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), request);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the first name in cutNames that contains stickerName. stickerList is indexed in step
     * with cutNames for the item type.
     */
    public final void selectFrameByName(String stickerName) {
        int name = -1;
        for (int i = 0; i < cutNames.size(); i++) {

            if (cutNames.get(i).contains(stickerName)) {
                name = i;
                break;
            }
        }

        if (name != -1) {
            currentPatterns = loadStickersFrom(cutNames.get(name), stickerList.get(name).getType());
            initPatternList(currentPatterns, false);
        }

    }

    public final void refreshStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).refresh();
            }
        }
    }

    public void openShop(int request) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", request);
        startActivityForResult(intent, request);
    }

    public final void addSticker(String stickerPath) {
        if (stickerFragment != null) {
            // The stickers for the path are loaded first, so the returned page exists when it is
            // selected.
            int page = stickerFragment.populateStickers(stickerPath);
            stickerFragment.releaseResources();
            stickerFragment.selectPage(page);
        }
        if (stickerFragment != null) {
            stickerFragment.selectSticker(stickerPath);
        }

        showToolPage(3);
        lastToolId = R.id.button_pip_sticker;

        EventTracker.logEvent(this, "Frame-Sticker");
    }

    // Removes a visible watermark and remembers that it was shown
    public final void hideVisibleWatermark() {
        if (watermarkView != null) {
            watermarkWasShown = !watermarkView.isRemoved();
            if (watermarkWasShown) {
                watermarkView.remove();
            }
        }
    }

    /**
     * Only ZOOM_MODE_C and ZOOM_MODE_A log an event; other request codes save without logging.
     */
    public void saveImage(int request) {
        new SaveAndShareTask(null).execute(new Object[]{Integer.valueOf(request)});

        if (request == ZOOM_MODE_C) {
            EventTracker.logEvent(this, "Frame-SaveNormal");
        } else if (request == ZOOM_MODE_A) {
            EventTracker.logEvent(this, "Frame-SaveQuit");
        }
    }

    public void shareImage(final String path) {
        ActivityHelper.runWhenReady(this, () -> {
            Intent intent = new Intent(context, SaveAndShareActivity.class);
            // With a null path nothing is started.
            if (path != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CHOOSE", path);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    public final void hideBottomPanels() {
        // Both panels move down by the scroll view's height, so they slide out together.
        toolScrollView.animate().translationY(toolScrollView.getHeight()).setDuration(200).start();
        viewFlipper.animate().translationY(toolScrollView.getHeight()).setDuration(200).start();
    }

    public final void selectFrameAt(int index) {
        // An index at or past the end falls back to the first pattern.
        if (index >= currentPatterns.size()) {
            index = 0;
        }
        loadFrameItem(currentPatterns.get(index), index);

    }
}
