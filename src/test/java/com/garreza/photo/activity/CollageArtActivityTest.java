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
import editor.collage.app.view.sticker.StickerView;
import filtersforselfie.sweet.face.camera.R;
import modules.collage.core.engine.grid.cell.CollageCell;
import modules.collage.core.engine.grid.layout.LayoutGenerator;
import modules.photo.app.view.text.TextStickerView;
import photo.collage.core.kit.frame.line.LineStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageArtActivityTest {
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** The device's media store: photo i is a 300 x 200 JPEG of COLORS[i], media id 100 + i. */
    public static class Photos extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "orientation"});
            for (int i = 0; i < COLORS.length; i++) cursor.addRow(new Object[]{100L + i, file(i).getPath(), 0});
            return cursor;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file((int) (Long.parseLong(uri.getLastPathSegment()) - 100)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static File file(int i) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
    }

    Application app;

    @Before
    public void photos() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(file(i))) { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        }
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
        CollageArtActivity.gridLocked = false;
        LineStyle.color = Color.WHITE;
    }

    /** Starts the editor with the intent its caller built and waits until the photos are in. */
    static CollageArtActivity start(Intent intent) throws Exception {
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        HomeHost.waitFor(() -> collage.collageView != null);
        HomeHost.idle();
        return collage;
    }

    /** The editor as the collage gallery starts it with the first n photos. */
    CollageArtActivity open(int n) throws Exception {
        List<GalleryFragment.Photo> chosen = new ArrayList<>();
        for (int i = 0; i < n; i++) chosen.add(new GalleryFragment.Photo(100 + i, file(i).getPath(), 0));
        return start(GalleryFragment.collageIntent(app, chosen));
    }

    static CollageCell cell(CollageArtActivity c, int i) {
        return c.collageView.cellGroups.get(c.collageView.activeLayout).cells[i];
    }

    /** Where the centre of cell i shows on the screen (the view's zoom applied). */
    static float[] centre(CollageArtActivity c, int i) {
        RectF rect = cell(c, i).rect;
        float[] point = {rect.centerX(), rect.centerY()};
        c.collageView.matrix.mapPoints(point);
        return point;
    }

    static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(CollageArtActivity c, int i) {
        float[] at = centre(c, i);
        touch(c.collageView, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(c.collageView, MotionEvent.ACTION_UP, at[0], at[1]);
        HomeHost.idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        HomeHost.idle();
    }

    static void seek(Activity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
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
        try {
            HomeHost.freshFileProvider();
            app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", server.base()).commit();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            AppState.shopData = null;
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
            MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            HomeHost.waitFor(() -> home.stickerAdapter != null);
            click(home, R.id.btn_home_collage);
            GalleryFragment gallery = FragmentNavigator.findGalleryFragment(home);
            gallery.replaceFragment(GalleryFragment.TAG);
            RecyclerView list = (RecyclerView) gallery.galleryPage;
            for (int position : new int[]{0, 2}) {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 2000);
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
            gallery.doneButton.performClick();
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(404, next.requestCode);

            CollageArtActivity collage = start(next.intent);
            assertEquals(2, collage.collageView.cellGroups.get(0).cells.length);
            Bitmap screen = shot(collage.collageView);
            for (int i = 0; i < 2; i++) {
                float[] at = centre(collage, i);
                assertTrue(near(COLORS[i * 2], screen.getPixel((int) at[0], (int) at[1])));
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
        assertEquals(1, collage.collageView.layoutMode);
        assertNotNull(collage.collageView.sourceBitmap);
        assertEquals(3, collage.viewFlipper.getDisplayedChild());
        Bitmap screen = shot(collage.collageView);
        float[] at = centre(collage, 0);
        assertTrue(near(Color.BLUE, screen.getPixel((int) at[0], (int) at[1])));
    }

    /** Photos that cannot be read are left out; with none left, a toast and the editor closes. */
    @Test
    public void unreadablePhotosAreLeftOut() throws Exception {
        List<GalleryFragment.Photo> chosen = new ArrayList<>();
        chosen.add(new GalleryFragment.Photo(100, file(0).getPath(), 0));
        chosen.add(new GalleryFragment.Photo(999, "/gone.jpg", 0));
        chosen.add(new GalleryFragment.Photo(101, file(1).getPath(), 0));
        CollageArtActivity two = start(GalleryFragment.collageIntent(app, chosen));
        assertEquals(2, two.bitmaps.length);
        assertEquals(LayoutGenerator.thumbnails[1].length, two.gridLayout.getItemCount());

        chosen.clear();
        chosen.add(new GalleryFragment.Photo(999, "/gone.jpg", 0));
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
        assertEquals(LayoutGenerator.thumbnails[2].length, strip.getAdapter().getItemCount());
        float firstHeight = cell(collage, 0).rect.height();
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        HomeHost.idle();
        assertEquals(1, collage.collageView.activeLayout);
        // layout 111: three rows instead of three columns
        assertTrue(cell(collage, 0).rect.height() < firstHeight / 2);
        assertTrue(cell(collage, 0).rect.width() > cell(collage, 0).rect.height());
    }
}
