/*
 * Checks the launch download: DataDownloader.downloadAll reads the server address from the
 * "settings" preferences and fills AppState's config and shop data. It then signals through a
 * ProcessReceiver broadcast. The download helper resets AppState and registers a receiver that
 * logs "start" and "end" into the shared events list. It then waits until any event arrives, so
 * each test's assertions run after the broadcast. One test runs against StandInServer; the other
 * uses an address nothing listens on.
 */
package com.garreza.photo.home;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.garreza.photo.download.DataDownloader;
import com.garreza.photo.server.StandInServer;
import com.garreza.photo.util.AppState;
import com.photo.kit.core.receiver.ProcessReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.filter.core.model.entity.StickerItem;
import app.filter.util.ViewUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataDownloaderTest {
    /**
     * Shared with the receiver's callback, which appends to it as broadcasts arrive on the main
     * looper.
     */
    final List<String> events = new ArrayList<>();

    void download(String serverUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the downloader sees the new address as soon as it
        // starts.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", serverUrl).commit();
        // AppState is static and outlives a test, so launch state, config and shop data are
        // cleared to tell fresh results from leftovers.
        AppState.launchState = -1;
        AppState.config = null;
        AppState.shopData = null;
        ProcessReceiver receiver = new ProcessReceiver();
        receiver.setCallback(new ProcessReceiver.ProcessCallback() {
            public void onProcessStart() { events.add("start"); }
            public void onProcessEnd() { events.add("end"); }
        });
        IntentFilter filter = new IntentFilter(ProcessReceiver.ACTION);
        // The filter adds the DEFAULT category alongside the receiver's action.
        filter.addCategory("android.intent.category.DEFAULT");
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        new DataDownloader(app).downloadAll();
        // HomeHost.waitFor does not assert, so an empty list after about 10 s shows up in the
        // assertions that follow.
        HomeHost.waitFor(() -> !events.isEmpty());
    }

    /** The start's download fills the config and shop data from the server, then sends PROCESS_RESPONSE. */
    @Test
    public void fillsAppStateFromServerThenBroadcasts() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            download(server.base());
            // Only "end" is expected: the download sends no start event.
            assertEquals(Arrays.asList("end"), events);
            assertEquals(0, AppState.launchState);
            assertEquals(server.base(), AppState.config.getApiUrl());
            assertEquals(10, AppState.shopData.getItems().size());
            assertEquals("[sticker, frame, background]", AppState.shopData.getCategories().toString());
            // Key 2 of the sticker map is expected to have the type name "ad".
            assertEquals("ad", AppState.shopData.getStickerMap().get(2).getTypeName());
            // Pack URLs are built from the configured base address plus the pack's relative path.
            assertEquals(server.base() + "packs/hearts.zip", AppState.shopData.getItems().get(0).getUrl());
            // Each pack is unpacked where its picker lists packs: stickers /s/, frames /f/, backgrounds /bg/.
            for (StickerItem item : AppState.shopData.getItems()) {
                // Any type other than frame or background is expected under /s/.
                String sub = "frame".equals(item.getTypeName()) ? "/f/" : "background".equals(item.getTypeName()) ? "/bg/" : "/s/";
                assertEquals(ViewUtils.getDirectory(RuntimeEnvironment.getApplication(), sub, "").getAbsolutePath(), item.getSavePath());
            }
        } finally {
            server.stop();
        }
    }

    /** Without the server the wait still ends: launch state 0, no data, the broadcast sent. */
    @Test
    public void unreachableServerEndsTheWaitWithoutData() throws Exception {
        // Port 1 on the loopback address has no listener, so the connection fails at once.
        download("http://127.0.0.1:1/");
        assertEquals(Arrays.asList("end"), events);
        assertEquals(0, AppState.launchState);
        // Launch state still becomes 0 and the end event is still sent, so a screen waiting on it
        // is released even without data.
        assertNull(AppState.shopData);
    }
}
