/*
 * Pairs a filter with the bitmap its list thumbnail is drawn from; both fields start null.
 */
package app.filter.model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/** One beauty-list item: the filter and the bitmap its thumbnail is made from. */
public class FilterEntry {
    public Bitmap bitmap;
    public Filter filter;
}
