/*
 * Exercises the body-reshaping editor through its public fields and views. Small helpers build a
 * striped photo file, open the editor with the "path", "orientationImage" and "HairColor" extras,
 * and send touches in bitmap coordinates through the image matrix. They also pick tools from the
 * menu list and copy a bitmap's pixels for comparison. Tools, history saving and recreation post
 * work back to the main looper, so most steps pump it with waitFor before asserting. History lives
 * in currentId and lastId and in main_N.png and original.png in the app's files folder.
 */
package com.garreza.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.tool.body.BodyTool;
import com.garreza.photo.tool.body.color.ColorTool;
import com.garreza.photo.tool.body.stretch.HeightTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlimBodyActivityTest {

    /** A photo of vertical stripes, so that any reshaping changes pixels. */
    static File photo(int w, int h) throws Exception {
        // Stripes 10 px wide alternate between two colours, so a shift of a few pixels anywhere
        // changes some pixel values.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) b.setPixel(x, y, (x / 10) % 2 == 0 ? Color.rgb(230, 180, 150) : Color.rgb(40, 60, 200));
        File file = File.createTempFile("photo", ".jpg");
        // The file carries a .jpg name but holds PNG data; quality 100 has no effect for PNG.
        try (FileOutputStream out = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return file;
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 s, then the condition is asserted, so a timeout fails
        // the test at once.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) { shadowOf(getMainLooper()).idle(); Thread.sleep(50); }
        shadowOf(getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static SlimBodyActivity open(File photo, int orientation, boolean hair) throws Exception {
        Intent intent = new Intent().putExtra("path", photo.getPath()).putExtra("orientationImage", orientation).putExtra("HairColor", hair);
        SlimBodyActivity a = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup().get();
        // The image view is set only after the photo has been loaded in the background, so its
        // presence marks a finished open.
        waitFor(() -> a.imageView != null);
        return a;
    }

    /** Sends a touch at bitmap pixel (x, y) of the shown picture. */
    static void touch(SlimBodyActivity a, int action, float x, float y) {
        float[] p = {x, y};
        // mapPoints turns bitmap pixel coordinates into view coordinates, so tests can name pixels
        // of the picture whatever the fit scaling is.
        a.imageView.getImageMatrix().mapPoints(p);
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    static void pickTool(SlimBodyActivity a, int position) {
        RecyclerView menu = a.findViewById(R.id.menuHome);
        // Scrolling and then idling makes sure a view holder exists for positions beyond the first
        // screenful.
        menu.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static int[] pixels(Bitmap b) {
        // Pixels are copied row by row, so index y × width + x holds pixel (x, y).
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void opensPhotoScaledAndTurnedByExif() throws Exception {
        SlimBodyActivity a = open(photo(2000, 1000), ExifInterface.ORIENTATION_ROTATE_90, false);
        // The 2000×1000 photo turned by 90° is 1000×2000; the expected 750×1500 is that size
        // scaled by 0.75.
        assertEquals(750, a.currentBitmap.getWidth());
        assertEquals(1500, a.currentBitmap.getHeight());
        assertSame(a.currentBitmap, ((android.graphics.drawable.BitmapDrawable) a.imageView.getDrawable()).getBitmap());
        SlimBodyActivity upsideDown = open(photo(300, 200), ExifInterface.ORIENTATION_ROTATE_180, false);
        // A 180° turn keeps the width, and at 300 px no scaling happens, so the width stays 300.
        assertEquals(300, upsideDown.currentBitmap.getWidth());
    }

    @Test
    public void eachToolChangesThePictureAsOneHistoryStep() throws Exception {
        SlimBodyActivity a = open(photo(300, 400), ExifInterface.ORIENTATION_NORMAL, false);
        // Menu positions 0 to 5 are the six tools; each apply must add one history step, so lastId
        // runs 1 to 6.
        for (int tool = 0; tool < 6; tool++) {
            int[] before = pixels(a.currentBitmap);
            pickTool(a, tool);
            // While a tool is open the top bar is hidden, and applying the tool brings it back.
            assertEquals(View.GONE, a.topBar.getVisibility());
            touch(a, MotionEvent.ACTION_DOWN, 150, 200);
            touch(a, MotionEvent.ACTION_MOVE, 170, 210);
            touch(a, MotionEvent.ACTION_UP, 170, 210);
            a.findViewById(R.id.btn_tool_apply).performClick();
            assertNull(a.currentTool);
            assertEquals(View.VISIBLE, a.topBar.getVisibility());
            assertEquals(tool + 1, a.lastId);
            // Because of the stripes, any reshaping near (150, 200) must change at least one
            // pixel.
            assertFalse("tool " + tool, java.util.Arrays.equals(before, pixels(a.currentBitmap)));
        }
    }

    @Test
    public void undoAndRedoMoveThroughHistoryFiles() throws Exception {
        SlimBodyActivity a = open(photo(200, 200), ExifInterface.ORIENTATION_NORMAL, false);
        int[] original = pixels(a.currentBitmap);
        for (int i = 0; i < 2; i++) {
            // Tool 3 is applied twice at x = 100 and x = 130, giving history steps 1 and 2.
            pickTool(a, 3);
            touch(a, MotionEvent.ACTION_DOWN, 100 + 30 * i, 100);
            a.findViewById(R.id.btn_tool_apply).performClick();
        }
        int[] second = pixels(a.currentBitmap);
        File step2 = new File(a.getFilesDir(), "main_2.png");
        // Step files are written in the background, so the test waits for main_2.png before
        // undoing.
        waitFor(step2::exists);
        a.findViewById(R.id.mUndoButton).performClick();
        // The first undo loads step 1 from its file in the background, so the test waits for it;
        // the second undo, back to the original, is asserted without waiting.
        waitFor(() -> a.currentId == 1);
        a.findViewById(R.id.mUndoButton).performClick();
        assertEquals(0, a.currentId);
        assertArrayEquals(original, pixels(a.currentBitmap));
        a.findViewById(R.id.mRedoButton).performClick();
        waitFor(() -> a.currentId == 1);
        // Each redo moves forward one step, and step 2 must match the pixels taken right after it
        // was applied.
        a.findViewById(R.id.mRedoButton).performClick();
        waitFor(() -> a.currentId == 2);
        assertArrayEquals(second, pixels(a.currentBitmap));
        // A new step after an undo drops the steps after it.
        a.findViewById(R.id.mUndoButton).performClick();
        waitFor(() -> a.currentId == 1);
        pickTool(a, 1);
        touch(a, MotionEvent.ACTION_DOWN, 50, 50);
        a.findViewById(R.id.btn_tool_apply).performClick();
        // Undoing to step 1 and applying a new tool makes lastId 2, not 3, so the old step 2 is
        // replaced.
        assertEquals(2, a.lastId);
    }

    /** A recreated screen (as on rotation) resumes at its step; with the original gone it closes. */
    @Test
    public void recreatedScreenRestoresItsStepOrClosesWithoutTheOriginal() throws Exception {
        // Orientation 1 is ExifInterface.ORIENTATION_NORMAL, so no turn is applied.
        Intent intent = new Intent().putExtra("path", photo(200, 200).getPath()).putExtra("orientationImage", 1);
        org.robolectric.android.controller.ActivityController<SlimBodyActivity> screen = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup();
        SlimBodyActivity a = screen.get();
        waitFor(() -> a.imageView != null);
        pickTool(a, 3);
        touch(a, MotionEvent.ACTION_DOWN, 100, 100);
        a.findViewById(R.id.btn_tool_apply).performClick();
        int[] step = pixels(a.currentBitmap);
        // Recreation reads main_1.png and original.png, so both must be on disk first.
        waitFor(() -> new File(a.getFilesDir(), "main_1.png").exists() && new File(a.getFilesDir(), "original.png").exists());
        SlimBodyActivity b = screen.recreate().get();
        waitFor(() -> b.imageView != null);
        // The recreated screen must come back at step 1 with the same pixels as before recreation.
        assertEquals(1, b.currentId);
        assertArrayEquals(step, pixels(b.currentBitmap));
        // With original.png deleted, the next recreation cannot rebuild the history and is
        // expected to finish the screen.
        assertTrue(b.deleteFile("original.png"));
        SlimBodyActivity c = screen.recreate().get();
        waitFor(c::isFinishing);
    }

    @Test
    public void saveWritesPictureAndOpensSaveAndShare() throws Exception {
        SlimBodyActivity a = open(photo(200, 100), ExifInterface.ORIENTATION_NORMAL, false);
        a.findViewById(R.id.mShare).performClick();
        shadowOf(getMainLooper()).idle();
        // Share first shows the premium offer (the shop fragment) to a user without premium, then
        // still goes on to save.
        assertNotNull("premium offer shown to a free user", FragmentNavigator.findShopFragment(a));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), started.getComponent().getClassName());
        // The saved file's path travels in the "KEY_CHOOSE" extra of the intent that starts
        // SaveAndShareActivity.
        File saved = new File(started.getExtras().getString("KEY_CHOOSE"));
        assertTrue(saved.exists());
        // The picture goes into the folder named by R.string.directory under external storage, and
        // the toast names that same folder.
        assertEquals(new File(Environment.getExternalStorageDirectory() + a.getString(R.string.directory)), saved.getParentFile());
        assertEquals(a.getString(R.string.save_image_message, a.getString(R.string.directory)), ShadowToast.getTextOfLatestToast());

        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, started).setup().get();
        // The share screen shows the saved picture at its saved width of 200.
        assertEquals(200, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) share.findViewById(R.id.img_saved)).getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.btn_save_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser whose wrapped send intent carries the picture as a
        // content URI rather than a file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void backClosesPremiumPanelThenToolThenAsksToDiscard() throws Exception {
        SlimBodyActivity a = open(photo(200, 100), ExifInterface.ORIENTATION_NORMAL, false);
        FragmentNavigator.showPremiumDialog(a, android.R.id.content, false, null);
        shadowOf(getMainLooper()).idle();
        // The first Back only removes the premium panel opened above and leaves the editor
        // running.
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(FragmentNavigator.findShopFragment(a));
        pickTool(a, 0);
        // Back with a tool open closes the tool; a second Back asks to discard, and Discard leaves.
        a.onBackPressed();
        assertNull(a.currentTool);
        assertEquals(View.VISIBLE, a.topBar.getVisibility());
        // Closing a tool with Back must not show a dialog yet.
        assertNull(ShadowDialog.getLatestDialog());
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button discards the edit and finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void beforeShowsOriginalWhilePressed() throws Exception {
        SlimBodyActivity a = open(photo(200, 200), ExifInterface.ORIENTATION_NORMAL, false);
        pickTool(a, 1);
        touch(a, MotionEvent.ACTION_DOWN, 100, 100);
        a.findViewById(R.id.btn_tool_apply).performClick();
        View before = a.findViewById(R.id.mBefore);
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // While the before button is held the view shows originalBitmap, and on release it shows
        // currentBitmap again, after one tool has been applied.
        assertSame(a.originalBitmap, ((android.graphics.drawable.BitmapDrawable) a.imageView.getDrawable()).getBitmap());
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertSame(a.currentBitmap, ((android.graphics.drawable.BitmapDrawable) a.imageView.getDrawable()).getBitmap());
    }

    @Test
    public void hairColorModeOpensOnlyTheColourToolAndSaveAppliesIt() throws Exception {
        SlimBodyActivity a = open(photo(200, 200), ExifInterface.ORIENTATION_NORMAL, true);
        // Hair-colour mode opens the colour tool at once and hides the tool menu, showing its own
        // overlay instead.
        assertTrue(a.currentTool instanceof ColorTool);
        assertEquals(View.GONE, a.findViewById(R.id.containerMenuHome).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlt_slim_hair_color_transparent).getVisibility());
        ((android.view.ViewGroup) a.findViewById(R.id.rlt_slim_hair_color_transparent)).getChildAt(2).performClick();
        touch(a, MotionEvent.ACTION_DOWN, 100, 100);
        int before = a.currentBitmap.getPixel(100, 100);
        // In this mode share applies the open colour tool as history step 1 before saving: the
        // touched pixel changes and a far corner stays as it was.
        a.findViewById(R.id.mShare).performClick();
        assertEquals(1, a.lastId);
        assertNotEquals(before, a.currentBitmap.getPixel(100, 100));
        assertEquals(before, a.currentBitmap.getPixel(5, 5));
    }

    @Test
    public void colourEraseAndIntensityRules() throws Exception {
        SlimBodyActivity a = open(photo(200, 200), ExifInterface.ORIENTATION_NORMAL, false);
        // Position 5 is the colour tool.
        pickTool(a, 5);
        ColorTool tool = (ColorTool) a.currentTool;
        int source = a.currentBitmap.getPixel(100, 100);
        tool.paint(100, 100, 20);
        // render returns pixels row by row, so (100, 100) in a 200-wide picture is index 100 × 200
        // + 100 = 20100.
        assertNotEquals(source, tool.render()[100 * 200 + 100]);
        a.findViewById(R.id.btn_color_erase).performClick();
        tool.paint(100, 100, 20);
        // Erasing over painted pixels brings back the source colour exactly.
        assertEquals(source, tool.render()[100 * 200 + 100]);
        a.findViewById(R.id.btn_color_draw).performClick();
        tool.paint(100, 100, 20);
        ((SeekBar) a.findViewById(R.id.seek_color_intensity)).setProgress(0);
        // With intensity 0 the painted area renders as the source colour even after being painted
        // again.
        assertEquals(source, tool.render()[100 * 200 + 100]);
    }

    @Test
    public void heightStretchesOnlyTheBand() throws Exception {
        SlimBodyActivity a = open(photo(100, 300), ExifInterface.ORIENTATION_NORMAL, false);
        pickTool(a, 2);
        HeightTool tool = (HeightTool) a.currentTool;
        ((SeekBar) a.findViewById(R.id.seek_tool_strength)).setProgress(100);
        touch(a, MotionEvent.ACTION_DOWN, 50, 120);
        // The touch at y = 120 sets the band's top row to 120.
        assertEquals(120, tool.bandTop);
        Bitmap out = tool.render();
        // Expected height: 300 + (200 − 120) / 2 = 340 rows.
        assertEquals(300 + (200 - 120) / 2, out.getHeight());
        // Row 10 lies above the band and must be unchanged; the last source row must land on the
        // last output row.
        assertEquals(a.currentBitmap.getPixel(30, 10), out.getPixel(30, 10));
        assertEquals(a.currentBitmap.getPixel(30, 299), out.getPixel(30, out.getHeight() - 1));
    }

    @Test
    public void sampleBlendsNeighbours() {
        int[] px = {Color.BLACK, Color.WHITE};
        // Arguments are pixels, width 2, height 1, x and y: x = −5 is clamped to the first pixel,
        // black.
        assertEquals(Color.BLACK, BodyTool.sample(px, 2, 1, -5, 0));
        // x = 0.5 lies halfway between black and white, so each channel blends to 128.
        assertEquals(Color.rgb(128, 128, 128), BodyTool.sample(px, 2, 1, 0.5f, 0));
    }
}
