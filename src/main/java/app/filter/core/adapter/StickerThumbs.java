/*
 * Picks the picture's source by the item's type. File and asset items are decoded by FileUtils at
 * a bounded size, and any other type uses the bitmap the item already holds.
 */
package app.filter.core.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.decor.kit.view.sticker.effect.io.FileUtils;
import app.editor.core.widget.sticker.StickerItem;

/**
 * Puts a sticker's picture, shrunk to thumbnail size, into an ImageView.
 */
public final class StickerThumbs {
    /** Largest side of a thumbnail, in pixels. */
    public static final int THUMB_SIZE = 160;

    private StickerThumbs() {
    }

    public static void show(Activity activity, StickerItem item, ImageView imageView) {
        Bitmap bitmap;
        // The check runs on every call, and StickerAdapter calls this on every bind, so a file
        // item is decoded again each time its cell is shown.
        if (item.getType() == StickerItem.TYPE_FILE) {
            bitmap = FileUtils.decodeFile(activity, item.filePath, THUMB_SIZE);
        } else if (item.getType() == StickerItem.TYPE_ASSET) {
            bitmap = FileUtils.decodeAsset(item.assetPath, THUMB_SIZE);
        } else {
            bitmap = item.getBitmap();
        }
        imageView.setImageBitmap(bitmap);
    }
}
