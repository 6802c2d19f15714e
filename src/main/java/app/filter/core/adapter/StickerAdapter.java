/*
 * Feeds a RecyclerView one thumbnail cell per StickerItem, drawing each picture through
 * StickerThumbs. The cell at selectedPosition gets the selected colour and every other cell is
 * transparent. A tap passes the holder's current adapter position to the ItemSelectListener, but
 * the adapter does not move the highlight itself. The host shows the choice with
 * setSelectedPosition and swaps the list with setData, and both redraw every cell.
 */
package app.filter.core.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.core.widget.sticker.StickerItem;
import app.filter.core.listener.ItemSelectListener;
import filtersforselfie.sweet.face.camera.R;

import java.util.List;

/**
 * The strip of sticker packs, one thumbnail each; the selected pack is highlighted and a tap
 * goes to the ItemSelectListener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ItemHolder> {
    private List<StickerItem> items;
    private final Activity activity;
    private final ItemSelectListener listener;
    /**
     * Starts at 0, so the first pack is highlighted until the host says otherwise; a value past
     * the end highlights nothing.
     */
    private int selectedPosition;

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public ItemHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imv_sticker_pack);
        }
    }

    public StickerAdapter(List<StickerItem> items, Activity activity, ItemSelectListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(List<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_sticker_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        StickerThumbs.show(activity, items.get(position), holder.imageView);
        // Both branches set a colour, so a recycled cell that was highlighted before is cleared
        // when it is bound again.
        holder.itemView.setBackgroundColor(position == selectedPosition ? activity.getResources().getColor(R.color.sticker_pack_selected) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Read at tap time instead of using the bound position, so the index stays right
                // after items shift; it is NO_POSITION (-1) while the item is being removed.
                listener.selectItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before the packs are loaded.
        return items == null ? 0 : items.size();
    }
}
