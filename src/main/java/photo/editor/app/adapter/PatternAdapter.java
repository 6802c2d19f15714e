/*
 * Rows bind from the item list by position. The thumbnail comes from loadThumbnail, or is the none
 * mark at position 0, and the adapter's flags show or hide the selection and lock marks.
 * loadThumbnail prefers an in-memory bitmap, then a resource, then decodes the path twice: once
 * for the bounds to choose a sample size, once for the pixels. Clicks report the item and its
 * current position but do not change the selection, so callers call setSelectedPosition.
 */
package photo.editor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.garreza.photo.helper.ShopRouter;

import app.editor.core.widget.sticker.StickerItem;
import filtersforselfie.sweet.face.camera.R;

/**
 * A horizontal strip of pictures (overlays, watermarks). Position n shows item n. With the none
 * item enabled, position 0 shows the "none" mark instead of its picture; with the lock enabled,
 * every picture after position 0 carries the lock mark until premium is bought.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    public final List<StickerItem> items;
    public final Context context;
    public final int layoutId;
    public boolean noneItemEnabled;
    public boolean lockEnabled;
    /**
     * -1 means no item is selected.
     */
    public int selectedPosition = -1;
    public OnItemClickListener onItemClickListener;

    public PatternAdapter(List<StickerItem> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setNoneItemEnabled(boolean noneItemEnabled) {
        this.noneItemEnabled = noneItemEnabled;
        notifyDataSetChanged();
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinds only the old and new rows; a negative value clears the selection without rebinding a
     * new row.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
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
        // Read even for the none item, so position 0 must still hold an item.
        StickerItem item = items.get(position);
        if (noneItemEnabled && position == 0) {
            holder.thumbView.setImageResource(R.drawable.ic_none_frame);
        } else {
            // Decoded again on every bind, with 128 as the target size.
            holder.thumbView.setImageBitmap(loadThumbnail(context, item, 128));
        }
        show(holder.selectedView, position == selectedPosition);
        // Position 0 is never locked, and the premium state is read again at each bind.
        show(holder.lockView, lockEnabled && position > 0 && !ShopRouter.isPremium(context));
        holder.itemView.setOnClickListener(v -> {
            // Taken at click time, since the bound position can be stale; NO_POSITION clicks are
            // dropped.
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(items.get(pos), pos);
            }
        });
    }

    /**
     * Null-safe, because a row layout need not contain every mark view.
     */
    static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The item's picture, read from the bitmap it holds, its resource, its file (type 0) or its
     * asset, shrunk by powers of two until its longer side is at most size; null when none reads.
     */
    public static Bitmap loadThumbnail(Context context, StickerItem item, int size) {
        // An item bitmap is returned as is, not scaled to size.
        if (item.getBitmap() != null) {
            return item.getBitmap();
        }
        if (item.resId > 0) {
            return BitmapFactory.decodeResource(context.getResources(), item.resId);
        }
        String path = item.getPath();
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without pixels.
        options.inJustDecodeBounds = true;
        decode(context, item, path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while halving again would keep the longer side at or above size.
        // For 1000 x 600 with size 128 it stops at 4 and decodes 250 x 150. A picture at least
        // size long therefore ends between size and twice size.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return decode(context, item, path, options);
    }

    static Bitmap decode(Context context, StickerItem item, String path, BitmapFactory.Options options) {
        // Type file paths are read from storage; every other path is opened as an asset, and an
        // unreadable asset gives null.
        if (item.getType() == StickerItem.TYPE_FILE) {
            return BitmapFactory.decodeFile(path, options);
        }
        // try-with-resources closes the asset stream on both paths.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbView;
        public final View selectedView;
        public final View lockView;
        public final View downloadView;
        public final TextView labelView;

        /**
         * A view absent from the inflated layout stays null.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.imgItemThumb);
            selectedView = itemView.findViewById(R.id.viewItemSelected);
            lockView = itemView.findViewById(R.id.imgItemLock);
            downloadView = itemView.findViewById(R.id.imgItemDownload);
            labelView = itemView.findViewById(R.id.txtItemLabel);
        }
    }
}
