/*
 * Holds the shop's item list and an insertion-ordered map from list position to StickerInfo. Both
 * are mutable public fields that the getters hand out directly.
 */
package lib.collage.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.filter.core.model.entity.StickerItem;
import app.filter.model.StickerInfo;

/**
 * The shop data the server sends: its items, and the ad slots (list position to slot) the home list
 * places among them.
 */
public class ShopData {
    public List<StickerItem> items = new ArrayList<>();
    public Map<Integer, StickerInfo> stickerMap = new LinkedHashMap<>();

    public List<StickerItem> getItems() {
        return items;
    }

    public Map<Integer, StickerInfo> getStickerMap() {
        return stickerMap;
    }

    /** The type names of the items, in first-seen order; the shop's category chips. */
    public LinkedHashSet<String> getCategories() {
        // Items with a null type name are skipped, and a name seen again keeps its first place;
        // types A, B, A give A, B.
        LinkedHashSet<String> categories = new LinkedHashSet<>();
        for (StickerItem item : items)
            if (item.getTypeName() != null)
                categories.add(item.getTypeName());
        return categories;
    }
}
