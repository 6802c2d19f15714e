/*
 * Draws one sticker bitmap under the inherited matrix, offset by xOffset and yOffset and with
 * stickerPaint's alpha. The bitmap passes through three fields: originalBitmap is the source,
 * stickerBitmap is that source or a recoloured copy, and effectBitmap is stickerBitmap with the
 * blur effects rebuilt by refresh. effectBitmap is what gets drawn, measured and copied. While
 * selected, touches near the top-left corner delete the sticker and touches near the bottom-right
 * corner start a rotate-and-scale drag; other touches go to the inherited handling and then to the
 * double-tap detector.
 */
package editor.collage.app.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garreza.photo.widgets.textsticker.DecorateView;

import editor.decor.app.core.sticker.config.StickerConfig;
import modules.photo.app.view.sticker.StickerData;

/**
 * A bitmap sticker on the photo. While selected it shows a frame, a delete button on the top-left
 * corner and a scale-and-rotate handle on the bottom-right corner; a double tap copies it. Its
 * bitmap can be recoloured, made transparent, blurred, motion-blurred and focal-zoomed; the
 * result is what getSavedStickerBitmap returns and what saving draws.
 */
public class StickerView extends DecorateView {

    public interface StickerViewListener {
        void onCopy(Bitmap bitmap, Matrix matrix);

        void onStickerClosed(StickerView stickerView);

        void onStickerSelected(StickerView stickerView);
    }

    /** Touch radius of the corner buttons, in dp. */
    private static final float HANDLE_DP = 24.0f;

    /** The bitmap as added, or as the eraser or skew left it; colours are made from it. */
    public Bitmap originalBitmap;
    /** The bitmap shown for "no colour". */
    public Bitmap defaultColorBitmap;
    /** The current bitmap before the blur effects. */
    public Bitmap stickerBitmap;
    /**
     * Its alpha is the sticker's transparency and also applies when saving draws with this paint.
     */
    public Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public String config;
    public String assetPath;
    public StickerViewListener stickerListener;

    /**
     * Recomputed by every refresh and never edited in place; onDraw, the content size and copies
     * all read it.
     */
    private Bitmap effectBitmap;
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * Only stored and returned here, for whoever picks the colour to keep alongside the sticker.
     */
    private int colorStickerIndex;
    private int blurSticker;
    private int focalZoomHorizontal;
    private int focalZoomVertical;
    private float motionBlurDistance;
    private float motionBlurAngle;
    /**
     * Where the bitmap sits inside the sticker's own space; it adds to the content size, so the
     * frame grows with it.
     */
    private float xOffset;
    private float yOffset;
    /**
     * State of a corner-handle drag: the matrix, distance and angle recorded at touch-down, which
     * each move measures against.
     */
    private boolean zooming;
    private float zoomStartDistance;
    private float zoomStartAngle;
    private final Matrix zoomStartMatrix = new Matrix();

