/*
 * Shows downloaded packs from a master list through a filtered list that getFilter rebuilds from
 * the current tags and the last search text. Each row is bound by MaterialAdapter.bindItem; remove
 * deletes the pack's files, drops it from both lists and tells the listener whether the list is
 * now empty. The Listener also gets row taps with the pack's folder path.
 */
package app.filter.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.view.ActionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filter.core.model.entity.StickerItem;
import filtersforselfie.sweet.face.camera.R;

/**
 * "My materials": the downloaded packs, filtered by category tags and search text. A row's tap
 * hands the pack and its folder to the listener; its remove button deletes the pack and sends the
 * "remove-material-broadcastintent" local broadcast so the other lists drop it too.
 */
public class DownloadedMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public final FragmentActivity activity;
    /**
     * The caller's list, held by reference, so remove also takes the pack out of it.
     */
    public final List<StickerItem> allItems;
    /**
     * Starts as a copy of every item; each filter run replaces it.
     */
    public List<StickerItem> items;
    public final ActionHandler actionHandler;
    public final Listener listener;
    public ArrayList<String> tags;
    /**
     * The last search text, kept so that changing or clearing tags refilters with the same search.
     */
    public CharSequence query = "";

    public DownloadedMaterialAdapter(FragmentActivity activity, List<StickerItem> items, ActionHandler actionHandler, Listener listener) {
        this.activity = activity;
        this.allItems = items;
        this.items = new ArrayList<>(items);
        this.actionHandler = actionHandler;
        this.listener = listener;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
        // Filtering runs off the main thread; items changes only when publishResults runs later.
        getFilter().filter(query);
    }

    public void reset() {
        tags = null;
        getFilter().filter(query);
    }

    public static String getFolder(StickerItem item) {
        // A pack's folder is savePath/name.
        return new File(item.getSavePath(), item.getName()).getAbsolutePath();
    }

    public final void remove(StickerItem item) {
        actionHandler.show();
        File folder = new File(getFolder(item));
        // Files directly inside the folder are deleted first, because File.delete removes a
        // directory only when it is empty; listFiles gives null when the folder is missing.
        File[] files = folder.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
        folder.delete();
        // The downloaded file savePath/fileName is removed as well.
        new File(item.getSavePath(), item.getFileName()).delete();
        item.setStatus(0);
        // Taken out of both lists, so later filter runs cannot bring it back.
        allItems.remove(item);
        items.remove(item);
        notifyDataSetChanged();
        actionHandler.hide();
        listener.onEmptyChanged(items.isEmpty());
        // The pack's package name goes in the "packageNameSticker" extra.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("remove-material-broadcastintent")
                .putExtra("packageNameSticker", item.getPackageName()));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Stores the text on the worker thread for the next run; a null text counts as
                // empty.
                query = text == null ? "" : text;
                // Matching uses the trimmed, lower-cased text; e.g. "  Cats " becomes "cats".
                String search = query.toString().trim().toLowerCase();
                List<StickerItem> found = new ArrayList<>();
                for (StickerItem item : allItems)
                    if (MaterialAdapter.matches(item, tags, search))
                        found.add(item);
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Runs on the main thread, which is why the shown list is swapped here and not in
                // performFiltering.
                items = (List<StickerItem>) results.values;
                notifyDataSetChanged();
                listener.onEmptyChanged(items.isEmpty());
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_downloaded, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerItem item = items.get(position);
        MaterialAdapter.bindItem(activity, holder.itemView, item);
        // The folder and the item come from bind time; the position is read at tap time.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item, getFolder(item), holder.getAdapterPosition()));
        // Deletes the item bound to this row at bind time.
        holder.itemView.findViewById(R.id.btn_item_remove).setOnClickListener(v -> remove(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Listener {
        void onItemClick(StickerItem item, String path, int position);

        void onEmptyChanged(boolean empty);
    }
}
