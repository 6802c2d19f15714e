/*
 * A test host screen, built on the home layout so panels can be added to its containers. It logs
 * the shop panels' EditorCallback calls as "name@position" strings in selected and downloaded.
 * Static helpers serve the other tests: they clear FileProvider's folder cache, pump the main
 * looper, and poll a condition while pumping. They also build StickerItems and fill AppState with
 * shop data. shop writes static AppState, so tests that call it share that state until it is
 * replaced.
 */
package com.garreza.photo.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garreza.photo.shop.item.EditorCallback;
import com.garreza.photo.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.filter.core.model.entity.StickerItem;
import app.filter.manager.AppConfig;
import filtersforselfie.sweet.face.camera.R;
import lib.collage.core.model.ShopData;

import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;

/** A screen with the home layout's panel containers that records what the shop panels tell their host. */
public class HomeHost extends AppCompatActivity implements EditorCallback {
    /**
     * One "name@position" entry per onItemSelected call, in call order; the list is never cleared.
     */
    public final List<String> selected = new ArrayList<>();
    /**
     * Same format for onItemDownloaded calls.
     */
    public final List<String> downloaded = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_main supplies the container ids the panel tests add fragments to.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onItemSelected(StickerItem item, int position) {
        selected.add(item.getName() + "@" + position);
    }

    @Override
    public void onItemDownloaded(StickerItem item, int position) {
        downloaded.add(item.getName() + "@" + position);
    }

    /** FileProvider keeps the folders of the first test that used it, and each Robolectric test has its own. */
    public static void freshFileProvider() throws Exception {
        // Reflection reaches FileProvider's static sCache; clearing it makes the next lookup build
        // its folders from the current test's storage.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s; unlike the editor test's helper it does not
        // assert, so callers check afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs work posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static StickerItem item(String name, String typeName, int type, boolean premium, int status) {
        StickerItem item = new StickerItem();
        item.name = name;
        // The package name is "pack." plus the lower-cased name, so "Pack2" gives "pack.pack2".
        item.packageName = "pack." + name.toLowerCase();
        item.typeName = typeName;
        item.type = type;
        item.premium = premium;
        item.status = status;
        return item;
    }

    /** Shop data of n packs cycling sticker/frame/background, the first free pack to download, no house ads. */
    public static void shop(int n) {
        AppState.config = new AppConfig();
        // Page size 4 is set on a fresh AppConfig.
        AppState.config.pageSize = 4;
        AppState.shopData = new ShopData();
        String[] types = {"sticker", "frame", "background"};
        for (int i = 0; i < n; i++)
            AppState.shopData.items.add(item("Pack" + i, types[i % 3], i == 1 ? 0 : 1, i == 2, i == 3 ? 2 : 0));
    }
}