    /**
     * @param colorBitmap the bitmap shown for "no colour"; null means the sticker bitmap itself
     */
    public StickerView(Context context, Bitmap bitmap, Bitmap colorBitmap, Bitmap deleteIcon, Bitmap zoomIcon, String config, String assetPath) {
        super(context);
        this.originalBitmap = bitmap;
        this.stickerBitmap = bitmap;
        // When the same bitmap is passed twice, setStickerSource later moves defaultColorBitmap
        // along with the new source.
        this.defaultColorBitmap = colorBitmap != null ? colorBitmap : bitmap;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.config = config;
        this.assetPath = assetPath;
        // All three bitmap fields start as the given bitmap, so nothing changes until an effect, a
        // colour or a new source is set.
        this.effectBitmap = bitmap;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(StickerConfig.strokeWidth);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (stickerListener != null) {
                    // Passes a copy of the matrix, so moving this sticker later does not move the
                    // duplicate.
                    stickerListener.onCopy(getSavedStickerBitmap(), new Matrix(matrix));
                }
                return true;
            }
        });
    }

    @Override
    public float getContentWidth() {
        // Width of the shown bitmap plus the offset, so the frame and the handle corner reach the
        // bitmap's far edge.
        return effectBitmap == null ? 0 : effectBitmap.getWidth() + xOffset;
    }

    @Override
    public float getContentHeight() {
        return effectBitmap == null ? 0 : effectBitmap.getHeight() + yOffset;
    }

    public void setStickerViewEditModeListener(StickerViewListener listener) {
        this.stickerListener = listener;
    }

    public void setMatix(Matrix m) {
        matrix.set(m);
        onMatrixChanged();
        invalidate();
    }

    public void hideControls() {
        setViewSelected(false);
    }

    public Bitmap getSavedStickerBitmap() {
        return effectBitmap;
    }

    public StickerData getStickerData() {
        // A copy of the matrix, so later gestures do not change data already handed out.
        return new StickerData(new Matrix(matrix), xOffset, yOffset);
    }

    /** Replaces the sticker's bitmap (after erasing or skewing); colours start again from it. */
    public void setStickerSource(Bitmap bitmap) {
        // Only a defaultColorBitmap that was the same object as the source is replaced; a separate
        // "no colour" bitmap stays as it was.
        if (defaultColorBitmap == originalBitmap) {
            defaultColorBitmap = bitmap;
        }
        originalBitmap = bitmap;
        stickerBitmap = bitmap;
        refresh();
    }

    public void setBitmapSticker(Bitmap bitmap) {
        setStickerSource(bitmap);
    }

    /** Shows a recoloured bitmap; the effects are applied on top of it. */
    public void setColorBitmap(Bitmap bitmap) {
        // originalBitmap is left as the source for later recolouring, and the current effects are
        // re-applied on top of this bitmap.
        stickerBitmap = bitmap;
        refresh();
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    public void setColorStickerIndex(int index) {
        this.colorStickerIndex = index;
    }

    /**
     * Places the bitmap at (x + left, y + top) inside the sticker and turns the sticker by
     * degrees; all zero puts the bitmap back at the sticker's corner.
     */
    public void setPosition(float x, float y, int left, int top, int degrees) {
        xOffset = x + left;
        yOffset = y + top;
        // Zero degrees skips the rotation, so calling this again with 0 only moves the offsets.
        if (degrees != 0) {
            rotate(degrees);
        }
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBlurSticker() {
        return blurSticker;
    }

    /** Blur radius in pixels, 0 for none. */
    public void setBlurSticker(int radius) {
        // A negative radius counts as 0, so refresh skips the blur.
        blurSticker = Math.max(0, radius);
        refresh();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /** Zoom blur strength across and down, 0 to 100 each. */
    public void setFocalZoom(int horizontal, int vertical) {
        focalZoomHorizontal = horizontal;
        focalZoomVertical = vertical;
        refresh();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    /** Streaks the sticker over distance pixels in the direction angle (degrees). */
    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        refresh();
    }

    /** Remakes the shown bitmap from the current bitmap and effects. */
    public void refresh() {
        // Starts from stickerBitmap on every call, so effects never pile up on an earlier result;
        // blur, then motion blur, then zoom, each working on the previous output.
        Bitmap result = stickerBitmap;
        if (result != null) {
            if (blurSticker > 0) {
                result = StickerEffects.blur(result, blurSticker);
            }
            // Distances below 1 pixel count as none.
            if (motionBlurDistance >= 1.0f) {
                result = StickerEffects.motionBlur(result, motionBlurDistance, motionBlurAngle);
            }
            if (focalZoomHorizontal > 0 || focalZoomVertical > 0) {
                result = StickerEffects.focalZoom(result, focalZoomHorizontal, focalZoomVertical);
            }
        }
        effectBitmap = result;
        invalidate();
    }

    /**
     * Takes the effects off, makes it opaque and fits it, centred, into the view (once the view
     * has a size).
     */
    public void reset() {
        blurSticker = 0;
        motionBlurDistance = 0;
        motionBlurAngle = 0;
        focalZoomHorizontal = 0;
        focalZoomVertical = 0;
        xOffset = 0;
        yOffset = 0;
        stickerPaint.setAlpha(255);
        refresh();
        // Before layout the width is 0, so fitting is posted to the view's queue, after layout has
        // given it a size.
        if (getWidth() > 0) {
            fitToView();
        } else {
            post(this::fitToView);
        }
    }

    private void fitToView() {
        if (effectBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Scales by the smaller ratio and centres: a 500x200 bitmap in a 1000x800 view gets scale
        // min(2, 4) = 2 and a translation of (0, 200).
        float scale = Math.min(getWidth() / (float) effectBitmap.getWidth(), getHeight() / (float) effectBitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - effectBitmap.getWidth() * scale) / 2.0f, (getHeight() - effectBitmap.getHeight() * scale) / 2.0f);
        onMatrixChanged();
        invalidate();
    }

    @Override
    protected void select() {
        // Runs the inherited selection first, then tells the listener.
        super.select();
        if (stickerListener != null) {
            stickerListener.onStickerSelected(this);
        }
    }

    /** Removes the sticker from its container and tells the listener. */
    public void delete() {
        // Removes itself only when the parent is a ViewGroup; the listener is told either way.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (stickerListener != null) {
            stickerListener.onStickerClosed(this);
        }
    }

    /**
     * Maps a point in the sticker's own space to view coordinates through the current matrix.
     */
    private float[] corner(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    private boolean near(float[] point, float x, float y) {
        // The touch radius is HANDLE_DP in pixels: at density 3 that is 72 px.
        return Math.hypot(point[0] - x, point[1] - y) <= HANDLE_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // While selected, the corner buttons count as hits even where they stick out beyond the
        // sticker.
        if (viewSelected && (near(corner(0, 0), x, y) || near(corner(getContentWidth(), getContentHeight()), x, y))) {
            return true;
        }
        return super.containsPoint(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && viewSelected) {
            // A press on the top-left button deletes right away, without waiting for the finger to
            // lift.
            if (near(corner(0, 0), event.getX(), event.getY())) {
                delete();
                return true;
            }
            float[] handle = corner(getContentWidth(), getContentHeight());
            if (near(handle, event.getX(), event.getY())) {
                float[] center = getCenter();
                zooming = true;
                zoomStartMatrix.set(matrix);
                // Records how far, and at what angle, the handle sits from the centre, so each
                // move can scale and turn relative to the start.
                zoomStartDistance = (float) Math.hypot(handle[0] - center[0], handle[1] - center[1]);
                zoomStartAngle = (float) Math.toDegrees(Math.atan2(handle[1] - center[1], handle[0] - center[0]));
                return true;
            }
        }
        if (zooming) {
            // The handle turns and scales the sticker around its centre.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Each move starts again from the matrix saved at touch-down, so the rotation and
                // scale are totals since the press rather than adding up step by step.
                matrix.set(zoomStartMatrix);
                float[] center = getCenter();
                float dx = event.getX() - center[0];
                float dy = event.getY() - center[1];
                matrix.postRotate((float) Math.toDegrees(Math.atan2(dy, dx)) - zoomStartAngle, center[0], center[1]);
                // The scale is the ratio of the finger's distance from the centre now to the
                // distance at the start: from 100 px out to 150 px out gives 1.5.
                scale((float) Math.hypot(dx, dy) / zoomStartDistance, center[0], center[1]);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                zooming = false;
                // The drag ends on lift or cancel, and touchUpListener gets the same callback as
                // other touch-ups.
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(data);
                }
            }
            // Every event during the drag is consumed, so the inherited handling never sees it.
            return true;
        }
        boolean handled = super.onTouchEvent(event);
        if (handled) {
            // The double-tap detector only sees events the inherited handler accepted.
            gestureDetector.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (effectBitmap == null || effectBitmap.isRecycled()) {
            return;
        }
        // The matrix is applied only while drawing the bitmap; the frame is mapped by hand so its
        // stroke and the icons keep their screen size.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(effectBitmap, xOffset, yOffset, stickerPaint);
        canvas.restore();
        if (viewSelected) {
            float w = getContentWidth();
            float h = getContentHeight();
            // Four line segments given as start and end pairs: top, right, bottom, left.
            float[] points = {0, 0, w, 0, w, 0, w, h, w, h, 0, h, 0, h, 0, 0};
            matrix.mapPoints(points);
            canvas.drawLines(points, framePaint);
            // points[0..1] is the mapped (0, 0) corner and points[6..7] is the mapped (w, h)
            // corner, which match the corners the touch code tests.
            drawIcon(canvas, deleteIcon, points[0], points[1]);
            drawIcon(canvas, zoomIcon, points[6], points[7]);
        }
    }

    private static void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            // Centres the icon on the corner point; with a null icon nothing is drawn, but the
            // corner still reacts to touch.
            canvas.drawBitmap(icon, x - icon.getWidth() / 2.0f, y - icon.getHeight() / 2.0f, null);
        }
    }
}
