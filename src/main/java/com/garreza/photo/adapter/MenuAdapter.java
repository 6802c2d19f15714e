/*
 * Binds MenuItem icons and titles and keeps one selected position. A tap records the position,
 * redraws every row so the previous selection gets its normal icon back, then reports the position
 * to the listener.
 */
package com.garreza.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.model.MenuItem;

import java.util.List;

import filtersforselfie.sweet.face.camera.R;

/** The horizontal tool menu; the picked item shows its selected icon. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    public interface OnMenuClickListener {
        void onMenuItemClick(int position);
    }

    private final List<MenuItem> items;
    private final LayoutInflater inflater;
    private OnMenuClickListener listener;
    /**
     * NO_POSITION matches no row, so no item starts highlighted.
     */
    private int selected = RecyclerView.NO_POSITION;

    public MenuAdapter(List<MenuItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selected = RecyclerView.NO_POSITION;
        // The redraw switches the formerly selected row back to its normal icon.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MenuItem item = items.get(position);
        holder.icon.setImageResource(position == selected ? item.selectedIcon : item.icon);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(v -> {
            // The holder's position is read at click time rather than captured at bind time, since
            // rows can move after they were bound.
            int pos = holder.getAdapterPosition();
            selected = pos;
            // A full redraw is needed because the previously selected row isn't tracked
            // separately.
            notifyDataSetChanged();
            // With no listener set, the tap still changes the selection.
            if (listener != null) {
                listener.onMenuItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the two child views found once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_menu_icon);
            title = view.findViewById(R.id.txt_menu_title);
        }
    }
}
