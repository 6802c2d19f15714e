/*
 * Hosts an interactive crop screen. A CropView is built over the supplied bitmap each time the
 * fragment resumes, and eleven tab buttons switch its mode. The apply, ok and cancel buttons
 * report the chosen edges, or a cancel, to the registered CropListener. The bitmap and listener
 * must be set before the fragment resumes: onResume passes sourceBitmap straight into the
 * CropView, and the confirm and cancel paths call the listener without a null check. The ready
 * flag, set only in onResume, gates confirmCrop and cancelCropIfReady so clicks reach the listener
 * only once the view exists.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.editor.core.tools.image.crop.CropView;
import filtersforselfie.sweet.face.camera.R;
import androidx.core.content.ContextCompat;

public class CropFragment extends Fragment {

    /**
     * Set to true only in onResume. Until then, confirmCrop and cancelCropIfReady do nothing.
     */
    public boolean ready = false;
    /**
     * Filled in onResume with the eleven tab buttons in order, so index i matches CropView mode i
     * and highlightTab(i); it is null before the first resume.
     */
    public Button[] buttonArray;
    public Bitmap sourceBitmap;
    /**
     * Replaced on every resume; confirmCrop reads its four edge positions from whichever instance
     * is current.
     */
    public CropView cropView;

    public Context context;
    public String path;

    /**
     * Receives results; confirmCrop, cancelCropIfReady and cancelCrop all call it without checking
     * for null.
     */
    public CropListener cropListener;

    public interface CropListener {
        void onCrop(int left, int top, int right, int bottom);

        void onCancel();
    }

    public CropFragment() {
    }


    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setCropListener(CropListener listener) {
        this.cropListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so the bitmap, listener and other
        // fields set from outside survive an activity recreation.
        setRetainInstance(true);
        final View rootView = inflater.inflate(R.layout.fragment_crop, container, false);

        final HorizontalScrollView scrollView =
                rootView.findViewById(R.id.horizontalScrollView);
        final LinearLayout footer =
                rootView.findViewById(R.id.ll_fragment_crop_footer);

        // At 500 ms the bar scrolls right by the measured width of the footer's first child, and
        // at 1500 ms the second runnable scrolls it back to the start; getMeasuredWidth returns 0
        // until a measure pass has run, so the first scroll also depends on the delay.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 500L);

        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_LEFT);
            }
        }, 1500L);
        return rootView;

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken from the attached activity; onResume later passes it to the CropView constructor.
        context = getActivity();
    }

    /**
     * Shared by every button; it forwards to myClickHandler, which dispatches on the view id.
     */
    public View.OnClickListener clickListener = new CropClickListener();

    public class CropClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CropFragment.this.myClickHandler(view);
        }
    }

    /**
     * Unlike cancelCrop, this does nothing before the first onResume.
     */
    public final void cancelCropIfReady() {
        if (this.ready) {
            cropListener.onCancel();
        }

    }

    /**
     * Reports the current CropView edges; ignored until onResume has built the view.
     */
    public final void confirmCrop() {
        if (this.ready) {
            cropListener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    public void cancelCrop() {
        cropListener.onCancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        path = null;
        this.ready = true;
        // The crop area height is the screen height less a fixed 156 pixels, e.g. 1920 - 156 =
        // 1764; the width is the full screen width.
        int height = getResources().getDisplayMetrics().heightPixels - 156;

        // A resume after a pause builds a new CropView, so the old one is taken out first.
        if (cropView != null) ((ViewGroup) cropView.getParent()).removeView(cropView);
        cropView = new CropView(context, path, getResources().getDisplayMetrics().widthPixels, height, sourceBitmap,
                1);
        View rootView = getView();
        RelativeLayout container = rootView.findViewById(R.id.crop_view_container);

        // Wrap-content params centred both ways put the CropView in the middle of the container.
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        container.addView(cropView, centerParams);

        Button button1 = getView().findViewById(R.id.button1);
        Button button2 = getView().findViewById(R.id.button2);
        Button button3 = getView().findViewById(R.id.button3);
        Button button4 = getView().findViewById(R.id.button4);
        Button button5 = getView().findViewById(R.id.button5);
        Button button6 = getView().findViewById(R.id.button6);
        Button button7 = getView().findViewById(R.id.button7);
        Button button8 = getView().findViewById(R.id.button8);
        Button button9 = getView().findViewById(R.id.button9);
        Button button10 = getView().findViewById(R.id.button10);
        Button button11 = getView().findViewById(R.id.button11);

        Button okButton = getView().findViewById(R.id.button_ok);
        View applyButton = getView().findViewById(R.id.button_apply_action);
        View cancelButton = getView().findViewById(R.id.button_cancel_action);

        // This order fixes the index-to-button mapping used by highlightTab and the click handler.
        buttonArray = new Button[]{button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11};

        for (Button button : buttonArray) {
            button.setOnClickListener(clickListener);
        }

        okButton.setOnClickListener(clickListener);
        applyButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // Each resume starts over on the first tab and CropView mode 0, whatever was selected
        // before.
        highlightTab(0);
        cropView.setMode(0);
    }

    /**
     * Greys every tab, then colours only tabIndex; the index must be 0 to 10, or the array access
     * throws.
     */
    public void highlightTab(int tabIndex) {
        for (int i = 0; i < buttonArray.length; i++) {
            buttonArray[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        buttonArray[tabIndex].setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_main2));
    }

    /**
     * Tab buttons 1 to 11 map to CropView modes 0 to 10 and to the same tab index. For example,
     * button4 selects mode 3 and highlights buttonArray[3]. Apply and ok both confirm, cancel goes
     * through the ready check, and any other id is ignored.
     */
    public void myClickHandler(View v) {
        switch (v.getId()) {
            case R.id.button1: {
                cropView.setMode(0);
                highlightTab(0);
                break;
            }
            case R.id.button2: {
                cropView.setMode(1);
                highlightTab(1);
                break;
            }
            case R.id.button3: {
                cropView.setMode(2);
                highlightTab(2);
                break;
            }
            case R.id.button4: {
                cropView.setMode(3);
                highlightTab(3);
                break;
            }
            case R.id.button5: {
                cropView.setMode(4);
                highlightTab(4);
                break;
            }
            case R.id.button6: {
                cropView.setMode(5);
                highlightTab(5);
                break;
            }
            case R.id.button7: {
                cropView.setMode(6);
                highlightTab(6);
                break;
            }
            case R.id.button8: {
                cropView.setMode(7);
                highlightTab(7);
                break;
            }
            case R.id.button9: {
                cropView.setMode(8);
                highlightTab(8);
                break;
            }
            case R.id.button10: {
                cropView.setMode(9);
                highlightTab(9);
                break;
            }
            case R.id.button11: {
                cropView.setMode(10);
                highlightTab(10);
                break;
            }

            case R.id.button_apply_action:
            case R.id.button_ok: {
                confirmCrop();
                break;
            }
            case R.id.button_cancel_action: {
                cancelCropIfReady();
                break;
            }
        }
    }
}
