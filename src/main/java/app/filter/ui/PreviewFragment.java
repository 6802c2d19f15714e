/*
 * Shows a source bitmap and lays a StickerOverlayView over it, built from the sticker bitmap saved
 * in the StickerView given to setSource. setSource and setSaveCallback have to come before the
 * view is created, because onViewCreated reads the bitmap, addStickerView reads the StickerView
 * and the click handlers call the callback. Save passes the overlay's bitmap to onImageApplied,
 * back reports onEditFinished(false), and button1 commits the overlay and shows its mode in a
 * toast.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.filter.base.BaseFragment;
import app.filter.overlay.StickerOverlayView;
import com.garreza.photo.view.ActionHandler;

import editor.collage.app.view.sticker.StickerView;

import filtersforselfie.sweet.face.camera.R;

public class PreviewFragment extends BaseFragment {

    public ImageView sourceImageView;
    public ImageButton backButton;
    public ImageButton saveButton;
    public Bitmap sourceBitmap;
    public MotionFragment.EditListener saveCallback;
    public ActionHandler editorHelper;
    public StickerOverlayView stickerView;
    public StickerView sourceHelper;
    public RelativeLayout canvasContainer;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_echo;
    }

    @Override
    public void releaseResources() {

    }

    public final void addStickerView() {
        Bitmap bitmap = sourceHelper.getSavedStickerBitmap();
        stickerView = new StickerOverlayView(getContext(), bitmap, editorHelper);
        // The canvas takes the full screen width and the screen height less 112dp; on a 1080x1920
        // screen at density 3, 112dp is 336px, which gives a 1080x1584 canvas.
        stickerView.setCanvasSize(getResources().getDisplayMetrics().widthPixels, (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112.0f, getResources().getDisplayMetrics())));
        canvasContainer.addView(stickerView);
    }

    public void notifyCancel() {
        saveCallback.onEditFinished(false);
    }

    public void setSource(Bitmap src, Matrix matrix, StickerView source) {
        sourceBitmap = src;
        sourceHelper = source;
    }

    public void setSaveCallback(MotionFragment.EditListener callback) {
        saveCallback = callback;
    }

    @Override
    public void onViewCreated(View rootView) {
        sourceImageView = rootView.findViewById(R.id.imvSrc);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);
        backButton.setOnClickListener(view -> notifyCancel());
        // stickerView is assigned at the end of this method, before any tap can run this handler.
        saveButton.setOnClickListener(view -> saveCallback.onImageApplied(stickerView.getBitmap()));
        
        Bitmap bitmap = sourceBitmap;
        if (bitmap != null) {
            sourceImageView.setImageBitmap(bitmap);
        }
        canvasContainer = (RelativeLayout) rootView.findViewById(R.id.layout);

        rootView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (stickerView != null) {
                stickerView.commit();
                Toast.makeText(context, "mode : " + stickerView.getMode(), Toast.LENGTH_SHORT).show();
            }
        });
        // The ActionHandler is created before addStickerView, which passes it to the overlay's
        // constructor.
        editorHelper = new ActionHandler(getActivity());
        addStickerView();
    }

}
