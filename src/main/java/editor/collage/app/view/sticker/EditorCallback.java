/*
 * Declares the two calls a sticker page makes on the editor: one adds a chosen StickerItem and one
 * reports a change to it, each with the item's position.
 */
package editor.collage.app.view.sticker;

import app.editor.core.widget.sticker.StickerItem;

/**
 * The editor that receives sticker picks: the sticker pages call it with the chosen item.
 */
public interface EditorCallback {
    void onStickerAdd(StickerItem item, int position);

    void onStickerChanged(StickerItem item, int position);
}
