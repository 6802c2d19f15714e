/*
 * Tests StickerFragment inside a host activity that implements EditorCallback and records every
 * sticker handed to it. The first test lists the bundled packs, taps the first sticker on the
 * first page and expects its asset path at the host, then selects a pack by name. The second test
 * writes three packs into the downloaded-stickers directory: one valid, one with empty PNG files,
 * and one empty folder. It then checks the pack order, lookup by decoded name, and removal of the
 * broken pack.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.core.widget.sticker.StickerItem;
import app.filter.util.ViewUtils;
import editor.collage.app.view.sticker.EditorCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {

    /** An editor as the collage and frame editors are: it takes sticker picks. */
    public static class Host extends FragmentActivity implements EditorCallback {
        final List<StickerItem> added = new ArrayList<>();
        /**
         * A generated id for the container lets the fragment be added without a layout resource.
         */
        final int containerId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(containerId);
            setContentView(container);
        }

        public void onStickerAdd(StickerItem item, int position) {
            added.add(item);
        }

        /**
         * Left empty; only additions are asserted.
         */
        public void onStickerChanged(StickerItem item, int position) {
        }
    }

    private static StickerFragment open(Host host, boolean loadDefault) {
        StickerFragment fragment = StickerFragment.newInstance(null, loadDefault);
        // Uses commit rather than commitNow, so it is the idle below that actually runs the
        // transaction.
        host.getSupportFragmentManager().beginTransaction().add(host.containerId, fragment, "ShopFragmentTab").commit();
        shadowOf(getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void pickingAStickerHandsItToTheEditor() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        StickerFragment fragment = open(host, false);
        // Packs: assets stickers/hearts, then stickerDefault/basic; no downloaded pack folder.
        assertEquals(2, fragment.stickerAdapter.getItemCount());
        assertEquals(2, fragment.pagerAdapter.getCount());
        RecyclerView page = fragment.viewPager.getChildAt(0).findViewById(filtersforselfie.sweet.face.camera.R.id.rcv_data);
        // measure(0,0) passes UNSPECIFIED specs, and layout at 500x500 then creates the child
        // views that the click needs.
        page.measure(0, 0);
        page.layout(0, 0, 500, 500);
        page.getChildAt(0).performClick();
        assertEquals(1, host.added.size());
        assertEquals("stickers/hearts/heart_01.png", host.added.get(0).assetPath);
        // Asset packs are found by name; the strip follows the pager.
        fragment.selectSticker("basic");
        assertEquals(1, fragment.viewPager.getCurrentItem());
    }

    @Test
    public void downloadedPacksComeFirstAndBrokenOnesAreRemoved() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        File packs = ViewUtils.getDirectory(host, "/s/", "");
        // "%20" in the folder name is a percent-encoded space; populateStickers("My Pack") below
        // finds the pack by its decoded name.
        File good = new File(packs, "My%20Pack");
        good.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(good, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        File broken = new File(packs, "broken");
        // The broken folder holds only zero-byte files, which cannot decode as images.
        new File(broken, "x.png").getParentFile().mkdirs();
        new File(broken, "x.png").createNewFile();
        new File(broken, "y.png").createNewFile();
        new File(packs, "empty").mkdirs();
        StickerFragment fragment = open(host, true);
        // loadDefault leaves out the stickers/ packs.
        assertEquals(2, fragment.pagerAdapter.getCount());
        // The pager has two pages, and with stickers/ left out these are My Pack and basic, so
        // neither the empty nor the broken folder adds one. The first item is a.png from the
        // downloaded pack, which puts downloaded packs ahead of the defaults.
        assertEquals(new File(good, "a.png").getAbsolutePath(), fragment.stickerItems.get(0).filePath);
        assertEquals(0, fragment.populateStickers("My Pack"));
        // Loading the packs deleted the broken folder from disk.
        assertEquals(false, broken.exists());
    }
}
