/*
 * Shows the shop categories as chips. The adapter keeps one selected index, or -1 for none. A tap
 * on a different chip selects it and reports a one-element tag list through onCategory. A tap on
 * the chip already selected clears the selection and calls onAll. Every tap rebinds all chips so
 * the text colour and the selected state follow the new index.
 */
package app.filter.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import filtersforselfie.sweet.face.camera.R;

/**
 * The category chips over the shop lists. Tapping a chip selects that category; tapping the
 * selected chip again goes back to all items.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ItemHolder> {
    public final FragmentActivity activity;
    public final ArrayList<String> categories;
    public final Listener listener;
    /**
     * -1 means no chip is selected, which is the "all items" state.
     */
    public int selected = -1;

    public StickerAdapter(FragmentActivity activity, ArrayList<String> categories, Listener listener) {
        this.activity = activity;
        this.categories = categories;
        this.listener = listener;
    }

    /**
     * Matching ignores case. It returns -1 when no category matches, or the first match when names
     * repeat.
     */
    public int indexOfCategory(String category) {
        for (int i = 0; i < categories.size(); i++)
            if (categories.get(i).equalsIgnoreCase(category))
                return i;
        return -1;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.title.setText(categories.get(position));
        // The text is white on the selected chip and dark grey elsewhere, while setSelected lets
        // the layout's state drawables mark the chip.
        holder.title.setTextColor(position == selected ? Color.WHITE : Color.DKGRAY);
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == selected) {
                selected = -1;
                listener.onAll();
            } else {
                selected = pos;
                // The tags list is a new mutable list, so the receiver may keep or change it
                // without touching categories.
                listener.onCategory(new ArrayList<>(Collections.singletonList(categories.get(pos))), pos);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final View lockView;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_topic);
            lockView = itemView.findViewById(R.id.imv_topic_lock);
        }
    }

    public interface Listener {
        void onAll();

        void onCategory(ArrayList<String> tags, int position);
    }
}
