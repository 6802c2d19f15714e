/*
 * Drives two RecyclerView strips with one inner adapter class: one for patterns, one for colours.
 * Clicks change the selection fields and call the OnBackgroundChangedListener, always clearing the
 * old background before reporting the new one. A gallery photo arrives in two steps: prepare sets
 * a flag, then handleResult decodes the Uri at a reduced size and passes the bitmap to the
 * listener. The colour strip is shown by swapping the containers' visibility; the static
 * handleBack reverses this by looking the containers up by id.
 */
package core.collage.app.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;

import filtersforselfie.sweet.face.camera.R;
import photo.editor.core.background.BackgroundFragment;

/**
 * The collage background picker. The pattern strip (in the pattern container) offers "no photo
 * background", "colours" and tiled patterns; "colours" swaps the pattern container for the colour
 * container with its colour strip. A photo picked through the gallery becomes the background
 * through handleResult.
 */
public class FontManager {
    /** The colours of the colour strip. */
    public static final int[] COLORS = new int[]{
            Color.WHITE, Color.BLACK, Color.LTGRAY, Color.DKGRAY, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFFFFE0B2
    };
    /** Number of generated patterns; the pattern strip starts with "none" and "colours". */
    private static final int PATTERN_COUNT = 6;
    /** Longer side of a picked background photo. */
    private static final int MAX_PHOTO_SIDE = 1500;

    /** The pattern strip's adapter. */
    public RecyclerView.Adapter adapter;
    /** The picked background photo, or null. */
    public Bitmap bitmap;

    /**
     * Used only to reach the ContentResolver when decoding a picked photo.
     */
    private final Activity activity;
    private final BackgroundFragment.OnBackgroundChangedListener listener;
    private final LinearLayout patternContainer;
    private final LinearLayout colorContainer;
    private final RecyclerView colorList;
    /**
     * Background colours of an unselected and a selected strip item; init replaces the
     * constructor's values.
     */
    private int itemColor;
    private int selectedColor;
    /**
     * Adapter position of the selected pattern, counting "none" and "colours"; -1 means no pattern
     * is selected.
     */
    private int selectedPattern = -1;
    /**
     * Index into COLORS of the selected colour, or -1 before any colour is picked.
     */
    private int selectedSwatch = -1;
    /**
     * Set by prepare and cleared by handleResult once an OK result with a Uri arrives, so a result
     * is ignored unless prepare came first.
     */
    private boolean waitingForPhoto;

    public FontManager(Activity activity, BackgroundFragment.OnBackgroundChangedListener listener,
            LinearLayout patternContainer, LinearLayout colorContainer, RecyclerView colorList, int itemColor,
            int selectedColor) {
        this.activity = activity;
        this.listener = listener;
        this.patternContainer = patternContainer;
        this.colorContainer = colorContainer;
        this.colorList = colorList;
        this.itemColor = itemColor;
        this.selectedColor = selectedColor;
    }

    /** Builds both strips; the pattern strip's adapter is left in adapter for its RecyclerView. */
    public void init(Activity activity, int itemColor, int selectedColor) {
        // Overrides the colours given to the constructor; the new adapters read these fields
        // whenever they bind.
        this.itemColor = itemColor;
        this.selectedColor = selectedColor;
        // Two adapter instances share this object's selection fields and listener; only the
        // patterns flag differs between them.
        adapter = new SwatchAdapter(true);
        if (colorList != null) {
            colorList.setAdapter(new SwatchAdapter(false));
        }
    }

    /** Called before the gallery is opened for a background photo. */
    public void prepare() {
        waitingForPhoto = true;
    }

