/*
 * Runs once per process at startup: it stores itself in instance, then rebuilds StickerState.items
 * from FilterConfig.overlayIds in array order.
 */
package com.garreza.photo.base;

import android.app.Application;

import com.garreza.photo.sticker.StickerState;

import java.util.ArrayList;

import app.editor.core.widget.sticker.StickerItem;
import app.filter.config.FilterConfig;

/**
 * Keeps the application context for the static helpers that take none (NetworkUtils, ViewUtils),
 * and lists the frame editor's overlays (StickerState.items): the app's overlay textures, item 0
 * being "none".
 */
public class PhotoApplication extends Application {
    public static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new list is made on each start, replacing any earlier one; each item's source is the
        // same id it was built with.
        StickerState.items = new ArrayList<>();
        for (int overlayId : FilterConfig.overlayIds) {
            StickerItem item = new StickerItem(overlayId, null);
            item.source = overlayId;
            StickerState.items.add(item);
        }
    }
}
