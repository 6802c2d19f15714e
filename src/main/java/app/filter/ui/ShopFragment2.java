/*
 * Builds a materials shop screen: a category chip row, a searchable material list inside a nested
 * scroll view that pages on reaching the bottom, and a premium list. onCreate captures the
 * activity, and onCreateView builds the views and, when the network is available, creates the
 * MaterialAdapter from AppState.shopData. Creating that adapter fires one native ad request per
 * page, and the loaded ads are handed to the adapter once every request has reported back. A
 * separate promotional ad fetched through AdClient is kept in nativeAd and bound once, guarded by
 * adShown, to a view the adapter reports as attached. The category must be set through
 * setCategoryFromType before onCreateView to lock the list to that category.
 */
package app.filter.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.garreza.photo.custom.NestedScrollViewClickFixed;
import com.garreza.photo.widgets.textview.TextViewProximaRegular;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.ads.nativead.AdCallback;
import app.ads.nativead.AdLoader;
import app.ads.nativead.AdRequestBuilder;
import app.filter.adapter.MaterialAdapter;
import app.filter.adapter.StickerAdapter;
import com.garreza.photo.api.AdClient;
import com.garreza.photo.shop.item.EditorCallback;
import app.filter.core.model.entity.StickerItem;
import app.filter.editor.widget.SpaceItemDecoration;
import app.filter.manager.AppConfig;
import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.model.AdResponse;
import com.garreza.photo.model.NativeAd;
import app.filter.model.StickerInfo;
import com.garreza.photo.view.ActionHandler;
import com.garreza.photo.util.AppState;
import com.garreza.photo.util.DensityUtils;
import app.filter.util.LogUtils;
import com.garreza.photo.util.NetworkUtils;
import app.filter.util.ScreenUtils;
import app.filter.util.ViewUtils;
import com.squareup.picasso.Picasso;

