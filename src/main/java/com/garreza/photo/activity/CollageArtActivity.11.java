package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import editor.core.common.util.ActionHandler;
import editor.core.common.util.ViewUtils;
import editor.core.common.view.edit.EditorCallback;
import editor.decor.base.draw.data.config.StickerConfig;
import editor.decor.base.draw.data.model.DecorateData;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    public Animation animation;
    public ViewGroup containerLayout;
    public ActionHandler imageHelper;
    public View overlayView;
    public SeekBar cascadeBlurSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar optionSeekBar;
    public DrawView canvasView;
    public CircleSizePaint circlePaint;
    public ImageButton actionButton;
    public LinearLayout bottomLayout2;

    public boolean hasChanges = false;
    public CollageView collageView;
    public float zoomScale = 1.0F;

    public class CollageSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            boolean z2 = true;
            int id = seekBar.getId();
            if (id == R.id.seekbar_round) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView.setCornerRadius(CollageArtActivity.this.collageView, (float) i);
                }
            } else if (id == R.id.seekbar_padding) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView collageView = CollageArtActivity.this.collageView;
                    CollageView.setPadding(collageView, collageView.activeLayout, i, false);
                }
            } else if (id == R.id.seekbar_size) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView collageView2 = CollageArtActivity.this.collageView;
                    CollageView.setSize(collageView2, collageView2.activeLayout, collageView2.matrix, i, false);
                }
            } else if (id == R.id.seekbar_collage_blur) {
            } else if (id == R.id.seekbar_sticker_opacity) {
                if (CollageArtActivity.getActiveSticker(CollageArtActivity.this) != null) {
                    CollageArtActivity.getActiveSticker(CollageArtActivity.this).setBitmapAlpha(i);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (CollageArtActivity.getActiveSticker(CollageArtActivity.this) != null) {
                    CollageArtActivity.getActiveSticker(CollageArtActivity.this).setBlurSticker((int) ViewUtils.toBlurRadius(i));
                }
            } else if (id == R.id.seekbar_cascade_number) {
                if (CollageArtActivity.this.collageView != null) {
                    // The offset of one means progress 0 still draws one cell.
                    CollageArtActivity.this.collageView.cellCount = i + 1;
                    CollageArtActivity.this.collageView.invalidate();
                }
            } else if (id == R.id.seekbar_collage_border) {
                // A zero or negative zoom would zero out or flip the border width, so it falls
                // back to 1.
                if (CollageArtActivity.this.zoomScale <= 0.0f) {
                    CollageArtActivity.this.zoomScale = 1.0f;
                }
                // Border width is (progress − 1) × zoomScale × 0.4, so progress 11 at zoom 1 gives
                // 4.0 and progress 1 gives 0. Progress 0 gives a negative width of −0.4.
                StickerConfig.borderWidth = ((float) (i - 1)) * CollageArtActivity.this.zoomScale * 0.4f;
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.invalidate();
                }
            }
            // Only the two collage blur bars take the throttled reload path below.
            if (id != R.id.seekbar_collage_blur && id != R.id.seekbar_collage_blur_cascade) {
                z2 = false;
            }
            // Throttle blur updates while the user is dragging
            if (z2 && System.currentTimeMillis() - CollageArtActivity.getLastClickTime(CollageArtActivity.this) > 350) {
                CollageArtActivity.setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());
                // The blur radius is progress / 4, clamped to 0..25. Progress 60 gives 15, and
                // progress 120 is capped at 25.
                float f = ((float) i) / 4.0f;
                if (f > 25.0f) {
                    f = 25.0f;
                }
                float f2 = f >= 0.0f ? f : 0.0f;
                // From here z2 means the cascade blur bar is the target, not just any blur bar.
                if (id != R.id.seekbar_collage_blur_cascade) {
                    z2 = false;
                }
                if (z2) {
                    if (CollageArtActivity.this.cascadeBlurSeekBar != null) {
                        CollageArtActivity.this.cascadeBlurSeekBar.setProgress(i);
                    }
                } else if (CollageArtActivity.this.blurSeekBar != null) {
                    CollageArtActivity.this.blurSeekBar.setProgress(i);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.loadPageBitmap((int) f2, z2);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            CollageArtActivity.setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        /**
         * The final position is applied here without throttling, so the last value is never lost
         * to the 350 ms throttle in onProgressChanged.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            boolean z = id == R.id.seekbar_collage_blur || id == R.id.seekbar_collage_blur_cascade;
            if (!z) {
                if (id != R.id.seekbar_sticker_motion_blur_distance && id != R.id.seekbar_sticker_motion_blur_angle) {
                    if ((id == R.id.seekbar_sticker_focal_zoom_vertical || id == R.id.seekbar_sticker_focal_zoom_horizontal) && CollageArtActivity.getActiveSticker(CollageArtActivity.this) != null) {
                        // Focal zoom needs both the vertical and horizontal values, so both bars
                        // are read whichever one was released.
                        CollageArtActivity.getActiveSticker(CollageArtActivity.this).setFocalZoom(CollageArtActivity.getSpacingSeekBar(CollageArtActivity.this).getProgress(), CollageArtActivity.getTiltSeekBar(CollageArtActivity.this).getProgress());
                    }
                } else if (CollageArtActivity.getActiveSticker(CollageArtActivity.this) != null) {
                    // Both motion-blur values are read from their own seek bars, not from the bar
                    // that was released. Releasing either bar updates distance and angle together.
                    // Width progress 100 gives a distance of 10, and highlight progress 400 gives
                    // an angle of 180.
                    float progress = ((float) CollageArtActivity.getWidthSeekBar(CollageArtActivity.this).getProgress()) / 10.0f;
                    float progress2 = ((float) CollageArtActivity.getHighlightSeekBar(CollageArtActivity.this).getProgress()) * 0.45f;
                    CollageArtActivity.getActiveSticker(CollageArtActivity.this).setMotionBlur(progress, progress2);
                }
            } else {
                // This uses the same progress / 4 radius, clamped to 0..25, as the drag path.
                int progress3 = seekBar.getProgress();
                float f3 = ((float) progress3) / 4.0f;
                if (f3 > 25.0f) {
                    f3 = 25.0f;
                }
                float f4 = f3 >= 0.0f ? f3 : 0.0f;
                boolean z2 = id == R.id.seekbar_collage_blur_cascade;
                if (z2) {
                    if (CollageArtActivity.this.cascadeBlurSeekBar != null) {
                        CollageArtActivity.this.cascadeBlurSeekBar.setProgress(progress3);
                    }
                } else if (CollageArtActivity.this.blurSeekBar != null) {
                    CollageArtActivity.this.blurSeekBar.setProgress(progress3);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity collageActivity = CollageArtActivity.this;
                    int i2 = (int) f4;
                    collageActivity.collageView.loadPageBitmap(i2, z2);
                }
            }
        }
    }


    /**
     * Connecting starts in the constructor, the scan starts once the service connects, and the
     * connection is released when the scan completes.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScanner(Context context, File file, String mime) {

            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        public void onScanCompleted(String str, Uri uri) {
            this.scanner.disconnect();
        }
    }

    /**
     * This listener only lets the dialog close; it does nothing else.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        /**
         * Every child added to this group is cast to DecorateView, so any other view type added
         * here throws ClassCastException.
         */
        public void onChildViewAdded(View view, View view2) {
            ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {
                    // On touch-up the sticker data takes the currently selected matrix. With no
                    // selection the data is left unchanged.
                    Matrix selectedMatrix = CollageArtActivity.this.getSelectedMatrix();
                    if (selectedMatrix != null) {
                        data.applyMatrix(selectedMatrix);
                    }
                }
            });
        }

        public void onChildViewRemoved(View view, View view2) {
        }
    }
}
