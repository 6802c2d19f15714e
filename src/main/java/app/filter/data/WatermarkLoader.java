/*
 * Lists the asset folder and makes one StickerItem per name, with the asset path folder/name and
 * the bare name kept as the item's name.
 */
package app.filter.data;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.core.widget.sticker.StickerItem;

/**
 * The watermark choices bundled with the app: one asset item per picture in assets/watermark, in
 * listing order. An app without that folder has no choices.
 */
public class WatermarkLoader {
    public static final String FOLDER = "watermark";

    public static List<StickerItem> loadWatermarks(Context context) {
        List<StickerItem> items = new ArrayList<>();
        try {
            // An IOException is printed and an empty list returned, since listing happens before
            // any item is made.
            String[] names = context.getAssets().list(FOLDER);
            if (names != null) {
                for (String name : names) {
                    StickerItem item = new StickerItem(-1, FOLDER + "/" + name);
                    item.name = name;
                    items.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }
}