import filtersforselfie.sweet.face.camera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopFragment2 extends Fragment {
  public EditText searchView;
  public FragmentActivity activity;
  public ProgressBar progressBar;
  public NestedScrollViewClickFixed scrollView;
  public EditorCallback clickListener;
  public RecyclerView topicList;
  public ArrayList<String> tags;
  public StickerAdapter stickerAdapter;
  public LinearLayout noConnectionView;
  public BackListener backListener;
  /**
   * Static, so it is shared by every instance: onCreate sets it true and highlightSelected sets it
   * false, which makes onLoaded ignore ad results.
   */
  public static boolean loadingEnabled = true;
  public LinearLayout emptyView;
  public MaterialAdapter materialAdapter;
  public String category = "";
  public NativeAd nativeAd;
  public View downloadButton;
  public View adView;
  /**
   * Becomes true once nativeAd is bound; the chip row's "all" callback clears it so a rebuilt ad
   * row can be bound again.
   */
  public boolean adShown = false;
  public RecyclerView shopList;
  public RecyclerView downloadedList;
  /**
   * Counts finished ad requests, successes and failures alike; when it reaches expectedCount the
   * collected ads go to the adapter.
   */
  public int completedCount = 0;
  public int expectedCount = 0;
  /**
   * Start offsets of the page requests, read in onLoaded by completion order: the n-th callback to
   * finish takes the n-th offset, whichever request it belongs to.
   */
  public List<Integer> pageOffsets;
  /**
   * Reset to 1 for each adapter and raised after each loaded ad, so the second loaded ad gets type
   * 32 and the others get type 4.
   */
  public int sourceType;
  /**
   * Number of ads loaded so far, passed to the adapter through updateLoadedCount.
   */
  public int loadedCount;

  public ShopFragment2() {
  }

  /**
   * Returns false and only closes the preview when one is visible; otherwise removes this fragment
   * and returns true.
   */
  public boolean onBackPressed() {
    ViewUtils.hideKeyboard(activity);
    PreviewFragment2 fragment = FragmentNavigator.findPreviewFragment(getActivity());
    if (fragment != null && fragment.isVisible()) {
      fragment.closePreview();
      return false;
    } else {
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
      transaction.remove(this);
      transaction.commit();
      return true;
    }
  }

  public void loadNativeAds() {
    // Without a config or an API URL no request is made and nativeAd stays null.
    if (AppState.config == null || TextUtils.isEmpty(AppState.config.getApiUrl())) {
      return;
    }
    // A failed request is ignored, leaving any earlier nativeAd in place.
    AdClient.fetchAds(new Callback<AdResponse>() {
      @Override
      public void onFailure(Call<AdResponse> call, Throwable t) {
      }

      @Override
      public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
        AdResponse body = response.body();
        if (body != null) {
          ArrayList<NativeAd> ads = body.getAds();
          if (ads == null) {
            return;
          }
          String packageName = activity.getApplicationContext()
              .getPackageName();
          // Only responses with one or two ads are used; an empty list or three or more ads leave
          // nativeAd unchanged.
          if (ads.size() == 1) {
            setNativeAd(ads.get(0));
          } else if (ads.size() == 2) {
            // Skip the ad that promotes this app itself.
            if (ads.get(0)
                .getPackageName()
                .equalsIgnoreCase(packageName)) {

              setNativeAd(ads.get(1));
            } else {
              setNativeAd(ads.get(0));
            }
          }
        }
      }
    }, AppState.config.getApiUrl());
  }

  /**
   * Items of type 2; an empty result hides downloadedList in onCreateView.
   */
  public final List<StickerItem> getPremiumItems() {
    List<StickerItem> premiumItems = new ArrayList<>();
    if (AppState.shopData != null) {
      if (AppState.shopData.getItems() != null) {
        for (StickerItem item : AppState.shopData.getItems()) {
          if (item.getType() == 2) {
            premiumItems.add(item);
          }
        }
      }
    }
    return premiumItems;
  }

  /**
   * A new list of every shop item, empty when shopData or its items are null.
   */
  public final List<StickerItem> getAllItems() {
    List<StickerItem> allItems = new ArrayList<>();
    if (AppState.shopData != null) {
      if (AppState.shopData.getItems() != null) {
        for (StickerItem item : AppState.shopData.getItems()) {
          allItems.add(item);
        }
      }
    }
    return allItems;
  }

  /**
   * Shows the sticker shop container and, in its callback, removes any MaterialFragment found in
   * the activity.
   */
  public void openStickerShop() {
    FragmentNavigator.showFragment(activity,
        R.id.fml_main_sticker_shop_fragment, () -> {
          MaterialFragment materialFragment = FragmentNavigator.findMaterialFragment(activity);
          if (materialFragment != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(materialFragment);
            transaction.commit();
          }
        });
  }

  /**
   * Expects materialAdapter to be set already, since each text change filters it; onCreateView
   * calls this only after creating the adapter.
   */
  public final void setupSearch() {
    searchView.clearFocus();
    searchView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        materialAdapter.getFilter().filter(s);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The search key only hides the keyboard and consumes the event, because the list is
        // already filtered as the user types.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          ViewUtils.hideKeyboard(activity);
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_shop, container, false);
    noConnectionView = view.findViewById(R.id.viewNoConnected);
    scrollView = view.findViewById(R.id.nestedScrollView);
    progressBar = view.findViewById(R.id.progressLoading);
    emptyView = view.findViewById(R.id.viewNoneData);


    // Both placeholder views fill the screen width and the screen height minus
    // ViewUtils.getOffset(activity, 156).
    int emptyViewHeight = ScreenUtils.screenHeight - ViewUtils.getOffset(activity, 156);

    ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
    layoutParams.width = ScreenUtils.screenWidth;
    layoutParams.height = emptyViewHeight;
    emptyView.requestLayout();

    ViewGroup.LayoutParams noConnectionParams = noConnectionView.getLayoutParams();
    noConnectionParams.width = ScreenUtils.screenWidth;
    noConnectionParams.height = emptyViewHeight;
    noConnectionView.requestLayout();
    searchView = view.findViewById(R.id.edt_sticker_shop_search);
    topicList = view.findViewById(R.id.rcvTopicMaterial);
    downloadedList = view.findViewById(R.id.rcv_shop_downloaded_list);
    shopList = view.findViewById(R.id.rcvShopMaterial);

    TextView title = view.findViewById(R.id.tv_title);
    title.setText("Materials Shop");
    ViewCompat.setNestedScrollingEnabled(view.findViewById(R.id.rcvTopicMaterial), false);
    ViewCompat.setNestedScrollingEnabled(shopList, false);
    ViewCompat.setNestedScrollingEnabled(view.findViewById(R.id.rcv_shop_premium_list), false);
    ViewCompat.setNestedScrollingEnabled(view.findViewById(R.id.rcv_shop_downloaded_list), false);

    downloadButton = view.findViewById(R.id.buttonDownload);
    // A preset category hides the download button, as it does when there is no network or no
    // config.
    if (!category.equals("")) {
      downloadButton.setVisibility(View.INVISIBLE);
    }
    // If activity was null, it is fetched again and only a toast is shown; the shop does not open
    // on this click.
    downloadButton.setOnClickListener(v -> {
      if (activity != null) {
        openStickerShop();
      } else {
        activity = getActivity();
        if (activity != null) {
          Toast.makeText(activity, getString(R.string.cannot_open_my_materials), Toast.LENGTH_SHORT).show();
        }
      }
    });
    // Keeps the categories in insertion order, so chip positions follow the shop data; with no
    // data the list is empty.
    LinkedHashSet<String> categories = new LinkedHashSet<>();
    if (AppState.shopData != null && AppState.shopData.getCategories() != null) {
      categories = AppState.shopData.getCategories();
    }
    tags = new ArrayList<>(categories);
    // The "all" callback clears adShown before resetting so the ad row can be bound again; a
    // category callback filters the list by the given tags.
    stickerAdapter = new StickerAdapter(activity, tags, new StickerAdapter.Listener() {
      @Override
      public void onAll() {
        if (materialAdapter != null) {
          adShown = false;
          materialAdapter.reset();
        }
      }

      @Override
      public void onCategory(ArrayList<String> tags, int position) {
        if (materialAdapter != null) {
          materialAdapter.setTags(tags);
        }
      }
    });
    // With zero or one category the chip row would give no real choice, so it is hidden.
    if (tags.size() <= 1) {
      topicList.setVisibility(View.GONE);
    }

    topicList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    topicList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(activity, 8.0F), 1));
    // Offline, neither list gets an adapter and materialAdapter stays null, so search, category
    // locking and paging are never set up.
    if (NetworkUtils.isNetworkAvailable()) {
      topicList.setAdapter(stickerAdapter);
      materialAdapter = createMaterialAdapter(shopList, activity, getAllItems());
      shopList.setAdapter(materialAdapter);
      loadNativeAds();

      // Must run after materialAdapter is assigned, because highlightSelected calls setTags on it.
      highlightSelected(category);
      if (AppState.config != null) {
        noConnectionView.setVisibility(View.GONE);
        setupSearch();
      } else {
        noConnectionView.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.INVISIBLE);
      }

    } else {
      noConnectionView.setVisibility(View.VISIBLE);

      downloadButton.setVisibility(View.INVISIBLE);
    }

    view.findViewById(R.id.btn_back)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The back button does nothing until a listener is registered through setBackListener.
            if (backListener != null) {
              DensityUtils.dismiss(activity);
              backListener.onBack();
            }
          }
        });
    if (getPremiumItems().size() <= 0) {
      downloadedList.setVisibility(View.GONE);
    }
    return view;
  }

  /**
   * Also resets the ad counters and starts the ad requests, so each call begins a new ad batch
   * tied to the returned adapter.
   */
  public final MaterialAdapter createMaterialAdapter(RecyclerView recyclerView,
      Context context, List<StickerItem> items) {

    LinearLayoutManager layoutManager;

    // The inner list cannot scroll vertically, so the nested scroll view scrolls it and its bottom
    // edge triggers paging.
    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    };

    recyclerView.setLayoutManager(layoutManager);
    List<StickerItem> itemsCopy = new ArrayList<>();
    itemsCopy.addAll(items);


    completedCount = 0;
    expectedCount = 0;
    pageOffsets = new ArrayList<>();
    sourceType = 1;

    ArrayList<Integer> offsets = new ArrayList<>();
    ArrayList<StickerItem> adItems = new ArrayList<>();
    int maxSize = items.size();
    // Caps ad requests at three pages: with page size 10, start page 0 and 45 items, maxSize
    // becomes 30 and requests go out for offsets 0, 10 and 20.
    if (maxSize > AppConfig.getPageSize() * 3) {
      maxSize = AppConfig.getPageSize() * 3;
    }

    // One native ad request per page, for at most three pages.
    for (int offset = AppConfig.getStartPage(); offset < maxSize; offset += AppConfig.getPageSize()) {

      pageOffsets.add(offset);
      expectedCount++;
      AdLoader.load(activity, AdRequestBuilder.create()
              .build(activity),
          new AdCallback() {
            @Override
            public void onFailed() {
              // Failures count toward completion so the ads that did load are still delivered once
              // the batch ends.
              completedCount++;
              if (completedCount >= expectedCount) {
                // The ads loaded by the other requests still go to the adapter, which then
                // finishes loading.
                if (materialAdapter != null) {
                  materialAdapter.updateLoadedCount(loadedCount);
                  materialAdapter.addItems(adItems, offsets);
                }
              }
            }

            @Override
            public void onLoaded(Object ad) {
              if (loadingEnabled) {
                completedCount++;
                if (ad != null) {
                  // Wraps the loaded ad as a list item whose position is the page offset taken by
                  // completion order.
                  StickerItem item = new StickerInfo(ad);
                  // sourceType 1 gives type 4, then 2 gives 32, then 3 gives 4 again.
                  item.setType(sourceType == 2 ? 32 : 4);
                  adItems.add(item);
                  int offset = pageOffsets.get(completedCount - 1);
                  offsets.add(offset);
                  sourceType++;
                  loadedCount++;
                }

                if (completedCount >= expectedCount) {
                  if (materialAdapter != null) {
                    materialAdapter.updateLoadedCount(loadedCount);
                    materialAdapter.addItems(adItems, offsets);
                  }
                }
              } else {
                // With loading disabled the result is neither counted nor added, so this path
                // never delivers the batch.
                LogUtils.log("lenahhhh", "onLoaded Fail: ");
              }
            }
          });
    }

    MaterialAdapter.OnItemClickListener listener = new MaterialAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(StickerItem item, List<StickerItem> list, int position) {
        if (activity != null) {
          ViewUtils.hideKeyboard(activity);
        }
        // Type 1 items open the preview at the clicked position; every other type goes to the host
        // callback, if any.
        if (item.getType() == 1) {
          openPreviewFragment(list, position, false);
        } else {
          if (clickListener != null) {
            clickListener.onItemSelected(item, position);
          }
        }
      }
    };
    // The adapter receives both the copy and the original list; the copy was made before any
    // filtering.
    materialAdapter = new MaterialAdapter(progressBar, layoutManager, null,
        getActivity(), itemsCopy, items, getContext(),
        listener);

    // A shown loader hides the empty view and enables outer scrolling; a hidden one shows the
    // empty view and disables scrolling.
    materialAdapter.setOnLoadingListener(new MaterialAdapter.OnLoadingListener() {
      @Override
      public void onShow() {
        if (emptyView != null) {
          emptyView.setVisibility(View.GONE);
        }
        if (scrollView != null) {
          scrollView.setScrollingEnabled(true);
        }
      }

      @Override
      public void onHide() {
        if (emptyView != null) {
          emptyView.setVisibility(View.VISIBLE);
        }
        if (scrollView != null) {
          scrollView.setScrollingEnabled(false);
        }
      }
    });

    scrollView.setOnScrollChangeListener(new NestedScrollViewClickFixed.OnScrollListener() {
      @Override
      public void onScrollChange(NestedScrollViewClickFixed scroller, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View content = scroller.getChildAt(0);
        // The bottom is reached when scrollY equals content height minus viewport height: for
        // example 2400 - 1600 = 800.
        int bottomScrollY = (content.getMeasuredHeight() - scroller.getMeasuredHeight());
        if (scrollY == bottomScrollY) {
          if (materialAdapter != null) {
            if (materialAdapter.canLoadMore()) {
              Log.d("lena", "onScrollChange: ");
              materialAdapter.loadMore();
              // The adapter's offset moves ahead one page only after a one-second delay on the
              // main thread.
              Handler handler = new Handler(Looper.getMainLooper());
              Runnable runnable = () -> {
                int offset = materialAdapter.getOffset() + materialAdapter.getPageSize();
                materialAdapter.setOffset(offset);
              };
              handler.postDelayed(runnable, 1_000);

            }
          }
        }
      }
    });

    // Every attached view goes to bindNativeAd, which records it but binds only while adShown is
    // false.
    materialAdapter.setOnViewAttachListener(new MaterialAdapter.OnViewAttachListener() {
      @Override
      public void onAttach(View v) {
        bindNativeAd(v);
      }
    });

    return materialAdapter;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      clickListener = (EditorCallback) context;
    } catch (final ClassCastException e) {
    }
  }

  public void setBackListener(BackListener listener) {
    backListener = listener;
  }

  /**
   * Covers an ad that arrives after a view was attached; one that arrives earlier is bound when
   * the next view attaches.
   */
  public final void setNativeAd(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
    if (!adShown && adView != null) {
      bindNativeAd(adView);
    }
  }

  public final void openPreviewFragment(List<StickerItem> listSticker, int selectedPosition,
      boolean isRemovable) {

    FragmentNavigator.addPreviewFragment(activity,
        R.id.fml_preview_thumb_fragment, listSticker,
        selectedPosition,
        isRemovable);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Everything later in this fragment relies on this field, so onCreate must run before
    // onCreateView; it also re-enables ad loading for all instances.
    activity = getActivity();

    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    loadingEnabled = true;
    new ActionHandler(activity);
  }

  /**
   * An empty category does nothing. Otherwise ad loading is turned off through the static flag,
   * the category's chip is selected and the list shows only that category. After the next layout
   * of the chip row, the selected chip stops taking clicks and every other chip shows its lock view.
   */
  public final void highlightSelected(String category) {
    if (TextUtils.isEmpty(category)) {
      return;
    }
    loadingEnabled = false;
    StickerAdapter categoryAdapter = this.stickerAdapter;
    if (categoryAdapter != null) {
      // The chosen index is stored on the adapter now, but the chip views change only after the
      // next layout pass.
      int index = categoryAdapter.indexOfCategory(category);
      categoryAdapter.selected = index;
      materialAdapter.setTags(new ArrayList<>(Collections.singletonList(category)));
      topicList.getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              // The listener removes itself so the chip changes run once.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                topicList.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
              } else {
                topicList.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
              }
              if (tags != null) {
                for (int i = 0; i < tags.size(); i++) {
                  if (i == index) {
                    // Only chips that are laid out have a holder, so chips off screen at that
                    // moment get no change.
                    StickerAdapter.ItemHolder holder = (StickerAdapter.ItemHolder) topicList.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                      holder.itemView.setClickable(false);
                    }
                  } else {
                    StickerAdapter.ItemHolder holder = (StickerAdapter.ItemHolder) topicList.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                      holder.lockView.setVisibility(View.VISIBLE);
                    }
                  }
                }
              }
            }
          });
    }
  }

  /**
   * Redraws only the row at the given adapter position.
   */
  public void selectItem(int position) {
    if (materialAdapter != null) {
      materialAdapter.notifyItemChanged(position);
    }
  }

  /**
   * 0 clears the category, 2311 to 2313 map to sticker, frame and background, and any other value
   * leaves it unchanged.
   */
  public void setCategoryFromType(int type) {
    if (type == 0) {
      category = "";
    } else {
      if (type == 2311) {
        category = "sticker";
      } else if (type == 2312) {
        category = "frame";
      } else if (type == 2313) {
        category = "background";
      }
    }
  }

  /**
   * The view is recorded even when no ad is bound, so setNativeAd can bind a later ad to it.
   */
  public final void bindNativeAd(View adView) {
    this.adView = adView;
    if (nativeAd != null && !adShown) {
      adShown = true;
      UnifiedNativeAdView adContainer = adView.findViewById(R.id.tnaRoot);

      RoundedImageView icon = adContainer.findViewById(R.id.ad_app_icon);
      CardView imageLayout = adContainer.findViewById(R.id.backgroundTransparent);
      TextView headline = adContainer.findViewById(R.id.ad_headline);
      TextView descriptionText = adContainer.findViewById(R.id.ad_body);
      ImageView image = adContainer.findViewById(R.id.imvCover);
      ((TextViewProximaRegular) adContainer.findViewById(R.id.advertiserView)).setText(
          nativeAd.getBody());

      Button callToAction = adContainer.findViewById(R.id.ad_call_to_action);
      icon.postInvalidate();
      Picasso.with(activity)
          .load(nativeAd.getIconUrl())
          .into(icon);

      Picasso.with(activity)
          .load(nativeAd.getCoverUrl())
          .into(image);
      headline.setText(nativeAd.getHeadline());
      descriptionText.setText(nativeAd.getBody());
      callToAction.setText(nativeAd.getCtaText());

      // The cover is sized 16:9 to the screen width minus a margin: a width of 1080 minus 40 gives
      // 1040, and a height of 585.
      int width = getResources().getDisplayMetrics().widthPixels - (int) (getResources().getDimension(
          R.dimen.dimen_5x));
      int height = (int) (width * 9f / 16f);
      ViewGroup.LayoutParams imageParams = image.getLayoutParams();
      imageParams.height = height;
      image.requestLayout();

      // The cover, card and button clicks all open the ad's package name, and do nothing when it
      // is empty.
      image.setOnClickListener(v -> {
        if (!ViewUtils.isEmpty(nativeAd.getPackageName())) {
          ViewUtils.openLink(nativeAd.getPackageName(), activity);
        }
      });

      ViewGroup.LayoutParams cardParams = imageLayout.getLayoutParams();
      cardParams.height = height;
      imageLayout.requestLayout();

      imageLayout.setOnClickListener(v -> {
        if (!ViewUtils.isEmpty(nativeAd.getPackageName())) {
          ViewUtils.openLink(nativeAd.getPackageName(), activity);
        }
      });

      callToAction.setOnClickListener(v -> {
        if (!ViewUtils.isEmpty(nativeAd.getPackageName())) {
          ViewUtils.openLink(nativeAd.getPackageName(), activity);
        }
      });
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  public interface BackListener {
    void onBack();
  }
}