    /** The gallery's answer: the picked photo becomes the background. */
    public void handleResult(int resultCode, Intent data) {
        // Ignores results that were not requested through prepare, were cancelled, or carry no
        // Uri.
        if (!waitingForPhoto || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        waitingForPhoto = false;
        // decode returns null on a read or permission failure, and the current background stays as
        // it was.
        Bitmap picked = decode(data.getData());
        if (picked == null) {
            return;
        }
        Bitmap old = bitmap;
        bitmap = picked;
        // The listener receives the new bitmap before the old one is recycled, so the previous
        // background is never recycled while still current.
        listener.onBitmapSelected(bitmap);
        // If the decoder hands back the same object again, recycling it would destroy the bitmap
        // just passed to the listener.
        if (old != null && old != picked) {
            old.recycle();
        }
    }

    /** Back closes the colour strip first. */
    public static boolean handleBack(Activity activity) {
        // Finds the containers through the activity's view ids, so it needs no FontManager
        // instance; it returns false when the colour strip is absent or already hidden, leaving
        // Back to the caller.
        View colors = activity.findViewById(R.id.color_container);
        if (colors == null || colors.getVisibility() != View.VISIBLE) {
            return false;
        }
        colors.setVisibility(View.INVISIBLE);
        View patterns = activity.findViewById(R.id.pattern_container);
        if (patterns != null) {
            patterns.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Reads the stream twice: once for the image size only, then to decode at a power-of-two
     * sample size.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halves while the halved longer side stays at least MAX_PHOTO_SIDE; for a 4000x3000
            // photo, 4000/2 = 2000 gives 2, and 4000/4 = 1000 stops there, so it decodes at
            // 2000x1500, keeping the longer side below twice MAX_PHOTO_SIDE.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_PHOTO_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Pattern i: stripes, dots, checks, diagonals, grid or waves in two colours, 48 px square. */
    private static Bitmap createPattern(int index) {
        // Draws a fresh 48x48 tile on every call, using the colour pair at index; any index other
        // than 0 to 4 draws the wave pattern, and an index outside 0 to 5 makes the colour lookup
        // fail.
        int size = 48;
        Bitmap pattern = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pattern);
        int[][] colors = {{0xFFFFFFFF, 0xFFFFCDD2}, {0xFFFFF8E1, 0xFFFFB300}, {0xFFE3F2FD, 0xFF90CAF9},
                {0xFFF1F8E9, 0xFF8BC34A}, {0xFFFFFFFF, 0xFFB0BEC5}, {0xFFEDE7F6, 0xFF9575CD}};
        canvas.drawColor(colors[index][0]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colors[index][1]);
        paint.setStrokeWidth(4);
        switch (index) {
            case 0:
                canvas.drawRect(0, 0, size, size / 4.0f, paint);
                canvas.drawRect(0, size / 2.0f, size, size * 3 / 4.0f, paint);
                break;
            case 1:
                canvas.drawCircle(size / 4.0f, size / 4.0f, 6, paint);
                canvas.drawCircle(size * 3 / 4.0f, size * 3 / 4.0f, 6, paint);
                break;
            case 2:
                canvas.drawRect(0, 0, size / 2.0f, size / 2.0f, paint);
                canvas.drawRect(size / 2.0f, size / 2.0f, size, size, paint);
                break;
            case 3:
                // The main diagonal plus two offset ones that run past the tile edges, so the
                // lines meet up when the tile repeats.
                canvas.drawLine(0, size, size, 0, paint);
                canvas.drawLine(-size / 2.0f, size / 2.0f, size / 2.0f, -size / 2.0f, paint);
                canvas.drawLine(size / 2.0f, size * 3 / 2.0f, size * 3 / 2.0f, size / 2.0f, paint);
                break;
            case 4:
                // Lines along the top and left edges only; tiling turns them into a grid.
                canvas.drawLine(0, 1, size, 1, paint);
                canvas.drawLine(1, 0, 1, size, paint);
                break;
            default:
                paint.setStyle(Paint.Style.STROKE);
                // Two stroked circles centred on the bottom and top edges form a wave that
                // continues across tile boundaries.
                canvas.drawCircle(size / 2.0f, size, size / 2.0f, paint);
                canvas.drawCircle(size / 2.0f, 0, size / 2.0f, paint);
                break;
        }
        return pattern;
    }

    /**
     * The colour container becomes visible and the pattern container INVISIBLE, so the latter
     * still keeps its space in the layout.
     */
    private void openColors() {
        colorContainer.setVisibility(View.VISIBLE);
        patternContainer.setVisibility(View.INVISIBLE);
    }

    /** One strip: the patterns (with "none" and "colours" first) or the colours. */
    private class SwatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * True for the pattern strip, whose first two slots are "none" and "colours"; false for
         * the colour strip.
         */
        private final boolean patterns;

        SwatchAdapter(boolean patterns) {
            this.patterns = patterns;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Each item is 48 dp square; pad is a twelfth of that, about 4 dp, used for both the
            // margin and the padding.
            int size = Math.round(48 * parent.getResources().getDisplayMetrics().density);
            int pad = size / 12;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.setMargins(pad, pad, pad, pad);
            view.setLayoutParams(params);
            view.setPadding(pad, pad, pad, pad);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView view = (ImageView) holder.itemView;
            boolean selected;
            if (patterns) {
                // The selection is stored as an adapter position, so it compares directly with
                // position here.
                selected = position == selectedPattern;
                if (position == 0) {
                    view.setImageResource(R.drawable.ic_delete);
                } else if (position == 1) {
                    // Slot 1 opens the colour strip, so its preview is a single colour instead of
                    // a pattern.
                    view.setImageBitmap(null);
                    view.setImageDrawable(new android.graphics.drawable.ColorDrawable(COLORS[4]));
                } else {
                    // Slot positions start at 2 for pattern index 0, so position 5 shows pattern
                    // 3.
                    view.setImageBitmap(createPattern(position - 2));
                }
            } else {
                selected = position == selectedSwatch;
                view.setImageDrawable(new android.graphics.drawable.ColorDrawable(COLORS[position]));
            }
            // The background shows through the padding as a border, marking the selected item.
            view.setBackgroundColor(selected ? selectedColor : itemColor);
            // Reads the holder's current position when clicked rather than capturing position,
            // which may have gone stale since binding.
            view.setOnClickListener(v -> click(holder.getAdapterPosition()));
        }

        private void click(int position) {
            // NO_POSITION comes back while the holder is being removed or rebound; such clicks are
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (!patterns) {
                // A colour pick leaves selectedPattern as it was, so both strips can show a
                // selection at once.
                selectedSwatch = position;
                listener.onBackgroundCleared();
                listener.onColorSelected(COLORS[position]);
            } else if (position == 0) {
                selectedPattern = -1;
                listener.onBackgroundCleared();
                // Index -1 with a null bitmap tells the listener that no pattern is chosen.
                listener.onPatternSelected(-1, null);
            } else if (position == 1) {
                // Only switches strips; neither selection nor the listener changes.
                openColors();
            } else {
                selectedPattern = position;
                listener.onBackgroundCleared();
                // Pattern index and tile use position - 2, while the selection keeps the position
                // itself.
                listener.onPatternSelected(position - 2, createPattern(position - 2));
            }
            // Rebinds every item so the old selection loses its highlight; this also regenerates
            // every pattern tile.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // 8 slots for patterns (none, colours and 6 tiles) and 16 for colours.
            return patterns ? PATTERN_COUNT + 2 : COLORS.length;
        }
    }
}
