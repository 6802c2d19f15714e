/*
 * Runs the home screen: it waits for shop and config data, builds a list of shop items with one
 * embedded ad, and turns each button press into a photo pick that ends in an editor screen or
 * fragment. Each route is keyed by pendingAction, which is read when a gallery, crop or camera
 * result reaches onActivityResult; the image picker's onReady then chooses the editor. The
 * selection fields are shared between the click handlers and openFrameEditor, which reads them and
 * then clears them. Editors are started with request code 404 so their results come back to one
 * branch, and up to three receivers registered in setupViews are removed in onDestroy.
 */
package com.garreza.photo.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.adapter.ThumbnailAdapter;
import com.garreza.photo.api.AdClient;
import com.garreza.photo.base.ActivityConfig;
import com.garreza.photo.base.BaseActivity;
import com.garreza.photo.download.DataDownloader;
import com.garreza.photo.flags.AppFlags;
import app.filter.ui.BlurFragment;
import app.filter.ui.GalleryFragment;
import app.filter.ui.MaterialFragment;
import app.filter.ui.MotionFragment;
import app.filter.ui.PreviewFragment2;
import app.filter.ui.ShopFragment;
import app.filter.ui.ShopFragment2;
import com.garreza.photo.helper.DialogUtils;
import com.garreza.photo.helper.EventTracker;
import com.garreza.photo.helper.FragmentNavigator;
import com.garreza.photo.helper.ImageEditor;
import com.garreza.photo.helper.ShopRouter;
import com.garreza.photo.launcher.ActivityLauncher;
import com.garreza.photo.model.AdResponse;
import com.garreza.photo.model.NativeAd;
import com.garreza.photo.shop.item.EditorCallback;
import app.filter.core.model.entity.StickerItem;
import app.filter.model.StickerInfo;
import com.garreza.photo.sticker.StickerState;
import com.garreza.photo.util.ActionHandler;
import com.garreza.photo.util.ActivityHelper;
import com.garreza.photo.util.AppState;
import com.garreza.photo.util.DensityUtils;
import com.garreza.photo.util.NetworkUtils;
import com.garreza.photo.util.PathUtils;
import app.filter.util.ScreenUtils;
import app.filter.util.ViewUtils;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import photo.editor.core.util.BitmapLoader;
import app.media.picker.ImagePicker;
import com.photo.kit.core.receiver.ProcessReceiver;
import com.photo.kit.core.ui.ActivityView;

