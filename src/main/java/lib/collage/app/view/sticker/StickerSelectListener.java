/*
 * Callback with one method that receives the selected DecorateView.
 */
package lib.collage.app.view.sticker;

import com.garreza.photo.widgets.textsticker.DecorateView;

/**
 * Told when a sticker or text on the photo is touched and becomes the selected one.
 */
public interface StickerSelectListener {
    void onSelect(DecorateView view);
}
