/*
 * Runs the downloaded-materials screen end to end inside a HomeHost activity under Robolectric. A
 * pack folder is first placed on disk. The sticker shop is attached, and its download button opens
 * the MaterialFragment. The test then checks the listed row, its click and remove actions, the
 * empty view and the back step. A LocalBroadcastManager receiver collects what the remove step
 * announces. The second half points AppState.config.apiUrl at a StandInServer and closes the
 * screen at two moments of the house ad's loading, before and after its answer arrives.
 */
package com.garreza.photo.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.server.StandInServer;
import com.garreza.photo.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.filter.core.model.entity.StickerItem;
import app.filter.ui.MaterialFragment;
import app.filter.ui.ShopFragment2;
import filtersforselfie.sweet.face.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MaterialFragmentTest {
    /** "My materials" lists the downloaded packs; a tap goes to the shop's host; remove deletes the pack and tells the lists. */
    @Test
    public void listsDownloadedPacksUsesAndRemovesThem() throws Exception {
        HomeHost.shop(6);
        StickerItem pack = AppState.shopData.items.get(3);
        // This activity is built only to find the app's files directory. The folder "s/Pack3"
        // holding one file is what lets the list count one entry later.
        File folder = new File(Robolectric.buildActivity(HomeHost.class).get().getFilesDir(), "s/Pack3");
        folder.mkdirs();
        new File(folder, "a.png").createNewFile();
        // savePath is the parent directory "s", not the Pack3 folder itself.
        pack.savePath = folder.getParent();
        HomeHost host = Robolectric.buildActivity(HomeHost.class).setup().get();
        List<String> removed = new ArrayList<>();
        // The receiver must be registered before any click so the later remove broadcast is
        // caught. It records each intent's "packageNameSticker" extra.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { removed.add(intent.getStringExtra("packageNameSticker")); }
        }, new IntentFilter("remove-material-broadcastintent"));
        FragmentNavigator.attachFragment(host, R.id.fml_main_sticker_shop_fragment, () -> { });
        HomeHost.idle();
        ShopFragment2 shop = FragmentNavigator.findStickerShop(host);
        shop.getView().findViewById(R.id.buttonDownload).performClick();
        HomeHost.idle();
        MaterialFragment materials = FragmentNavigator.findMaterialFragment(host);
        RecyclerView list = materials.downloadedRecycler;
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // A tap on the row reaches the host's selected list as a single entry.
        assertEquals(Arrays.asList("Pack3@-1"), host.selected);

        // One remove click is expected to do four things: broadcast "pack.pack3", delete the
        // folder made above, empty the adapter and show the no-data layout.
        row.findViewById(R.id.btn_item_remove).performClick();
        HomeHost.idle();
        assertEquals(Arrays.asList("pack.pack3"), removed);
        assertFalse(folder.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, materials.noDataLayout.getVisibility());

        // onBackPressed is expected to return false, yet once the main looper idles the
        // MaterialFragment is no longer found.
        assertFalse(materials.onBackPressed());
        HomeHost.idle();
        assertNull(FragmentNavigator.findMaterialFragment(host));

        // Leaving it right after it opens, with the house ad's answer still to come, and then with
        // the ad's posted task still to run, does not crash.
        StandInServer server = StandInServer.start();
        try {
            // The api URL changes only now, so only the second half requests the house ad.
            AppState.config.apiUrl = server.base();
            shop.getView().findViewById(R.id.buttonDownload).performClick();
            // Committing the transactions at once puts the fragment and its back button in place
            // before the ad request can answer.
            host.getSupportFragmentManager().executePendingTransactions();
            FragmentNavigator.findMaterialFragment(host).getView().findViewById(R.id.btn_back).performClick();
            host.getSupportFragmentManager().executePendingTransactions();
            HomeHost.idle();
            // Polls in real time for at most 100 × 50 ms = 5 s. It leaves as soon as the main
            // looper has queued work, which is the server's answer being posted back. The next
            // idle() then runs that work against the already closed fragment.
            for (int i = 0; i < 100 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(50);
            HomeHost.idle();

            shop.getView().findViewById(R.id.buttonDownload).performClick();
            HomeHost.idle();
            MaterialFragment withAd = FragmentNavigator.findMaterialFragment(host);
            // On the second opening the ad is allowed to show first. Back is then pressed, and
            // idleFor advances the paused looper by 100 ms to run whatever the ad still had
            // posted.
            HomeHost.waitFor(() -> withAd.adContainer.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, withAd.adContainer.getVisibility());
            withAd.getView().findViewById(R.id.btn_back).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(FragmentNavigator.findMaterialFragment(host));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stop();
        }
    }
}
