/*
 * Shows texture or overlay thumbnails in a strip. Position 0 always shows sourceBitmap and the
 * other positions decode their drawable at reduced size. A tap on a position no greater than
 * maxIndex makes it the selected item, repaints the strip and tells positionListener. Every tap,
 * selectable or not, is then passed to selectionListener, which decides what happens.
 */
package app.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The texture or overlay strip: item 0 shows the photo ("none"), the others their image. The
 * selected item gets the selected colour as background.
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.Holder> {
    public Bitmap sourceBitmap;
    /**
     * Sets both the item count and the image of each position; the entry at index 0 is never
     * decoded because position 0 shows sourceBitmap.
     */
    public final int[] drawableIds;
    public final SelectionListener selectionListener;
    public PositionListener positionListener;
    /**
     * thumbSize only sets the decode sample size, while the cell is fixed at 64 dp. The padding
     * lets the background colour show as a frame around the image.
     */
    public final int normalColor, selectedColor, thumbSize, padding;
    public final Context context;
    public int maxIndex;
    /**
     * Starts at 0, so the "none" item is highlighted until a selection is made.
     */
    public int selected;

    public interface SelectionListener {
        void onItemSelected(int position);
    }

    public interface PositionListener {
        void onPositionSelected(int position);
    }

    public FilterListAdapter(Bitmap sourceBitmap, int[] drawableIds, SelectionListener selectionListener, int normalColorRes,
                             int selectedColorRes, int thumbSize, int padding, Context context, int maxIndex) {
        this.sourceBitmap = sourceBitmap;
        this.drawableIds = drawableIds;
        this.selectionListener = selectionListener;
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.thumbSize = thumbSize;
        this.padding = padding;
        this.context = context;
        this.maxIndex = maxIndex;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void updateBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // Rebinds every item, although only position 0 shows the bitmap.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int side = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(padding, padding, padding, padding);
        image.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        if (position == 0) {
            image.setImageBitmap(sourceBitmap);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The divisor 1000 against thumbSize picks the sample size. For example, thumbSize 100
            // gives inSampleSize 10, so a 1000 px image decodes at about 100 px. Any thumbSize
            // above 1000, or of zero or less, falls back to 1 (full size), because the divisor is
            // clamped to at least 1.
            options.inSampleSize = Math.max(1, 1000 / Math.max(1, thumbSize));
            image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), drawableIds[position], options));
        }
        image.setBackgroundColor(position == selected ? selectedColor : normalColor);
        image.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            // Items past maxIndex stay unselected: the listener decides whether they apply.
            if (at <= maxIndex) {
                setSelected(at);
                if (positionListener != null) positionListener.onPositionSelected(at);
            }
            // Runs even for positions past maxIndex. Those taps reach the listener but leave the
            // highlight and positionListener untouched.
            selectionListener.onItemSelected(at);
        });
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(ImageView image) {
            super(image);
        }
    }
}
