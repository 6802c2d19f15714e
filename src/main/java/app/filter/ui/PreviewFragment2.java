/*
 * Shows a swipeable pager of sticker previews, with arrow buttons to step between pages and an
 * action for each page. The adapter is built from the list passed to setItems, so that list must
 * be set before the view is created. Tapping an item of type 1 does one of three things: it
 * downloads the item, opens a premium dialog, or asks for a rewarded ad. Tapping any other type
 * goes straight to the host's EditorCallback. A watched ad stores the sticker and its position in
 * fields, and the reward listener registered in onCreateView downloads that stored item. A
 * successful download tells the host, marks the item with status 2 and relabels the page's button.
 */
package app.filter.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garreza.photo.widgets.PreviewViewPager;

import app.ads.sdk.reward.helper.AdCallback;
import app.ads.sdk.reward.helper.AdHelper;
import app.filter.core.adapter.PreviewAdapter;
import com.garreza.photo.util.AppState;
import com.garreza.photo.shop.item.EditorCallback;
import app.filter.core.model.entity.StickerItem;
import app.filter.core.util.Downloader;
import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.helper.ShopRouter;

import filtersforselfie.sweet.face.camera.R;

import java.util.List;

public class PreviewFragment2 extends Fragment {

    /**
     * Pages are found by the tag "preview" followed by their position, so labels can be changed
     * after the page has been built.
     */
    public PreviewViewPager vpg_preview_img;

    public PreviewAdapter adapter;
    /**
     * Read only when onCreateView builds the adapter, so a later setItems call does not reach the
     * pager.
     */
    public List<StickerItem> items;
    public EditorCallback callback;
    public Downloader downloader;
    public FragmentActivity activity;
    /**
     * Holds the sticker waiting for an ad reward. It is written in onAdWatched and read by the
     * reward listener, together with position below.
     */
    public StickerItem item;
    public int position;
    public android.os.Handler handler;
    /**
     * Counts failed rewarded-ad attempts across all items. Failures at counts 0 to 3 show a wait
     * message. The fifth failure, at count 4, downloads the item without an ad.
     */
    public int clickCount=0;

    /**
     * Only the stored position is read back, and it selects the first page shown.
     */
    public static PreviewFragment2 newInstance(int itemPos, boolean isShowCloseButton) {
        Bundle args = new Bundle();
        args.putInt("position", itemPos);
        args.putBoolean("is_frame", isShowCloseButton);
        PreviewFragment2 fragment = new PreviewFragment2();
        fragment.setArguments(args);

        return fragment;

    }

    public PreviewFragment2() {
    }

    /**
     * If the shop fragment's panel is open, closing it takes priority over removing this fragment.
     * The else branch needs activity, which onCreateView sets.
     */
    public void closePreview() {
        ShopFragment shopFragment = FragmentNavigator.findShopFragment(getActivity());
        if (shopFragment != null && shopFragment.isPanelOpen()) {
            shopFragment.closePanel();
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    /**
     * Clears the adapter's locked state and rebuilds the pages. It is used after a premium unlock.
     */
    public final void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.setLocked(false);
            adapter.notifyDataSetChanged();
        }
    }

    public class PreviewItemListener implements PreviewAdapter.OnItemActionListener {

        @Override
        public void onCloseClicked(View view) {
            closePreview();
        }


