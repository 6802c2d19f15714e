/*
 * Binds StickerItems into frame cells of the caller's layout, with four flags that change how
 * cells look and behave. setSelectedPosition re-binds only the old and new rows, and the
 * RecyclerView captured on attach is used to scroll a tapped cell into view. A tap only reports
 * the item and position; selection changes only through setSelectedPosition.
 */
package app.editor.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.editor.core.widget.sticker.StickerItem;
import photo.editor.app.adapter.PatternAdapter;

/**
 * The frame strip (despite its name, an adapter): one cell per frame or frame group. A looping
 * strip wraps getItem past the end back to the start; centred items scroll a tapped cell into the
 * middle; numbers label each cell with its position; animated cells fade in when bound.
 */
public class OverlayListener extends RecyclerView.Adapter<PatternAdapter.ItemHolder> {

    /**
     * Receives the tapped item and its adapter position.
     */
    public interface ItemClickListener {
        void onItemSelected(StickerItem item, int position);
    }

    public final List<StickerItem> items;
    public final Context context;
    public final int layoutId;
    public boolean centerItems;
    public boolean showNumbers;
    public boolean loop;
    public boolean animated;
    /**
     * -1 means no cell is selected.
     */
    public int selectedPosition = -1;
    public ItemClickListener itemClickListener;
    /**
     * Captured in onAttachedToRecyclerView; until then, taps skip the scroll step.
     */
    public RecyclerView recyclerView;

    public OverlayListener(List<StickerItem> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setCenterItems(boolean centerItems) {
        this.centerItems = centerItems;
    }

    public void setShowNumbers(boolean showNumbers) {
        this.showNumbers = showNumbers;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public StickerItem getItem(int position) {
        if (loop && !items.isEmpty()) {
            // Wraps an index taken from a longer scrolling range, e.g. position 7 with 5 items
            // reads item 2; an empty list is left unwrapped.
            position = position % items.size();
        }
        return items.get(position);
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        // The same wrapping applies here. Example: 5 items, looping, old selection 2 and position
        // 6 give selectedPosition 1, and rows 2 and 1 are re-bound.
        selectedPosition = loop && !items.isEmpty() ? position % items.size() : position;
        // A previous value of -1 has no row to clear, so it is skipped.
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PatternAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatternAdapter.ItemHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(PatternAdapter.ItemHolder holder, int position) {
        holder.thumbView.setImageBitmap(PatternAdapter.loadThumbnail(context, items.get(position), 128));
        if (holder.selectedView != null) {
            // GONE, unlike the background strip's INVISIBLE, frees the indicator's space when it
            // is not selected.
            holder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }
        if (holder.labelView != null) {
            // Numbers are one-based, so position 0 shows "1"; showNumbers only hides or shows the
            // label.
            holder.labelView.setText(String.valueOf(position + 1));
            holder.labelView.setVisibility(showNumbers ? View.VISIBLE : View.GONE);
        }
        if (animated) {
            // Runs on every bind, including the re-binds that setSelectedPosition triggers, so
            // those cells fade in again.
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (centerItems && recyclerView != null) {
                // smoothScrollToPosition only brings the cell into view; where it ends up is up to
                // the layout manager.
                recyclerView.smoothScrollToPosition(pos);
            }
            if (itemClickListener != null) {
                // The listener must call setSelectedPosition itself to move the highlight.
                itemClickListener.onItemSelected(items.get(pos), pos);
            }
        });
    }
}
