/*
 * Describes one sticker by type, with the path or bitmap that type reads from. The asset
 * constructor fills both paths, so setType alone can switch between asset and file. getPath picks
 * the path that matches the current type.
 */
package app.editor.core.widget.sticker;

import android.graphics.Bitmap;

/**
 * A sticker to put on the photo. Its type says where the picture comes from: TYPE_FILE (0) a
 * file at filePath, TYPE_ASSET (2) an asset at assetPath, TYPE_BITMAP (3) a bitmap held here.
 */
public class StickerItem {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_ASSET = 2;
    public static final int TYPE_BITMAP = 3;

    /**
     * Stored as given; nothing here reads it.
     */
    public int resId;
    public int source;
    public String filePath;
    public String assetPath;
    public String config;
    public String name;
    public String text;
    /**
     * Defaults to TYPE_BITMAP, so a sticker built with no arguments takes its picture from
     * setBitmap.
     */
    private int type = TYPE_BITMAP;
    private Bitmap bitmap;

    public StickerItem() {
    }

    /**
     * A picture at path, read as an asset; setType(TYPE_FILE) reads the same path as a file.
     */
    public StickerItem(int resId, String path) {
        this.resId = resId;
        this.assetPath = path;
        // Both paths get the same value, which is what lets setType(TYPE_FILE) reuse it.
        this.filePath = path;
        this.type = TYPE_ASSET;
    }

    /** The picture file at path, which is also the sticker's name. */
    public StickerItem(String path, String text, String config, String assetPath) {
        this.filePath = path;
        this.name = path;
        this.text = text;
        this.config = config;
        this.assetPath = assetPath;
        this.type = TYPE_FILE;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The file or asset path the type points at. */
    public String getPath() {
        // Any type other than TYPE_FILE, TYPE_BITMAP included, returns assetPath.
        return type == TYPE_FILE ? filePath : assetPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Holds the given bitmap by reference.
        this.bitmap = bitmap;
    }
}
