/*
 * Drives the shop screen under Robolectric and checks what it hands back to the screen that opened
 * it. The first test seeds shared shop data through HomeHost.shop and opens the shop with a
 * request code. It then walks the list, the preview and the premium panel on the idled main
 * looper, and calls onItemDownloaded directly. The second test calls onItemSelected directly. Both
 * read the result intent's "is_use_sticker" and "is_download_completed" extras.
 */
package com.garreza.photo.activity;

import android.app.Activity;
import android.content.Intent;

import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.home.HomeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.filter.core.model.entity.StickerItem;
import app.filter.ui.ShopFragment2;
import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /** As the frame editor opens it for backgrounds (2313): the shop lists only them, a premium one opens its preview and the premium panel; a download returns the pack. */
    @Test
    public void downloadedPackGoesBackToTheEditor() throws Exception {
        // Six packs cycle sticker/frame/background, so the background packs are Pack2 and Pack5,
        // and Pack2 (index 2) is the only premium one.
        HomeHost.shop(6);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("request", 2313);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // Idling runs the posted fragment transaction, so the "ShopFragment2" tag can be found on
        // the next line.
        shadowOf(getMainLooper()).idle();
        ShopFragment2 list = (ShopFragment2) shop.getSupportFragmentManager().findFragmentByTag("ShopFragment2");
        // The list fills through work posted back to the main looper, so the looper is pumped
        // until both background packs are there.
        HomeHost.waitFor(() -> list.materialAdapter.items.size() == 2);
        assertEquals(2, list.stickerAdapter.selected);
        assertEquals("Pack2", list.materialAdapter.items.get(0).getName());
        assertEquals("Pack5", list.materialAdapter.items.get(1).getName());
        // Without a measure and a layout the list has no size, and no view holder exists for
        // position 0.
        list.shopList.measure(0, 0);
        list.shopList.layout(0, 0, 1080, 4000);
        // Position 0 is Pack2, the premium pack, so its preview's download button should open the
        // premium panel checked below.
        list.shopList.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        FragmentNavigator.findPreviewFragment(shop).vpg_preview_img.findViewWithTag("preview0").findViewById(R.id.txt_preview_download).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(FragmentNavigator.findShopFragment(shop));
        StickerItem pack = new StickerItem();
        pack.packageName = "bg.pack.one";
        // The finished download is reported straight to the screen, the way a pack panel calls its
        // host.
        shop.onItemDownloaded(pack, 0);
        ShadowActivity result = shadowOf(shop);
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The package name of the pack handed in comes back under "is_use_sticker", and the
        // download flag is set to true.
        assertEquals("bg.pack.one", result.getResultIntent().getStringExtra("is_use_sticker"));
        assertTrue(result.getResultIntent().getBooleanExtra("is_download_completed", false));
    }

    /** Picking a pack already there returns it without the download flag. */
    @Test
    public void pickedPackGoesBackWithoutDownload() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("is_frame_shop", true)).setup().get();
        StickerItem pack = new StickerItem();
        pack.packageName = "frame.pack";
        // Selecting a pack that is already present is expected to finish with the pack's name and
        // an explicit false download flag; the default of true in the check proves the flag was
        // written.
        shop.onItemSelected(pack, 3);
        assertEquals("frame.pack", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));
        assertFalse(shadowOf(shop).getResultIntent().getBooleanExtra("is_download_completed", true));
    }
}
