/*
 * Adds space before every item except the first: on its left when kind is 1, on its top for any
 * other kind.
 */
package app.filter.editor.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Puts space between list items: kind 1 for a horizontal list, 2 for a vertical one. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;
    public final int kind;

    public SpaceItemDecoration(int space, int kind) {
        this.space = space;
        this.kind = kind;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no offset on the first item the space falls only between items: space 8 with three
        // items adds 16 pixels in all.
        if (parent.getChildAdapterPosition(view) == 0)
            return;
        if (kind == 1)
            outRect.left = space;
        else
            outRect.top = space;
    }
}
