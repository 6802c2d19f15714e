/*
 * Builds a sticker picker from two views kept in step: a horizontal RecyclerView of pack
 * thumbnails and a ViewPager with one FileListFragment page per pack. initViews reads the sorted
 * "stickers" asset pack names and the arguments, creates both adapters, then calls
 * populateStickers to fill them from sd-card folders and from asset folders. The two views share
 * positions, so a thumbnail index is used directly as a page index. Picking a thumbnail reaches
 * selectItem, which moves the pager, and swiping the pager updates the thumbnail highlight through
 * a page-change listener. selectPage and selectSticker move the pager, the highlight and the list
 * scroll together.
 */
package app.filter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.filter.core.adapter.StickerAdapter;
import app.filter.core.adapter.StickerPagerAdapter;
import app.filter.core.listener.ItemSelectListener;
import app.editor.core.widget.sticker.StickerItem;
import app.filter.util.ScreenUtils;
import app.filter.util.ViewUtils;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerFragment extends Fragment implements ItemSelectListener {

    /**
     * When true, populateStickers skips the "stickers" asset packs. initViews sets it from the
     * "loadDefault" argument, which defaults to false.
     */
    public boolean loadDefault;
    public RecyclerView recyclerView;
    public StickerAdapter stickerAdapter;
    /**
     * Thumbnail list given to stickerAdapter through setData. populateStickers replaces it with a
     * new list on every call.
     */
    public List<StickerItem> stickerItems;
    /**
     * Pack names under the "stickers" assets folder, sorted in initViews. This stays null when
     * listing fails, and loadStickers then adds nothing.
     */
    public String[] stickerNames;
    public StickerPagerAdapter pagerAdapter;
    public ViewPager viewPager;

    /**
     * The caller's bundle is reused when one is given, so other keys it holds, such as
     * "selectedSticker" read in initViews, reach the fragment unchanged.
     */
    public static StickerFragment newInstance(Bundle bundle, boolean loadDefault) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("loadDefault", loadDefault);
        StickerFragment stickerFragment = new StickerFragment();
        stickerFragment.setArguments(bundle);
        return stickerFragment;
    }

    public void release() {
    }

    /**
     * Only asks both adapters to redraw; no data is cleared.
     */
    public void releaseResources() {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
        if (this.stickerAdapter != null) {
            this.stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_frame, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void selectItem(int position) {
        // As the ItemSelectListener handed to stickerAdapter, this keeps the highlight and the
        // pager page on the same index.
        this.stickerAdapter.setSelectedPosition(position);
        this.viewPager.setCurrentItem(position);
    }

    /**
     * For each pack folder prefix + name, the first listed entry becomes the thumbnail and a
     * FileListFragment over the folder becomes a page titled with the pack name. For example,
     * prefix "stickers/" and pack "cats" listing ["a.png", "b.png"] give thumbnail
     * "stickers/cats/a.png". A null or empty array adds nothing. An IOException on one pack is
     * printed and the loop goes on with the next pack.
     */
    public final void loadStickers(String[] packNames, String prefix) {
        if (packNames != null && packNames.length > 0) {
            for (int i = 0; i < packNames.length; i++) {
                try {
                    String[] entries = getActivity().getAssets().list(prefix + packNames[i]);
                    // An empty pack folder has no thumbnail and no page.
                    if (entries == null || entries.length == 0) {
                        continue;
                    }
                    String firstEntry = entries[0];
                    StickerItem stickerItem = new StickerItem(-1, prefix + packNames[i] + "/" + firstEntry);
                    this.stickerItems.add(stickerItem);
                    this.pagerAdapter.addFragment(FileListFragment.newAssetFragment(prefix + packNames[i]), packNames[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * "%20" in the folder name becomes a space before comparing, so folder "My%20Pack" matches "My
     * Pack". A null name never matches.
     */
    public final boolean matchesName(String name, String folderName) {
        String decodedName = folderName.replaceAll("%20", " ");
        return name != null && name.equals(decodedName);
    }

    /**
     * Rebuilds everything and returns the pager index of the folder whose name matches name, or 0
     * if none does. Page order is sd-card folders first, then "stickers" assets unless loadDefault
     * is set, then "stickerDefault" assets.
     */
    public int populateStickers(String name) {
        // Both lists are reset, and the pager is detached while they are rebuilt. It is reattached
        // at the end, once pagerAdapter holds every page.
        this.stickerItems = new ArrayList();
        this.pagerAdapter.clear();
        this.viewPager.setAdapter(null);
        int selectedIndex = 0;
        // listFiles() is null when the folder is missing or unreadable.
        File[] packFolders = ViewUtils.getDirectory(getActivity(), "/s/", "").listFiles();
        // The empty array stands in for a null listing, so a missing folder adds no sd-card pages.
        for (File file : packFolders != null ? packFolders : new File[0]) {
            File[] packEntries = file.listFiles();
            // Only directories with a valid name and more than one entry are used. A folder
            // holding a single entry is skipped and left on disk.
            if (file.isDirectory() && ViewUtils.isValidName(file.getName()) && packEntries != null && packEntries.length > 1) {
                if (!ViewUtils.isValidFolder(file)) {
                    // Folders that fail validation are removed together with their .dat file
                    ViewUtils.deletePath(file.getAbsolutePath());
                    File datFile = new File(file.getAbsolutePath() + ".dat");
                    if (datFile.exists()) {
                        datFile.delete();
                    }
                } else {
                    this.pagerAdapter.addFragment(FileListFragment.newSdcardFragment(file.getAbsolutePath()), file.getName());
                    if (matchesName(name, file.getName())) {
                        // The page was just appended, so its index is count - 1. A later match
                        // overwrites an earlier one, and asset packs added afterwards never change
                        // selectedIndex.
                        selectedIndex = this.pagerAdapter.getCount() - 1;
                    }
                    if (!(file.getAbsolutePath() == null || file.getAbsolutePath().equals("") || !file.isDirectory())) {
                        File[] listFiles = file.listFiles();
                        if (listFiles != null && listFiles.length > 0) {
                            // The thumbnail is the first child whose name passes isImage. With no
                            // such child the folder gets a page but no thumbnail.
                            for (File child : listFiles) {
                                if (ViewUtils.isImage(child.getName())) {
                                    this.stickerItems.add(new StickerItem(child.getAbsolutePath(), "", "", ""));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        String[] defaultPacks = null;
        try {
            defaultPacks = getActivity().getAssets().list("stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultPacks != null && defaultPacks.length > 0) {
            // Sorting gives alphabetical page order. A failed listing leaves null, which
            // loadStickers ignores.
            Arrays.sort(defaultPacks);
        }
        if (!this.loadDefault) {
            loadStickers(this.stickerNames, "stickers/");
        }
        loadStickers(defaultPacks, "stickerDefault/");
        this.stickerAdapter.setData(this.stickerItems);
        this.viewPager.setAdapter(this.pagerAdapter);
        return selectedIndex;
    }

    /**
     * Order matters here. stickerNames and loadDefault must be set, and both adapters created,
     * before populateStickers, which clears pagerAdapter and reads both fields.
     */
    public final void initViews(View view) {
        try {
            this.stickerNames = getActivity().getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.stickerNames != null && this.stickerNames.length > 0) {
            Arrays.sort(this.stickerNames);
        }
        String selectedSticker = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            selectedSticker = getArguments().getString("selectedSticker", null);
            this.loadDefault = getArguments().getBoolean("loadDefault", false);
        }
        this.viewPager = (ViewPager) view.findViewById(R.id.vpg_fragment_sticker_frame);
        this.viewPager.getLayoutParams().height = ScreenUtils.getPagerHeight();
        // stickerItems is still null on the first call; populateStickers supplies the list through
        // setData.
        this.stickerAdapter = new StickerAdapter(this.stickerItems, getActivity(), this);
        this.pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        int selectedIndex = populateStickers(selectedSticker);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                StickerFragment.this.stickerAdapter.setSelectedPosition(position);
            }
        });
        ((LinearLayout) view.findViewById(R.id.ll_sticker_header)).getLayoutParams().height = ScreenUtils.getHeaderHeight();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rcv_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.stickerAdapter);
        // Runs last, after recyclerView has its adapter, because selectPage skips any view that is
        // still null.
        selectPage(selectedIndex);
    }

    public void selectSticker(String name) {
        if (this.pagerAdapter != null) {
            int position = this.pagerAdapter.getPosition(name);
            // A negative position from getPosition is ignored and the current selection stays.
            if (position >= 0) {
                selectPage(position);
            }
        }
    }

    /**
     * Each view is null-checked, so this can be called before initViews has run without failing.
     */
    public void selectPage(int position) {
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(position);
        }
        if (this.stickerAdapter != null) {
            this.stickerAdapter.setSelectedPosition(position);
        }
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(position);
        }
    }
}