import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import permissions.dispatcher.PermissionRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity implements ActivityView, EditorCallback {

    /**
     * Shows the shop items on the home screen; its adapter is built in setupStickerList, so it
     * stays empty until the shop data is ready.
     */
    public RecyclerView shopFreeList;
    /**
     * Kept so the material and download callbacks can remove or refresh entries by package name;
     * it is null until setupStickerList runs, which is why both callers check it.
     */
    public ThumbnailAdapter stickerAdapter;
    /**
     * Package name of a chosen item, sent to the frame editor as selectedSticker; null means none
     * is chosen.
     */
    public String selectedSticker;
    /**
     * The shop item picked from the list. It survives resetSelection and is set back to null by
     * openFrameEditor, by the -3 branch of onReady, and when the sticker shop is closed with back.
     */
    public StickerItem selectedStickerItem;
    /**
     * Set to this activity in setupViews, so list clicks on items whose type is not 1 end in
     * onItemSelected.
     */
    public EditorCallback stickerListener;
    public FragmentActivity fragmentHost;
    public GifImageView loadingGif;

    /**
     * Orientation of the last chosen photo, read from its file in onActivityResult or onNewIntent
     * and passed to every editor; it is not reset between picks, so a failed read keeps the
     * previous value.
     */
    public int orientation = 0;
    public BottomSheetBehavior bottomSheet;
    public View adView;
    public NativeAd nativeAd;
    /**
     * adShown makes fillNativeAdView fill the ad view at most once; hideFrame, when true, makes
     * openFrameEditor send hideFrame and force selectedSticker to "sticker".
     */
    public boolean hideFrame, adShown;
    public RelativeLayout moreLayout;
    /**
     * -1 means no position; it is sent to the frame editor only together with a non-null
     * selectedSticker.
     */
    public int selectedStickerPos = -1;
    /**
     * -1 is the cleared value; the photo, camera, new-intent and untyped item routes set -2 before
     * the pick, and the value reaches the frame editor as selectedFrameType.
     */
    public int selectedFrameType = -1;
    public View loadingListView, noNetworkView;
    public View moreButton;
    //receiver
    public ProcessReceiver processReceiver;

    public MaterialRemovedReceiver materialReceiver;
    public ConnectivityReceiver connectivityReceiver;
    public ImageEditor imageEditor;
    /**
     * True for two seconds after the first back press at the root screen, during which a second
     * press exits.
     */
    public boolean backPressedOnce = false;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run on the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Polls once a second until cameraFile exists, then sets the current flag to the flag value
     * and stops; removeCallbacks also drops any copy that is still queued.
     */
    public Runnable checkImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraFile.exists()) {
                AppFlags.currentFlag = AppFlags.flagValue;
                handler.removeCallbacks(checkImageRunnable);
                Log.e("camera", "image exists");
            } else {
                Log.e("camera", "image =null");
                handler.postDelayed(checkImageRunnable, 1000L);
            }
        }
    };
    public ActionHandler actionHandler;
    public ImagePicker imagePicker;
    public File cameraFile;
    /**
     * Action code that decides where a picked image goes; it is read in onReady, openCutFromIntent
     * and the gallery branch of onActivityResult, and pickImage sets it directly.
     */
    public int pendingAction;
    /**
     * When true, the frame editor is started with openMotion; openFrameEditor resets it after each
     * launch.
     */
    public boolean openMotion;

    /**
     * Only launchState -1 is treated as data not yet loaded, here and in setupViews; any other
     * state skips the download, and setupViews builds the list at once.
     */
    @Override
    public void onPreInit() {
        // The start: load the config and shop data; the list below waits for their broadcast.
        if (AppState.launchState == -1)
            new DataDownloader(getApplicationContext()).downloadAll();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void setupViews() {
        // Puts the home screen into its main state before the views are wired; the same call runs
        // after every activity result and whenever an editor fragment closes.
        ActivityHelper.showMainState(this);
        actionHandler = new ActionHandler(this);
        stickerListener = this;
        loadingGif = findViewById(R.id.viewLoadingGif);
        noNetworkView = findViewById(R.id.viewNoneNetwork);
        moreButton = findViewById(R.id.btnMore);
        moreButton.setOnClickListener(v -> showStickerShop());
        moreLayout = findViewById(R.id.rlt_home_more);
        bottomSheet = BottomSheetBehavior.from(moreLayout);
        // The color splash and motion blur editors are shown in this container, and their results
        // are saved through this helper.
        imageEditor = new ImageEditor(this, R.id.fml_main_editor_fragment);
        setupImagePicker();
        //fragment to show preview
        fragmentHost = this;
        // Keeps the soft keyboard hidden when the home screen gains focus.
        fragmentHost.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ScreenUtils.setupFullScreen(this);
        shopFreeList = findViewById(R.id.rcv_shop_free_list_home);
        // Must come after the findViewById calls above, since setupLoadingViews uses loadingGif
        // and noNetworkView.
        setupLoadingViews();
        setupEditorLabel();
        // While the data is still loading, the three setup steps wait for the broadcast; otherwise
        // they run now, in the same order in both cases.
        if (AppState.launchState == -1) {
            // load once the process response arrives
            IntentFilter intentFilter = new IntentFilter("com.frmart.photoframe.PROCESS_RESPONSE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            processReceiver = new ProcessReceiver();
            processReceiver.setCallback(new ProcessReceiver.ProcessCallback() {
                @Override
                public void onProcessStart() {
                }

                @Override
                public void onProcessEnd() {
                    checkAppUpdate();
                    loadNativeAd();
                    setupStickerList();
                }
            });
            // The flag overload exists only from API 33; RECEIVER_NOT_EXPORTED keeps the receiver
            // from getting broadcasts sent by other apps, and older versions use the two-argument
            // form.
            if (Build.VERSION.SDK_INT >= 33)
                registerReceiver(processReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(processReceiver, intentFilter);
        } else {
            checkAppUpdate();
            loadNativeAd();
            setupStickerList();
        }

        registerMaterialReceiver();
        // no connection: wait for it to come back
        if (!NetworkUtils.isNetworkAvailable()) {
            connectivityReceiver = new ConnectivityReceiver();
            registerConnectivityReceiver();
        }
    }

    @Override
    public void onViewsReady() {

    }

    public final void setupEditorLabel() {
        TextView edit = findViewById(R.id.txt_home_edit);
        edit.setText("Editor");
    }

    /**
     * launchState 2 shows the forced dialog on every call; 1 shows the optional dialog once,
     * because the state is reset to 0 first; any other state shows nothing.
     */
    public final void checkAppUpdate() {
        if (AppState.launchState == 2) {
            showUpdateDialog(true);
        } else if (AppState.launchState == 1) {
            AppState.launchState = 0;
            showUpdateDialog(false);
        }
    }

    public void loadNativeAd() {
        // With no config or an empty API URL no request is made and nativeAd stays null, so the ad
        // view is never filled.
        if (AppState.config == null || TextUtils.isEmpty(AppState.config.getApiUrl()))
            return;
        Callback<AdResponse> callback = new Callback<AdResponse>() {
            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                AdResponse data = response.body();
                if (data == null)
                    return;
                ArrayList<NativeAd> nativeAds = data.getAds();
                if (nativeAds == null)
                    return;
                Context context = MainActivity.this.getApplicationContext();
                String packName = context.getPackageName();
                // Only lists of one or two ads are used. With two ads, if the first one's package
                // equals this app's package (ignoring case), the second is stored; otherwise the
                // first is. Zero, three or more ads store nothing.
                switch (nativeAds.size()) {
                    case 1:
                        storeNativeAd(nativeAds.get(0));
                        break;
                    case 2:
                        // with two ads, skip the one for this application
                        if (nativeAds.get(0).getPackageName().equalsIgnoreCase(packName))
                            storeNativeAd(nativeAds.get(1));
                        else
                            storeNativeAd(nativeAds.get(0));
                        break;
                    default:
                        return;
                }
            }

            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {
            }
        };
        AdClient.fetchAds(callback, AppState.config.getApiUrl());
    }

    /**
     * setup sticker list
     */
    public final void setupStickerList() {
        List<StickerItem> stickers = new ArrayList<>();
        List<StickerItem> frames = new ArrayList<>();
        List<StickerItem> bgs = new ArrayList<>();


        // This fallback is used only when no config is loaded; otherwise the config's max count is
        // passed on as the limit.
        int limit = 10;

        if (AppState.shopData != null && AppState.shopData.getItems() != null && AppState.shopData.getItems().size() > 0) {
            List<StickerItem> itemStickers = AppState.shopData.getItems();
            // Both lists receive the same category-1 items, limited by how many source positions
            // are examined (see filterStickersByType).
            filterStickersByType(itemStickers, stickers, frames, 1, (AppState.config != null) ? AppState.config.getMaxCount() : limit);
            if (AppState.shopData.getStickerMap() != null) {
                // Each entry inserts a downloaded item into stickers at the position given by its
                // key, and frames is left unchanged. Every insert shifts the items after it, so
                // the final order depends on the order in which the map iterates.
                Set<Map.Entry<Integer, StickerInfo>> stickerSet = AppState.shopData.getStickerMap().entrySet();
                for (Map.Entry<Integer, StickerInfo> stickerEntry : stickerSet) {
                    int pos = stickerEntry.getKey();
                    StickerInfo stickerInfo = stickerEntry.getValue();
                    // A key equal to the current size appends the item, and a larger key is
                    // skipped. Example: with 3 items, key 3 is added as the fourth item and key 5
                    // is ignored.
                    if (stickerInfo == null || pos > stickers.size())
                        continue;
                    stickers.add(pos, stickerInfo);
                }
            }
        }

        //build adapter
        ThumbnailAdapter.ItemClickListener itemClickListener = new ThumbnailAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, List<StickerItem> list, int position) {
                // Type 1 opens a preview paged over the clicked list, starting at the clicked
                // position; other types go to onItemSelected through stickerListener.
                if (item.getType() == 1) {
                    showPreviewFragment(list, position, false);
                } else {
                    if (stickerListener != null)
                        stickerListener.onItemSelected(item, position);
                }
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        shopFreeList.setLayoutManager(layoutManager);
        // Turns off the list's own nested scrolling, so scrolling is handled by its scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(shopFreeList, false);
        stickerAdapter = new ThumbnailAdapter(layoutManager, this, frames, stickers, this, itemClickListener);
        // The adapter reports the view that hosts the ad; fillNativeAdView keeps that view and
        // fills it if the ad has already arrived.
        stickerAdapter.setItemViewListener(new ThumbnailAdapter.ItemViewListener() {
            @Override
            public void onViewClick(View view) {
                fillNativeAdView(view);
            }
        });
        // Count of entries in the sticker map, or zero when there is no shop data or no map.
        int downloadedNumber = 0;
        if (AppState.shopData != null && AppState.shopData.getStickerMap() != null)
            downloadedNumber = AppState.shopData.getStickerMap().size();
        stickerAdapter.setDownloadedCount(downloadedNumber);
        shopFreeList.setAdapter(stickerAdapter);

        //hide loading view
        shopFreeList.setVisibility(View.VISIBLE);
        hideLoadingView();
        moreButton.setVisibility(View.VISIBLE);
    }

    public final void hideMoreSheet() {
        // Hides the layout and collapses the sheet if it is expanded; onClickMore makes the layout
        // visible again before expanding it.
        moreLayout.setVisibility(View.GONE);
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void setupImagePicker() {
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(new ImagePicker.Callback() {
            @Override
            public void onReady() {
                // Branches on pendingAction. 2 opens the photo list for up to four photos and 3
                // opens the frame editor. 1, 4 and -3 build an intent that is completed and
                // started after the chain. 201, 202, 203 and 205 start their own editor and
                // return, and any other value does nothing.
                if (pendingAction == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_PATH", imagePicker.imagePath);
                    bundle.putInt("KEY_CHOOSE", 1);
                    bundle.putInt("KEY_MAX_COUNT", 4);
                    DensityUtils.startActivityWithExtras(activityContext, ListPhotoActivity.class, bundle);
                } else if (pendingAction == 3) {
                    openFrameEditor(imagePicker.imagePath);

                } else {
                    Intent intent;
                    if (pendingAction == 1)
                        intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    else if (pendingAction == 4) {
                        intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                        intent.putExtra("HairColor", true);
                    } else if (pendingAction == -3) {
                        intent = new Intent(getApplicationContext(), CutActivity.class);
                        intent.putExtra("from", -3);
                        if (selectedStickerItem != null) {
                            intent.putExtra("shop", true);
                            intent.putExtra("typeItem", selectedStickerItem.getTypeName());
                            intent.putExtra("package", selectedStickerItem.getPackageName());
                            // The shop item is used up here, so a later pick does not carry it.
                            selectedStickerItem = null;
                        } else {
                            intent.putExtra("shop", false);
                        }
                    } else if (pendingAction == 201) {
                        processColorSplash(imagePicker.imagePath, orientation);
                        return;
                    } else if (pendingAction == 202) {
                        startCutEditor(imagePicker.imagePath, orientation);
                        return;
                    } else if (pendingAction == 203) {
                        processMotionBlur(imagePicker.imagePath, orientation);
                        return;
                    } else if (pendingAction == 205) {
                        openCollageEditor(imagePicker.imagePath, new int[]{orientation});
                        return;
                    } else
                        return;
                    // Every intent built above gets the image path and orientation and is started
                    // with 404, so its result returns to the 404 branch of onActivityResult.
                    intent.putExtra("path", imagePicker.imagePath);
                    intent.putExtra("orientationImage", orientation);
                    startActivityForResult(intent, 404);
                }
            }

            @Override
            public void onCameraClick() {
                actionHandler.requestCamera();
            }

            @Override
            public void onGalleryClick() {
                actionHandler.requestGallery();
            }
        });
    }

    public void launchPhotoPicker() {
        // Order matters here: resetSelection clears selectedFrameType, so -2 is set after it.
        // openMotion is cleared here, and onGoToMotionInEdit sets it only after this call.
        resetSelection();
        selectedFrameType = -2;
        openMotion = false;
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 3);
    }

    public void openGallery() {
        DensityUtils.startActivity(activityContext, GalleryActivity.class);
    }

    public final void openBeautyEditor() {
        // Opens the shop and also starts a gallery pick with 1, which matches the slim body branch
        // of onReady.
        ShopRouter.openShop(this);
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 1);
    }

    public final void showStickerShop() {
        // The lambda removes the sticker shop fragment, if one is found, with a plain commit;
        // FragmentNavigator decides when it runs.
        FragmentNavigator.attachFragment(this, R.id.fml_main_sticker_shop_fragment, () -> {
            ShopFragment2 stickerFragment = FragmentNavigator.findStickerShop(MainActivity.this);
            if (stickerFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(stickerFragment);
                transaction.commit();
            }
        });
    }

    public final void registerMaterialReceiver() {
        // Listen for removed materials.
        materialReceiver = new MaterialRemovedReceiver();
        IntentFilter materialRemoveFilter = new IntentFilter();
        materialRemoveFilter.addAction("remove-material-broadcastintent");
        // Local broadcasts stay inside this app's process; onDestroy unregisters through the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(materialReceiver, materialRemoveFilter);
    }

    public final void registerConnectivityReceiver() {
        // CONNECTIVITY_ACTION fires on network changes; onReceive acts only once a network is
        // available.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts the data download once and then unregisters itself, so later network changes
            // do nothing.
            if (NetworkUtils.isNetworkAvailable()) {
                DataDownloader downloader = new DataDownloader(getApplicationContext());
                downloader.downloadAll();
                unregisterReceiver(connectivityReceiver);
                // already unregistered here, so onDestroy must skip it
                connectivityReceiver = null;
                Toast.makeText(context, "Waiting for data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class MaterialRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Asks the adapter to drop the entries for the package named in packageNameSticker; if
            // that extra is missing, null is passed on.
            if (intent.getAction().equals("remove-material-broadcastintent")) {
                String packageItem = intent.getStringExtra("packageNameSticker");
                if (stickerAdapter != null)
                    stickerAdapter.removeByPackage(packageItem);
            }
        }
    }

    /**
     * remove blur fragment
     */
    public final void removeBlurFragment() {
        // commitAllowingStateLoss does not throw when called after the activity has saved its
        // state, as can happen from dialog callbacks; the removal may then be lost on restore.
        BlurFragment fragment = FragmentNavigator.findBlurFragment(MainActivity.this);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * remove motion fragment
     */
    public final void removeMotionFragment() {
        MotionFragment fragment = FragmentNavigator.findMotionFragment(MainActivity.this);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Leaves selectedStickerItem untouched, which is why onItemSelected can set it before calling
     * this.
     */
    public final void resetSelection() {
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }

    @Override
    public void onUpdate() {
    }

    public void pickImage(int requestCode, int action) {
        // Recorded before the chooser opens so the result can be routed; it is set even when no
        // gallery app exists and the toast is shown.
        pendingAction = action;
        EventTracker.logEvent(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public final void startCrop(Uri uri) {
        // The crop is written to the app-private file tmp191119, the same file openCutResult
        // reads; its result arrives with UCrop.REQUEST_CROP and goes to openCutFromIntent.
        UCrop cropper = UCrop.of(uri, Uri.fromFile(getFileStreamPath("tmp191119")));
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        cropper.withOptions(options);
        cropper.start(this);
    }

    public final void storeNativeAd(NativeAd ad) {
        // Either order of arrival works: if the adapter reported the ad view first, it is filled
        // here; otherwise fillNativeAdView fills it when the view appears.
        nativeAd = ad;
        if (!adShown && adView != null)
            fillNativeAdView(adView);
    }

    @Override
    public void onItemSelected(StickerItem item, int position) {
        // Set before resetSelection, which does not clear it. Type names are compared ignoring
        // case: background picks with -3, while frame and sticker pick with 3.
        selectedStickerItem = item;
        resetSelection();
        if (item.getTypeName().equalsIgnoreCase("background")) {
            ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, -3);
        } else if (item.getTypeName().equalsIgnoreCase("frame")) {
            ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 3);
        } else if (item.getTypeName().equalsIgnoreCase("sticker")) {
            ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 3);
        } else {
            // Any other type name picks with 3 only when the type is not 1, keeping the package
            // and frame type -2; such an item with type 1 starts nothing.
            if (item.getType() != 1) {
                selectedSticker = item.getPackageName();
                selectedFrameType = -2;
                ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 3);
            }

        }
    }

    /**
     * Both permission callbacks show the same explanation dialog.
     */
    public void showPermissionRationale(PermissionRequest request) {
        showPermissionEducation(request);
    }

    public void showPermissionRequest(PermissionRequest request) {
        showPermissionEducation(request);
    }

    public final void startCutEditor(String path, int orientation) {
        // Started without a from extra, unlike the other CutActivity launches in this class.
        Intent intent = new Intent(getApplicationContext(), CutActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        startActivityForResult(intent, 404);
    }


    /**
     * The cut-out CutActivity left in tmp191119 goes on by the extras it was started with. Cut and
     * share (no "from") saves it and opens the share screen. The other cut routes open the frame
     * editor with "from" as its fromFrame: -3 builds the background mode from tmp191119 and the shop
     * item, any other value (-4, -5) edits the cut-out as the photo.
     */
    public final void openCutResult(Intent data) {
        String cutPath = getFileStreamPath("tmp191119").getPath();
        if (!data.hasExtra("from")) {
            imageEditor.saveResult(BitmapFactory.decodeFile(cutPath), null, 204);
            return;
        }
        Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        // A missing from would have returned above, so the 0 default is never used here.
        intent.putExtra("fromFrame", data.getIntExtra("from", 0));
        intent.putExtra("selectedImagePath", cutPath);
        // The same size limit that openFrameEditor and the camera branch compute.
        intent.putExtra("MAX_SIZE", ViewUtils.calcMaxSize(this, 1, 1500.0F));
        intent.putExtra("shop", data.getBooleanExtra("shop", false));
        intent.putExtra("typeItem", data.getStringExtra("typeItem"));
        intent.putExtra("package", data.getStringExtra("package"));
        startActivityForResult(intent, 404);
    }

    public void showGalleryFragment(boolean fromSticker, boolean showCamera, boolean enableCollage) {
        GalleryFragment fragment = FragmentNavigator.addGalleryFragment(this, R.id.fml_main_gallery_fragment_container, true);
        fragment.setSingleSelect(fromSticker);
        fragment.setShowCamera(showCamera);
        fragment.setMultiSelect(enableCollage);
        fragment.loadPhotos();
        if (!showCamera)
            fragment.replaceFragment(GalleryFragment.TAG);
    }

    public void openCollageEditor(String path, int[] orientations) {
        Intent intent = new Intent(MainActivity.this, CollageArtActivity.class);
        intent.putExtra("selected_image_path", path);
        // The collage screen takes orientations as an int array; here it holds the single current
        // value.
        intent.putExtra("photo_orientation_list", orientations);
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        intent.putExtra("wherefrom", CollageArtActivity.FROM_HOME);
        startActivityForResult(intent, 404);
    }

    public void launchCollage(boolean fromSticker, boolean showCamera, boolean enableCollage) {
        ActivityLauncher.openCollage(this, fromSticker, showCamera, enableCollage);
    }

    public final void showPreviewFragment(List<StickerItem> items, int startPos, boolean isSticker) {
        // Added through fragmentHost, which is this activity.
        FragmentNavigator.addPreviewFragment(fragmentHost, R.id.fml_preview_thumb_fragment, items, startPos, isSticker);
    }

    public final void filterStickersByType(List<StickerItem> source, List<StickerItem> previewStickers, List<StickerItem> nativeStickers, int category, int maxItem) {
        // maxItem limits the source positions examined, not the items added. Example: with maxItem
        // 10 and only 4 of the first 10 items in the category, 4 are added even if later items
        // match. Each match goes into both lists.
        for (int i = 0; i < source.size(); i++) {
            if (i >= maxItem)
                break;
            if (source.get(i).getCategory() == category) {
                previewStickers.add(source.get(i));
                nativeStickers.add(source.get(i));
            }
        }
    }


    public final void showUpdateDialog(boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_app_title));
        builder.setMessage(getString(R.string.update_app_message));
        // Not cancelable, so the dialog closes only through a button. A forced update has no
        // negative button, and pressing update opens the link for this package and then finishes
        // the activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, (dialog, which) -> {
            ViewUtils.openLink(getPackageName(), this);
            dialog.cancel();
            if (forceUpdate)
                finish();
        });
        if (!forceUpdate) {
            // The empty listener only closes the dialog, which AlertDialog does on any button
            // press.
            builder.setNegativeButton(R.string.negative_dialog_button, (dialog, id) -> {

            });
        }
        builder.show();

    }

    /**
     * show loading view before app is ready
     */
    public final void setupLoadingViews() {
        loadingListView = findViewById(R.id.rlt_home_loading_list);
        loadingListView.setVisibility(View.VISIBLE);
        // When offline, the no-network view replaces the animated loader; the network state is
        // read once, here.
        if (!NetworkUtils.isNetworkAvailable()) {
            noNetworkView.setVisibility(View.VISIBLE);
            loadingGif.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            loadingGif.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemDownloaded(StickerItem item, int position) {
        // When the shop is open, it selects the position only for an item not yet downloaded, and
        // the item gets status 2 after that check, so the check sees the old state. The home list
        // is refreshed by package whether or not the shop is open.
        ShopFragment2 stickerShopFragment = FragmentNavigator.findStickerShop(this);
        if (stickerShopFragment != null) {
            if (!item.isDownloaded())
                stickerShopFragment.selectItem(position);
            item.setStatus(2);
        }
        if (stickerAdapter != null)
            stickerAdapter.updateByPackage(item.getPackageName());
    }

    public final void processMotionBlur(String path, int orientation) {
        // Decodes the file at full size and rotates it by the orientation recorded for this pick
        // before handing it to the motion editor with motionBlurCallback.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        bitmap = ViewUtils.rotateBitmap(bitmap, path, orientation);
        imageEditor.showMotionEditor(bitmap, motionBlurCallback);
    }

    public final void hideLoadingView() {
        loadingListView.setVisibility(View.GONE);
    }

    public interface ActionCallback {
        void onAction();
    }

    public final void openCutFromIntent(Intent data) {
        // A null result starts nothing.
        if (data != null) {
            Intent intent;
            int from;
            // Maps the action to CutActivity's from value: 9 to -5, -3 to -3 and -4 to -4; any
            // other action starts nothing. Trace: with pendingAction 9, a gallery pick is cropped
            // first, then CutActivity starts with from -5, and its result comes back to the 404
            // branch of onActivityResult.
            if (pendingAction == 9) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                from = -5;

            } else if (pendingAction == -3) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                from = -3;

            } else if (pendingAction == -4) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                from = -4;
            } else {
                return;
            }
            intent.putExtra("from", from);
            startActivityForResult(intent, 404);
        }
    }

    public final void fillNativeAdView(View view) {
        // The view is stored even when no ad is ready yet, so storeNativeAd can fill it later.
        adView = view;
        if (nativeAd != null && !adShown) {
            // Marked before filling, so the view is filled only once for this activity.
            adShown = true;
            UnifiedNativeAdView unifiedNativeView = adView.findViewById(R.id.tnaRoot);
            ImageView adIcon = unifiedNativeView.findViewById(R.id.ad_app_icon);
            TextView adHeadline = unifiedNativeView.findViewById(R.id.ad_headline);
            TextView adBody = unifiedNativeView.findViewById(R.id.ad_body);
            ImageView adImage = unifiedNativeView.findViewById(R.id.imvCover);
            Button cta = unifiedNativeView.findViewById(R.id.ad_call_to_action);
            TextView adAdvertiser = unifiedNativeView.findViewById(R.id.advertiserView);
            adAdvertiser.setText(nativeAd.getAdvertiser());
            adIcon.postInvalidate();
            // Picasso loads both images asynchronously into their views.
            Picasso.with(this).load(nativeAd.getIconUrl()).into(adIcon);
            Picasso.with(this).load(nativeAd.getCoverUrl()).into(adImage);
            adHeadline.setText(nativeAd.getHeadline());
            adBody.setText(nativeAd.getBody());
            cta.setText(nativeAd.getCtaText());
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            // The cover keeps a 16:9 ratio across the screen width minus one margin. Example: a
            // screen 1080 px wide with a 40 px margin gives 1040 × 9 / 16 = 585 px of height.
            int width = displayMetrics.widthPixels - (int) this.getResources().getDimension(R.dimen.dimen_5x);
            int height = (int) (width * 9f / 16f);
            adImage.getLayoutParams().height = height;
            adImage.requestLayout();
            unifiedNativeView.setOnClickListener(v -> {
                // Opens the link only when the advertised package is not installed; if it is
                // installed, a tap does nothing.
                if (!ViewUtils.isAppInstalled(nativeAd.getPackageName())) {
                    ViewUtils.openLink(nativeAd.getPackageName(), this);
                }
            });

        }
    }

    public final void showPermissionEducation(PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Positive continues the pending permission request and negative cancels it; the dialog
        // cannot be dismissed any other way.
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();
    }

    public void openFrameEditor(String path) {
        int maxSize = ViewUtils.calcMaxSize(this, 1, 1500.0F);
        Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", path);
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("orientationImage", orientation);
        // Later puts with the same key replace earlier ones, so selectedSticker ends as follows:
        // hideFrame gives "sticker"; otherwise a chosen package; otherwise "_default_overlay" when
        // a default overlay exists, or "sticker". Example: an overlay set and a package chosen,
        // without hideFrame, sends the package.
        if (StickerState.defaultOverlay != null) {
            intent.putExtra("selectedSticker", "_default_overlay");
        } else {
            intent.putExtra("selectedSticker", "sticker");
        }
        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
            intent.putExtra("selectedStickerPos", selectedStickerPos);
        }
        if (hideFrame) {
            intent.putExtra("hideFrame", true);
            intent.putExtra("selectedSticker", "sticker");
        }
        if (selectedStickerItem != null) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", selectedStickerItem.getTypeName());
            intent.putExtra("package", selectedStickerItem.getPackageName());
        } else {
            intent.putExtra("shop", false);
        }
        intent.putExtra("selectedFrameType", selectedFrameType);
        intent.putExtra("openMotion", openMotion);
        ViewUtils.prepareForEditor(this);
        startActivityForResult(intent, 404);
        // The selection is cleared after the launch so the next route starts fresh; orientation is
        // kept.
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
        selectedStickerItem = null;
        openMotion = false;
    }

    public final void processColorSplash(String path, int orientation) {
        // Same steps as processMotionBlur, but the bitmap goes to the blur editor in colorSplash
        // mode with colorSplashCallback.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        bitmap = ViewUtils.rotateBitmap(bitmap, path, orientation);
        imageEditor.showBlurEditor("colorSplash", bitmap, colorSplashCallback);
    }

    public void openCamera(int requestCode) {
        // create Intent to take a picture and return control to the calling application
        try {
            EventTracker.logEvent(this, "Home-Camera");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the photo goes to a temp file made by ViewUtils, with a read grant
                // set on the intent; older versions use a file in the external storage root.
                cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // onActivityResult rebuilds this same name for the camera result, so the two must
                // stay in sync.
                cameraFile = ViewUtils.createTempFile("tmppic141218.jpg", this, "", "");
            } else {
                cameraFile = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            Uri fileProvider = ViewUtils.getFileUri(this, cameraFile, false);
            // EXTRA_OUTPUT asks the camera app to write the photo to this URI, so the result
            // intent need not carry the image.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);

            // Start the image capture intent to take photo
            startActivityForResult(cameraIntent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.no_camera), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For successful non-camera results that carry a data URI, the photo's orientation is read
        // from its path first, so the branches below and onReady can use it; a read failure keeps
        // the previous orientation.
        if (resultCode == RESULT_OK && requestCode != ActionHandler.REQUEST_CAMERA) {
            if (data.getData() != null) {
                String path = PathUtils.getPathFromUri(this, data.getData());
                try {
                    orientation = ViewUtils.readOrientation(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Recreated if null so that the gallery and camera branches can use it.
        if (imagePicker == null)
            setupImagePicker();
        // Crop results are passed on to openCutFromIntent.
        if (requestCode == UCrop.REQUEST_CROP) {
            openCutFromIntent(data);
        } else if (requestCode == ActionHandler.REQUEST_GALLERY) {
            if (resultCode == RESULT_OK) {
                // Actions 9 and -4 go through the cropper first; every other action goes to the
                // image picker.
                if (pendingAction != 9 && pendingAction != -4)
                    imagePicker.handleResult(data, 0);
                else
                    startCrop(data.getData());
            }
        } else if (requestCode == ActionHandler.REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                File cameraFile;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Rebuilds the same file that openCamera asked the camera to write.
                    cameraFile = ViewUtils.createTempFile("tmppic141218.jpg", this, "", "");
                } else {
                    cameraFile = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
                }
                Uri fileUri = ViewUtils.getFileUri(this, cameraFile, true);
                try {
                    orientation = ViewUtils.readOrientation(cameraFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The picker's path is set by hand, since camera results do not pass through
                // handleResult.
                imagePicker.imagePath = fileUri.getPath();
                if (imagePicker.imagePath != null) {
                    File tempFile = new File(imagePicker.imagePath);
                    // The editor opens only if the file loads as a bitmap within the size limit; a
                    // failed load opens nothing.
                    if (BitmapLoader.load(tempFile, ViewUtils.calcMaxSize(this, 1, 1500.0F)) != null) {
                        openFrameEditor(imagePicker.imagePath);
                    }
                }
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // Request 10 sets the same flag that checkImageRunnable sets.
            AppFlags.currentFlag = AppFlags.flagValue;
        }
        // Runs after every result, whatever its code.
        ActivityHelper.showMainState(this);
        // Editors started with request code 404 return here. CutActivity's done hands its cut-out
        // on; the gallery state is restored when a gallery fragment is present and it is visible.
        if (requestCode == 404) {
            // openCutResult runs only for a successful result whose intent names CutActivity as
            // its component.
            if (resultCode == RESULT_OK && data != null && data.getComponent() != null
                    && CutActivity.class.getName().equals(data.getComponent().getClassName()))
                openCutResult(data);
            Fragment fragment = FragmentNavigator.findGalleryFragment(this);
            if (fragment != null && fragment.isVisible())
                ActivityHelper.showGalleryState(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // two optional receivers are checked first; the material receiver is registered on every
        // run of setupViews.
        if (processReceiver != null)
            unregisterReceiver(processReceiver);
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(materialReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public ActivityConfig.AdMode getAdMode() {
        return ActivityConfig.AdMode.NONE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityLauncher.dispatchPermissions(this, requestCode, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // editMore reopens the frame editor on the given image as a fresh selection with frame
        // type -2; if reading the orientation throws IOException, the editor is not opened.
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String imagePath = intent.getStringExtra("imagePath");
            resetSelection();
            selectedFrameType = -2;
            try {
                orientation = ViewUtils.readOrientation(imagePath);
                openFrameEditor(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onPhoto(View view) {
        launchPhotoPicker();

    }

    public void onCut(View view) {
        // 9 matches the route that crops first and starts CutActivity with from -5.
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 9);
    }

    public void onCutPhoto(View view) {
        // -4 matches the route that crops first and starts CutActivity with from -4.
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, -4);
    }


    public void onCollage(View view) {
        launchCollage(false, false, false);
    }

    public void onStickerShop(View view) {
        showStickerShop();
    }

    public void onBeautyClick(View view) {
        openBeautyEditor();
    }

    public void onClickMore(View view) {
        // Toggles the sheet: expanded collapses; any other state makes the layout visible and
        // expands.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

    }

    @Override
    public void onBackPressed() {
        GalleryFragment galleryFragment = FragmentNavigator.findGalleryFragment(this);
        ShopFragment2 stickerShopFragment = FragmentNavigator.findStickerShop(this);
        ShopFragment shopFragment = FragmentNavigator.findShopFragment(this);
        PreviewFragment2 previewFragment = FragmentNavigator.findPreviewFragment(this);
        MotionFragment motionFragment = FragmentNavigator.findMotionFragment(this);
        BlurFragment blurFragment = FragmentNavigator.findBlurFragment(this);
        MaterialFragment materialFragment = FragmentNavigator.findMaterialFragment(this);
        // Back is handled by the first match in this order: material, gallery, sticker shop, shop
        // panel, preview, motion, blur, then the expanded sheet. Only when none applies does the
        // double-press exit run.
        if (materialFragment != null && materialFragment.isVisible()) {
            materialFragment.onBackPressed();
        } else if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.closeGallery();
        } else if (stickerShopFragment != null && stickerShopFragment.isVisible()) {
            // Closing the shop drops the picked shop item, so it is not sent with a later editor
            // launch.
            selectedStickerItem = null;
            stickerShopFragment.onBackPressed();
        } else if (shopFragment != null && shopFragment.isPanelOpen()) {
            shopFragment.closePanel();
        } else if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.closePreview();
        } else if (motionFragment != null && motionFragment.isVisible()) {
            motionFragment.notifyResult();
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.closeFragment();
        } else if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else {
            // A second press within two seconds exits; otherwise a toast asks for another press,
            // and the flag resets after 2000 ms.
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            DensityUtils.showToast(activityContext, R.string.please_click_back_to_exit);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000L);
        }
    }


    public MotionFragment.EditListener colorSplashCallback = new MotionFragment.EditListener() {
        @Override
        public void onImageApplied(Bitmap applied) {
            // Saves the result through imageEditor with the tag "blur_fragment" and code 204.
            imageEditor.saveResult(applied, "blur_fragment", 204);
        }

        @Override
        public void onEditFinished(boolean alreadyApplied) {
            // When the flag is true, a discard confirmation is shown before the fragment is
            // removed; when false, it is removed at once. Either way the main state is restored
            // afterwards.
            if (alreadyApplied) {
                DialogUtils.showConfirmDialog(MainActivity.this, null,
                        getString(R.string.discard_unsave_change),
                        getString(R.string.discard),
                        true, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeBlurFragment();
                                ActivityHelper.showMainState(MainActivity.this);
                            }
                        });
            } else {
                removeBlurFragment();
                ActivityHelper.showMainState(MainActivity.this);
            }
        }
    };

    public MotionFragment.EditListener motionBlurCallback = new MotionFragment.EditListener() {
        @Override
        public void onImageApplied(Bitmap bitmap) {
            // Saves the result through imageEditor with the tag "motion_fragment" and code 204.
            imageEditor.saveResult(bitmap, "motion_fragment", 204);
        }

        @Override
        public void onEditFinished(boolean isBack) {
            // Same confirm-or-remove rule as colorSplashCallback, applied to the motion fragment.
            if (isBack) {
                DialogUtils.showConfirmDialog(MainActivity.this, null,
                        getString(R.string.discard_unsave_change),
                        getString(R.string.discard),
                        true, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeMotionFragment();
                                ActivityHelper.showMainState(MainActivity.this);
                            }
                        });
            } else {
                removeMotionFragment();
                ActivityHelper.showMainState(MainActivity.this);
            }
        }
    };

    public void internalCollage(View v) {
        // The sheet is hidden before the collage screen opens.
        hideMoreSheet();
        launchCollage(false, false, false);
    }

    public void internalHairColor(View v) {
        hideMoreSheet();
        // 4 matches the hair color branch of onReady, which starts SlimBodyActivity with HairColor
        // set.
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 4);
    }

    public void onSplashHome(View view) {
        // 201 matches the color splash branch of onReady.
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 201);
        hideMoreSheet();
    }

    public void onGoToMotionInEdit(View v) {
        launchPhotoPicker();
        // Set after launchPhotoPicker, which clears openMotion, so the flag reaches
        // openFrameEditor.
        openMotion = true;
    }

    public void onCutEdit(View v) {
        // -3 goes to the image picker rather than the cropper, and then to the CutActivity branch
        // of onReady with from -3 and the shop extras.
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, -3);
    }

    public void onCutBottomSheetHome(View v) {
        onCutEdit(v);
        hideMoreSheet();
    }

    public void onCutToShare(View v) {
        // 202 matches the cut-and-share branch of onReady, which runs startCutEditor.
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 202);
        hideMoreSheet();
    }

    public void onMotionBottomSheetHome(View v) {
        // 203 matches the motion blur branch of onReady.
        ActivityLauncher.launchForResult(this, ActionHandler.REQUEST_GALLERY, 203);
        hideMoreSheet();
    }

    public void onClickCollection(View v) {
        ActivityLauncher.openCollection(this);
    }

    public void onCart(View v) {
        ViewUtils.openLink(getPackageName(), this);
    }

    public void onCamera(View v) {
        // Frame type -2 is set before the camera opens; a successful camera result opens the frame
        // editor with it.
        selectedFrameType = -2;
        openCamera(ActionHandler.REQUEST_CAMERA);
    }
}
