package com.garreza.photo.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.filter.core.model.entity.StickerItem;
import app.filter.ui.ShopFragment2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /** As the frame editor opens it for backgrounds (2313): the shop lists them; a download returns the pack. */
    @Test
    public void downloadedPackGoesBackToTheEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("request", 2313);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNotNull(shop.getSupportFragmentManager().findFragmentByTag("ShopFragment2"));
        StickerItem pack = new StickerItem();
        pack.packageName = "bg.pack.one";
        shop.onItemDownloaded(pack, 0);
        ShadowActivity result = shadowOf(shop);
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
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
        shop.onItemSelected(pack, 3);
        assertEquals("frame.pack", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));
        assertFalse(shadowOf(shop).getResultIntent().getBooleanExtra("is_download_completed", true));
    }
}
