/*
 * Lets the user pick device photos from a three-column grid and starts the collage editor with
 * their media ids and orientations. onCreateView must run before the setters and loadPhotos,
 * because they use the views and adapter it creates. loadPhotos fills the shared photos list from
 * the media store and empties the selection. The adapter holds the same photos and selected lists,
 * so its check marks follow onPhotoClick once notifyDataSetChanged runs. A tap goes from the
 * cell's listener to onPhotoClick, which in single-select mode starts the editor at once and
 * otherwise toggles the photo in selected.
 */
package app.filter.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.activity.CollageArtActivity;
import com.garreza.photo.util.ActionHandler;
import com.garreza.photo.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

import filtersforselfie.sweet.face.camera.R;
import photo.editor.core.util.BitmapLoader;

/**
 * The collage photo picker over the home screen: the device's photos in a grid. The chosen photos
 * (at most MAX_PHOTOS) go to the collage editor on Done; with single-select the first tap does. The
 * camera page offers a new photo instead (replaceFragment switches pages).
 */
public class GalleryFragment extends Fragment {
    public static final String TAG = "GalleryFragment";
    public static final String CAMERA_TAG = "GalleryCamera";
    public static final int MAX_PHOTOS = 9;
    /**
     * Only forCollage has an initializer, so it starts true and the other three start false;
     * openCollage does nothing while forCollage is false.
     */
    public boolean singleSelect, showCamera, multiSelect, forCollage = true;
    /**
     * photos and selected are final and shared by reference with PhotoAdapter, so they are cleared
     * and refilled in place, never replaced.
     */
    public final List<Photo> photos = new ArrayList<>();
    public final List<Photo> selected = new ArrayList<>();
    public PhotoAdapter adapter;
    public View cameraPage, galleryPage, doneButton;
    public TextView countText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // An empty listener makes the root clickable, so it consumes taps that land between its
        // children.
        view.setOnClickListener(v -> { });
        cameraPage = view.findViewById(R.id.btn_gallery_camera);
        galleryPage = view.findViewById(R.id.rcv_gallery_photos);
        doneButton = view.findViewById(R.id.btn_gallery_done);
        countText = view.findViewById(R.id.txt_gallery_count);
        cameraPage.setOnClickListener(v -> new ActionHandler(getActivity()).requestCamera());
        view.findViewById(R.id.btn_gallery_close).setOnClickListener(v -> closeGallery());
        // Done passes the live selection, and openCollage ignores it while it is empty.
        doneButton.setOnClickListener(v -> openCollage(selected));
        RecyclerView list = (RecyclerView) galleryPage;
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The fragment's own onPhotoClick becomes the adapter's listener.
        adapter = new PhotoAdapter(photos, selected, this::onPhotoClick);
        list.setAdapter(adapter);
        return view;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        // Needs onCreateView to have run, since cameraPage is null before it.
        cameraPage.setVisibility(showCamera ? View.VISIBLE : View.GONE);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        // The button's visibility is read from singleSelect, so it depends on setSingleSelect
        // having been called before this.
        doneButton.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
    }

    public void loadPhotos() {
        photos.clear();
        photos.addAll(queryPhotos(getContext()));
        // The selection must be emptied on reload: Photo does not override equals, so the newly
        // queried objects would never match the old selected entries.
        selected.clear();
        updateCount();
        adapter.notifyDataSetChanged();
    }

    /** Shows the page with this tag: TAG the photo grid, CAMERA_TAG the camera page. */
    public void replaceFragment(String tag) {
        // Any tag other than TAG, such as CAMERA_TAG, hides the grid and shows the camera page.
        galleryPage.setVisibility(TAG.equals(tag) ? View.VISIBLE : View.GONE);
        cameraPage.setVisibility(TAG.equals(tag) ? View.GONE : View.VISIBLE);
    }

    public void closeGallery() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        ActivityHelper.showMainState(getActivity());
    }

    public final void onPhotoClick(Photo photo) {
        // Single-select sends the tapped photo on its own and leaves selected untouched.
        if (singleSelect) {
            List<Photo> one = new ArrayList<>();
            one.add(photo);
            openCollage(one);
            return;
        }
        // contains and remove compare by reference. A tap on a chosen photo unchooses it, and a
        // new photo is ignored when the limit is reached: with nine chosen, the add is skipped but
        // the count and grid still refresh.
        if (selected.contains(photo))
            selected.remove(photo);
        else if (selected.size() < MAX_PHOTOS)
            selected.add(photo);
        updateCount();
        // Rebinds the whole grid so each cell's check mark matches selected.
        adapter.notifyDataSetChanged();
    }

    public final void updateCount() {
        // For example, three chosen photos show "3/9".
        countText.setText(selected.size() + "/" + MAX_PHOTOS);
    }

    public final void openCollage(List<Photo> chosen) {
        if (chosen.isEmpty() || !forCollage)
            return;
        // Started through the activity, so the result for request code 404 reaches the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(collageIntent(getContext(), chosen), 404);
    }

    /** The collage editor's start: the photos' media ids and their orientations. */
    public static Intent collageIntent(Context context, List<Photo> chosen) {
        // Two parallel arrays in selection order: index i of both describes chosen.get(i).
        long[] ids = new long[chosen.size()];
        int[] orientations = new int[chosen.size()];
        for (int i = 0; i < chosen.size(); i++) {
            ids[i] = chosen.get(i).id;
            orientations[i] = chosen.get(i).orientation;
        }
        return new Intent(context, CollageArtActivity.class)
                .putExtra("photo_id_list", ids).putExtra("photo_orientation_list", orientations)
                .putExtra("is_scrap_book", false).putExtra("is_shape", false);
    }

    /** The device's photos, newest first. */
    public static List<Photo> queryPhotos(Context context) {
        List<Photo> found = new ArrayList<>();
        // The column order fixes the cursor indexes read below: 0 is the id, 1 the file path, 2
        // the orientation.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        // Try-with-resources closes the cursor, and it skips the close when query returns null;
        // the loop checks for null as well.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // getString(1) is null where the path column holds no value; the adapter then shows an
            // empty cell.
            while (cursor != null && cursor.moveToNext())
                found.add(new Photo(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
        }
        return found;
    }

    /**
     * An immutable row of the media query; equality is identity.
     */
    public static class Photo {
        public final long id;
        public final String path;
        public final int orientation;

        public Photo(long id, String path, int orientation) {
            this.id = id;
            this.path = path;
            this.orientation = orientation;
        }
    }

    /** A grid of photo thumbnails; chosen ones are marked. */
    public static class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<Photo> photos;
        public final List<Photo> selected;
        public final OnPhotoClickListener listener;

        public PhotoAdapter(List<Photo> photos, List<Photo> selected, OnPhotoClickListener listener) {
            this.photos = photos;
            this.selected = selected;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; child views are looked
            // up by id on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Photo photo = photos.get(position);
            // A null path clears the cell's image; otherwise BitmapLoader decodes a new thumbnail
            // on every bind.
            Bitmap thumb = photo.path == null ? null : BitmapLoader.decodeFromPath(photo.path, 200, false);
            ((ImageView) holder.itemView.findViewById(R.id.imv_photo)).setImageBitmap(thumb);
            holder.itemView.findViewById(R.id.imv_photo_check).setVisibility(selected.contains(photo) ? View.VISIBLE : View.GONE);
            // The listener is set again on each bind, so a recycled cell reports the photo it
            // shows now.
            holder.itemView.setOnClickListener(v -> listener.onPhotoClick(photo));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(Photo photo);
    }
}
