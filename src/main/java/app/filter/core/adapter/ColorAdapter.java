/*
 * Gives a grid square colour swatches. Index 0 is the colour passed in and indexes 1 to 16 are the
 * fixed palette, so there are 17 items in all. getItem boxes the int as an Integer.
 */
package app.filter.core.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The colour grid of the text editor: firstColor, then a palette. Each item is an Integer colour
 * shown as a square swatch.
 */
public class ColorAdapter extends BaseAdapter {
    private static final int[] PALETTE = {
            Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF8BC34A,
            Color.GREEN, 0xFF009688, Color.CYAN, 0xFF2196F3, Color.BLUE, 0xFF9C27B0, Color.MAGENTA,
            0xFFE91E63, 0xFF795548};

    private final Activity activity;
    private final int[] colors;

    public ColorAdapter(Activity activity, int firstColor) {
        this.activity = activity;
        // One extra slot is added at the front, so a palette colour at palette index i appears at
        // position i + 1.
        this.colors = new int[PALETTE.length + 1];
        this.colors[0] = firstColor;
        System.arraycopy(PALETTE, 0, this.colors, 1, PALETTE.length);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        // Only new views get the 40 dp size; recycled views already have it and only need their
        // colour changed.
        if (swatch == null) {
            swatch = new View(activity);
            int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
            swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        swatch.setBackgroundColor(colors[position]);
        return swatch;
    }
}
