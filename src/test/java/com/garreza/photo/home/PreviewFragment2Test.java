/*
 * Checks the action label of the sticker preview pager for a free pack unlocked by a rewarded
 * video and for a premium pack behind the premium panel. preview() builds a fresh HomeHost, adds a
 * PreviewFragment2 for one item at position 0 and returns the fragment. action() reaches into page
 * "preview0" for its download label. AdHelper and BillingStore hold static test switches, so
 * lockGates turns both off after every test. Without that, one test's unlock would carry into the
 * next.
 */
package com.garreza.photo.home;

import android.widget.TextView;

import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.server.StandInServer;
import com.garreza.photo.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.ads.sdk.reward.helper.AdHelper;
import app.billing.BillingStore;
import app.filter.core.model.entity.StickerItem;
import app.filter.ui.PreviewFragment2;
import filtersforselfie.sweet.face.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragment2Test {
    /**
     * Each preview() call replaces host, so a test reads the downloaded list of its own activity.
     */
    HomeHost host;

    @After
    public void lockGates() {
        AdHelper.setRewardAvailableForTest(false);
        BillingStore.setPaidForTest(false);
    }

    PreviewFragment2 preview(StickerItem item) {
        host = Robolectric.buildActivity(HomeHost.class).setup().get();
        FragmentNavigator.addPreviewFragment(host, R.id.fml_preview_thumb_fragment, Collections.singletonList(item), 0, false);
        HomeHost.idle();
        return FragmentNavigator.findPreviewFragment(host);
    }

    static TextView action(PreviewFragment2 preview) {
        // Pages are found by the tag "preview" plus their position, so index 0 matches the single
        // item passed in.
        return preview.vpg_preview_img.findViewWithTag("preview0").findViewById(R.id.txt_preview_download);
    }

    /** A free pack is downloaded once its video is watched: unpacked, marked, the host told, the label "USE". */
    @Test
    public void freePackDownloadsAfterRewardedVideo() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            HomeHost.shop(1);
            StickerItem hearts = AppState.shopData.items.get(0);
            hearts.name = "Hearts";
            // The pack URL points at the StandInServer. The download fetches hearts.zip from it
            // and unpacks it under savePath, as the hearts_1.png check below expects.
            hearts.url = server.base() + "packs/hearts.zip";
            File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "s");
            hearts.savePath = dir.getPath();
            PreviewFragment2 preview = preview(hearts);
            assertEquals("WATCH VIDEO TO DOWNLOAD", action(preview).getText().toString());

            // While no reward is available, the click only changes the label to the loading text
            // and leaves the status at 0.
            action(preview).performClick();
            HomeHost.idle();
            assertEquals("PLEASE WAIT FOR LOADING ADS", action(preview).getText().toString());
            assertEquals(0, hearts.getStatus());

            // With the reward switch on, the same button starts the download. waitFor keeps
            // polling until the item reports itself downloaded.
            AdHelper.setRewardAvailableForTest(true);
            action(preview).performClick();
            HomeHost.waitFor(() -> hearts.isDownloaded());
            assertEquals(Arrays.asList("Hearts@0"), host.downloaded);
            // The archive is unpacked into a folder named after the pack's name, "Hearts", inside
            // savePath.
            assertTrue(new File(dir, "Hearts/hearts_1.png").isFile());
            assertEquals("USE", action(preview).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** A premium pack opens the premium panel; unpaid it stays locked, and the close button closes the panel first. */
    @Test
    public void premiumPackStaysLockedBehindPremiumPanel() {
        PreviewFragment2 preview = preview(HomeHost.item("Gold", "frame", 1, true, 0));
        // For this item the click opens the shop fragment as the premium panel. Because
        // BillingStore is unpaid, the buy button leaves the label at "Upgrade to Premium" and
        // nothing is downloaded.
        action(preview).performClick();
        HomeHost.idle();
        assertNotNull(FragmentNavigator.findShopFragment(host));
        host.findViewById(R.id.btn_premium_buy).performClick();
        HomeHost.idle();
        assertEquals("Upgrade to Premium", action(preview).getText().toString());
        assertTrue(host.downloaded.isEmpty());

        // The first close press only closes the panel, so the preview remains. closePreview is
        // what removes it.
        preview.vpg_preview_img.findViewWithTag("preview0").findViewById(R.id.imv_preview_close).performClick();
        HomeHost.idle();
        assertNotNull(FragmentNavigator.findPreviewFragment(host));
        preview.closePreview();
        HomeHost.idle();
        assertNull(FragmentNavigator.findPreviewFragment(host));
    }
}
