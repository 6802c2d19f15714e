/*
 * Shows the glitch effects as a horizontal strip in which the Callback supplies every item's name,
 * preview bitmap and the count. A tap only reports the item's position through onItemSelected. The
 * highlight changes only when the owner calls setSelectedPosition, which rebinds every item so the
 * colour moves.
 */
package app.filter.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** The glitch effect strip: one thumbnail and name per item, the selected one highlighted. */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    public final Callback callback;
    /**
     * -1 matches no position, so no item is highlighted until setSelectedPosition is called.
     */
    public int selectedPosition = -1;

    public interface Callback {
        android.graphics.Bitmap createPreview(String name);

        void onItemSelected(int position);

        int getCount();

        String getName(int position);
    }

    public EffectAdapter(Callback callback) {
        this.callback = callback;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind is used because both the old and the new highlighted item must be redrawn,
        // and only one of them is known here.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = Holder.create(parent);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String name = callback.getName(position);
        holder.name.setText(name);
        // createPreview runs on every bind, including the full rebind after each selection change,
        // so its cost is paid again for every visible item.
        holder.image.setImageBitmap(callback.createPreview(name));
        holder.name.setTextColor(position == selectedPosition ? Color.rgb(250, 50, 107) : Color.DKGRAY);
        // The position is read when the tap happens rather than captured at bind time, so it stays
        // correct after items move without a rebind.
        holder.itemView.setOnClickListener(v -> callback.onItemSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return callback.getCount();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        public Holder(LinearLayout item, ImageView image, TextView name) {
            super(item);
            this.image = image;
            this.name = name;
        }

        /** A strip item, 72 dp wide: a 64 dp thumbnail over its name. */
        public static Holder create(ViewGroup parent) {
            // Pixel sizes come from dp times density; at density 2.0 the item is 144 px wide and
            // the thumbnail is 128 px square.
            float density = parent.getResources().getDisplayMetrics().density;
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            // RecyclerView.LayoutParams is needed because this view becomes a direct child of the
            // RecyclerView, and MATCH_PARENT makes it fill the strip's height.
            item.setLayoutParams(new RecyclerView.LayoutParams((int) (72 * density), ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView image = new ImageView(parent.getContext());
            item.addView(image, new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));
            TextView name = new TextView(parent.getContext());
            name.setGravity(Gravity.CENTER);
            item.addView(name);
            return new Holder(item, image, name);
        }
    }
}
