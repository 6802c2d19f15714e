/*
 * Covers photo picking: the collage gallery fragment, the multi-select photo list, the
 * saved-pictures collection and ImagePicker's result handling. A content provider registered
 * before each test under MediaStore.AUTHORITY answers every query with the same three photo rows.
 * The gallery and list therefore show ids 11, 12 and 13 in that order. The tap helper lays out a
 * list before clicking, and results are read from the intents the screens start.
 */
package com.garreza.photo.home;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.activity.CollageArtActivity;
import com.garreza.photo.activity.GalleryActivity;
import com.garreza.photo.activity.ListPhotoActivity;
import com.garreza.photo.helper.FragmentNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filter.ui.GalleryFragment;
import app.media.picker.ImagePicker;
import filtersforselfie.sweet.face.camera.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** The device's media store, holding three photos. */
    public static class Photos extends ContentProvider {
        /**
         * The same three rows answer any URI and selection; insert, delete and update do nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "orientation"});
            // Rows get ids 11 to 13 and paths /photos/p1.jpg to p3.jpg; only the second photo has
            // orientation 90.
            for (int i = 1; i <= 3; i++) cursor.addRow(new Object[]{10L + i, "/photos/p" + i + ".jpg", i == 2 ? 90 : 0});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void photos() {
        // Robolectric builds a fresh environment per test, so the provider is registered again
        // before each one.
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
    }

    static void tap(RecyclerView list, int position) {
        // Laying out at 1080×2000 creates view holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The collage gallery: with multi-select the chosen photos go to the collage editor with their orientations. */
    @Test
    public void galleryChoosesPhotosForCollage() {
        HomeHost host = Robolectric.buildActivity(HomeHost.class).setup().get();
        // The gallery is added to the home layout's gallery container of HomeHost, with the third
        // argument set to true.
        GalleryFragment gallery = FragmentNavigator.addGalleryFragment(host, R.id.fml_main_gallery_fragment_container, true);
        gallery.setMultiSelect(true);
        gallery.loadPhotos();
        // loadPhotos fills the list before replaceFragment shows the page under
        // GalleryFragment.TAG.
        gallery.replaceFragment(GalleryFragment.TAG);
        RecyclerView list = (RecyclerView) gallery.galleryPage;
        tap(list, 1);
        tap(list, 2);
        // Position 0 is tapped twice, so it is selected and then deselected, leaving photos 12 and
        // 13 in tap order.
        tap(list, 0);
        tap(list, 0);
        gallery.getView().findViewById(R.id.btn_gallery_done).performClick();
        Intent collage = shadowOf(host).getNextStartedActivity();
        assertEquals(CollageArtActivity.class.getName(), collage.getComponent().getClassName());
        assertArrayEquals(new long[]{12, 13}, collage.getLongArrayExtra("photo_id_list"));
        // Orientations follow the chosen ids in order: 90 for photo 12, 0 for photo 13.
        assertArrayEquals(new int[]{90, 0}, collage.getIntArrayExtra("photo_orientation_list"));
        gallery.closeGallery();
        HomeHost.idle();
        // Closing the gallery posts the fragment's removal, so the looper is idled before it is
        // looked up.
        assertNull(FragmentNavigator.findGalleryFragment(host));
    }

    /** The multi-select list starts with the picked photo, stops at the maximum and opens the collage. */
    @Test
    public void listPhotoSelectsUpToMaximum() {
        Bundle extras = new Bundle();
        extras.putString("IMAGE_PATH", "/photos/p3.jpg");
        // "KEY_MAX_COUNT" 2 caps the selection, and "IMAGE_PATH" names the photo to start with,
        // p3.jpg (id 13).
        extras.putInt("KEY_CHOOSE", 1);
        extras.putInt("KEY_MAX_COUNT", 2);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ListPhotoActivity.class).putExtras(extras);
        ListPhotoActivity screen = Robolectric.buildActivity(ListPhotoActivity.class, start).setup().get();
        RecyclerView list = screen.findViewById(R.id.rcv_list_photo);
        tap(list, 0);
        // After the tap on position 0 adds id 11, two photos are chosen, so the tap on position 1
        // is not expected to add id 12.
        tap(list, 1);
        screen.findViewById(R.id.btn_list_photo_done).performClick();
        // The picked photo comes first, then the tapped one; done also finishes the list screen.
        assertArrayEquals(new long[]{13, 11}, shadowOf(screen).getNextStartedActivity().getLongArrayExtra("photo_id_list"));
        assertTrue(screen.isFinishing());
    }

    /** The collection lists the saved pictures and opens one in a viewer. */
    @Test
    public void collectionShowsSavedPictures() throws Exception {
        // The collection shares files through FileProvider, whose folder cache would otherwise
        // point into an earlier test's storage.
        HomeHost.freshFileProvider();
        File folder = new File(Environment.getExternalStorageDirectory() + "/PhotoEditor");
        folder.mkdirs();
        // An empty file is enough for the collection to list it and hide the empty-state text.
        new File(folder, "IMG_1.jpg").createNewFile();
        GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.txt_collection_empty).getVisibility());
        tap(screen.findViewById(R.id.rcv_collection), 0);
        // The tap starts a chooser, and the wrapped intent is the one that opens the picture in a
        // viewer.
        Intent viewer = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    }

    /** The picker hands on the picked file's path, and reports a result without a picture as cancelled. */
    @Test
    public void pickerReadsPathOrCancels() {
        Activity host = Robolectric.buildActivity(HomeHost.class).setup().get();
        List<String> calls = new ArrayList<>();
        ImagePicker picker = new ImagePicker(host);
        picker.setCallback(new ImagePicker.Callback() {
            // Reads picker.imagePath at callback time, so the logged path is whatever handleResult
            // stored before calling onReady.
            public void onReady() { calls.add("ready " + picker.imagePath); }
            public void onCancelled() { calls.add("cancelled"); }
        });
        picker.handleResult(new Intent().setData(Uri.fromFile(new File("/photos/p1.jpg"))), 0);
        // A result intent with no data is reported through onCancelled rather than onReady.
        picker.handleResult(new Intent(), 0);
        assertEquals("[ready /photos/p1.jpg, cancelled]", calls.toString());
    }
}
