/*
 * Works as a static, process-wide queue. Callers clear it and add entries with source bitmaps and
 * filters, and getEntries then renders one thumbnail per entry and empties the queue. Because the
 * list is shared, a second getEntries returns nothing until new entries are added.
 */
package app.filter.config;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.filter.model.FilterEntry;

/** Collects the beauty-list entries and turns them into thumbnails: each filter over a small copy. */
public class FilterStore {
    public static final List<FilterEntry> entries = new ArrayList<>();

    public static void clear() {
        entries.clear();
    }

    public static void add(FilterEntry entry) {
        entries.add(entry);
    }

    /** The entries with their thumbnails rendered; the store is emptied. */
    public static List<FilterEntry> getEntries(Context context) {
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        List<FilterEntry> result = new ArrayList<>();
        for (FilterEntry entry : entries) {
            // The source is scaled to a square, ignoring its aspect ratio; at density 3.0 that is
            // 192×192 px. The copy is mutable ARGB_8888, so the filter receives a bitmap it can
            // write.
            Bitmap thumb = Bitmap.createScaledBitmap(entry.bitmap, size, size, true).copy(Bitmap.Config.ARGB_8888, true);
            FilterEntry rendered = new FilterEntry();
            rendered.filter = entry.filter;
            // Each result keeps the filter but holds the filtered thumbnail, not the caller's
            // source bitmap.
            rendered.bitmap = entry.filter.processFilter(thumb);
            result.add(rendered);
        }
        entries.clear();
        return result;
    }
}
