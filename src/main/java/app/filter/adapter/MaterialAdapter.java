/*
 * Drives the shop list. allItems holds every item plus the inserted ad slots, and the Filter
 * narrows it into items by the current tags and search text. getItemCount exposes only the pages
 * up to offset plus one page size. Each new filter result resets offset to 0 and tells the loading
 * listener whether anything is shown. Ad entries (StickerInfo) are inflated from a separate
 * layout, and their view is handed to viewAttachListener to fill. A tap on a normal item gives the
 * listener the item's index among the filtered items with the ads removed.
 */
package app.filter.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.view.ActionHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.filter.core.model.entity.StickerItem;
import app.filter.manager.AppConfig;
import app.filter.model.StickerInfo;
import filtersforselfie.sweet.face.camera.R;

/**
 * The shop list: one page of items at first, one more page per loadMore/setOffset; filtered by the
 * category tags and the search text; ads (StickerInfo) placed at the page offsets they were loaded for.
 */
public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_AD = 1;
    public final ProgressBar progressBar;
    public final LinearLayoutManager layoutManager;
    public final ActionHandler actionHandler;
    public final Activity activity;
    /**
     * Replaced by every filter result, so any list passed to the constructor is only the contents
     * shown before the first filtering.
     */
    public List<StickerItem> items;
    public final List<StickerItem> allItems;
    public final Context context;
    public final OnItemClickListener listener;
    public OnLoadingListener loadingListener;
    public OnViewAttachListener viewAttachListener;
    public ArrayList<String> tags;
    /**
     * Kept so that later refilters (from setTags, reset and addItems) reuse the last search text.
     */
    public CharSequence query = "";
    /**
     * Index of the first item of the last loaded page. It is 0 after every filter, and the owner
     * moves it forward through setOffset.
     */
    public int offset = 0;
    public int loadedCount;

    public MaterialAdapter(ProgressBar progressBar, LinearLayoutManager layoutManager, ActionHandler actionHandler, Activity activity,
                           List<StickerItem> items, List<StickerItem> allItems, Context context, OnItemClickListener listener) {
        this.progressBar = progressBar;
        this.layoutManager = layoutManager;
        this.actionHandler = actionHandler;
        this.activity = activity;
        this.items = items;
        this.allItems = allItems;
        this.context = context;
        this.listener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        loadingListener = listener;
    }

    public void setOnViewAttachListener(OnViewAttachListener listener) {
        viewAttachListener = listener;
    }

    public int getPageSize() {
        return AppConfig.getPageSize();
    }

    public int getOffset() {
        return offset;
    }

    public boolean canLoadMore() {
        // For example, with a page size of 20 and 45 items, offset 20 allows one more page (20 +
        // 20 < 45), but offset 40 does not.
        return offset + getPageSize() < items.size();
    }

    /** Shows the progress bar until the next page comes in through setOffset. */
    public void loadMore() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        progressBar.setVisibility(View.GONE);
        // Raises getItemCount. With a page size of 20 and 45 items, setOffset(20) shows 40 items
        // and setOffset(40) shows all 45.
        notifyDataSetChanged();
    }

    public void onLoadFinished() {
        progressBar.setVisibility(View.GONE);
    }

    public void updateLoadedCount(int count) {
        loadedCount = count;
    }

    /** Places each ad at its offset in the full list, so filters and resets keep it. */
    public void addItems(ArrayList<StickerItem> ads, ArrayList<Integer> offsets) {
        // Ads go in the order given, so each insertion shifts everything after it. Offsets beyond
        // the list end are clamped to an append. For example, offsets 5 and 10 into 8 items place
        // the first ad at 5 (giving 9 items) and the second at min(10, 9), which is 9, the end.
        for (int i = 0; i < ads.size(); i++)
            allItems.add(Math.min(offsets.get(i), allItems.size()), ads.get(i));
        // Refiltering makes the new ads appear in items. Because publishResults sets offset back
        // to 0, the list shows only its first page again.
        getFilter().filter(query);
        onLoadFinished();
    }

    public void reset() {
        tags = null;
        getFilter().filter(query);
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
        getFilter().filter(query);
    }

    /** The items without the ad slots, for the preview pager. */
    public List<StickerItem> getShopItems() {
        // Walks the filtered items rather than allItems, so the pager sees only what the list
        // currently offers.
        List<StickerItem> shopItems = new ArrayList<>();
        for (StickerItem item : items)
            if (!(item instanceof StickerInfo))
                shopItems.add(item);
        return shopItems;
    }

    /** An item is listed when its category is among the tags (all when null) and its name holds the search text. */
    public static boolean matches(StickerItem item, List<String> tags, String search) {
        return (tags == null || tags.contains(item.getTypeName()))
                && (search.isEmpty() || (item.getName() != null && item.getName().toLowerCase().contains(search)));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Storing the text here means a null filter text is kept as an empty search from
                // then on.
                query = text == null ? "" : text;
                String search = query.toString().trim().toLowerCase();
                List<StickerItem> found = new ArrayList<>();
                for (StickerItem item : allItems) {
                    if (item instanceof StickerInfo) {
                        // Ads stay only in the unfiltered view; any category or search text drops
                        // them all.
                        if (tags == null && search.isEmpty())
                            found.add(item);
                    } else if (matches(item, tags, search))
                        found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                items = (List<StickerItem>) results.values;
                // The new list starts again at its first page, whatever page the previous list had
                // reached.
                offset = 0;
                notifyDataSetChanged();
                if (loadingListener != null) {
                    if (items.isEmpty())
                        loadingListener.onHide();
                    else
                        loadingListener.onShow();
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof StickerInfo ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Only whole pages up to offset are counted, capped by the list size, so items past offset
        // plus the page size stay hidden until setOffset moves on.
        return Math.min(offset + getPageSize(), items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_native_ad : R.layout.item_material;
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerItem item = items.get(position);
        if (item instanceof StickerInfo) {
            if (viewAttachListener != null)
                viewAttachListener.onAttach(holder.itemView);
            // Ad rows get no click listener here; their content is left to viewAttachListener.
            return;
        }
        bindItem(context, holder.itemView, item);
        holder.itemView.setOnClickListener(v -> {
            // The index is found by equals in the ad-free list, so it lines up with what
            // getShopItems gives the preview pager.
            List<StickerItem> shopItems = getShopItems();
            listener.onItemClick(item, shopItems, shopItems.indexOf(item));
        });
    }

    /** Fills a shop item row: thumbnail, name, and what a tap does (download, premium, use). */
    public static void bindItem(Context context, View row, StickerItem item) {
        ((TextView) row.findViewById(R.id.txt_item_name)).setText(item.getName());
        TextView state = row.findViewById(R.id.txt_item_state);
        // Downloaded items and items whose type is not 1 show "use". Other items show "premium" or
        // "download" depending on isPremium.
        state.setText(item.isDownloaded() || item.getType() != 1 ? R.string.use
                : item.isPremium() ? R.string.premium : R.string.download);
        ImageView thumb = row.findViewById(R.id.imv_item_thumb);
        // Without a thumbnail URL no load is started, so a recycled row keeps the image of the
        // item it showed before.
        if (!TextUtils.isEmpty(item.getThumbUrl()))
            Picasso.with(context).load(item.getThumbUrl()).into(thumb);
    }

    public interface OnItemClickListener {
        void onItemClick(StickerItem item, List<StickerItem> list, int position);
    }

    public interface OnLoadingListener {
        void onShow();

        void onHide();
    }

    public interface OnViewAttachListener {
        void onAttach(View view);
    }
}
