/*
 * Builds the shop's full-screen preview pages, one per item. Each page gets a name, an image and
 * an action label chosen from the item's download state, its type, isPremium and the adapter's
 * locked flag. Both the close tap and the action tap go to the listener, which must be set before
 * the user can tap. The pages are tagged "preview" plus their position so callers can find a page
 * by that tag.
 */
package app.filter.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.filter.core.model.entity.StickerItem;
import filtersforselfie.sweet.face.camera.R;

/**
 * The pages of the shop's item preview, each tagged "preview" + position. The action label says
 * what a tap does: use a downloaded or free item, buy premium while a premium item is locked, or
 * download after a video.
 */
public class PreviewAdapter extends PagerAdapter {
    public final Context context;
    public final List<StickerItem> items;
    public final String premiumLabel;
    public boolean locked;
    public OnItemActionListener listener;

    public PreviewAdapter(Context context, List<StickerItem> items, String premiumLabel, boolean isPremium) {
        this.context = context;
        this.items = items;
        this.premiumLabel = premiumLabel;
        // Items start locked unless the caller says the user is premium.
        this.locked = !isPremium;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        // The change shows only after a notifyDataSetChanged. getItemPosition then makes every
        // page be rebuilt, and the labels are chosen again.
        this.locked = locked;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that every page is out of date, so a notify destroys
        // and re-creates all pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerItem item = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_preview_page, container, false);
        page.setTag("preview" + position);
        ((TextView) page.findViewById(R.id.txt_preview_name)).setText(item.getName());
        TextView action = page.findViewById(R.id.txt_preview_download);
        // For example, a premium item of type 1 that is not downloaded shows premiumLabel while
        // locked and "download" once unlocked. A free item of type 1 that is not downloaded always
        // asks for a video.
        if (item.isDownloaded() || item.getType() != 1)
            action.setText(R.string.use);
        else if (item.isPremium() && locked)
            action.setText(premiumLabel);
        else if (item.isPremium())
            action.setText(R.string.download);
        else
            action.setText(R.string.download_watch_video);
        ImageView image = page.findViewById(R.id.imv_preview_image);
        if (!TextUtils.isEmpty(item.getThumbUrl()))
            Picasso.with(context).load(item.getThumbUrl()).into(image);
        page.findViewById(R.id.imv_preview_close).setOnClickListener(v -> listener.onCloseClicked(v));
        // The item and position are captured when the page is built; because each notify rebuilds
        // every page, they never refer to an old list.
        action.setOnClickListener(v -> listener.onItemClicked(v, item, position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnItemActionListener {
        void onCloseClicked(View view);

        void onItemClicked(View view, StickerItem item, int position);
    }
}
