/*
 * Shows a five-column grid of sticker items, built from image files in a device folder or from an
 * asset folder depending on which factory set the arguments. onViewCreated reads the arguments,
 * builds the item list and hands it, with the host activity and the callback captured in onAttach,
 * to a FileAdapter.
 */
package app.filter.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.adapter.FileAdapter;
import app.filter.base.BaseListFragment;
import app.editor.core.widget.sticker.StickerItem;
import app.filter.util.ScreenUtils;
import app.filter.util.ViewUtils;
import editor.collage.app.view.sticker.EditorCallback;

import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileListFragment extends BaseListFragment {
  public RecyclerView fileList;
  public FileAdapter fileAdapter;
  public EditorCallback listener;

  public FileListFragment() {
  }

  /**
   * Stores the folder under "assets"; onViewCreated reads assets only when no non-empty "sdcard"
   * argument is present.
   */
  public static FileListFragment newAssetFragment(String assetDir) {
        /* Create new fragment and supply the asset directory as argument to it. */
    Bundle bundle = new Bundle();
    bundle.putString("assets", assetDir);

    FileListFragment fragment = new FileListFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Stores the path under "sdcard", which onViewCreated checks before any asset folder.
   */
  public static FileListFragment newSdcardFragment(String sdcardPath) {
        /* Create new fragment and supply the sdcard directory as argument to it. */
    Bundle bundle = new Bundle();
    bundle.putString("sdcard", sdcardPath);

    FileListFragment fragment = new FileListFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public int getLayoutId() {
    return R.layout.layout_list_frame;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // When the host context does not implement EditorCallback, the cast fails silently and
    // listener stays null when it is passed to FileAdapter.
    try {
      listener = (EditorCallback) context;
    } catch (final ClassCastException e) {
    }
  }

  @Override
  public void onViewCreated(View view) {
    String assetDir = getArguments().getString("assets");
    String sdcardDir = getArguments().getString("sdcard");

    // set items for adapter
    List<StickerItem> items = new ArrayList<>();
    // A missing or empty path falls through to the asset branch. A path that is not a directory,
    // or that lists nothing, gives an empty grid with no fallback to assets.
    if (sdcardDir != null && !sdcardDir.equals("")) {
      File file = new File(sdcardDir);
      if (file.isDirectory()) {
        File[] pathNames = file.listFiles();
        if (pathNames != null && pathNames.length > 0) {
          // File sorts by abstract pathname, so entries of one folder appear in name order.
          Arrays.sort(pathNames);
          for (int i = 0; i < pathNames.length; i++) {
            // Entries are kept or dropped by file name alone, through ViewUtils.isImage.
            if (ViewUtils.isImage(pathNames[i].getName())) {
              items.add(new StickerItem(pathNames[i].getAbsolutePath(), "", "",
                  ""));
            }
          }
        }
      }
    } else {
      try {
        for (String asset : getActivity().getAssets()
            .list(assetDir)) {
          // Asset paths stay relative to the asset root: for example, assetDir "stickers" and
          // asset "a.png" give "stickers/a.png".
          items.add(new StickerItem(-1, assetDir + "/" + asset));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    fileAdapter = new FileAdapter(items,
        activity,
        listener);
    fileList = view.findViewById(R.id.rcv_data);
    ViewGroup.LayoutParams layoutParams = fileList.getLayoutParams();

    // The list is forced to the full screen height whatever its parent's size.
    layoutParams.height = ScreenUtils.getScreenHeight();
    final GridLayoutManager layoutManager = new GridLayoutManager(activity,
        5);
    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    fileList.setLayoutManager(layoutManager);
    fileList.setHasFixedSize(true);
    fileList.setAdapter(fileAdapter);
  }

  @Override
  public void onLoadData() {

  }

  @Override
  public void onInitViews() {

  }
}
