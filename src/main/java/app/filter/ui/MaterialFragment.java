/*
 * Shows a screen listing the shop items whose status is 2. A horizontal category strip narrows
 * that list by tags, a search box filters it by text, an empty-state panel fills the space when
 * nothing is listed, and an optional promoted-app card is fetched over the network. onCreate
 * stores the host activity in `activity`, and onCreateView then uses it to build the helpers, both
 * lists and the search box. Both lists read the shared AppState.shopData. The category and search
 * callbacks act on `adapter`, which setupDownloadedList creates. loadApps picks one entry into
 * selectedApp, and populateAdView renders it and later shrinks the empty-state panel to make room.
 */
package app.filter.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.filter.adapter.DownloadedMaterialAdapter;
import app.filter.adapter.StickerAdapter;
import com.garreza.photo.api.AdClient;
import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.model.AdResponse;
import com.garreza.photo.model.NativeAd;
import com.garreza.photo.view.ActionHandler;
import com.garreza.photo.util.AppState;
import com.garreza.photo.util.DensityUtils;
import app.filter.util.ViewUtils;
import app.filter.editor.widget.SpaceItemDecoration;
import app.filter.core.model.entity.StickerItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import filtersforselfie.sweet.face.camera.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MaterialFragment extends Fragment {
    public FragmentActivity activity;
    public RecyclerView topicRecycler;
    public DownloadedMaterialAdapter adapter;
    public RecyclerView downloadedRecycler;
    public ActionHandler loadingHelper;
    public LinearLayout noDataLayout;
    /**
     * Set only by loadApps just before populateAdView. The click handlers read it when tapped, so
     * they open whichever entry was selected last.
     */
    public NativeAd selectedApp;
    public RelativeLayout adContainer;
    /**
     * thumbnailWidth and thumbnailSize are pixel values filled in by computeThumbnailSizes during
     * onCreateView.
     */
    public float thumbnailWidth;
    public float thumbnailSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_downloaded, container, false);
        // activity is assigned in onCreate(), so onCreate() must already have run when the view is built.
        loadingHelper = new ActionHandler(activity);
        noDataLayout = view.findViewById(R.id.viewNoneData);

        // The empty-state panel spans the full screen width and the screen height minus 230dp. For
        // example, on a 1920px screen at density 3, 230dp is 690px, which leaves 1230px.
        noDataLayout.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        noDataLayout.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230,
                getResources().getDisplayMetrics()));

        // The layout params were changed in place, so requestLayout is needed for the new size to
        // be measured.
        noDataLayout.requestLayout();
        ViewUtils.hideKeyboard(activity);
        adContainer = view.findViewById(R.id.llMyAds);
        // The back button removes whatever fragment FragmentNavigator.findMaterialFragment
        // returns, which need not be this instance. When it returns null the tap does nothing.
        view.findViewById(R.id.btn_back).setOnClickListener(v -> {
            MaterialFragment fragment = FragmentNavigator.findMaterialFragment(activity);
            if (fragment != null) {
                ViewUtils.hideKeyboard(activity);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        });
        // setupTopicList runs before adapter exists, so its callbacks check for null. The search
        // watcher has no such check and relies on setupDownloadedList having run before any text
        // is typed.
        setupTopicList(view);
        setupSearch(view);
        setupDownloadedList(view);
        computeThumbnailSizes();
        loadApps();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so that the helpers, listeners and ad callbacks built later all use the same
        // activity reference.
        this.activity = getActivity();
    }

    public final void setupSearch(View rootView) {
        EditText searchView = rootView.findViewById(R.id.edt_sticker_shop_search);
        // Clearing focus keeps the search field from starting out focused.
        searchView.clearFocus();
        searchView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-runs the adapter's filter with the whole current text, not
                // just the changed characters.
                MaterialFragment.this.adapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Any other action returns false so the
                // default editor handling still runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                ViewUtils.hideKeyboard(MaterialFragment.this.activity);
                return true;
            }
        });
    }

    /**
     * The empty-state view is shown only when no item passes getDownloadedItems. The adapter's
     * onEmptyChanged(boolean) callback keeps it in step afterwards.
     */
    public final void setupDownloadedList(View rootView) {
        downloadedRecycler = rootView.findViewById(R.id.rcvMaterialDownloaded);
        List<StickerItem> downloadedList = getDownloadedItems();
        if (downloadedList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        // The adapter shares loadingHelper with this fragment and reports item clicks and
        // empty-state changes back through the listener below.
        adapter = new DownloadedMaterialAdapter(activity, downloadedList, loadingHelper, new DownloadedMaterialAdapter.Listener() {
            public void onItemClick(StickerItem item, String path, int position) {
                // Clicks are forwarded to the fragment registered under "ShopFragmentTag" with
                // position -1. If no such fragment exists, the click does nothing.
                ShopFragment2 shopFragment = (ShopFragment2) MaterialFragment.this.activity.getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (shopFragment != null) {
                    shopFragment.clickListener.onItemSelected(item, -1);
                }
            }

            public void onEmptyChanged(boolean isEmpty) {
                MaterialFragment.this.noDataLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        downloadedRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        downloadedRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(activity, 12.0f), 2));
        downloadedRecycler.setAdapter(adapter);
    }

    public final void setupTopicList(View rootView) {
        topicRecycler = rootView.findViewById(R.id.rcvTopicMaterial);
        // The categories are copied into a new list, so the strip's adapter does not hold
        // AppState's own list.
        ArrayList topics = new ArrayList<>(AppState.shopData.getCategories());
        StickerAdapter stickerAdapter = new StickerAdapter(activity, topics, new StickerAdapter.Listener() {
            // Picking a category passes its tags to the downloaded-items adapter, and onAll clears
            // that narrowing with reset().
            public void onCategory(ArrayList<String> tags, int position) {
                if (MaterialFragment.this.adapter != null) {
                    MaterialFragment.this.adapter.setTags(tags);
                }
            }

            public void onAll() {
                if (MaterialFragment.this.adapter != null) {
                    MaterialFragment.this.adapter.reset();
                }
            }
        });
        topicRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        topicRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(activity, 8.0f), 1));
        topicRecycler.setAdapter(stickerAdapter);

        // With one category or none there is nothing to choose between, so the strip is hidden.
        // Nothing in this class shows it again.
        if (topics.size() <= 1) {
            topicRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * This keeps only items whose getStatus() equals 2, in their original order. An empty source yields an
     * empty list.
     */
    public final List<StickerItem> getDownloadedItems() {
        List<StickerItem> downloadedItems = new ArrayList<>();
        for (StickerItem item : AppState.shopData.getItems()) {
            if (item.getStatus() == 2) {
                downloadedItems.add(item);
            }
        }
        return downloadedItems;
    }

    /**
     * Returns false after the transaction on the FragmentNavigator.findMaterialFragment fragment when it reports
     * isVisible(). Otherwise it applies the transaction to this fragment and returns true.
     */
    public boolean onBackPressed() {
        // The keyboard is hidden before either removal path runs.
        ViewUtils.hideKeyboard(activity);
        MaterialFragment existingFragment = FragmentNavigator.findMaterialFragment(activity);
        if (existingFragment != null && existingFragment.isVisible()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(existingFragment);
            transaction.commit();
            return false;
        }

        // Reached when no visible material fragment was found, so this instance removes itself.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
        return true;
    }


    public void loadApps() {
        // No request is made without a non-empty AppState.config.getApiUrl(). A failed request is ignored, so
        // the ad container stays as it was.
        if (AppState.config != null && !TextUtils.isEmpty(AppState.config.getApiUrl())) {
            AdClient.fetchAds(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    AdResponse body = response.body();
                    // The response can arrive after the fragment has left its activity. isAdded()
                    // stops getActivity() and the views from being used in that case.
                    if (body != null && isAdded()) {
                        ArrayList<NativeAd> nativeApps = body.getAds();
                        if (nativeApps == null) return;

                        // With two entries, show the one that is not this app
                        String currentPackage = getActivity().getApplicationContext().getPackageName();
                        // A single entry is shown as it is, even if it names this app. An empty
                        // list or one with three or more entries returns early, which leaves the
                        // card hidden.
                        if (nativeApps.size() == 1) {
                            selectedApp = nativeApps.get(0);
                        } else if (nativeApps.size() == 2) {
                            // Package names are compared ignoring case. For example, with [this
                            // app, other], the second entry is chosen; with [other, this app], the
                            // first is.
                            if (nativeApps.get(0).getPackageName().equalsIgnoreCase(currentPackage)) {
                                selectedApp = nativeApps.get(1);
                            } else {
                                selectedApp = nativeApps.get(0);
                            }
                        } else return;
                        // The card is filled in only after selectedApp has been assigned on one of
                        // the branches above.
                        populateAdView(adContainer);
                    }
                }

                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {
                }
            }, AppState.config.getApiUrl());
        }
    }

    /**
     * AppState.previewWidth of 0 means the width is derived from the screen. Three thumbnails share a row
     * with four dividers. For example, a width of 1016 with 8px dividers gives (1016 - 32) / 3 =
     * 328.
     */
    public final void computeThumbnailSizes() {
        if (AppState.previewWidth == 0) {
            float availableWidth = getContext().getResources().getDisplayMetrics().widthPixels -
                    (getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4);
            float explicitWidth = getContext().getResources().getDimension(R.dimen.preview_thumbnail_width) -
                    (getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2);
            // The smaller of two widths wins: the screen width minus four paddings, or the
            // dimension width minus two paddings. For example, a 1080px screen with 16px padding
            // gives 1016. If the dimension is 800px, it gives 768, so 768 is used.
            thumbnailWidth = Math.min(availableWidth, explicitWidth);
        } else {
            // A non-zero AppState.previewWidth is used as the full width, minus padding on both sides.
            thumbnailWidth = AppState.previewWidth - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2;
        }
        thumbnailSize = (thumbnailWidth - getContext().getResources().getDimension(R.dimen.preview_thumbnail_divider_item) * 4) / 3;
    }

    public final void populateAdView(View adRoot) {
        // The container becomes visible only here, so it appears only once an entry has been
        // chosen.
        adRoot.setVisibility(View.VISIBLE);
        // The headline, body, cover and action views are all looked up inside the tnaRoot ad view,
        // not directly in adRoot.
        UnifiedNativeAdView adView = adRoot.findViewById(R.id.tnaRoot);
        TextView title = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        ImageView imvCover = adView.findViewById(R.id.imvCover);
        TextView btnAction = adView.findViewById(R.id.titleAction);
        // The cover image is loaded from selectedApp.getCoverUrl(), with height 200 and width 0.
        RequestCreator request = Picasso.with(getContext()).load(selectedApp.getCoverUrl());
        request.resize(0, 200);
        // With width 0, Picasso keeps the aspect ratio when resizing to height 200. onlyScaleDown
        // leaves smaller images at their own size instead of enlarging them.
        request.onlyScaleDown();
        request.into(imvCover);
        title.setText(selectedApp.getHeadline());
        body.setText(selectedApp.getBody());
        btnAction.setText(selectedApp.getCtaText());

        // The cover, the action button and the whole ad view share the same handler. ViewUtils.openLink
        // is called only when ViewUtils.isEmpty reports false for the package.
        imvCover.setOnClickListener(v -> {
            if (!ViewUtils.isEmpty(selectedApp.getPackageName())) {
                ViewUtils.openLink(selectedApp.getPackageName(), activity);
            }
        });

        btnAction.setOnClickListener(v -> {
            if (!ViewUtils.isEmpty(selectedApp.getPackageName())) {
                ViewUtils.openLink(selectedApp.getPackageName(), activity);
            }
        });

        adView.setOnClickListener(v -> {
            if (!ViewUtils.isEmpty(selectedApp.getPackageName())) {
                ViewUtils.openLink(selectedApp.getPackageName(), activity);
            }
        });
        // Shrink the empty-state view once the ad has been laid out
        Handler handler = new Handler();
        // The 100 ms delay gives adRoot time to be measured so that getHeight() reflects the card.
        // isAdded() guards against the fragment having been removed in the meantime.
        handler.postDelayed(() -> {
            if (!isAdded()) return;
            // The new height is the screen height minus 310dp minus the card height. For example,
            // at density 3 on a 1920px screen with a 300px card, that is 1920 - 930 - 300 = 690.
            noDataLayout.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310,
                    getResources().getDisplayMetrics()) - adRoot.getHeight());

            noDataLayout.requestLayout();
        }, 100);
    }
}
