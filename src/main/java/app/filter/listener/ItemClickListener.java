/*
 * Callback for a tap on a filter entry, passing the entry, its filter and its list index.
 */
package app.filter.listener;

import com.zomato.photofilters.imageprocessors.Filter;

import app.filter.model.FilterEntry;

public interface ItemClickListener {
    void onItemClick(FilterEntry entry, Filter filter, int position);
}
