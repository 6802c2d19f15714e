/*
 * Both calls pass the sticker item and its position in the list that reported it.
 */
package com.garreza.photo.shop.item;

import app.filter.core.model.entity.StickerItem;

/** The host of the shop lists: told when an item is chosen for use and when its pack is downloaded. */
public interface EditorCallback {
    void onItemSelected(StickerItem item, int position);

    void onItemDownloaded(StickerItem item, int position);
}
