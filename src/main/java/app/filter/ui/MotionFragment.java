/*
 * Lets the user outline an area of a bitmap on a CropImageView and hands the result back through
 * EditListener. The caller supplies the bitmap with setSourceBitmap, and usually a listener with
 * setListener, before the view is created. onCreateView then scales the bitmap to fit between the
 * header and footer and centres the crop view. A seek bar sets the crop view's image count, with 1
 * as the lowest value. The eraser button writes the current crop to a private file and opens
 * CutActivity, and onActivityResult reads that file back into the crop view. The footer stays
 * hidden until the CropListener callback showEraserControls reveals it.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.activity.CutActivity;

import app.filter.util.BitmapUtils;
import app.filter.util.CropImageView;

import filtersforselfie.sweet.face.camera.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MotionFragment extends Fragment implements View.OnClickListener, CropImageView.CropListener {
    public ImageButton applyButton;
    public CropImageView cropView;
    public EditListener listener;
    public View rootView;
    public LinearLayout footer;
    /**
     * Replaced in onCreateView by the scaled copy that the crop view draws.
     */
    public Bitmap sourceBitmap;
    public AppCompatSeekBar seekBar;
    public TextView countText;
    public LinearLayout.LayoutParams cropLayoutParams;
    public LinearLayout cropContainer;
    public FragmentActivity hostActivity;

    /**
     * Arguments are set to an empty Bundle. The bitmap and listener arrive through the setters
     * instead.
     */
    public static MotionFragment newInstance() {
        MotionFragment fragment = new MotionFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is kept across configuration changes, so fields such as sourceBitmap and
        // listener survive a rotation.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragment_motion, container, false);

        applyButton = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);

        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);
        cropContainer = rootView.findViewById(R.id.linear);
        FrameLayout header = (FrameLayout) rootView.findViewById(R.id.apply_header);
        footer = (LinearLayout) rootView.findViewById(R.id.footer);
        LinearLayout supportFooter = (LinearLayout) rootView.findViewById(R.id.supportFooter);
        seekBar = rootView.findViewById(R.id.seekBar);
        countText = rootView.findViewById(R.id.tvCount);
        seekBar.setOnSeekBarChangeListener(seekListener);
        applyButton.setOnClickListener(this);

        Toast.makeText(hostActivity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();
        // These are the default display's size in pixels, used to size the space the bitmap must
        // fit into.
        int width = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = hostActivity.getWindowManager().getDefaultDisplay().getHeight();
        int headerHeight = (int) getResources().getDimension(R.dimen.header_height);

        // Fit the bitmap between header and footer and center it
        sourceBitmap = BitmapUtils.scaleBitmap(sourceBitmap, width, height - headerHeight * 2);
        // The leftover space is split evenly on both sides. For example, a 1080x1920 screen with a
        // 150px header gives a 1080x1620 box. If the bitmap is scaled to 1080x810, vOffset is 405
        // and hOffset is 0.
        int vOffset = (height - headerHeight * 2 - this.sourceBitmap.getHeight()) / 2;
        int hOffset = (width - this.sourceBitmap.getWidth()) / 2;
        cropView = new CropImageView(getContext(), this.sourceBitmap, this);
        cropLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The header height is added to the top and bottom margins so the image sits clear of the
        // header and footer bars. With the figures above, both vertical margins are 555.
        cropLayoutParams.setMargins(hOffset, vOffset + headerHeight, hOffset, vOffset + headerHeight);
        cropContainer.addView(cropView, cropLayoutParams);
        // The crop view was added after the header, so the header is brought back on top of it.
        header.bringToFront();
        // The footer stays hidden until showEraserControls is called.
        footer.setVisibility(View.INVISIBLE);
        // The bar starts at 5 to match the label. This runs after cropView exists, so a progress
        // callback here has a view to update.
        seekBar.setProgress(5);
        countText.setText(String.valueOf(5));
        return rootView;
    }

    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress values 0 and 1 both map to a count of 1, so the crop view never receives a
            // count below 1.
            if (progress <= 1) {
                countText.setText(String.valueOf(1));
                cropView.setImageCount(1);
            } else {
                countText.setText(String.valueOf(progress));
                cropView.setImageCount(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2312 matches the request code used when the eraser branch starts CutActivity. cropView
        // is null after onDetach, and then the result is ignored.
        if (requestCode == 2312 && resultCode == Activity.RESULT_OK) {
            if (data == null || cropView == null) return;
            // Reads back the file the eraser branch wrote under the same name. try-with-resources
            // closes the stream on both paths.
            try (FileInputStream fis = hostActivity.openFileInput("tmp191119")) {
                Bitmap croppedBitmap = BitmapFactory.decodeStream(fis);
                cropView.setCroppedBitmap(croppedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping these references after detach means later clicks and results find them null,
        // and the null checks elsewhere skip them.
        listener = null;
        cropView = null;
        rootView = null;
    }

    @Override
    public void showEraserControls() {
        // Reveals both the eraser button and the footer that holds it.
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_apply_action:
                if (cropView == null) return;
                // When hasRegion() is false nothing is applied, and the edit is reported as unchanged.
                if (cropView.hasRegion()) {
                    Bitmap bitmap = cropView.getResult();
                    if (listener != null) {
                        // getResult() is only requested when a region exists.
                        listener.onImageApplied(bitmap);
                    }
                } else if (listener != null) {
                    listener.onEditFinished(false);
                }
                break;
            case R.id.button_cancel_action:
                // Cancelling always reports the edit as unchanged.
                if (listener != null) {
                    listener.onEditFinished(false);
                }
                break;
            case R.id.btnReset:
                if (cropView != null) {
                    // Resetting the crop also hides the footer again, the same state onCreateView
                    // leaves it in.
                    cropView.reset();
                    rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                }
                return;
            case R.id.btnEraser:
                if (cropView != null) {
                    // The crop view's current bitmap and path points are passed on to CutActivity.
                    Bitmap backup = cropView.getCroppedBitmap();
                    ArrayList<Point> cropPath = (ArrayList) cropView.getPointsList();
                    // Hand the current crop to CutActivity through a private temp file
                    try {
                        // MODE_PRIVATE overwrites any earlier file of this name. If writing fails,
                        // the exception is dropped and CutActivity is still started.
                        FileOutputStream fos = hostActivity.openFileOutput("tmp191119"
                                , Context.MODE_PRIVATE);
                        backup.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(hostActivity, CutActivity.class);
                    intent.putParcelableArrayListExtra("crop_path", cropPath);
                    intent.putExtra("from", 999);
                    intent.putParcelableArrayListExtra("points", cropView.getListPoint());
                    intent.putExtra("boundLeft", cropView.getBoundLeft());
                    intent.putExtra("boundTop", cropView.getBoundTop());
                    // Starting from the fragment routes the result back to this fragment's
                    // onActivityResult with code 2312.
                    startActivityForResult(intent, 2312);
                }
                break;
        }
    }

    /**
     * This is the only path in this class that reports the edit as changed.
     */
    public void notifyResult() {
        if (listener != null) {
            listener.onEditFinished(true);
        }
    }

    /**
     * onImageApplied carries the bitmap produced by apply. onEditFinished receives false on cancel
     * or on an apply with no region, and true from notifyResult.
     */
    public interface EditListener {
        void onImageApplied(Bitmap result);

        void onEditFinished(boolean isChanged);
    }
}
