/*
 * Marks a list slot as an ad by setting type 4 on construction; the ad object is kept untyped in
 * nativeAd.
 */
package app.filter.model;

import app.filter.core.model.entity.StickerItem;

/**
 * A list slot that holds an ad in place of a shop item (type 4, or 32 for the second ad of a page).
 */
public class StickerInfo extends StickerItem {
    public Object nativeAd;

    public StickerInfo(Object nativeAd) {
        this.nativeAd = nativeAd;
        this.type = 4;
    }
}
