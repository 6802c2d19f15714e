/*
 * Keeps each frame pack's name in packNames and its frame paths at the same index in packFrames;
 * reloadFrames builds both from bundled assets, then downloaded folders. A pack button calls
 * showPackage, which changes currentPack and redraws the frame strip. A frame thumbnail stores its
 * path in selectedFrame and redraws the preview. render copies the photo and stretches the frame
 * over it, and both the preview and apply use it, so they always match.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.filter.util.ViewUtils;
import filtersforselfie.sweet.face.camera.R;

/**
 * The frame-pack picker: packs from the assets folder frames/ and downloaded packs in the app's
 * folder /f/, one strip of pack names and one of the current pack's frames. The chosen frame is
 * stretched over the photo; apply hands back the framed photo.
 */
public class FrameImageFragment extends Fragment {
    public MotionFragment.EditListener listener;
    public Bitmap sourceBitmap;
    /** Each pack's name and its frames: "asset:" paths for bundled ones, file paths for downloaded ones. */
    public final List<String> packNames = new ArrayList<>();
    public final List<List<String>> packFrames = new ArrayList<>();
    public int currentPack;
    public String selectedFrame;
    public ImageView previewView;
    public LinearLayout packList;
    public LinearLayout frameList;

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Redrawn only once the view exists; a bitmap set earlier is shown when onCreateView runs
        // reloadFrames.
        if (previewView != null) showPreview();
    }

    public void setListener(MotionFragment.EditListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_frame_image, container, false);
        previewView = rootView.findViewById(R.id.imv_frame_preview);
        packList = rootView.findViewById(R.id.ll_frame_pack_list);
        frameList = rootView.findViewById(R.id.ll_frame_list);
        rootView.findViewById(R.id.btn_frame_cancel).setOnClickListener(v -> listener.onEditFinished(false));
        rootView.findViewById(R.id.btn_frame_apply).setOnClickListener(v -> listener.onImageApplied(render()));
        reloadFrames();
        return rootView;
    }

    /** Lists the packs again (after a download) and shows the current one. */
    public void reloadFrames() {
        packNames.clear();
        packFrames.clear();
        try {
            String[] packs = getContext().getAssets().list("frames");
            // A null listing is treated as empty, so a missing frames folder just gives no bundled
            // packs.
            for (String pack : packs != null ? packs : new String[0]) {
                String[] files = getContext().getAssets().list("frames/" + pack);
                List<String> frames = new ArrayList<>();
                for (String file : files != null ? files : new String[0]) {
                    // The asset: prefix tells loadFrame to open the path from assets instead of
                    // the file system.
                    if (ViewUtils.isImage(file)) frames.add("asset:frames/" + pack + "/" + file);
                }
                // Bundled packs without image files are left out; downloaded folders are added
                // whatever they hold.
                if (!frames.isEmpty()) {
                    packNames.add(pack);
                    packFrames.add(frames);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File[] downloaded = ViewUtils.getDirectory(getContext(), "/f/", "").listFiles();
        for (File folder : downloaded != null ? downloaded : new File[0]) {
            if (!folder.isDirectory() || !ViewUtils.isValidName(folder.getName()) || !ViewUtils.isValidFolder(folder)) continue;
            List<String> frames = new ArrayList<>();
            File[] files = folder.listFiles();
            // Sorting by path gives downloaded frames a steady order, since listFiles promises
            // none.
            Arrays.sort(files);
            for (File file : files) {
                if (ViewUtils.isImage(file.getName())) frames.add(file.getAbsolutePath());
            }
            packNames.add(folder.getName());
            packFrames.add(frames);
        }
        packList.removeAllViews();
        for (int i = 0; i < packNames.size(); i++) {
            final String name = packNames.get(i);
            Button button = new Button(getContext());
            button.setText(name);
            // The name, not the index, is captured; showPackage finds its current index at tap
            // time.
            button.setOnClickListener(v -> showPackage(name));
            packList.addView(button);
        }
        // After a reload with fewer packs the old index can point past the end, so it falls back
        // to the first pack; selectedFrame is kept.
        if (currentPack >= packNames.size()) currentPack = 0;
        showFrames();
        showPreview();
    }

    /** Shows the frames of the pack of that name, if there is one. */
    public void showPackage(String name) {
        int index = packNames.indexOf(name);
        if (index < 0) return;
        currentPack = index;
        showFrames();
    }

    /** Puts the current pack's frame at index over the photo. */
    public void selectFrame(int index) {
        // An index outside the current pack, or no pack at all, changes nothing.
        if (currentPack >= packFrames.size() || index < 0 || index >= packFrames.get(currentPack).size()) return;
        selectedFrame = packFrames.get(currentPack).get(index);
        showPreview();
    }

    /** After the shop: shows the pack of that name and puts its first frame on. */
    public void selectFrame(String name) {
        showPackage(name);
        // The name check confirms showPackage really switched; an unknown name leaves the current
        // pack and selection as they were.
        if (currentPack < packNames.size() && packNames.get(currentPack).equals(name)) selectFrame(0);
    }

    /** Back from the host: closes, telling whether a frame was put on. */
    public void closeFragment() {
        listener.onEditFinished(selectedFrame != null);
    }

    public void showFrames() {
        frameList.removeAllViews();
        if (currentPack >= packFrames.size()) return;
        // Thumbnails are 64 density-independent pixels square, for example 192 pixels at density
        // 3.
        int side = (int) (64 * getResources().getDisplayMetrics().density);
        List<String> frames = packFrames.get(currentPack);
        for (int i = 0; i < frames.size(); i++) {
            final int index = i;
            ImageView thumb = new ImageView(getContext());
            thumb.setBackgroundColor(Color.LTGRAY);
            // Each frame is decoded at full size for its thumbnail; an unreadable one leaves just
            // the grey background.
            thumb.setImageBitmap(loadFrame(frames.get(i)));
            thumb.setOnClickListener(v -> selectFrame(index));
            frameList.addView(thumb, new LinearLayout.LayoutParams(side, side));
        }
    }

    public void showPreview() {
        if (sourceBitmap != null) previewView.setImageBitmap(render());
    }

    public Bitmap loadFrame(String path) {
        // substring(6) drops the six-character asset: prefix; any failure to open or decode
        // returns null.
        try (InputStream in = path.startsWith("asset:") ? getContext().getAssets().open(path.substring(6)) : new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The photo with the selected frame stretched over it. */
    public Bitmap render() {
        // A mutable copy lets the Canvas draw into it and leaves sourceBitmap untouched, so frames
        // can be swapped and rendered again.
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap frame = selectedFrame == null ? null : loadFrame(selectedFrame);
        if (frame != null) {
            // The null source rectangle takes the whole frame, stretched to the photo's size
            // whatever its aspect ratio.
            new Canvas(result).drawBitmap(frame, null, new RectF(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }
}
