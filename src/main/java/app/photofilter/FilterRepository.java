/*
 * Builds the app's preset filters as ordered lists of sub-filters from the photo-filter library.
 * getFilters creates six named Filter objects through filter, which sets the name and appends each
 * step in argument order, so a preset's sub-filters are added in the order they are written.
 */
package app.photofilter;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

/** The beauty filters, built from the photo-filter library's sub-filters. */
public class FilterRepository {

    /** A new list on every call: callers insert into it. */
    public static List<Filter> getFilters(Context context) {
        // The list keeps insertion order, Bright at index 0 and Fade at 5; a caller inserting into
        // it shifts these indexes.
        List<Filter> filters = new ArrayList<>();
        filters.add(filter("Bright", new BrightnessSubFilter(30), new ContrastSubFilter(1.1f)));
        filters.add(filter("Vivid", new SaturationSubfilter(1.6f), new ContrastSubFilter(1.2f)));
        // Saturation 0 takes out all colour before the contrast step is added, giving a grey-scale
        // preset.
        filters.add(filter("Mono", new SaturationSubfilter(0f), new ContrastSubFilter(1.2f)));
        filters.add(filter("Warm", new ColorOverlaySubFilter(60, 1f, 0.6f, 0.1f), new SaturationSubfilter(1.2f)));
        filters.add(filter("Cool", new ColorOverlaySubFilter(60, 0.1f, 0.5f, 1f)));
        filters.add(filter("Fade", new ContrastSubFilter(0.7f), new BrightnessSubFilter(25), new SaturationSubfilter(0.7f)));
        return filters;
    }

    /**
     * Varargs: a call with no steps gives a named Filter with no sub-filters.
     */
    private static Filter filter(String name, com.zomato.photofilters.imageprocessors.SubFilter... steps) {
        Filter filter = new Filter();
        filter.setName(name);
        for (com.zomato.photofilters.imageprocessors.SubFilter step : steps) filter.addSubFilter(step);
        return filter;
    }
}
