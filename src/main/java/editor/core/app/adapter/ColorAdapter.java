/*
 * Shows colours as round swatch views in a RecyclerView and keeps one selected position. Both
 * constructors fill the colors array; the ColorItem constructor parses each item's string into it.
 * getItemCount adds one extra cell only when items is set, and onBindViewHolder draws that last
 * cell as an empty white ring. A swatch tap goes through selectColor, which rebinds the old and
 * new rows so the ring moves, then updates the items' selected flags and calls whichever listeners
 * are set.
 */
package editor.core.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.collage.app.model.ColorItem;

/**
 * A strip of colour swatches. A tap selects the swatch and reports its position (type
 * TYPE_SWATCH); selectColor marks a position chosen elsewhere and scrolls it into view. Built from
 * ColorItems (the collage pen), the swatches end with a custom-colour cell, and a tap reports the
 * position to the position listener or opens the custom colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {
    /**
     * The only type value this adapter passes to onColorSelected(position, type).
     */
    public static final int TYPE_SWATCH = 0;

    public interface OnColorClickListener {
        void onColorSelected(int color);

        void onColorSelected(int position, int type);
    }

    public interface OnPositionListener {
        void onPosition(int position);
    }

    public interface OnCustomColorListener {
        void onCustomColor();
    }

    public final Context context;
    public final RecyclerView recyclerView;
    public final int[] colors;
    public ArrayList<ColorItem> items;
    /**
     * -1 means nothing is selected. Any value is stored, but only one inside 0 to getItemCount() -
     * 1 refreshes a row.
     */
    public int selectedPosition = -1;
    public OnColorClickListener onColorClickListener;
    public OnPositionListener onPositionListener;
    public OnCustomColorListener onCustomColorListener;

    public ColorAdapter(Context context, RecyclerView recyclerView, int[] colors) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.colors = colors;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read, so one bad item
     * fails the whole constructor. recyclerView is null here, so selectColor never scrolls for
     * this list.
     */
    public ColorAdapter(ArrayList<ColorItem> items, Context context, OnPositionListener onPositionListener) {
        this(context, null, new int[items.size()]);
        this.items = items;
        this.onPositionListener = onPositionListener;
        for (int i = 0; i < items.size(); i++) {
            colors[i] = Color.parseColor(items.get(i).getColor());
        }
    }

    public void setOnCustomColorListener(OnCustomColorListener onCustomColorListener) {
        this.onCustomColorListener = onCustomColorListener;
    }

    public void setOnColorClickListener(OnColorClickListener onColorClickListener) {
        this.onColorClickListener = onColorClickListener;
    }

    /**
     * The new position is stored before the old row is rebound, so that row no longer sees itself
     * as selected and loses its ring.
     */
    public void selectColor(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 colours with items set give 6 cells, and position 5 is the custom-colour
        // cell. The int[] constructor adds no such cell.
        return (colors == null ? 0 : colors.length) + (items != null ? 1 : 0);
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 40 dp in pixels, with margins of one eighth on each side. At density 2.0 that is an 80
        // px cell with 10 px margins.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        View swatch = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        // Only reachable when items is set, because only then does getItemCount count a cell past
        // the last colour.
        if (position == colors.length) {
            // The custom-colour cell: a white ring.
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            // The ring is one tenth of the cell width that onCreateViewHolder set, so 8 px for an
            // 80 px cell.
            ring.setStroke(holder.itemView.getLayoutParams().width / 10, Color.WHITE);
            holder.itemView.setBackground(ring);
            holder.itemView.setOnClickListener(v -> {
                if (onCustomColorListener != null) {
                    onCustomColorListener.onCustomColor();
                }
            });
            return;
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colors[position]);
        // The selected swatch keeps its fill and gets the same white ring on top.
        if (position == selectedPosition) {
            circle.setStroke(holder.itemView.getLayoutParams().width / 10, Color.WHITE);
        }
        holder.itemView.setBackground(circle);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not taken from the bind, because rows move after
            // binding. NO_POSITION means the row is being removed or not laid out yet.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selectColor(pos);
            // Exactly the tapped item ends up with selected true and all others false.
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).selected = i == pos;
                }
            }
            if (onColorClickListener != null) {
                onColorClickListener.onColorSelected(pos, TYPE_SWATCH);
            }
            if (onPositionListener != null) {
                onPositionListener.onPosition(pos);
            }
        });
    }

    public static class SwatchHolder extends RecyclerView.ViewHolder {
        public SwatchHolder(View itemView) {
            super(itemView);
        }
    }
}