        @Override
        public void onItemClicked(View view, StickerItem sticker, int position) {
            // Type 1 items are handled here as downloadable; every other type is handed to the
            // host unchanged.
            if (sticker.getType() == 1) {
                if (sticker.isPremium()) {
                    boolean isPremium = ShopRouter.isPremium(activity);
                    if (isPremium) {
                        downloadItem(sticker, position,false);
                    } else {
                        // On unlock, premium status is checked again before the pages refresh. The
                        // item is not downloaded here, so the user must tap it again.
                        FragmentNavigator.showPremiumDialog(activity, R.id.fml_preview_buy_premium_dialog, false, new ShopFragment.PremiumListener() {
                            @Override
                            public void onPremiumUnlocked() {
                                if (ShopRouter.isPremium(activity)) {
                                    notifyAdapterChanged();
                                }
                            }
                        });
                    }
                } else {
                    AdHelper.showRewardedAd(activity, new AdCallback() {
                        @Override
                        public void onAdWatched() {
                            // Only records the choice. The download starts when the reward
                            // listener from onCreateView reports true.
                            item=sticker;
                            PreviewFragment2.this.position=position;
                        }

                        @Override
                        public void onAdFailed() {
                            if(clickCount>3){
                                downloadItem(sticker, position,false);
                            } else {
                                // After two seconds, the wait message is replaced by the
                                // watch-video label, unless a download finished in the meantime
                                // and set the label to "use".
                                handler.postDelayed(() -> {
                                    // Skip if the pager or the activity is already gone
                                    if (vpg_preview_img != null && activity != null) {
                                        View view = vpg_preview_img.findViewWithTag("preview" + position);
                                        if (view != null) {
                                            TextView txtDownload = view.findViewById(R.id.txt_preview_download);

                                            if (txtDownload != null) {
                                                if(!txtDownload.getText().equals(activity.getString(R.string.use)))
                                                txtDownload.setText(activity.getString(R.string.download_watch_video));
                                            }
                                        }
                                    }
                                }, 2000);

                                View view = vpg_preview_img.findViewWithTag("preview" + position);
                                if (view != null){

                                    TextView txtDownload = view.findViewById(R.id.txt_preview_download);

                                    if (txtDownload != null){

                                        txtDownload.setText("PLEASE WAIT FOR LOADING ADS");
                                    }
                                }
                            }
                            // Counted after every failure, including the one that falls back to a
                            // direct download.
                            clickCount++;
                        }
                    });
                }
            } else {
                if (callback != null) {
                    callback.onItemSelected(sticker, position);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
        activity = getActivity();

        Bundle args = getArguments();
        int startPosition = 0;
        if (args != null) {
            startPosition = args.getInt("position");
        }
        // Bound to the main looper, so the delayed label change runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        downloader = new Downloader(getActivity());
        getArguments().getBoolean("is_frame", false);
        boolean isPremium = ShopRouter.isPremium(activity);

        // The premium flag is read once here. notifyAdapterChanged is what later unlocks the
        // pages.
        adapter = new PreviewAdapter(getActivity(), items, getString(R.string.upgrade_premium), isPremium);
        adapter.setListener(new PreviewItemListener());
        // Clicking the arrows only reads vpg_preview_img at click time, and by then the assignment
        // below has run.
        AdHelper.setRewardListener(getActivity(), res-> {
            if(res)
            {
                if(item!=null){
                    downloadItem(item, this.position, false);

                }
            }
            else {
                // A false result means the reward was not granted, so nothing is downloaded.
                Toast.makeText(activity,getString(R.string.watch_entire_video),Toast.LENGTH_SHORT).show();
            }
        });

        final View imvArrowLeft = layout.findViewById(R.id.imv_preview_arrow_left);

        imvArrowLeft.setOnClickListener(view -> {
            int currentItem = vpg_preview_img.getCurrentItem();
            if (currentItem > 0) {
                vpg_preview_img.setCurrentItem(currentItem - 1);
            }
        });

        final View imvArrowRight = layout.findViewById(R.id.imv_preview_arrow_right);

        imvArrowRight.setOnClickListener(view -> {
            int currentItem = vpg_preview_img.getCurrentItem();
            // Stops at the last page. For example, with 5 pages, index 4 does not advance.
            if (currentItem < adapter.getCount() - 1) {
                vpg_preview_img.setCurrentItem(currentItem + 1);
            }
        });


        vpg_preview_img = layout.findViewById(R.id.vpg_preview_img);
        // ViewPager keeps up to three pages on each side of the current one, so findViewWithTag
        // can still reach nearby pages after a swipe.
        vpg_preview_img.setOffscreenPageLimit(3);
        vpg_preview_img.setAdapter(adapter);
        vpg_preview_img.setCurrentItem(startPosition);
        // The page listener is added after this call, so the arrows for the first page are set
        // here.
        updateArrows(startPosition, imvArrowLeft, imvArrowRight);

        vpg_preview_img.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateArrows(position, imvArrowLeft, imvArrowRight);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement EditorCallback throws ClassCastException; the
            // exception is caught and callback stays null.
            this.callback = (EditorCallback) context;
        } catch (final ClassCastException e) {
            // Host does not implement the callback; it stays unset
        }
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    /**
     * showInterstitial only adds an interstitial ad after success. Every call in this class passes
     * false.
     */
    public final void downloadItem(StickerItem item, int position, boolean showInterstitial) {
        Downloader.DownloadListener listener = new Downloader.DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> files) {
                // The host hears first, while the item still reads as not downloaded, so it can
                // refresh the item's row.
                if (callback != null) {
                    callback.onItemDownloaded(item, position);
                }
                // update download status
                StickerItem itemDownloaded = item;
                // The match is by name, ignoring case, and only the first matching entry is
                // updated.
                for (StickerItem shopItem : AppState.shopData.getItems()) {
                    if (shopItem.getName().equalsIgnoreCase(itemDownloaded.getName())) {
                        shopItem.setStatus(2);
                        break;
                    }
                }

                // Also set on the item passed in, because it may be a different object from the
                // matching entry in the shared shop data.
                item.setStatus(2);

                {
                    // The page view exists only while the pager keeps it, so a page that has been
                    // dropped keeps its old label until the adapter rebuilds it.
                    View view = vpg_preview_img.findViewWithTag("preview" + position);
                    if (view != null) {

                        TextView txtDownload = view.findViewById(R.id.txt_preview_download);
                        if (txtDownload != null)
                            txtDownload.setText(activity.getString(R.string.use));
                    }
                }

                if (showInterstitial) AdHelper.showInterstitialAd(activity, null);
            }

            @Override
            public void onFailure() {

            }
        };
        // The item's name is passed for two arguments. The listener above runs when the downloader
        // reports a result.
        downloader.download(activity, item.getUrl(), item.getFileName(), item.getName(), item.getName(), listener, item.getSavePath());
    }

    /**
     * The left arrow hides at index 0 and the right arrow at count minus 1. For example, with 5
     * pages, position 4 shows only the left arrow. With a single page, both arrows are hidden.
     */
    public final void updateArrows(int position, View arrowLeft, View arrowRight) {
        if (position == 0) arrowLeft.setVisibility(View.INVISIBLE);
        else arrowLeft.setVisibility(View.VISIBLE);
        if (position == adapter.getCount() - 1) arrowRight.setVisibility(View.INVISIBLE);
        else arrowRight.setVisibility(View.VISIBLE);
    }
}
