/*
 * Binds FilterEntry rows into the shared EffectAdapter holder and marks the picked entry by its
 * name colour. A tap moves the selection with selectItem and then calls the listener with the
 * entry, its filter and its position.
 */
package app.filter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.filter.listener.ItemClickListener;
import app.filter.model.FilterEntry;

/** The beauty-filter strip: each entry's thumbnail and name; the picked one is highlighted. */
public class BeautyAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    /**
     * Held by reference; callers that change the list call refresh so the strip re-binds.
     */
    public final List<FilterEntry> entries;
    public final Context context;
    public final ItemClickListener listener;
    /**
     * Starts at 0, so the first entry is highlighted before any pick.
     */
    public int selected;

    public BeautyAdapter(List<FilterEntry> entries, Context context, ItemClickListener listener) {
        this.entries = entries;
        this.context = context;
        this.listener = listener;
    }

    public void selectItem(int position) {
        selected = position;
        // The whole list is re-bound so the old highlight is cleared as well.
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public EffectAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return EffectAdapter.Holder.create(parent);
    }

    @Override
    public void onBindViewHolder(EffectAdapter.Holder holder, int position) {
        FilterEntry entry = entries.get(position);
        holder.image.setImageBitmap(entry.bitmap);
        holder.name.setText(entry.filter.getName());
        // The selected name is drawn in pink, all others in dark grey.
        holder.name.setTextColor(position == selected ? Color.rgb(250, 50, 107) : Color.DKGRAY);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, since the holder may have been re-bound to another
            // row.
            int at = holder.getAdapterPosition();
            selectItem(at);
            listener.onItemClick(entries.get(at), entries.get(at).filter, at);
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
