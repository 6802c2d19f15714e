/*
 * downloadAll reads the base URL on the calling thread, then a worker thread makes two blocking
 * calls, config first, then shop data, and sets each shop item's save path. The results go back to
 * the main thread through a Handler, where publish writes them into AppState and broadcasts the
 * end state, so AppState is only written on the main thread.
 */
package com.garreza.photo.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garreza.photo.util.AppState;
import com.photo.kit.core.receiver.ProcessReceiver;

import java.io.File;

import app.filter.core.model.entity.StickerItem;
import app.filter.manager.AppConfig;
import filtersforselfie.sweet.face.camera.R;
import lib.collage.core.model.ShopData;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Loads the app's config and shop data from the server (base URL: the "server_url" setting, else
 * R.string.server_url), fills AppState on the main thread and sends the PROCESS_RESPONSE broadcast.
 * If the server can't be reached, AppState keeps what it had and launchState becomes 0, so the home
 * screen stops waiting.
 */
public class DataDownloader {
    public interface DataService {
        @GET("config.json")
        retrofit2.Call<AppConfig> getConfig();

        @GET("shop.json")
        retrofit2.Call<ShopData> getShopData();
    }

    /**
     * The application context is kept, so the worker thread doesn't hold a screen alive.
     */
    public Context context;

    public DataDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String getServerUrl(Context context) {
        // Reads the "settings" preferences; the string resource is used when no "server_url" has
        // been saved.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("server_url", context.getString(R.string.server_url));
    }

    public void downloadAll() {
        String baseUrl = getServerUrl(context);
        new Thread(() -> {
            AppConfig config = null;
            ShopData shopData = null;
            try {
                // A new client is built per download; the base URL gets the trailing "/" that
                // Retrofit requires.
                DataService service = new Retrofit.Builder()
                        .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(DataService.class);
                // execute blocks, which is why this runs on the worker thread; body() is null for
                // an unsuccessful answer. If getConfig throws, shop data is never requested and
                // both results stay null.
                config = service.getConfig().execute().body();
                shopData = service.getShopData().execute().body();
                if (shopData != null)
                    for (StickerItem item : shopData.getItems())
                        markSaved(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copies that are effectively final, so the posted lambda can capture them.
            AppConfig loadedConfig = config;
            ShopData loadedShop = shopData;
            new Handler(Looper.getMainLooper()).post(() -> publish(loadedConfig, loadedShop));
        }).start();
    }

    /** Where a pack of this type is unpacked; an item whose folder is there counts as downloaded. */
    public final void markSaved(StickerItem item) {
        // Type names are compared ignoring case: "Frame" gives folder f, "background" gives bg,
        // and any other or null type name gives s.
        String folder = "background".equalsIgnoreCase(item.getTypeName()) ? "bg"
                : "frame".equalsIgnoreCase(item.getTypeName()) ? "f" : "s";
        File dir = new File(context.getFilesDir(), folder);
        // The save path is set for every item, whether or not its folder exists yet.
        item.setSavePath(dir.getAbsolutePath());
        if (new File(dir, item.getName()).isDirectory())
            item.setStatus(2);
    }

    public final void publish(AppConfig config, ShopData shopData) {
        // Each part replaces AppState only when it arrived; a missing part leaves the previous
        // value.
        if (config != null)
            AppState.config = config;
        if (shopData != null)
            AppState.shopData = shopData;
        // launchState follows the config only when the config arrived; otherwise it is 0 even if
        // shop data loaded.
        AppState.launchState = config != null ? config.launchState : 0;
        Intent intent = new Intent(ProcessReceiver.ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The explicit package limits delivery to this app's receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("state", "end");
        context.sendBroadcast(intent);
    }
}
