/*
 * Binds the home screen's sticker list through two lists held from the caller: stickers decides
 * the rows and their view types, frames is the list a tap passes on. Shop rows are drawn by
 * MaterialAdapter.bindItem, while StickerInfo rows get the ad layout and are handed to
 * ItemViewListener to fill. Removal by package works on both lists; an update redraws only the
 * matching sticker rows.
 */
package com.garreza.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.shop.item.EditorCallback;

import java.util.Iterator;
import java.util.List;

import app.filter.adapter.MaterialAdapter;
import app.filter.core.model.entity.StickerItem;
import app.filter.model.StickerInfo;
import filtersforselfie.sweet.face.camera.R;

/**
 * The home screen's sticker list. It shows the sticker list, where the ad slots (StickerInfo) are
 * the house-ad rows; the frame list holds the same items without ads and is what a tap hands on,
 * so the preview pages through shop items only.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder picks the layout from these: TYPE_AD for StickerInfo slots, TYPE_ITEM for
     * everything else.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_AD = 1;
    public final LinearLayoutManager layoutManager;
    public final Context context;
    /**
     * Both lists are held, not copied, so a caller that changes them must follow up with a notify
     * call.
     */
    public final List<StickerItem> frames;
    public final List<StickerItem> stickers;
    public final EditorCallback callback;
    public final ItemClickListener clickListener;
    public ItemViewListener itemViewListener;
    public int downloadedCount;

    public ThumbnailAdapter(LinearLayoutManager layoutManager, Context context, List<StickerItem> frames, List<StickerItem> stickers,
                            EditorCallback callback, ItemClickListener clickListener) {
        this.layoutManager = layoutManager;
        this.context = context;
        this.frames = frames;
        this.stickers = stickers;
        this.callback = callback;
        this.clickListener = clickListener;
    }

    public void setItemViewListener(ItemViewListener listener) {
        itemViewListener = listener;
    }

    /** The number of ad slots placed among the items. */
    public void setDownloadedCount(int count) {
        downloadedCount = count;
    }

    /**
     * Removes every non-ad item of the package from both lists, then redraws all rows because
     * later positions shift.
     */
    public void removeByPackage(String packageName) {
        removeFrom(frames, packageName);
        removeFrom(stickers, packageName);
        notifyDataSetChanged();
    }

    private static void removeFrom(List<StickerItem> list, String packageName) {
        // Iterator.remove deletes while walking without a ConcurrentModificationException; ad
        // slots are never removed, and a null package removes nothing.
        for (Iterator<StickerItem> it = list.iterator(); it.hasNext(); ) {
            StickerItem item = it.next();
            if (!(item instanceof StickerInfo) && packageName != null && packageName.equals(item.getPackageName()))
                it.remove();
        }
    }

    public void updateByPackage(String packageName) {
        // Indexes are taken from stickers, the list the rows come from, and only those rows
        // rebind.
        for (int i = 0; i < stickers.size(); i++)
            if (packageName != null && packageName.equals(stickers.get(i).getPackageName()))
                notifyItemChanged(i);
    }

    @Override
    public int getItemViewType(int position) {
        return stickers.get(position) instanceof StickerInfo ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_native_ad : R.layout.item_material;
        // The anonymous subclass exists because RecyclerView.ViewHolder is abstract; it caches no
        // views, so each bind looks them up again.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerItem item = stickers.get(position);
        // Ad rows get no click listener; when no ItemViewListener is set they stay as inflated.
        if (item instanceof StickerInfo) {
            if (itemViewListener != null)
                itemViewListener.onViewClick(holder.itemView);
            return;
        }
        MaterialAdapter.bindItem(context, holder.itemView, item);
        // The position is looked up in frames, not stickers: with stickers [A, ad, B] and frames
        // [A, B], tapping B passes position 1.
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(item, frames, frames.indexOf(item)));
    }

    public interface ItemClickListener {
        void onItemClick(StickerItem item, List<StickerItem> list, int position);
    }

    public interface ItemViewListener {
        void onViewClick(View view);
    }
}
