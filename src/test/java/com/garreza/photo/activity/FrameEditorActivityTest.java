/*
 * Drives FrameEditorActivity through its tools under Robolectric with native graphics. setUp
 * writes an 800x600 PNG in one colour, with a single blue pixel at (0,0), to the cache directory.
 * open builds the launch intent from fixed extras plus per-test overrides, starts the activity and
 * drains the main looper. Tests act through myClickHandler, the activity's listeners and fields,
 * and synthetic touches. They check renderBitmap, sourceBitmap, the sticker container and the
 * fragment manager. Background work is awaited by polling with sleep and idle, capped at 100
 * rounds of 50 ms (about 5 s).
 */
package com.garreza.photo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.download.DataDownloader;
import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.home.HomeHost;
import com.garreza.photo.server.StandInServer;
import com.garreza.photo.sticker.StickerState;
import com.garreza.photo.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.ads.sdk.reward.helper.AdHelper;
import app.editor.core.widget.sticker.StickerItem;
import app.editor.model.effect.EffectParams;
import app.filter.config.FilterConfig;
import app.filter.ui.FileListFragment;
import app.filter.ui.ShopFragment2;
import app.filter.ui.StickerFragment;
import app.filter.view.eraser.MaskBrushView;
import editor.collage.app.view.sticker.StickerView;
import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frame editor's jobs, each through the activity as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorActivityTest {
    /**
     * A distinct colour lets checks tell photo pixels apart from frame, overlay and filter output.
     */
    private static final int PHOTO = Color.rgb(200, 80, 40);
    /**
     * Reassigned to a JPEG by the blur-background test before it calls open.
     */
    private File photo;
    private FrameEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        // The single blue marker lets the rotate and flip test trace where the top-left corner
        // ends up.
        bitmap.setPixel(0, 0, Color.BLUE);
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The extras MainActivity.openFrameEditor puts, plus the given (key, value) pairs. */
    private void open(Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", photo.getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("orientationImage", 0);
        intent.putExtra("selectedSticker", "sticker");
        intent.putExtra("shop", false);
        intent.putExtra("selectedFrameType", -1);
        // Overrides come in key/value pairs. An Integer or Boolean is put as that type and
        // anything else is cast to String. A later putExtra on the same key replaces the default
        // set above, so open("selectedFrameType", -2) replaces the -1. An odd count of arguments
        // fails with an index error.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // setup() runs create, start and resume. The idle then runs whatever those posted.
        editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void tap(int id) {
        // Calls the activity's click handler directly instead of performClick, then drains the
        // looper so posted UI work lands before the checks.
        editor.myClickHandler(editor.findViewById(id));
        idle();
    }

    /**
     * For the 800x600 photo this reads pixel (400,300).
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private StickerView addSticker(int colour) {
        StickerItem item = new StickerItem();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        item.setBitmap(bitmap);
        editor.onStickerAdd(item, 0);
        idle();
        // The new sticker is taken as the last child of stickerContainer. Selecting it through
        // stickerEditModeListener is what makes later sticker tools act on it.
        StickerView sticker = (StickerView) editor.stickerContainer.getChildAt(editor.stickerContainer.getChildCount() - 1);
        editor.stickerEditModeListener.onStickerSelected(sticker);
        return sticker;
    }

    private static void writeCutOut() throws Exception {
        Bitmap cut = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.MAGENTA);
        // Mode 0 is private app storage. The file name matches the one CutActivityTest reads its
        // result from.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void layOut(RecyclerView list) {
        // A RecyclerView only creates item views once measured and laid out. Without this,
        // findViewHolderForAdapterPosition(0) has no holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
    }

    /** The photo is drawn on the canvas; the tool pages (here Blend) sit below the header and the photo's centre. */
    @Test
    public void opensThePhotoOnTheCanvas() {
        open();
        assertEquals(800, editor.sourceBitmap.getWidth());
        // The render's centre must be the photo colour exactly, so nothing is drawn over the photo
        // at open.
        assertEquals(PHOTO, centre(editor.editorView.renderBitmap()));
        assertNotNull(editor.watermarkView);
        tap(R.id.button_pip_blender);
        // The Blend page must start below pip_header and below the photo's centre, so it never
        // covers the middle of the picture.
        assertTrue(editor.viewFlipper.getTop() >= editor.findViewById(R.id.pip_header).getBottom());
        assertTrue(editor.viewFlipper.getTop() > editor.editorView.bounds.centerY());
    }

    /** Background mode (CutActivity's fromFrame -3): the first cut/ background, the cut-out as a sticker. */
    @Test
    public void cutModeSetsTheBackgroundAndTheCutOutSticker() throws Exception {
        writeCutOut();
        open("fromFrame", -3);
        // In background mode (fromFrame -3) the source is replaced, and its centre must be this
        // exact colour. The magenta cut-out from writeCutOut becomes the only sticker.
        assertEquals(Color.rgb(0, 150, 136), centre(editor.sourceBitmap));
        assertEquals(1, editor.stickerContainer.getChildCount());
    }

    /** A frame clips the photo, centred in its window; a drag there moves the photo as far as the finger. */
    @Test
    public void frameOverlayClipsThePhotoAndDrawsTheFrame() {
        open();
        tap(R.id.button_frame_overlay);
        assertEquals(0, editor.viewFlipper.getDisplayedChild());
        RecyclerView frames = editor.findViewById(R.id.rcv_frame_overlay_list);
        layOut(frames);
        // Item 0 of the frame list is clicked. activeMode leaving -1 shows a frame is now active.
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertNotEquals(-1, editor.activeMode);
        Bitmap out = editor.editorView.renderBitmap();
        // The pixel one column in from the left edge, at mid-height, must be the frame's colour.
        // OR-ing 0xFF000000 forces alpha to 255, so only RGB is compared.
        assertEquals(Color.rgb(212, 175, 55), out.getPixel(1, out.getHeight() / 2) | 0xFF000000);
        assertEquals(PHOTO, centre(out));
        // A copy keeps the starting point fixed for the comparison after the drag.
        float[] window = editor.editorView.getCenterOfMask().clone();
        assertEquals(window[0], editor.editorView.getCenterOfImage().x, 1);
        assertEquals(window[1], editor.editorView.getCenterOfImage().y, 1);
        long t = SystemClock.uptimeMillis();
        // A 40 px drag to the right inside the frame's window must move the image centre 40 px,
        // within 1 px.
        editor.editorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, window[0], window[1], 0));
        editor.editorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, window[0] + 40, window[1], 0));
        editor.editorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, window[0] + 40, window[1], 0));
        assertEquals(window[0] + 40, editor.editorView.getCenterOfImage().x, 1);
    }

    /** Overlay texture: page 8 lists the app's overlays; picking one renders it over the photo; "none" (item 0) drops it. */
    @Test
    public void overlayTextureIsBlendedAndNoneDropsIt() throws Exception {
        open();
        tap(R.id.button_overlay);
        assertEquals(8, editor.viewFlipper.getDisplayedChild());
        assertEquals(FilterConfig.overlayIds.length, editor.overlayAdapter.getItemCount());
        // The overlay is picked through the adapter's listener with item 1 of StickerState.items.
        // The loop waits until backupBitmap is set, up to about 5 s, before reading the render.
        editor.overlayAdapter.onItemClickListener.onItemClick(StickerState.items.get(1), 1);
        for (int i = 0; i < 100 && editor.backupBitmap == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotEquals(PHOTO, centre(editor.editorView.renderBitmap()));
        // Item 0 is "none", and the render's centre must then match the photo again.
        editor.overlayAdapter.onItemClickListener.onItemClick(StickerState.items.get(0), 0);
        assertEquals(PHOTO, centre(editor.editorView.renderBitmap()));
    }

    /** MainActivity's default overlay opens the overlay page with its overlay picked. */
    @Test
    public void defaultOverlayFromMainActivityIsPicked() {
        // The default-overlay sticker name with position 1 must open flipper page 8 with adapter
        // position 1 selected.
        open("selectedSticker", "_default_overlay", "selectedStickerPos", 1);
        assertEquals(8, editor.viewFlipper.getDisplayedChild());
        assertEquals(1, editor.overlayAdapter.getSelectedPosition());
    }

    /**
     * The transparency button shows alphaOptionsLayout. Seek bar progress 120 must become exactly
     * 120 on the sticker's bitmap alpha, so progress maps one to one onto alpha.
     */
    @Test
    public void addedStickerTakesTheOpacitySlider() {
        open();
        StickerView sticker = addSticker(Color.GREEN);
        editor.onEditStickerBtnClick(editor.findViewById(R.id.btn_sticker_transparent));
        assertEquals(View.VISIBLE, editor.alphaOptionsLayout.getVisibility());
        editor.opacitySeekBar.setProgress(120);
        assertEquals(120, sticker.getBitmapAlpha());
    }

    /** Hair colour: a swatch blends the sticker with that colour, keeping its lightness. */
    @Test
    public void hairColourSwatchTintsTheSticker() {
        open();
        StickerView sticker = addSticker(Color.rgb(128, 128, 128));
        editor.onEditStickerBtnClick(editor.findViewById(R.id.btn_frame_hair_color));
        assertEquals(View.VISIBLE, editor.hairColorLayout.getVisibility());
        // Swatch 0 is applied to a mid-grey (128,128,128) sticker. The check only needs red to
        // come out above both green and blue at (50,50).
        editor.colorAdapter.onColorClickListener.onColorSelected(0, 0);
        int tinted = sticker.getSavedStickerBitmap().getPixel(50, 50);
        assertTrue(Color.red(tinted) > Color.green(tinted) && Color.red(tinted) > Color.blue(tinted));
    }

    /** Eraser: it opens on the selected sticker with the stored size; its restore and zoom icons switch the mode; done closes it. */
    @Test
    public void eraserOpensOnTheSelectedSticker() {
        open();
        addSticker(Color.GREEN);
        editor.onEditStickerBtnClick(editor.findViewById(R.id.btn_sticker_eraser));
        // idleFor also runs messages posted with a delay of up to 100 ms, which plain idle() would
        // leave queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, editor.stickerToolContainer.getChildCount());
        assertEquals(View.VISIBLE, editor.eraserPanel.getVisibility());
        // The size bar opens at 50, the stored size.
        assertEquals(50, editor.sizeSeekBar.getProgress());
        editor.restoreModeButton.performClick();
        // Erase, restore and zoom are exclusive: selecting one clears the others.
        assertTrue(editor.restoreModeButton.isSelected() && !editor.eraseModeButton.isSelected());
        editor.zoomModeButton.performClick();
        assertTrue(editor.zoomModeButton.isSelected() && !editor.restoreModeButton.isSelected());
        editor.onEditStickerBtnClick(editor.findViewById(R.id.btn_eraser_sticker_done));
        // Done must remove the eraser from stickerToolContainer.
        assertEquals(0, editor.stickerToolContainer.getChildCount());
    }

    /** Skew and duplicate: skew opens over the sticker and its top-left handle drags; a copy lands 100 px to the right. */
    @Test
    public void skewOpensAndDuplicateAddsAShiftedCopy() {
        open();
        StickerView sticker = addSticker(Color.CYAN);
        editor.onEditStickerBtnClick(editor.findViewById(R.id.btn_sticker_skew));
        // Skew sets skewActive and adds one tool view over the sticker.
        assertTrue(editor.skewActive);
        assertEquals(1, editor.stickerToolContainer.getChildCount());
        idle();
        // Maps the sticker's local (0,0) through its matrix to screen coordinates. The drag then
        // starts on the top-left handle and moves it 10 px right and down, dispatched from the
        // content root.
        float[] corner = {0, 0};
        sticker.getStickerData().getMatrix().mapPoints(corner);
        View root = editor.findViewById(android.R.id.content);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corner[0], corner[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, corner[0] + 10, corner[1] + 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, corner[0] + 10, corner[1] + 10, 0));
        // The drag must not add or remove stickers.
        assertEquals(1, editor.stickerContainer.getChildCount());
        editor.onEditStickerBtnClick(editor.findViewById(R.id.apply_skew));
        assertEquals(0, editor.stickerToolContainer.getChildCount());
        // After apply, the saved bitmap's top-left pixel is expected to be fully transparent,
        // since the corner was pulled inward.
        assertEquals(0, Color.alpha(sticker.getSavedStickerBitmap().getPixel(0, 0)));
        // onCopy is given an identity matrix. The copy's x translation must be 100, which is the
        // fixed shift to the right.
        editor.stickerEditModeListener.onCopy(sticker.getSavedStickerBitmap(), new Matrix());
        assertEquals(2, editor.stickerContainer.getChildCount());
        float[] values = new float[9];
        editor.duplicatedSticker.getStickerData().getMatrix().getValues(values);
        assertEquals(100f, values[Matrix.MTRANS_X], 0.01f);
    }

    /** Text: the text tool opens the text editor in its container. */
    @Test
    public void textToolOpensTheTextEditor() {
        open();
        tap(R.id.button_pip_text);
        // The text tool must attach a fragment to pip_text_view_fragment_container.
        assertNotNull(editor.getSupportFragmentManager().findFragmentById(R.id.pip_text_view_fragment_container));
    }

    /** Adjust: the filter panel shows; its applied result is what the canvas draws. */
    @Test
    public void adjustPanelResultIsDrawn() {
        open();
        tap(R.id.button_pip_adj);
        assertTrue(editor.fullFilterFragment.isVisible());
        Bitmap filtered = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.GRAY);
        // A grey 800x600 bitmap is passed to the filter's onApply as the result. The canvas must
        // then draw grey and the panel must be hidden.
        editor.fullFilterFragment.filterListener.onApply(filtered, new EffectParams());
        idle();
        assertEquals(Color.GRAY, centre(editor.editorView.renderBitmap()));
        assertTrue(editor.fullFilterFragment.isHidden());
    }

    /** Motion: the motion tool opens on the photo and its applied result replaces the photo. */
    @Test
    public void motionResultReplacesThePhoto() {
        open();
        tap(R.id.button_pip_motion);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("motion_fragment"));
        // A 300x200 result must become sourceBitmap outright, so its width becomes 300, and the
        // motion fragment must be removed.
        editor.motionFragment.listener.onImageApplied(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        idle();
        assertEquals(300, editor.sourceBitmap.getWidth());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("motion_fragment"));
    }

    /** Glitch: the effect saved in the glitch panel replaces the photo; the panel closes. */
    @Test
    public void glitchEffectReplacesThePhoto() {
        open();
        tap(R.id.button_pip_glitch);
        // The item at position 1 is picked, then saved. The photo's green channel is 80, so a
        // centre green of 0 shows the effect replaced the photo.
        editor.glitchFragment.effectList.findViewHolderForAdapterPosition(1).itemView.performClick();
        editor.glitchFragment.getView().findViewById(R.id.btnSave_glitch).performClick();
        idle();
        assertEquals(0, Color.green(centre(editor.sourceBitmap)));
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("glitch_fragment"));
    }

    /** Crop: the square tab and OK cut the 800x600 photo to its centred 600x600. */
    @Test
    public void cropCutsThePhoto() {
        open();
        tap(R.id.button_pip_crop);
        View crop = editor.cropFragment.getView();
        // button2 picks the square ratio. OK must then cut the 800x600 photo to 600x600, and the
        // crop fragment must be removed.
        crop.findViewById(R.id.button2).performClick();
        crop.findViewById(R.id.button_ok).performClick();
        idle();
        assertEquals(600, editor.sourceBitmap.getWidth());
        assertEquals(600, editor.sourceBitmap.getHeight());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
    }

    @Test
    public void rotateAndFlipTurnThePhoto() {
        open();
        // Rotating right makes the photo 600 wide, and the blue marker moves from (0,0) to
        // (599,0), the top-right corner. Flipping horizontally brings it back to (0,0). Flipping
        // vertically then sends it to (0,799), since the height is now 800.
        tap(R.id.button_straighten_rotate_right);
        assertEquals(600, editor.sourceBitmap.getWidth());
        assertEquals(Color.BLUE, editor.sourceBitmap.getPixel(599, 0));
        tap(R.id.button_straighten_flip_horizontal);
        assertEquals(Color.BLUE, editor.sourceBitmap.getPixel(0, 0));
        tap(R.id.button_straighten_flip_vertical);
        assertEquals(Color.BLUE, editor.sourceBitmap.getPixel(0, 799));
    }

    /** Rotate right turns the frame sticker opposite; a reset (mode 0) brings it back upright. */
    @Test
    public void resetTurnsTheFrameBackAfterARotate() {
        open();
        StickerView frame = addSticker(Color.GREEN);
        float[] before = new float[9];
        frame.getStickerData().getMatrix().getValues(before);
        tap(R.id.button_straighten_rotate_right);
        // setScaleMatrix(0) is the reset. The frame sticker's nine matrix values must equal those
        // from before the rotate, within 0.01.
        editor.editorView.setScaleMatrix(0);
        float[] after = new float[9];
        frame.getStickerData().getMatrix().getValues(after);
        assertArrayEquals(before, after, 0.01f);
    }

    @Test
    public void dragPansThePhoto() {
        open();
        float[] before = new float[9];
        editor.imageMatrix.getValues(before);
        long t = SystemClock.uptimeMillis();
        // Two moves of 40 px right (and 20 px down) each, between down and up, must raise
        // imageMatrix's x translation.
        editor.editorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        editor.editorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 340, 320, 0));
        editor.editorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 380, 340, 0));
        editor.editorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 380, 340, 0));
        float[] after = new float[9];
        editor.imageMatrix.getValues(after);
        assertTrue(after[Matrix.MTRANS_X] > before[Matrix.MTRANS_X]);
    }

    @Test
    public void watermarkTapOpensItsPageAndNoneRemovesIt() {
        open();
        // The watermark's tap callback is run directly. It must open flipper page 6, where the
        // none image hides the watermark.
        editor.watermarkView.onTap.run();
        assertEquals(6, editor.viewFlipper.getDisplayedChild());
        editor.noneImageView.performClick();
        assertTrue(editor.watermarkView.isHidden());
    }

    /** Cut a sticker: a gallery answer without a picture starts nothing; the gallery's photo goes to CutActivity, whose cut-out (request 10) becomes a sticker. */
    @Test
    public void cutStickerFromTheGalleryBecomesASticker() throws Exception {
        open();
        tap(R.id.button_pip_cut);
        // The cut tool first starts a chooser. A request-9 answer with no data must start nothing.
        // One with a file Uri must start CutActivity with that file's absolute path. Then a
        // request-10 answer, read after writeCutOut, adds one sticker.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());
        editor.onActivityResult(9, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        idle();
        Intent cut = shadowOf(editor).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), cut.getStringExtra("path"));
        writeCutOut();
        editor.onActivityResult(10, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(1, editor.stickerContainer.getChildCount());
    }

    /** Save (share action 3): an opaque picture is a JPEG, longest side 1280, in the collection's folder; then the share screen opens. */
    @Test
    public void saveWritesTheJpegAndOpensTheShareScreen() throws Exception {
        open();
        tap(R.id.button_save_pip_image);
        Intent started = null;
        // Saving finishes off the main thread, so the loop polls for the started activity, up to
        // about 5 s.
        for (int i = 0; i < 100 && (started = shadowOf(editor).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(SaveAndShareActivity.class.getName(), started.getComponent().getClassName());
        // KEY_CHOOSE carries the saved path. An opaque picture must be a .jpg whose longer side is
        // 1280, within 2 px.
        File saved = new File(started.getStringExtra("KEY_CHOOSE"));
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(1280, Math.max(picture.getWidth(), picture.getHeight()), 2);
        // A GalleryActivity built after the save must list the saved file first.
        GalleryActivity collection = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(saved.getAbsolutePath(), collection.photos.get(0).path);
    }

    /** A save whose folder cannot be made gives no path; the share screen does not open and an error shows. */
    @Test
    public void failedSaveIsNotShownAsSaved() throws Exception {
        open();
        File folder = new File(Environment.getExternalStorageDirectory() + editor.getString(R.string.directory));
        // Creating a plain file where the save folder should be blocks the folder from being made.
        // saveToFile must then return null.
        assertTrue(folder.createNewFile());
        assertNull(editor.editorView.saveToFile());
        tap(R.id.button_save_pip_image);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // The failed save must show the R.string.error toast and start no share screen.
        assertEquals(editor.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** A translucent frame paint keeps the alpha: the save is a PNG. */
    @Test
    public void translucentPictureIsSavedAsPng() {
        open();
        // Alpha 100 on the editor's bitmapPaint makes the picture translucent, so saveToFile must
        // return a .png path.
        editor.editorView.bitmapPaint.setAlpha(100);
        assertTrue(editor.editorView.saveToFile().endsWith(".png"));
    }

    /** Back first closes the open tool page; with nothing open it asks to discard, and yes closes. */
    @Test
    public void backClosesThePageThenAsksToDiscard() {
        open();
        editor.onBackPressed();
        // The first back leaves the flipper on child 9 without a dialog. The second shows an
        // AlertDialog, and its positive button finishes the activity.
        assertEquals(9, editor.viewFlipper.getDisplayedChild());
        assertNull(ShadowDialog.getLatestDialog());
        editor.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    /** A shop item MainActivity hands on as "Frame" (any case) opens the frame picker on its pack. */
    @Test
    public void shopFrameItemOpensTheFramePicker() {
        open("shop", true, "typeItem", "Frame", "package", "basic");
        // With shop true, typeItem "Frame" and package "basic", the frameImageFragment must be
        // visible within 200 ms of delayed messages.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("frameImageFragment").isVisible());
    }

    /** Blur background on a JPEG: the brushed spot shows the photo, opaque, in the result that replaces the photo; the brush closes. */
    @Test
    public void blurBackgroundResultReplacesThePhoto() throws Exception {
        // photo is swapped for a JPEG of the same size and colour before open, so this run starts
        // from a JPEG.
        photo = new File(photo.getParentFile(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap jpeg = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            jpeg.eraseColor(PHOTO);
            jpeg.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        open();
        Bitmap before = editor.sourceBitmap;
        tap(R.id.button_pip_blur);
        MaskBrushView brush = editor.blurFragment.brushView;
        float[] spot = {400, 300};
        // viewMatrix maps bitmap point (400,300) into view coordinates, so the tap hits the
        // photo's centre. Touches go to onTouchEvent directly.
        brush.viewMatrix.mapPoints(spot);
        brush.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, spot[0], spot[1], 0));
        brush.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, spot[0], spot[1], 0));
        editor.blurFragment.getView().findViewById(R.id.btn_blur_apply).performClick();
        idle();
        // Bitmap equals is identity, so this only proves sourceBitmap is a new object. The result
        // must be opaque at the brushed spot, and the blur fragment must be gone.
        assertNotEquals(before, editor.sourceBitmap);
        assertEquals(255, Color.alpha(editor.sourceBitmap.getPixel(400, 300)));
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
    }

    /** The photo route (frame type -2) opens with no page; the first Sticker tap opens the pack strip. */
    @Test
    public void photoRouteFirstStickerTapOpensThePacks() {
        // Frame type -2 opens on flipper child 9. The first sticker tap must switch to child 3.
        open("selectedFrameType", -2);
        assertEquals(9, editor.viewFlipper.getDisplayedChild());
        tap(R.id.button_pip_sticker);
        assertEquals(3, editor.viewFlipper.getDisplayedChild());
    }

    /** Sticker motion blur: reopened, the angle bar shows the angle's position, so a new distance keeps the angle. */
    @Test
    public void stickerMotionBlurKeepsItsAngle() {
        open();
        StickerView sticker = addSticker(Color.GREEN);
        editor.onEditStickerBtnClick(editor.findViewById(R.id.btn_sticker_motion_blur));
        // onStopTrackingTouch is called by hand, as the end of a drag would call it. Angle
        // progress 25 must give 90 degrees.
        editor.motionBlurAngleSeekBar.setProgress(25);
        editor.seekBarListener.onStopTrackingTouch(editor.motionBlurAngleSeekBar);
        assertEquals(90f, sticker.getMotionBlurAngle(), 0.01f);
        editor.onEditStickerBtnClick(editor.findViewById(R.id.btn_motion_blur_sticker_done));
        editor.onEditStickerBtnClick(editor.findViewById(R.id.btn_sticker_motion_blur));
        // After closing and reopening, only the distance changes. The angle must still be 90, so
        // reopening restored the angle bar rather than resetting it.
        editor.motionBlurDistanceSeekBar.setProgress(30);
        editor.seekBarListener.onStopTrackingTouch(editor.motionBlurDistanceSeekBar);
        assertEquals(90f, sticker.getMotionBlurAngle(), 0.01f);
    }

    /** Blur effects: the saved effect replaces the photo. */
    @Test
    public void blurEffectSavedReplacesThePhoto() {
        open();
        Bitmap before = editor.sourceBitmap;
        tap(R.id.button_pip_blur_effect);
        // Saving the effect panel must swap in a new sourceBitmap object and remove
        // effect_fragment.
        editor.effectFragment.getView().findViewById(R.id.btnSave).performClick();
        idle();
        assertNotEquals(before, editor.sourceBitmap);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("effect_fragment"));
    }

    /** Echo: the echo of the selected sticker replaces it. */
    @Test
    public void echoReplacesTheSelectedSticker() {
        open();
        StickerView sticker = addSticker(Color.YELLOW);
        tap(R.id.btn_sticker_echo);
        // After saving the echo, there is still one sticker, but it is a different view from the
        // original.
        editor.echoFragment.getView().findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(1, editor.stickerContainer.getChildCount());
        assertNotEquals(sticker, editor.stickerContainer.getChildAt(0));
    }

    /** The sticker shop (2311) opens the materials shop on stickers; a pack downloaded there reaches the sticker pager. */
    @Test
    public void stickerShopPackReachesTheStickerPager() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The app's server_url setting points at the server from StandInServer.start().
            // shopData is cleared and downloaded again, and waitFor blocks until it is set.
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("server_url", server.base()).commit();
            AppState.shopData = null;
            new DataDownloader(RuntimeEnvironment.getApplication()).downloadAll();
            HomeHost.waitFor(() -> AppState.shopData != null);
            open();
            tap(R.id.btn_sticker_shop);
            Intent started = shadowOf(editor).getNextStartedActivity();
            // The sticker shop must be started with request 2311. A ShopActivity is then built
            // from that very intent.
            assertEquals(2311, started.getIntExtra("request", 0));
            ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started).setup().get();
            ShopFragment2 list = (ShopFragment2) shop.getSupportFragmentManager().findFragmentByTag("ShopFragment2");
            // Waits for four materials, then checks the selected tag is "sticker" and every item
            // is a sticker.
            HomeHost.waitFor(() -> list.materialAdapter.items.size() == 4);
            assertEquals("sticker", list.tags.get(list.stickerAdapter.selected));
            assertTrue(list.materialAdapter.items.stream().allMatch(item -> item.getTypeName().equals("sticker")));

            layOut(list.shopList);
            list.shopList.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
            AdHelper.setRewardAvailableForTest(true);
            // The reward flag is forced on, then download is clicked on the first preview page.
            // waitFor blocks until the shop finishes.
            FragmentNavigator.findPreviewFragment(shop).vpg_preview_img.findViewWithTag("preview0").findViewById(R.id.txt_preview_download).performClick();
            HomeHost.waitFor(shop::isFinishing);
            Intent result = shadowOf(shop).getResultIntent();
            // The shop's result is handed to the editor as the answer to the intent it started.
            // The sticker pager's current page must carry the is_use_sticker title and list two
            // files.
            shadowOf(editor).receiveResult(started, Activity.RESULT_OK, result);
            idle();
            StickerFragment stickers = editor.stickerFragment;
            int page = stickers.viewPager.getCurrentItem();
            assertEquals(result.getStringExtra("is_use_sticker"), stickers.pagerAdapter.getPageTitle(page));
            assertEquals(2, ((FileListFragment) stickers.pagerAdapter.getItem(page)).fileAdapter.getItemCount());
        } finally {
            // Static reward, config and shop state are reset and the server stopped even on
            // failure, so later tests start clean.
            AdHelper.setRewardAvailableForTest(false);
            AppState.config = null;
            AppState.shopData = null;
            server.stop();
        }
    }
}
