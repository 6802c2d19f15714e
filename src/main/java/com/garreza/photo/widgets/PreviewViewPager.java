/*
 * A plain ViewPager subclass with only the inflation constructor, so it behaves exactly as
 * ViewPager does.
 */
package com.garreza.photo.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the shop's item preview. */
public class PreviewViewPager extends ViewPager {
    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
