/*
 * Static fields shared by the whole process, written at start and read by any screen. Until they
 * are set, config, shopData and colors are null, previewWidth is 0 and launchState is -1.
 */
package com.garreza.photo.util;

import app.filter.manager.AppConfig;
import lib.collage.core.model.ShopData;

/**
 * What the start loads for the whole app. launchState stays -1 until DataDownloader has an answer;
 * then it holds the config's launch state (0, 1 offers an update, 2 forces one).
 */
public class AppState {
    public static int launchState = -1;
    public static AppConfig config;
    public static ShopData shopData;
    public static int[] colors;
    /** Width the material thumbnails are laid out in; 0 means the screen width. */
    public static int previewWidth;
}
