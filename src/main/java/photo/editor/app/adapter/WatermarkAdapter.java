/*
 * Binds everything PatternAdapter binds, then sets and shows the label and the download mark from
 * its own two flags, each of whose setters rebinds the whole list.
 */
package photo.editor.app.adapter;

import android.content.Context;

import java.io.File;
import java.util.List;

import app.editor.core.widget.sticker.StickerItem;

/**
 * The watermark strip: a PatternAdapter whose cells may also show the item's name and, for a file
 * item whose file is not on the device yet, the download mark.
 */
public class WatermarkAdapter extends PatternAdapter {
    public boolean downloadEnabled;
    public boolean labelEnabled;

    public WatermarkAdapter(List<StickerItem> items, Context context, int layoutId) {
        super(items, context, layoutId);
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
        notifyDataSetChanged();
    }

    public void setLabelEnabled(boolean labelEnabled) {
        this.labelEnabled = labelEnabled;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        StickerItem item = items.get(position);
        if (holder.labelView != null) {
            // The text is set even when the label is hidden, so turning labelEnabled on needs no
            // new data.
            holder.labelView.setText(item.name);
        }
        show(holder.labelView, labelEnabled);
        // File existence is checked on disk at every bind, so once the file exists the mark
        // disappears at the next rebind.
        show(holder.downloadView, downloadEnabled && item.getType() == StickerItem.TYPE_FILE
                && (item.filePath == null || !new File(item.filePath).exists()));
    }
}
