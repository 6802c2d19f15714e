/*
 * Binds a list of StickerItems into cells of the caller's layout, each showing a thumbnail, a
 * selection indicator and, in pattern mode, a name. A tap outside pattern mode runs setSelected
 * and then the item click listener. The adapter never re-binds on selection; redrawing the
 * indicators is left to the SelectionListener.
 */
package app.editor.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.editor.core.widget.sticker.StickerItem;
import filtersforselfie.sweet.face.camera.R;
import photo.editor.app.adapter.PatternAdapter;

/**
 * The background strip (despite its name, an adapter). In pattern mode each cell is a category and
 * shows its name; otherwise each cell is one background. setSelected moves the selection and tells
 * the selection listener the old and new positions, so it can flip the two indicators.
 */
public class LoadTask extends RecyclerView.Adapter<LoadTask.ItemHolder> {

    /**
     * Gets the previous position (-1 when none) and the new one, so only those two cells need
     * their indicators flipped.
     */
    public interface SelectionListener {
        void onSelectionChanged(int oldPosition, int currentPosition);
    }

    public final List<StickerItem> items;
    public final Context context;
    public final boolean pattern;
    public final int layoutId;
    /**
     * Matched to items by index; a missing or short list leaves the later labels empty.
     */
    public List<String> names;
    /**
     * -1 means no cell is selected.
     */
    public int selectedPosition = -1;
    public OverlayListener.ItemClickListener itemClickListener;
    public SelectionListener selectionListener;

    public LoadTask(List<StickerItem> items, Context context, boolean pattern, int layoutId) {
        this.items = items;
        this.context = context;
        this.pattern = pattern;
        this.layoutId = layoutId;
    }

    public void setNames(List<String> names) {
        this.names = names;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OverlayListener.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelected(int position) {
        // Only updates the field and calls the listener; no notify call is made, so the indicators
        // change only if the listener redraws them.
        int old = selectedPosition;
        selectedPosition = position;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(old, position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Thumbnails are requested at 128, whatever the layout's cell size.
        holder.thumbView.setImageBitmap(PatternAdapter.loadThumbnail(context, items.get(position), 128));
        // INVISIBLE rather than GONE keeps the indicator's space, so cells do not change size when
        // the selection moves.
        holder.selectionIndicator.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        if (holder.labelView != null) {
            // Labels are written only in pattern mode with a name at this index; otherwise they
            // are cleared, so a recycled holder never keeps an old name.
            holder.labelView.setText(pattern && names != null && position < names.size() ? names.get(position) : "");
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, because the holder may since
            // have moved; NO_POSITION means it is being removed.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // In pattern mode a tap leaves the selection alone and only reports the category to
            // the click listener.
            if (!pattern) {
                setSelected(pos);
            }
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(items.get(pos), pos);
            }
        });
    }

    public static class ItemHolder extends PatternAdapter.ItemHolder {
        public final View selectionIndicator;

        public ItemHolder(View itemView) {
            super(itemView);
            // The layoutId layout must contain viewItemSelected, because onBindViewHolder sets its
            // visibility without a null check.
            selectionIndicator = itemView.findViewById(R.id.viewItemSelected);
        }
    }
}
