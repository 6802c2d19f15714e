/*
 * Lists fonts for the text editor. All typefaces are loaded once in the constructor from
 * "font_text/" plus each name, in the same order as the names, so position i of the grid uses
 * typefaces[i]. Every item is inflated from layoutId and shows the sample "Abc" in its font.
 */
package app.filter.core.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.editor.core.widget.drawing.text.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The font grid of the text editor: one sample per font asset in font_text/, written in that
 * font.
 */
public class FontAdapter extends BaseAdapter {
    public List<Typeface> typefaces = new ArrayList<>();
    private final Activity activity;
    private final int layoutId;
    private final String[] names;

    public FontAdapter(Activity activity, int layoutId, String[] names) {
        this.activity = activity;
        this.layoutId = layoutId;
        // A null names array gives an empty grid instead of failing in the loop below.
        this.names = names == null ? new String[0] : names;
        for (String name : this.names) {
            typefaces.add(TypefaceUtils.getTypeface(activity, "font_text/" + name));
        }
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layoutId, parent, false);
        // The root view of layoutId must itself be a TextView, because the row is cast directly.
        TextView sample = (TextView) row;
        sample.setText("Abc");
        Typeface typeface = typefaces.get(position);
        // If the typeface is null, the view keeps whatever typeface it already has, which for a
        // recycled row is the previous item's font.
        if (typeface != null) {
            sample.setTypeface(typeface);
        }
        return row;
    }
}
