/*
 * Builds a Retrofit client for the given base URL with a Gson converter and enqueues one GET of
 * ads.json. The callback executor posts the callback onto the main looper, so the callback can
 * touch views. A new client is built on every call.
 */
package com.garreza.photo.api;

import android.os.Handler;
import android.os.Looper;

import com.garreza.photo.model.AdResponse;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** Fetches the house ads from the ad API; the answer comes back on the main thread. */
public class AdClient {
    public interface AdService {
        @GET("ads.json")
        retrofit2.Call<AdResponse> getAds();
    }

    public static void fetchAds(Callback<AdResponse> callback, String baseUrl) {
        Handler main = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build();
        retrofit.create(AdService.class).getAds().enqueue(callback);
    }
}
