package app.filter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.filter.listener.ItemClickListener;
import app.filter.model.FilterEntry;

/** The beauty-filter strip: each entry's thumbnail and name; the picked one is highlighted. */
public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.Holder> {
    public final List<FilterEntry> entries;
    public final Context context;
    public final ItemClickListener listener;
    public int selected;

    public BeautyAdapter(List<FilterEntry> entries, Context context, ItemClickListener listener) {
        this.entries = entries;
        this.context = context;
        this.listener = listener;
    }

    public void selectItem(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(new RecyclerView.LayoutParams((int) (72 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(context);
        item.addView(image, new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        item.addView(name);
        return new Holder(item, image, name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FilterEntry entry = entries.get(position);
        holder.image.setImageBitmap(entry.bitmap);
        holder.name.setText(entry.filter.getName());
        holder.name.setTextColor(position == selected ? Color.rgb(250, 50, 107) : Color.DKGRAY);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            selectItem(at);
            listener.onItemClick(entries.get(at), entries.get(at).filter, at);
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        public Holder(LinearLayout item, ImageView image, TextView name) {
            super(item);
            this.image = image;
            this.name = name;
        }
    }
}
