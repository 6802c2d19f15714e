/*
 * Robolectric tests drive the collage editor through the same inputs a user would give, namely
 * button clicks, seek bar stops, touch events, dialog confirms and activity results. They check
 * its fields, toasts, started intents and rendered pixels. Before each test, four solid-colour
 * JPEGs are written to the cache dir and a media provider is registered that serves them under ids
 * 100 to 103. Helpers map cell geometry through the collage view's matrix so that touches and
 * pixel reads land on the cells. Colours are compared with a tolerance because JPEG shifts them.
 * Static editor state that tests change is reset in photos(), and the static controller keeps the
 * most recent activity's controller.
 */
package com.garreza.photo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.home.HomeHost;
import com.garreza.photo.server.StandInServer;
import com.garreza.photo.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.editor.core.widget.sticker.StickerItem;
import app.filter.ui.GalleryFragment;
import app.filter.ui.TextStickerFragment;
import app.filter.view.overlay.BackgroundHelper;
import editor.collage.app.view.sticker.StickerView;
import filtersforselfie.sweet.face.camera.R;
import modules.collage.core.engine.grid.cell.CollageCell;
import modules.collage.core.engine.grid.layout.LayoutGenerator;
import modules.photo.app.view.text.TextStickerView;
import photo.collage.core.kit.frame.line.LineStyle;
import editor.decor.app.core.sticker.config.StickerConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageArtActivityTest {
    /**
     * Index i is the colour of cache file photo i and media id 100 + i, so open(n) works for n up
     * to 4.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** The device's media store: photo i is a 300 x 200 JPEG of COLORS[i], media id 100 + i. */
    public static class Photos extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every argument is ignored: each query returns all four rows, in COLORS order, with
         * orientation 0, which is the order the gallery lists them.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "orientation"});
            for (int i = 0; i < COLORS.length; i++) cursor.addRow(new Object[]{100L + i, file(i).getPath(), 0});
            return cursor;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The media id is turned back into a file index by subtracting 100, so .../102 opens
            // photo2.jpg. An id such as 999 gives index 899, whose file does not exist, so open
            // throws FileNotFoundException; a non-numeric segment throws NumberFormatException.
            return ParcelFileDescriptor.open(file((int) (Long.parseLong(uri.getLastPathSegment()) - 100)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The write operations change nothing; the provider only ever serves the four files.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static File file(int i) {
        // The provider, photos() and the Photo entries all call this, so paths and ids always
        // agree.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
    }

    Application app;

    @Before
    public void photos() throws Exception {
        // The files are rewritten before every test at quality 95, so a test that alters the cache
        // dir cannot affect the next one.
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(file(i))) { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        }
        // The provider is registered under MediaStore.AUTHORITY, so media content URIs built by
        // the app resolve to Photos.
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
        // These statics outlive an activity: gridLocked is toggled in gridLockKeptInPreferences,
        // and the line colour and border width are changed in borderWidthAndColour, so they are
        // reset here to the values the assertions assume.
        CollageArtActivity.gridLocked = false;
        LineStyle.color = Color.WHITE;
        StickerConfig.borderWidth = 4;
    }

    /** Starts the editor with the intent its caller built and waits until the photos are in. */
    static org.robolectric.android.controller.ActivityController<CollageArtActivity> controller;

    static CollageArtActivity start(Intent intent) throws Exception {
        // The controller is kept in the static field so that a test can drive the lifecycle later,
        // as gridLockKeptInPreferences does with pause(). Each call overwrites it.
        controller = Robolectric.buildActivity(CollageArtActivity.class, intent).setup();
        CollageArtActivity collage = controller.get();
        // Photos load asynchronously, so the helper waits until collageView is set before the
        // tests use it, then idles for any work posted afterwards.
        HomeHost.waitFor(() -> collage.collageView != null);
        HomeHost.idle();
        return collage;
    }

    /** The editor as the collage gallery starts it with the first n photos. */
    CollageArtActivity open(int n) throws Exception {
        List<GalleryFragment.Photo> chosen = new ArrayList<>();
        // Ids 100 + i and orientation 0 match what the provider serves. The intent comes from the
        // gallery's own collageIntent, so the editor sees exactly what the gallery would send it.
        for (int i = 0; i < n; i++) chosen.add(new GalleryFragment.Photo(100 + i, file(i).getPath(), 0));
        return start(GalleryFragment.collageIntent(app, chosen));
    }

    static CollageCell cell(CollageArtActivity c, int i) {
        // Cells belong to the layout group that is currently active, so after a layout change the
        // same index refers to the newly laid out cell; i must be below the photo count.
        return c.collageView.cellGroups.get(c.collageView.activeLayout).cells[i];
    }

    /** Where the centre of cell i shows on the screen (the view's zoom applied). */
    static float[] centre(CollageArtActivity c, int i) {
        RectF rect = cell(c, i).rect;
        float[] point = {rect.centerX(), rect.centerY()};
        // Cell rects are in collage coordinates. The view's matrix includes the zoom set by the
        // size bar, so without this mapping touches and pixel reads would miss once the collage is
        // scaled.
        c.collageView.matrix.mapPoints(point);
        return point;
    }

    static Bitmap shot(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** What the screen shows between the first two cells, above the divider's handle. */
    static int gapColour(CollageArtActivity c) {
        // The point is midway between the first cell's right edge and the second cell's left edge,
        // 10 px below the top. The background only shows there once padding has opened a gap,
        // which is why callers first set seekbar_padding to 60.
        float[] gap = {(cell(c, 0).rect.right + cell(c, 1).rect.left) / 2, cell(c, 0).rect.top + 10};
        c.collageView.matrix.mapPoints(gap);
        return shot(c.collageView).getPixel((int) gap[0], (int) gap[1]);
    }

    static boolean near(int expected, int actual) {
        // Each RGB channel may differ by at most 39, and alpha is ignored. For example, red
        // 0xFF0000 against a decoded 0xFE0201 differs by 1, 2 and 1 and passes, while red against
        // yellow differs by 255 in green and fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // This is a single-pointer event with downTime equal to eventTime and no meta state.
        // Dispatch is synchronous, so the event can be recycled back to the pool right after.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(CollageArtActivity c, int i) {
        float[] at = centre(c, i);
        // A down and an up at the same point with no move in between count as a tap rather than a
        // drag.
        touch(c.collageView, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(c.collageView, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeHost.idle();
    }

    static void pick(RecyclerView list, int position) {
        // A detached RecyclerView has no view holders until it is measured and laid out. The fixed
        // 2000 x 400 box must contain the position, or findViewHolderForAdapterPosition returns
        // null and the click throws NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        HomeHost.idle();
    }

    static void click(Activity a, int id) {
        // Every action helper idles the main looper afterwards, so work posted by the click has
        // run before the caller asserts.
        a.findViewById(id).performClick();
        HomeHost.idle();
    }

    static void seek(Activity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        // setProgress only fires onProgressChanged. The registered listener's onStopTrackingTouch
        // is called by hand to mimic the finger lifting off the bar.
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) shadowOf(bar).getOnSeekBarChangeListener()).onStopTrackingTouch(bar);
        HomeHost.idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeHost.idle();
    }

    /** Home's Collage button opens the gallery; two photos picked there open the editor with one cell each. */
    @Test
    public void homeGalleryOpensTheEditorWithThePickedPhotos() throws Exception {
        StandInServer server = StandInServer.start();
        // The server is stopped in finally, so a failed assertion does not leave it running for
        // later tests.
        try {
            HomeHost.freshFileProvider();
            // The home screen reads server_url from these settings, so it talks to the server
            // started above.
            app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", server.base()).commit();
            // The gallery lists device photos only after this storage permission is granted.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            AppState.shopData = null;
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
            MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // The sticker adapter is set only once home has finished its asynchronous setup, so
            // the clicks below find its views ready.
            HomeHost.waitFor(() -> home.stickerAdapter != null);
            click(home, R.id.btn_home_collage);
            GalleryFragment gallery = FragmentNavigator.findGalleryFragment(home);
            gallery.replaceFragment(GalleryFragment.TAG);
            RecyclerView list = (RecyclerView) gallery.galleryPage;
            // Gallery positions follow the provider's row order, so 0 and 2 pick the red and blue
            // photos. The list is measured and laid out again before each pick, in case the first
            // click changes its items.
            for (int position : new int[]{0, 2}) {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 2000);
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
            gallery.doneButton.performClick();
            // This takes the intent home started and removes it from the record. It is then passed
            // to start, so the editor is built from exactly what home sent, with request code 404.
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(404, next.requestCode);

            CollageArtActivity collage = start(next.intent);
            assertEquals(2, collage.collageView.cellGroups.get(0).cells.length);
            Bitmap screen = shot(collage.getWindow().getDecorView());
            for (int i = 0; i < 2; i++) {
                float[] at = centre(collage, i);
                // With i * 2, cell 0 is checked against COLORS[0] (red) and cell 1 against
                // COLORS[2] (blue), the two photos picked.
                assertTrue(near(COLORS[i * 2], screen.getPixel((int) at[0], (int) at[1])));
            }
            // With the layout strip closed, the window shows each cell from its top to its bottom.
            click(collage, R.id.button_collage_layout);
            // The editor opens on the layout strip (child 0); clicking Layout again switches the
            // flipper to child 9.
            assertEquals(9, collage.viewFlipper.getDisplayedChild());
            screen = shot(collage.getWindow().getDecorView());
            for (int i = 0; i < 2; i++) {
                RectF rect = cell(collage, i).rect;
                // The checked points are 3 px inside each cell's top and bottom at its horizontal
                // centre. mapPoints takes x,y pairs, so the loop steps by 2 through the pairs.
                float[] ends = {rect.centerX(), rect.top + 3, rect.centerX(), rect.bottom - 3};
                collage.collageView.matrix.mapPoints(ends);
                for (int end = 0; end < 4; end += 2) assertTrue(near(COLORS[i * 2], screen.getPixel((int) ends[end], (int) ends[end + 1])));
            }
            assertEquals(View.VISIBLE, collage.findViewById(R.id.button_collage_layout).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** Home's collage route with one photo: the single-photo editor shows it on its blurred self, without the layout button. */
    @Test
    public void homeRouteOpensOnePhoto() throws Exception {
        Intent intent = new Intent(app, CollageArtActivity.class).putExtra("selected_image_path", file(2).getPath())
                .putExtra("photo_orientation_list", new int[]{1}).putExtra("is_scrap_book", false)
                .putExtra("is_shape", false).putExtra("wherefrom", CollageArtActivity.FROM_HOME);
        CollageArtActivity collage = start(intent);
        assertEquals(1, collage.collageView.cellGroups.get(0).cells.length);
        assertEquals(View.GONE, collage.findViewById(R.id.button_collage_layout).getVisibility());
        // layoutMode 1 with a sourceBitmap is the same state blurBackground reaches through the
        // blur button.
        assertEquals(1, collage.collageView.layoutMode);
        assertNotNull(collage.collageView.sourceBitmap);
        assertEquals(3, collage.viewFlipper.getDisplayedChild());
        Bitmap screen = shot(collage.collageView);
        float[] at = centre(collage, 0);
        // file(2) is COLORS[2], so the single cell shows blue.
        assertTrue(near(Color.BLUE, screen.getPixel((int) at[0], (int) at[1])));
    }

    /** Photos that cannot be read are left out; with none left, a toast and the editor closes. */
    @Test
    public void unreadablePhotosAreLeftOut() throws Exception {
        List<GalleryFragment.Photo> chosen = new ArrayList<>();
        chosen.add(new GalleryFragment.Photo(100, file(0).getPath(), 0));
        // This entry has no file and no provider row, so it cannot be read, while the two readable
        // photos on either side of it still load.
        chosen.add(new GalleryFragment.Photo(999, "/gone.jpg", 0));
        chosen.add(new GalleryFragment.Photo(101, file(1).getPath(), 0));
        CollageArtActivity two = start(GalleryFragment.collageIntent(app, chosen));
        assertEquals(2, two.bitmaps.length);
        // The layout strip is sized for the photos that loaded: thumbnails is indexed by photo
        // count minus one, here two photos giving index 1.
        assertEquals(LayoutGenerator.thumbnails[1].length, two.layoutAdapter.getItemCount());

        chosen.clear();
        chosen.add(new GalleryFragment.Photo(999, "/gone.jpg", 0));
        // This activity is built directly instead of through start, and the test waits on
        // isFinishing rather than on collageView.
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, GalleryFragment.collageIntent(app, chosen)).setup().get();
        HomeHost.waitFor(collage::isFinishing);
        assertTrue(collage.isFinishing());
        assertEquals(app.getString(R.string.collage_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    /** The layout strip lists the layouts for the photo count; a tap lays the photos out in the chosen one. */
    @Test
    public void chooseGridLayout() throws Exception {
        CollageArtActivity collage = open(3);
        assertEquals(0, collage.viewFlipper.getDisplayedChild());
        RecyclerView strip = collage.findViewById(R.id.recyclerView_grid);
        // Three photos give index 2.
        assertEquals(LayoutGenerator.thumbnails[2].length, strip.getAdapter().getItemCount());
        float firstHeight = cell(collage, 0).rect.height();
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        HomeHost.idle();
        assertEquals(1, collage.collageView.activeLayout);
        // layout 111: three rows instead of three columns
        assertTrue(cell(collage, 0).rect.height() < firstHeight / 2);
        assertTrue(cell(collage, 0).rect.width() > cell(collage, 0).rect.height());
    }

    /** Custom: the corner bar rounds the cells, the spacing bar insets them and the size bar zooms the collage out. */
    @Test
    public void cornerSpacingAndSize() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_collage_custom);
        assertEquals(3, collage.viewFlipper.getDisplayedChild());
        seek(collage, R.id.seekbar_round, 30);
        // The corner bar's progress is used as the radius unchanged, so 30 gives a radius of 30.
        assertEquals(30f, collage.collageView.cornerRadius, 0.01f);
        float width = cell(collage, 0).rect.width();
        seek(collage, R.id.seekbar_padding, 60);
        assertTrue(cell(collage, 0).rect.width() < width - 10);
        seek(collage, R.id.seekbar_size, 40);
        // The test expects size progress 40 to give a scale of 0.8.
        assertEquals(0.8f, collage.collageView.currentScale, 0.001f);
        float[] corner = {cell(collage, 0).rect.left, cell(collage, 0).rect.top};
        collage.collageView.matrix.mapPoints(corner);
        // Zooming out moves the collage's top-left corner inwards, so its mapped x is greater than
        // its unmapped x.
        assertTrue(corner[0] > cell(collage, 0).rect.left);
    }

    /** Border: the bar sets the line width, the colour strip its colour; the line is drawn between the cells. */
    @Test
    public void borderWidthAndColour() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_collage_border);
        assertEquals(7, collage.viewFlipper.getDisplayedChild());
        seek(collage, R.id.seekbar_collage_border, 21);
        // Progress 21 is expected to give a width of 8, up from the 4 set in photos().
        assertEquals(8f, StickerConfig.borderWidth, 0.01f);
        View picker = collage.findViewById(R.id.line_color_picker);
        // A touch at x = 2 lands on the picker's first swatch, so the line colour becomes
        // ColorPalette.colors[0].
        touch(picker, MotionEvent.ACTION_DOWN, 2, picker.getHeight() / 2f);
        touch(picker, MotionEvent.ACTION_UP, 2, picker.getHeight() / 2f);
        int colour = LineStyle.color;
        assertEquals(photo.collage.core.kit.frame.color.ColorPalette.colors[0], colour);
        Bitmap screen = shot(collage.collageView);
        // The first cell's right edge at its vertical centre lies on the line drawn between the
        // two side-by-side cells.
        float[] edge = {cell(collage, 0).rect.right, cell(collage, 0).rect.centerY()};
        collage.collageView.matrix.mapPoints(edge);
        assertTrue(near(colour, screen.getPixel((int) edge[0], (int) edge[1])));
    }

    /** Ratio: 16:9 lays the collage out 16 wide by 9 high and marks that button. */
    @Test
    public void aspectRatio() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_collage_ratio);
        assertEquals(4, collage.viewFlipper.getDisplayedChild());
        click(collage, R.id.button169);
        // This is 9 / 16 = 0.5625, compared as height over width.
        assertEquals(9f / 16f, collage.collageView.heightRatio / collage.collageView.widthRatio, 0.001f);
        // For two cells side by side, the first cell's points[0] and the second cell's points[2]
        // span the whole collage, whose width over height should be about 1.778.
        RectF all = new RectF(cell(collage, 0).points[0].x, cell(collage, 0).points[0].y, cell(collage, 1).points[2].x, cell(collage, 1).points[2].y);
        assertEquals(16f / 9f, all.width() / all.height(), 0.02f);
        assertEquals(androidx.core.content.ContextCompat.getColor(collage, R.color.bg_main2),
                ((android.widget.Button) collage.findViewById(R.id.button169)).getCurrentTextColor());
    }

    /** Background: a pattern tiles the collage's background, a colour from the colour strip fills it. */
    @Test
    public void backgroundColourOrPattern() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_collage_background);
        assertEquals(2, collage.viewFlipper.getDisplayedChild());
        RecyclerView patterns = collage.findViewById(R.id.recyclerView_pattern);
        // Pattern position 2 sets a shader on the background paint and keeps layoutMode 0.
        // Position 1 opens the colour strip instead, and a plain colour clears the shader.
        pick(patterns, 2);
        assertNotNull(collage.collageView.backgroundPaint.getShader());
        assertEquals(0, collage.collageView.layoutMode);
        pick(patterns, 1);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.color_container).getVisibility());
        RecyclerView colours = collage.findViewById(R.id.recyclerView_color);
        pick(colours, 4);
        assertNull(collage.collageView.backgroundPaint.getShader());
        seek(collage, R.id.seekbar_padding, 60);
        // The gap colour is compared with FontManager.COLORS[4], the entry at the position picked
        // in the colour strip.
        assertTrue(near(core.collage.app.helper.FontManager.COLORS[4], gapColour(collage)));
    }

    /** A photo picked from the gallery becomes the blurred background, and the blur panel opens. */
    @Test
    public void photoAsBlurredBackground() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_collage_background);
        click(collage, R.id.button_collage_pattern_image);
        ShadowActivity.IntentForResult chooser = shadowOf(collage).getNextStartedActivityForResult();
        // The chooser is started with request code 244. Answering it with photo 3's file URI
        // stands for the user's choice, so the background is expected to turn yellow.
        assertEquals(244, chooser.requestCode);
        shadowOf(collage).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(3))));
        HomeHost.idle();
        assertEquals(1, collage.collageView.layoutMode);
        assertEquals(5, collage.viewFlipper.getDisplayedChild());
        Bitmap background = collage.collageView.sourceBitmap;
        assertTrue(near(Color.YELLOW, background.getPixel(background.getWidth() / 2, background.getHeight() / 2)));
    }

    /** Blur: the first photo, blurred, fills the background; the bar changes the blur. */
    @Test
    public void blurBackground() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_collage_blur);
        assertEquals(5, collage.viewFlipper.getDisplayedChild());
        assertEquals(1, collage.collageView.layoutMode);
        Bitmap first = collage.collageView.sourceBitmap;
        assertTrue(near(Color.RED, first.getPixel(first.getWidth() / 2, first.getHeight() / 2)));
        seek(collage, R.id.seekbar_collage_blur, 80);
        // A new blur value produces a new bitmap object rather than changing the old one in place.
        assertNotSame(first, collage.collageView.sourceBitmap);
        seek(collage, R.id.seekbar_padding, 60);
        // The blurred first photo shows through the padding gap, so the gap reads as red.
        assertTrue(near(Color.RED, gapColour(collage)));
    }

    /** Cascade: the blurred photo is drawn again, inset, as many times as the number bar says. */
    @Test
    public void cascade() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_collage_cascade);
        assertEquals(6, collage.viewFlipper.getDisplayedChild());
        assertEquals(2, collage.collageView.layoutMode);
        // The bar is set to its own maximum, so the test does not depend on the value of the
        // layout's max attribute.
        seek(collage, R.id.seekbar_cascade_number, ((SeekBar) collage.findViewById(R.id.seekbar_cascade_number)).getMax());
        assertEquals(4, collage.collageView.cellCount);
        // The returned bitmap is not used; this only makes the view draw once before boundsRect
        // and cellRects are read.
        shot(collage.collageView);
        RectF outer = collage.collageView.boundsRect;
        RectF inner = collage.collageView.cellRects[3];
        assertTrue(inner.width() < outer.width() && inner.left > outer.left);
    }

    /** Screen mode: original takes the first photo's 3:2 shape, then square, then back. */
    @Test
    public void screenMode() throws Exception {
        CollageArtActivity collage = open(2);
        android.widget.Button mode = collage.findViewById(R.id.button_collage_screen_mode);
        // The mode button cycles through three labels and returns to the first, leaving editMode
        // 0.
        assertEquals(app.getString(R.string.instagram), mode.getText().toString());
        click(collage, R.id.button_collage_screen_mode);
        assertEquals(app.getString(R.string.hdr_fx_original), mode.getText().toString());
        // The first photo is 300 x 200, so original mode gives 300 / 200 = 1.5.
        assertEquals(1.5f, collage.baseWidth / collage.baseHeight, 0.001f);
        click(collage, R.id.button_collage_screen_mode);
        assertEquals(app.getString(R.string.square), mode.getText().toString());
        assertEquals(1f, collage.baseWidth / collage.baseHeight, 0.001f);
        click(collage, R.id.button_collage_screen_mode);
        assertEquals(app.getString(R.string.instagram), mode.getText().toString());
        assertEquals(0, collage.collageView.editMode);
    }

    /** A tap selects the photo under it and opens the context menu; tapping it again lets it go. */
    @Test
    public void selectACell() throws Exception {
        CollageArtActivity collage = open(3);
        tap(collage, 1);
        assertEquals(1, collage.collageView.activeCell);
        assertEquals(View.VISIBLE, collage.contextMenu.getVisibility());
        tap(collage, 1);
        // Tapping the selected cell again clears the selection (-1) and makes the menu INVISIBLE
        // rather than GONE.
        assertEquals(-1, collage.collageView.activeCell);
        assertEquals(View.INVISIBLE, collage.contextMenu.getVisibility());
    }

    /** Swap: two photos change places at once; with more, the next tapped photo is swapped with the selected one. */
    @Test
    public void swapPhotos() throws Exception {
        CollageArtActivity two = open(2);
        Bitmap first = cell(two, 0).getBitmap();
        tap(two, 0);
        click(two, R.id.button_collage_context_swap);
        // With two photos, swap acts at once, so cell 1 now holds the first bitmap object.
        assertSame(first, cell(two, 1).getBitmap());

        CollageArtActivity three = open(3);
        Bitmap last = cell(three, 2).getBitmap();
        tap(three, 0);
        click(three, R.id.button_collage_context_swap);
        // With three photos, swap first shows a prompt and waits for a target tap. The swap then
        // shows in both the cell and the editor's bitmaps array.
        assertEquals(View.VISIBLE, three.swapPrompt.getVisibility());
        tap(three, 2);
        assertSame(last, cell(three, 0).getBitmap());
        assertSame(last, three.bitmaps[0]);
        assertEquals(View.INVISIBLE, three.swapPrompt.getVisibility());
    }

    /** The context menu's transforms change the selected photo; zoom and move stop at their limits with a toast. */
    @Test
    public void cellTransformsAndLimitToasts() throws Exception {
        CollageArtActivity collage = open(2);
        tap(collage, 0);
        CollageCell cell = cell(collage, 0);
        click(collage, R.id.button_collage_context_fit);
        float fitted = cell.getScale();
        click(collage, R.id.button_collage_context_center);
        assertTrue(cell.getScale() > fitted);
        // (150, 100) is the centre of the 300 x 200 source photo; after centring it maps to the
        // cell's horizontal centre within 0.5 px.
        float[] middle = {150, 100};
        cell.matrix.mapPoints(middle);
        assertEquals(cell.rect.centerX(), middle[0], 0.5f);
        click(collage, R.id.button_collage_context_rotate_right);
        float[] values = new float[9];
        cell.matrix.getValues(values);
        // After a 90° rotation the matrix's cosine term, MSCALE_X, is 0. Rotating left undoes it,
        // and a horizontal flip makes MSCALE_X negative until the second flip restores it.
        assertEquals(0f, values[android.graphics.Matrix.MSCALE_X], 0.001f);
        click(collage, R.id.button_collage_context_rotate_left);
        click(collage, R.id.button_collage_context_flip_horizontal);
        cell.matrix.getValues(values);
        assertTrue(values[android.graphics.Matrix.MSCALE_X] < 0);
        click(collage, R.id.button_collage_context_flip_horizontal);
        click(collage, R.id.button_collage_context_fit);
        // Fit is taken as the minimum zoom, so one zoom-out hits the limit toast. Thirty zoom-ins
        // are enough to reach the maximum, and moving up a centred photo hits the top limit.
        click(collage, R.id.button_collage_context_zoom_out);
        assertEquals(app.getString(R.string.collage_lib_minimum_zoom), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 30; i++) click(collage, R.id.button_collage_context_zoom_in);
        assertEquals(app.getString(R.string.collage_lib_maximum_zoom), ShadowToast.getTextOfLatestToast());
        click(collage, R.id.button_collage_context_center);
        click(collage, R.id.button_collage_context_move_up);
        assertEquals(app.getString(R.string.collage_lib_max_top), ShadowToast.getTextOfLatestToast());
        click(collage, R.id.button_collage_move);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.layout_move).getVisibility());
    }

    /** A finger drags the selected photo inside its cell; two fingers pinch it larger. */
    @Test
    public void dragAndPinchACell() throws Exception {
        CollageArtActivity collage = open(2);
        tap(collage, 0);
        CollageCell cell = cell(collage, 0);
        float[] before = new float[9];
        cell.matrix.getValues(before);
        float[] at = centre(collage, 0);
        touch(collage.collageView, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(collage.collageView, MotionEvent.ACTION_MOVE, at[0] + 20, at[1]);
        touch(collage.collageView, MotionEvent.ACTION_UP, at[0] + 20, at[1]);
        float[] after = new float[9];
        cell.matrix.getValues(after);
        // A 20 px finger move is expected to move the photo exactly 20 px inside its cell, within
        // 0.5 px.
        assertEquals(before[android.graphics.Matrix.MTRANS_X] + 20, after[android.graphics.Matrix.MTRANS_X], 0.5f);

        float scale = cell.getScale();
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        // Only the second value of each pair is used. Pointer 0 sits at span/2 + 20 left of centre
        // and pointer 1 at span/2 right, so the fingers are 220, 280 and 340 px apart and spread
        // with each step.
        float[][] spans = {{0, 200}, {0, 260}, {0, 320}};
        // The first step adds pointer index 1 with ACTION_POINTER_DOWN, and the next two steps are
        // moves of both pointers.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        touch(collage.collageView, MotionEvent.ACTION_DOWN, at[0] - 20, at[1]);
        for (int step = 0; step < 3; step++) {
            MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            points[0].x = at[0] - spans[step][1] / 2 - 20;
            points[1].x = at[0] + spans[step][1] / 2;
            points[0].y = points[1].y = at[1];
            // Each event has two pointers and is 20 ms after the previous one, with precision 1
            // and no meta state, button state or flags.
            MotionEvent event = MotionEvent.obtain(now, now + 20 * step, actions[step], 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
            collage.collageView.dispatchTouchEvent(event);
        }
        assertTrue(cell.getScale() > scale);
    }

    /** Crop: the crop panel opens on the selected photo; the square tab and OK crop it to its centred square. */
    @Test
    public void cropACell() throws Exception {
        CollageArtActivity collage = open(2);
        tap(collage, 1);
        click(collage, R.id.button_collage_context_crop);
        View crop = collage.cropFragment.getView();
        // After the square tab and OK, the 300 x 200 photo is cropped to its shorter side, 200 x
        // 200, both in the cell and in the bitmaps array. The crop fragment is removed afterwards.
        crop.findViewById(R.id.button2).performClick();
        crop.findViewById(R.id.button_ok).performClick();
        HomeHost.idle();
        assertEquals(200, cell(collage, 1).getBitmap().getWidth());
        assertEquals(200, collage.bitmaps[1].getHeight());
        assertNull(collage.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
    }

    /** Delete: after the confirmation the photo leaves the collage; the last photo cannot be deleted. */
    @Test
    public void deleteAPhotoButNotTheLast() throws Exception {
        CollageArtActivity collage = open(2);
        Bitmap kept = collage.bitmaps[1];
        tap(collage, 0);
        click(collage, R.id.button_collage_context_delete);
        confirm();
        assertEquals(1, collage.collageView.cellGroups.get(0).cells.length);
        assertSame(kept, cell(collage, 0).getBitmap());
        // After the deletion the layout strip offers only the one-photo layouts, thumbnails[0].
        assertEquals(LayoutGenerator.thumbnails[0].length, collage.layoutAdapter.getItemCount());
        tap(collage, 0);
        click(collage, R.id.button_collage_context_delete);
        // Deleting the last photo shows an error toast with no confirmation dialog, and the cell
        // count stays 1.
        assertEquals(app.getString(R.string.collage_lib_delete_last_image_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, collage.collageView.cellGroups.get(0).cells.length);
    }

    /** Grid lock: locking hides fit and is kept in the preferences; unlocking asks first. */
    @Test
    public void gridLockKeptInPreferences() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_collage_grid_lock);
        assertTrue(CollageArtActivity.gridLocked);
        assertEquals(View.GONE, collage.findViewById(R.id.button_collage_context_fit).getVisibility());
        // Pausing is what writes the lock to the default preferences under "is_grid_locked2".
        controller.pause();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_grid_locked2", false));
        // The static is cleared by hand, so the true read back by the next editor can only come
        // from the preferences.
        CollageArtActivity.gridLocked = false;
        CollageArtActivity again = open(2);
        assertTrue(CollageArtActivity.gridLocked);
        click(again, R.id.button_collage_grid_lock);
        // Unlocking goes through a confirmation dialog, and fit is shown again once it is
        // confirmed.
        confirm();
        assertFalse(CollageArtActivity.gridLocked);
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_collage_context_fit).getVisibility());
    }

    /** Stickers: one picked in the sticker panel goes on the collage; its options set opacity and open the eraser. */
    @Test
    public void addEditAndEraseAStickers() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_mirror_sticker);
        assertEquals(1, collage.viewFlipper.getDisplayedChild());
        // The first page of the sticker shop's pager is laid out to 500 x 500, so its first item
        // exists and can be clicked.
        RecyclerView page = collage.shopFragment.viewPager.getChildAt(0).findViewById(R.id.rcv_data);
        page.measure(0, 0);
        page.layout(0, 0, 500, 500);
        page.getChildAt(0).performClick();
        HomeHost.idle();
        assertEquals(1, collage.stickerContainer.getChildCount());
        StickerView sticker = (StickerView) collage.stickerContainer.getChildAt(0);
        // Selection is triggered through the editor's listener directly, not by touching the
        // sticker.
        collage.stickerListener.onStickerSelected(sticker);
        HomeHost.idle();
        assertEquals(View.VISIBLE, collage.stickerOptionsContainer.getVisibility());
        // The option bar ends above the tool strip, and a finger on Layout reaches it.
        View layout = collage.findViewById(R.id.button_collage_layout);
        int[] at = new int[2], bar = new int[2];
        layout.getLocationInWindow(at);
        collage.stickerEditPanel.getLocationInWindow(bar);
        // The bottom of the sticker option bar must not pass the top of the Layout button, in
        // window coordinates.
        assertTrue(bar[1] + collage.stickerEditPanel.getHeight() <= at[1]);
        View window = collage.getWindow().getDecorView();
        // The touch is dispatched to the decor view, so hit testing runs through the whole window
        // as a real finger's would; reaching Layout returns the flipper to the strip, child 0.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + layout.getWidth() / 2f, at[1] + layout.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, at[0] + layout.getWidth() / 2f, at[1] + layout.getHeight() / 2f);
        HomeHost.idle();
        assertEquals(0, collage.viewFlipper.getDisplayedChild());
        click(collage, R.id.btn_sticker_transparent);
        seek(collage, R.id.seekbar_sticker_opacity, 120);
        // The opacity bar's progress becomes the sticker's bitmap alpha unchanged.
        assertEquals(120, sticker.getBitmapAlpha());
        click(collage, R.id.btn_transparent_sticker_done);
        click(collage, R.id.btn_sticker_eraser);
        // The clock is advanced 100 ms so that delayed work runs and the eraser view exists before
        // it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertNotNull(collage.eraserView);
        assertEquals(View.VISIBLE, collage.eraserPanel.getVisibility());
        click(collage, R.id.layout_redraw);
        assertTrue(collage.redrawModeButton.isSelected());
        click(collage, R.id.btn_eraser_sticker_done);
        // Done removes the eraser view and returns to the sticker edit panel, leaving redraw mode
        // selected until then.
        assertNull(collage.eraserView);
        assertEquals(View.VISIBLE, collage.stickerEditPanel.getVisibility());
    }

    /** Text: the text tool opens the text editor; the typed text goes on the collage. */
    @Test
    public void addText() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_mirror_text);
        // The text editor fragment is registered under BackgroundHelper.TAG.
        TextStickerFragment editor = (TextStickerFragment) collage.getSupportFragmentManager().findFragmentByTag(BackgroundHelper.TAG);
        editor.editText.setText("Hello");
        editor.okButton.performClick();
        HomeHost.idle();
        assertEquals(1, collage.stickerContainer.getChildCount());
        assertEquals("Hello", ((TextStickerView) collage.stickerContainer.getChildAt(0)).getTextData().text);
    }

    /** Pen: strokes are drawn in the chosen colour and opacity; undo takes the last one away and redo puts it back. */
    @Test
    public void drawWithThePen() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_mirror_pen);
        assertEquals(8, collage.viewFlipper.getDisplayedChild());
        click(collage, R.id.btn_pen_color);
        RecyclerView colours = collage.findViewById(R.id.list_color);
        pick(colours, 2);
        // Colour list position 2 is expected to give #F44336.
        assertEquals(Color.parseColor("#F44336"), collage.selectedColor);
        click(collage, R.id.btn_transparent_pen);
        // setProgress fires the change listener, which updates the percentage label; the test
        // expects the paint's alpha to become 100.
        collage.penOpacitySeekBar.setProgress(50);
        assertEquals("50", collage.penPercentText.getText().toString());
        for (int stroke = 0; stroke < 2; stroke++) {
            // Each stroke is a down, a 20 ms pause, a move and an up at y = 150 and y = 190, and
            // each adds one DrawView to canvasContainer.
            touch(collage.canvasContainer, MotionEvent.ACTION_DOWN, 40, 150 + stroke * 40);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            touch(collage.canvasContainer, MotionEvent.ACTION_MOVE, 120, 150 + stroke * 40);
            touch(collage.canvasContainer, MotionEvent.ACTION_UP, 200, 150 + stroke * 40);
        }
        assertEquals(2, collage.canvasContainer.getChildCount());
        CollageArtActivity.DrawView line = (CollageArtActivity.DrawView) collage.canvasContainer.getChildAt(0);
        // Only RGB is compared because the opacity bar sets alpha on the same paint separately.
        assertEquals(Color.parseColor("#F44336") & 0xFFFFFF, collage.strokePaint.getColor() & 0xFFFFFF);
        assertEquals(100, collage.strokePaint.getAlpha());
        // (120, 150) is the move point of the first stroke, so its cache bitmap must have ink
        // there.
        assertNotEquals(0, line.cacheBitmap.getPixel(120, 150));
        click(collage, R.id.btn_pen_left);
        // Pen-left removes the last stroke view and pen-right adds it back.
        assertEquals(1, collage.canvasContainer.getChildCount());
        click(collage, R.id.btn_pen_right);
        assertEquals(2, collage.canvasContainer.getChildCount());
    }

    /** Save: the collage is written as a JPEG and the share screen opens on it. */
    @Test
    public void saveOpensTheShareScreen() throws Exception {
        CollageArtActivity collage = open(2);
        click(collage, R.id.button_save_collage_image);
        // Saving finishes off the main thread, so the test waits until a started activity is
        // recorded. Peeking leaves it in place for the get below.
        HomeHost.waitFor(() -> shadowOf(collage).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(1543, share.requestCode);
        assertEquals(SaveAndShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The saved file's path travels as the KEY_CHOOSE string extra.
        File saved = new File(share.intent.getStringExtra("KEY_CHOOSE"));
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap picture = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(picture);
        // The quarter and three-quarter points across the middle fall in the left (red) and right
        // (green) cells.
        assertTrue(near(Color.RED, picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2)));
        assertTrue(near(Color.GREEN, picture.getPixel(picture.getWidth() * 3 / 4, picture.getHeight() / 2)));
    }

    /** A save task started with no arguments saves the collage and says so. */
    @Test
    public void saveTaskWithoutArguments() throws Exception {
        CollageArtActivity collage = open(2);
        // The task is an inner class of the activity, so it is created through the activity
        // instance.
        collage.new SaveImageTask().execute();
        HomeHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(String.format(app.getString(R.string.save_image_message), app.getString(R.string.directory)), ShadowToast.getTextOfLatestToast());
        // list()[0] takes the first entry, which relies on the save being the only file in that
        // folder.
        assertTrue(app.getExternalFilesDir(null).list()[0].endsWith(".jpg"));
    }

    /** A save that cannot write its file opens no share screen and does not crash. */
    @Test
    public void failedSaveOpensNoShareScreen() throws Exception {
        CollageArtActivity collage = open(2);
        File folder = app.getExternalFilesDir(null);
        // The external files folder is replaced by a plain file of the same name, so writing the
        // collage inside it fails. delete() succeeds only while the folder is empty.
        assertTrue(folder.delete() && folder.createNewFile());
        click(collage, R.id.button_save_collage_image);
        // The test waits until the most recent dialog is dismissed, then checks that nothing was
        // started.
        HomeHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(collage).peekNextStartedActivityForResult());
    }

    /** Back closes the open panel first, then asks before the unsaved collage is discarded. */
    @Test
    public void backAndDiscard() throws Exception {
        CollageArtActivity collage = open(2);
        assertEquals(0, collage.viewFlipper.getDisplayedChild());
        // The first Back from the open layout strip moves the flipper to child 9 without finishing
        // the activity.
        collage.onBackPressed();
        HomeHost.idle();
        assertEquals(9, collage.viewFlipper.getDisplayedChild());
        assertFalse(collage.isFinishing());
        // The second Back only asks; the activity finishes once the dialog is confirmed.
        collage.onBackPressed();
        HomeHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        confirm();
        assertTrue(collage.isFinishing());
    }
}
