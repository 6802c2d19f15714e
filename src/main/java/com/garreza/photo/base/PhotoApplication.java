package com.garreza.photo.base;

import android.app.Application;

/** Keeps the application context for the static helpers that take none (NetworkUtils, ViewUtils). */
public class PhotoApplication extends Application {
    public static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
