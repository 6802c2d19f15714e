/*
 * Lists the stickers of one pack as a grid of thumbnails loaded through StickerThumbs. A tap
 * passes the tapped sticker and its current adapter position to the EditorCallback. The adapter
 * reads the list it was given directly, so the owner must call a notify method after changing that
 * list.
 */
package app.filter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.core.widget.sticker.StickerItem;
import app.filter.core.adapter.StickerThumbs;
import editor.collage.app.view.sticker.EditorCallback;
import filtersforselfie.sweet.face.camera.R;

import java.util.List;

/**
 * The stickers of one pack; a tap hands the sticker to the editor.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileHolder> {
    private final List<StickerItem> items;
    private final Activity activity;
    /**
     * May be null; taps then do nothing.
     */
    private final EditorCallback callback;

    public static class FileHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public FileHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imv_sticker_file);
        }
    }

    public FileAdapter(List<StickerItem> items, Activity activity, EditorCallback callback) {
        this.items = items;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new FileHolder(LayoutInflater.from(activity).inflate(R.layout.item_sticker_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        StickerThumbs.show(activity, items.get(position), holder.imageView);
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                // The position is read at tap time, so the sticker handed on matches the row's
                // current place in the list.
                int at = holder.getAdapterPosition();
                callback.onStickerAdd(items.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
