/*
 * Drives a photo-editing panel with three tabbed categories (light overlays, textures and beauty
 * filters) and renders the user's choices onto a copy of a source image. Overlay and texture
 * choices are stored in effectParams, and any change starts a FilterTask that copies sourceBitmap
 * off the UI thread. The task draws the chosen overlay and then the texture with Porter-Duff
 * blends, and returns the result through ImageCallback.onBitmapReady. Beauty filters take a
 * separate path: a click processes a fresh copy of the source and sends it through
 * onBitmapUpdated, and the beauty seek bar then re-sends alpha-faded copies of workingBitmap. A
 * context and sourceBitmap must be set and the view must exist before onActivityCreated builds the
 * adapters and flipper state; suppressNotify keeps layoutListener silent until that setup ends.
 */
package app.filter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.editor.model.effect.EffectParams;
import app.editor.task.BackgroundTask;
import app.filter.adapter.BeautyAdapter;
import app.filter.adapter.FilterListAdapter;
import app.filter.config.FilterConfig;
import app.filter.config.FilterStore;
import app.filter.listener.ItemClickListener;
import app.filter.model.FilterEntry;
import app.filter.util.ViewUtils;
import app.photofilter.FilterRepository;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import filtersforselfie.sweet.face.camera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterFragment extends Fragment {
    /**
     * Static, so it is shared by every instance; initColorFilters sets it to a paint whose color
     * matrix has zero saturation.
     */
    public static Paint grayscalePaint;
    /**
     * When true, onCreate asks FilterConfig to rebuild its filters before the view is made.
     */
    public static boolean refreshOnCreate;
    public static Paint sepiaPaint;
    public boolean showNavigation;
    /**
     * Chooses how drawOverlayLayer scales the overlay: true stretches each axis on its own, false
     * scales uniformly to cover. The style button toggles it and shows "Fit" when true.
     */
    public boolean fitToScreen;
    public Button styleButton;
    public RelativeLayout styleButtonLayout;
    /**
     * When hasPreset is true, renderEffect passes presetIndex to loadPatternBitmap as a drawable
     * resource id, in place of the overlay list.
     */
    public boolean hasPreset;
    public int presetIndex;
    /**
     * Lets rendering and texture drawing go ahead while the fragment is not added to an activity.
     */
    public boolean previewEnabled;
    public TabLayout filterTabs;
    public LinearLayout resetButton;
    public SeekBar beautySeekBar;
    public SeekBar overlaySeekBar;
    public SeekBar textureSeekBar;
    public LinearLayout overlayLayout;
    public LinearLayout beautyLayout;
    public LinearLayout textureLayout;
    public BeautyAdapter beautyAdapter;
    public Activity activity;
    public TextView currentLabel;
    public int previewHeight;
    public ImageCallback imageCallback;
    public PageListener pageListener;
    /**
     * Only released in replaceBitmap, which recycles it before clearing it.
     */
    public Bitmap cachedBitmap;
    public int previewWidth;
    public FilterConfig.FilterCallback filterCallback;
    public Context context;
    public FilterConfig.ReadyCallback onReadyCallback;
    /**
     * Holds the last rendered or beauty-filtered image. setSourceBitmap clears it to null, and
     * applyFilterPreset or a beauty click recreates it from the source.
     */
    public Bitmap workingBitmap;
    public FilterConfig.FinishCallback onFinishCallback;
    /**
     * startProcessTask starts a new task only when this one is absent or not running, so a request
     * made during a render starts nothing.
     */
    public FilterTask task;
    public FullFilterFragment.IndexListener layoutListener;
    /**
     * True from onPreExecute until the task finishes or finds nothing to render.
     */
    public boolean busy;
    public FilterListAdapter overlayAdapter;
    public EffectParams effectParams;
    public Animation slideInForward;
    public Animation slideOutForward;
    public Animation slideInBackward;
    public Animation slideOutBackward;
    public Bitmap sourceBitmap;
    /**
     * Filled lazily by updateLabel with the light, texture and beauty buttons, in that order;
     * getCategoryName indexes into it.
     */
    public Button[] categoryButtons;
    public FilterListAdapter textureAdapter;
    public ViewFlipper controlFlipper;
    public ViewSwitcher viewSwitcher;
    /**
     * Snapshot of effectParams taken on every category selection except cancel. revertEdit
     * restores it, so cancel undoes everything changed since the last tab or button press.
     */
    public EffectParams defaultParams;
    /**
     * A category number in the scheme used by showCategory, not a tab position.
     */
    public int currentCategory;
    public boolean suppressNotify;
    /**
     * Passed to both list adapters as their thumbnail size.
     */
    public int thumbSize;
    /**
     * Its alpha comes from the overlay seek bar and its transfer mode from drawOverlayLayer, so
     * both apply on the next render.
     */
    public Paint overlayPaint;
    public Paint textureBlendPaint;
    public boolean canEdit;
    /**
     * Shared by all three seek bars, so dragging one also delays the throttled updates of the
     * others.
     */
    public long lastSeekTime;

    public FilterFragment() {
        this.defaultParams = new EffectParams();
        // 2 is the flipper child for the light controls. suppressNotify stays true until setup
        // finishes.
        this.currentCategory = 2;
        this.suppressNotify = true;
        this.thumbSize = 1000;
        this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textureBlendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.canEdit = true;
        this.lastSeekTime = 0L;
    }

    /**
     * Rebuilds both static paints on each call. Each output color channel is a weighted sum of the
     * input red, green and blue, and alpha passes through. For a white pixel, red becomes
     * (0.393+0.769+0.189)*255, about 345, which is clamped to 255.
     */
    public static void initColorFilters() {
        FilterFragment.sepiaPaint = new Paint();
        final ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] {
                0.393f, 0.769f, 0.189f, 0.0f, 0.0f,
                0.349f, 0.686f, 0.168f, 0.0f, 0.0f,
                0.272f, 0.534f, 0.131f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.0f, 1.0f
        });
        FilterFragment.sepiaPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        FilterFragment.grayscalePaint = new Paint();
        final ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0.0f);
        FilterFragment.grayscalePaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
    }

    // Maps a selected index to the blend mode index used by drawOverlayLayer
    public static int toModeIndex(final int selected) {
        // Only 1 or 2 come out, so drawOverlayLayer never gets 0 from here: toModeIndex(2) gives 2
        // (plain draw) and toModeIndex(5) gives 1 (SCREEN).
        return (selected == 2) ? 2 : 1;
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * Reads the current adapter selections into effectParams and re-renders. A null adapter leaves
     * its field as it was.
     */
    public void saveEffectState() {
        if (this.textureAdapter != null) {
            this.effectParams.textureIndex = this.textureAdapter.getSelected();
        }
        if (this.overlayAdapter != null) {
            this.effectParams.overlayIndex = this.overlayAdapter.getSelected();
        }
        this.startProcessTask();
    }

    public final void revertEdit() {
        // Does nothing when nothing changed since the snapshot. Otherwise it needs both adapters
        // to exist, because it moves their highlight back to the restored indices before
        // rendering.
        if (effectParams.differsFrom(defaultParams)) {
            effectParams.copyFrom(defaultParams);
            textureAdapter.setSelected(effectParams.textureIndex);
            overlayAdapter.setSelected(effectParams.overlayIndex);
            startProcessTask();
        }
    }

    public void startProcessTask() {
        // A null task or one that has finished gets replaced. Any exception from execute is caught
        // and ignored, so no render happens for that request.
        if (this.task == null || this.task.getStatus() != BackgroundTask.Status.RUNNING) {
            this.task = new FilterTask();
            try {
                this.task.execute(new Void[0]);
            }
            catch (Exception ex) {}
        }
    }

    public final void initAdapters() {
        // The texture list. Its selection listener sets row visibility and then either renders or
        // calls notifyCallback, while the position listener below only records the index.
        this.textureAdapter = new FilterListAdapter(this.sourceBitmap, FilterConfig.textureIds, new FilterListAdapter.SelectionListener() {
            @Override
            public void onItemSelected(final int position) {
                if (position == 0) {
                    FilterFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Position 0 is the "none" item, so all three seek-bar rows are hidden; any
                    // other item shows only the texture row.
                    FilterFragment.this.textureLayout.setVisibility(View.VISIBLE);
                }
                // Items past the adapter's limit notify the callback instead of being applied
                if (FilterConfig.lowResolution || position <= FilterFragment.this.textureAdapter.maxIndex) {
                    FilterFragment.this.saveEffectState();
                    return;
                }
                FilterFragment.this.notifyCallback();
            }
        }, R.color.bg_main4, R.color.red_main, this.thumbSize, FilterConfig.getThumbPadding(this.activity), this.getContext(), 10);
        this.textureAdapter.setPositionListener(new FilterListAdapter.PositionListener() {
            @Override
            public void onPositionSelected(final int position) {
                // Records the index without rendering; a render only happens through the selection
                // listener.
                effectParams.textureIndex = position;
            }
        });
        // Same layout as the texture list, but it drives the overlay row and overlayIndex.
        this.overlayAdapter = new FilterListAdapter(this.sourceBitmap, FilterConfig.overlayIds, new FilterListAdapter.SelectionListener() {
            @Override
            public void onItemSelected(final int position) {
                if (position == 0) {
                    FilterFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    FilterFragment.this.overlayLayout.setVisibility(View.VISIBLE);
                }
                // lowResolution set through setLowResolution skips the maxIndex limit, so every
                // position renders.
                if (FilterConfig.lowResolution || position <= FilterFragment.this.overlayAdapter.maxIndex) {
                    FilterFragment.this.saveEffectState();
                    return;
                }
                FilterFragment.this.notifyCallback();
            }
        }, R.color.bg_main4, R.color.red_main, this.thumbSize, FilterConfig.getThumbPadding(this.activity), this.getContext(), 20);
        this.overlayAdapter.setPositionListener(new FilterListAdapter.PositionListener() {
            @Override
            public void onPositionSelected(final int position) {
                effectParams.overlayIndex = position;
            }
        });
        // Both lists scroll horizontally. The view must already be inflated, which is why this
        // runs from onActivityCreated rather than from the constructor.
        final RecyclerView recyclerView = FilterFragment.this.getView().findViewById(R.id.texture_RecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.textureAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final RecyclerView overlayRecyclerView = FilterFragment.this.getView().findViewById(R.id.overlay_RecyclerView);
        final LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(this.context);
        overlayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecyclerView.setLayoutManager(overlayLayoutManager);
        overlayRecyclerView.setAdapter(this.overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Highlights the indices restored from saved state or arguments, so a recreated fragment
        // shows the earlier choice.
        this.textureAdapter.setSelected(this.effectParams.textureIndex);
        this.overlayAdapter.setSelected(this.effectParams.overlayIndex);
    }

    public void resetFilter() {
        // Unlike resetAll, this also starts a render through refreshAll.
        this.effectParams.reset();
        this.refreshAll();
    }

    public void resetAll() {
        // Clears the parameters and updates the highlights but starts no render.
        this.effectParams.reset();
        this.syncAdapters();
        this.onRefresh();
    }

    public void refreshAll() {
        // Order: hook, then adapter highlights, then a render of the current effectParams.
        this.onRefresh();
        this.syncAdapters();
        this.startProcessTask();
    }

    /**
     * Empty hook, called first by refreshAll and last by resetAll.
     */
    public void onRefresh() {
    }

    public void syncAdapters() {
        if (this.textureAdapter != null) {
            this.textureAdapter.setSelected(this.effectParams.textureIndex);
        }
        if (this.overlayAdapter != null) {
            this.overlayAdapter.setSelected(this.effectParams.overlayIndex);
        }
    }

    /**
     * Reached when a list item beyond an adapter's maxIndex is picked and lowResolution is off;
     * that item is not applied.
     */
    public void notifyCallback() {
        if (this.filterCallback != null) {
            this.filterCallback.onChanged();
        }
    }

    /**
     * Returns a new ARGB_8888 copy of bitmap drawn with alpha (0 transparent, 255 opaque). The
     * input is left untouched.
     */
    public Bitmap applyAlpha(final Bitmap bitmap, final int alpha) {
        final Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        // Clears the new bitmap to fully transparent, so pixels come only from the faded input.
        // For example, alpha 128 over an opaque pixel leaves that pixel at about half opacity.
        canvas.drawARGB(0, 0, 0, 0);
        final Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.getResources().getDimension(R.dimen.thumb_save_size);
        final View rootView = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        // showNavigation must be set through setNavigationVisible before the view is created,
        // because it is read only here.
        rootView.findViewById(R.id.ll_fragment_effect_navigation).setVisibility(this.showNavigation ? View.VISIBLE : View.GONE);
        this.styleButton = (Button)rootView.findViewById(R.id.btn_filter_change_style);
        this.styleButtonLayout = (RelativeLayout)rootView.findViewById(R.id.rlt_filter_change_style);
        this.filterTabs = (TabLayout)rootView.findViewById(R.id.tabLayoutFilter);
        ViewUtils.styleTabLayout(this.filterTabs, this.context);
        this.setupTabs(this.filterTabs);
        this.resetButton = (LinearLayout)rootView.findViewById(R.id.btn_toggle_reset);
        // Goes through selectCategory, so a snapshot is taken into defaultParams before the
        // parameters are reset.
        this.resetButton.setOnClickListener(view -> FilterFragment.this.selectCategory(R.id.button_filter_reset));
        this.overlaySeekBar = (SeekBar)rootView.findViewById(R.id.skb_filter_transparent);
        this.beautySeekBar = (SeekBar)rootView.findViewById(R.id.beauty_filter_transparent);
        this.textureSeekBar = (SeekBar)rootView.findViewById(R.id.texture_filter_transparent);
        this.overlayLayout = (LinearLayout)rootView.findViewById(R.id.llOverlay);
        this.beautyLayout = (LinearLayout)rootView.findViewById(R.id.llBeauty);
        this.textureLayout = (LinearLayout)rootView.findViewById(R.id.llTexture);
        ViewUtils.styleSeekBar(this.activity, this.overlaySeekBar);
        // Each seek bar sends its progress to the matching paint or preview at most once per
        // throttle window while dragging.
        this.overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Throttle re-rendering while dragging
                if (System.currentTimeMillis() - FilterFragment.this.lastSeekTime > 350L) {
                    FilterFragment.this.lastSeekTime = System.currentTimeMillis();
                    FilterFragment.this.setOverlayAlpha(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                FilterFragment.this.lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Always applies the final position on release, so a value dropped by the throttle
                // during the drag is not lost.
                final int progress = seekBar.getProgress();
                FilterFragment.this.setOverlayAlpha(progress);
            }
        });
        this.styleButton.setText(this.fitToScreen ? "Fit" : "Scale");
        ViewUtils.styleSeekBar(this.activity, this.textureSeekBar);
        this.textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // This bar uses a 400 ms window, against 350 ms for the other two.
                if (System.currentTimeMillis() - FilterFragment.this.lastSeekTime > 400L) {
                    FilterFragment.this.lastSeekTime = System.currentTimeMillis();
                    FilterFragment.this.setTextureAlpha(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                FilterFragment.this.lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                FilterFragment.this.setTextureAlpha(progress);
            }
        });
        ViewUtils.styleSeekBar(this.activity, this.beautySeekBar);
        this.beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (System.currentTimeMillis() - FilterFragment.this.lastSeekTime > 350L) {
                    FilterFragment.this.lastSeekTime = System.currentTimeMillis();
                    // applyAlpha builds a new bitmap on each call; progress runs up to 255, where the
                    // beauty image is fully opaque.
                    FilterFragment.this.imageCallback.onBitmapUpdated(FilterFragment.this.applyAlpha(FilterFragment.this.workingBitmap, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                FilterFragment.this.lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                // Releasing the bar re-fades the unfaded workingBitmap, so repeated drags do not
                // compound the transparency.
                FilterFragment.this.imageCallback.onBitmapUpdated(FilterFragment.this.applyAlpha(FilterFragment.this.workingBitmap, progress));
            }
        });
        // All rows start hidden; a list selection or a tab change shows the relevant one.
        this.overlayLayout.setVisibility(View.INVISIBLE);
        this.beautyLayout.setVisibility(View.INVISIBLE);
        this.textureLayout.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**
     * Shows a beauty filter result only when neither an overlay nor a texture is selected.
     * loadFilterList passes the adapter position minus one, so -1 (the "None" entry) shows the
     * untouched source, and values below -1 are ignored.
     */
    public void applyFilterPreset(final int index, final EffectParams effectParams) {
        if (index < -1) {
            return;
        }
        if (effectParams.overlayIndex != 0 || effectParams.textureIndex != 0) {
            return;
        }
        if (index == -1) {
            this.imageCallback.onBitmapUpdated(this.sourceBitmap);
        }
        else {
            if (this.workingBitmap == null) {
                // Created only when missing, so the filter runs on the existing working image if
                // one is already present.
                this.workingBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            final Bitmap filtered = FilterRepository.getFilters(this.context).get(index).processFilter(this.workingBitmap);
            this.imageCallback.onBitmapUpdated(filtered);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Both fields point to the hosting activity; initWithActivity sets them the same way when
        // the fragment is used without being attached.
        this.context = this.getActivity();
        this.activity = this.getActivity();
    }

    public void loadFilterList(final Bitmap bitmap) {
        // new Handler() binds to the calling thread's looper, so the list is built in a later
        // message on that thread rather than during the caller.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final List<Filter> filters = FilterRepository.getFilters(FilterFragment.this.context);
                final Filter noneFilter = new Filter();
                noneFilter.setName("None");
                noneFilter.addSubFilter(new BrightnessSubFilter(0));
                // "None" goes in at position 0, so adapter positions are one ahead of indices into
                // the filter list; the click handler and applyFilterPreset subtract one for that.
                filters.add(0, noneFilter);
                // Cleared first, so a second call does not add duplicate entries.
                FilterStore.clear();
                if (filters != null && filters.size() > 0) {
                    final Iterator<Filter> iterator = new ArrayList<Filter>(filters).iterator();
                    while (iterator.hasNext()) {
                        final FilterEntry entry = new FilterEntry();
                        // Every entry shares the same bitmap, which the adapter uses as the
                        // thumbnail source.
                        entry.bitmap = bitmap;
                        entry.filter = iterator.next();
                        FilterStore.add(entry);
                    }
                    final List<FilterEntry> entries = FilterStore.getEntries(FilterFragment.this.context);
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(FilterFragment.this.context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    final RecyclerView recyclerView = FilterFragment.this.getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(layoutManager);
                    final ItemClickListener clickListener = new ItemClickListener() {
                        @Override
                        public void onItemClick(final FilterEntry filterEntry, final Filter filter, final int position) {
                            // Position 0 hides every row. Any other filter clears the overlay and
                            // texture choices and their highlights, so the beauty result is not
                            // mixed with them.
                            if (position == 0) {
                                FilterFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                                FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                                FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                            } else {
                                FilterFragment.this.beautyLayout.setVisibility(View.VISIBLE);
                                final EffectParams params = FilterFragment.this.effectParams;
                                params.overlayIndex = 0;
                                params.textureIndex = 0;
                                FilterFragment.this.textureAdapter.setSelected(params.textureIndex);
                                FilterFragment.this.overlayAdapter.setSelected(FilterFragment.this.effectParams.overlayIndex);
                            }
                            // Resets the fade to fully opaque for the new filter.
                            FilterFragment.this.beautySeekBar.setProgress(255);
                            // Copies the source on each click, so filters replace one another
                            // rather than stacking.
                            FilterFragment.this.workingBitmap = FilterFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            FilterFragment.this.imageCallback.onBitmapUpdated(filter.processFilter(FilterFragment.this.workingBitmap));
                            if (FilterFragment.this.pageListener != null) {
                                // Receives -1 for "None" and 0 upward for the real filters.
                                FilterFragment.this.pageListener.onPageChanged(position - 1);
                            }
                        }
                    };
                    FilterFragment.this.beautyAdapter = new BeautyAdapter(entries, FilterFragment.this.context, clickListener);
                    recyclerView.setAdapter(FilterFragment.this.beautyAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (FilterFragment.this.beautyAdapter != null) {
                        // Re-applies the adapter's current selection so the preview matches the
                        // highlighted item once the list appears.
                        FilterFragment.this.beautyAdapter.selectItem(FilterFragment.this.beautyAdapter.getSelected());
                        FilterFragment.this.applyFilterPreset(FilterFragment.this.beautyAdapter.getSelected() - 1, FilterFragment.this.effectParams);
                    }
                    FilterFragment.this.beautyAdapter.refresh();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void drawTextureLayer(final Bitmap bitmap, final int textureIndex, final boolean fullSize) {
        // Index 0 means no texture. The layer is drawn straight onto bitmap, which must be
        // mutable; FilterTask's copy is made mutable.
        if (textureIndex == 0 || (!this.isAdded() && !this.previewEnabled)) {
            return;
        }
        // SCREEN is used unless the configured mode is multiply or overlay. On API levels up to
        // GINGERBREAD_MR1, overlay falls back to MULTIPLY.
        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
        if (FilterConfig.blendModes[textureIndex] == FilterConfig.BLEND_MULTIPLY) {
            blendMode = PorterDuff.Mode.MULTIPLY;
        }
        else if (FilterConfig.blendModes[textureIndex] == FilterConfig.BLEND_OVERLAY && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            blendMode = PorterDuff.Mode.OVERLAY;
        }
        else if (FilterConfig.blendModes[textureIndex] == FilterConfig.BLEND_OVERLAY && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            blendMode = PorterDuff.Mode.MULTIPLY;
        }
        this.textureBlendPaint.setXfermode(new PorterDuffXfermode(blendMode));
        final Matrix matrix = new Matrix();
        Bitmap texture;
        if (fullSize) {
            texture = BitmapFactory.decodeResource(this.activity.getResources(), FilterConfig.textureIds[textureIndex]);
        }
        else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 halves each dimension, so the bitmap holds a quarter of the pixels.
            // It is used when FilterConfig.availableMemory() is at or below 1.024E7.
            options.inSampleSize = ((FilterConfig.availableMemory() > 1.024E7) ? 1 : 2);
            texture = BitmapFactory.decodeResource(this.activity.getResources(), FilterConfig.textureIds[textureIndex], options);
        }
        // The texture is stretched to the target's size on each axis on its own. For example, a
        // 500x500 texture on a 1000x2000 image is scaled by 2 and 4.
        final float scaleX = bitmap.getWidth() / (float)texture.getWidth();
        final float scaleY = bitmap.getHeight() / (float)texture.getHeight();
        matrix.reset();
        final Canvas canvas = new Canvas(bitmap);
        matrix.postScale(scaleX, scaleY);
        canvas.drawBitmap(texture, matrix, this.textureBlendPaint);
        // The decoded texture is only needed for this one draw, so it is recycled at once.
        if (texture != null && bitmap != texture) {
            texture.recycle();
        }
    }

    @SuppressLint("NewApi")
    public void drawOverlayLayer(final Bitmap src, final Bitmap dst, final int modeIndex, final boolean stretch) {
        // Bitmap filtering smooths the result of the scaling done below.
        this.overlayPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        // Mode 0 draws with OVERLAY, 2 clears the transfer mode (plain source-over drawing), and
        // any other value uses SCREEN.
        if (modeIndex == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        if (modeIndex == 2) {
            xfermode = null;
        }
        this.overlayPaint.setXfermode(xfermode);
        final Matrix matrix = new Matrix();
        final float scaleX = dst.getWidth() / (float)src.getWidth();
        final float scaleY = dst.getHeight() / (float)src.getHeight();
        matrix.reset();
        final Canvas canvas = new Canvas(dst);
        // With stretch true each axis is stretched on its own and the aspect ratio is lost. Otherwise
        // the larger factor is used on both axes so src covers dst and the excess is clipped.
        // Example: src 500x1000 onto dst 1000x1000 gives factors 2 and 1, so src is drawn at
        // 2000x2000 and the part below 1000 falls outside the canvas.
        if (stretch) {
            matrix.postScale(scaleX, scaleY);
        }
        else {
            final float max = Math.max(scaleX, scaleY);
            matrix.postScale(max, max);
        }
        canvas.drawBitmap(src, matrix, this.overlayPaint);
    }

    public final void setupTabs(final TabLayout tabLayout) {
        // Tab positions are turned into the same view ids that the buttons use, so tabs and
        // buttons share selectCategory's logic, including the snapshot into defaultParams.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // tab.getPosition() values 0, 1 and 2 select light, texture and beauty. Any other value does
                // nothing.
                switch (tab.getPosition()) {
                    case 0: {
                        FilterFragment.this.selectCategory(R.id.button_light);
                        break;
                    }
                    case 1: {
                        FilterFragment.this.selectCategory(R.id.button_texture);
                        break;
                    }
                    case 2: {
                        FilterFragment.this.selectCategory(R.id.button_beauty_filter);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    public void setImageCallback(final ImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    public void setPageListener(final PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setEffectListener(final FullFilterFragment.EffectListener effectListener) {
    }

    public void setLayoutListener(final FullFilterFragment.IndexListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void updateEffect(final EffectParams effectParams) {
        // Copies the incoming values into the existing effectParams object rather than keeping the
        // caller's object, then re-renders and updates the highlights.
        this.effectParams.copyFrom(effectParams);
        this.refreshAll();
    }

    /**
     * Takes effect on the next render, in which renderEffect reads the preset.
     */
    public void setPreset(final boolean hasPreset, final int presetIndex) {
        this.hasPreset = hasPreset;
        this.presetIndex = presetIndex;
    }

    public void initWithActivity(final Activity activity) {
        // Replaces effectParams with a fresh instance, dropping any earlier state;
        // onActivityCreated may replace it again from arguments or saved state.
        this.activity = activity;
        this.context = activity;
        this.effectParams = new EffectParams();
    }

    public void setSourceBitmap(final Bitmap sourceBitmap) {
        // workingBitmap is cleared so nothing rendered from the old source remains. The size is
        // kept so loaders can rotate patterns to match the image's orientation.
        this.sourceBitmap = sourceBitmap;
        this.previewWidth = this.sourceBitmap.getWidth();
        this.previewHeight = this.sourceBitmap.getHeight();
        this.workingBitmap = null;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state comes before arguments, and a new EffectParams is the fallback when neither
        // supplies one.
        if (savedInstanceState == null) {
            if (this.getArguments() != null) {
                final Bundle arguments = this.getArguments();
                this.effectParams = arguments.getParcelable(this.getString(R.string.effect_parameter_bundle_name));
            }
        }
        else {
            this.effectParams = savedInstanceState.getParcelable(this.getString(R.string.effect_parameter_bundle_name));
        }
        if (this.effectParams == null) {
            this.effectParams = new EffectParams();
        }
        this.context = this.getActivity();
        this.activity = this.getActivity();
        // Needs sourceBitmap already set, because initAdapters hands it to both list adapters.
        initColorFilters();
        this.initAdapters();
        this.viewSwitcher = (ViewSwitcher) this.getView().findViewById(R.id.viewswitcher);
        this.controlFlipper = (ViewFlipper) this.getView().findViewById(R.id.control_container);
        this.slideInForward = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_start);
        this.slideOutForward = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_exit);
        this.slideInBackward = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_start);
        this.slideOutBackward = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_exit);
        this.currentLabel = (TextView) this.getView().findViewById(R.id.lib_current_adjustmen_label);
        this.showCategory(this.currentCategory);
        // showCategory switches viewSwitcher to child 0, so this call moves it back to child 1
        // afterwards.
        this.viewSwitcher.setDisplayedChild(1);
        this.updateLabel(this.currentCategory);
        if (this.onReadyCallback != null) {
            this.onReadyCallback.onReady();
        }
        if (this.onFinishCallback != null) {
            this.onFinishCallback.onFinish();
        }
        // Cleared last, so the showCategory call above runs during setup without reaching
        // layoutListener.
        this.suppressNotify = false;
    }

    public void replaceBitmap(final Bitmap sourceBitmap) {
        // setSourceBitmap also clears workingBitmap, so no image from the old source is left.
        this.setSourceBitmap(sourceBitmap);
        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
        }
        this.cachedBitmap = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FilterFragment.refreshOnCreate) {
            // refreshOnCreate is static, so setting it affects every instance created afterwards.
            FilterConfig.initFilters(this.getActivity());
        }
    }

    /**
     * Gives both lists a new bitmap for their thumbnails; a list not yet built is skipped.
     */
    public void updateAdapterBitmaps(final Bitmap bitmap) {
        if (this.overlayAdapter != null) {
            this.overlayAdapter.updateBitmap(bitmap);
        }
        if (this.textureAdapter != null) {
            this.textureAdapter.updateBitmap(bitmap);
        }
    }

    public String getCategoryName(int category) {
        // Maps category numbers to button slots: 2 becomes 0, 3 becomes 1, 5 becomes 2. Negative values
        // and the categories with no button (4, 6 to 12) return "Effect". categoryButtons must
        // have been filled by updateLabel first.
        if (category < 0 || category == 4 || category > 5) {
            return "Effect";
        }
        if (category == 3) {
            category = 1;
        }
        else if (category == 2) {
            category = 0;
        }
        else if (category == 5) {
            category = 2;
        }
        return this.categoryButtons[category].getText().toString();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saved under the same key that onActivityCreated reads back.
        outState.putParcelable(this.getString(R.string.effect_parameter_bundle_name), this.effectParams);
        super.onSaveInstanceState(outState);
    }

    public Bitmap loadPatternBitmap(final int resId) {
        // The "no pattern" resource gives null, which renderEffect treats as no overlay.
        if (resId == R.drawable.no_pattern_frame) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = ((FilterConfig.availableMemory() > 1.024E7) ? 1 : 2);
        Bitmap pattern;
        final Bitmap decoded = pattern = BitmapFactory.decodeResource(this.activity.getResources(), resId, options);
        // The decoded image is converted to ARGB_8888 when needed, and the original is recycled
        // when the copy is a separate object.
        if (decoded.getConfig() != Bitmap.Config.ARGB_8888) {
            pattern = decoded.copy(Bitmap.Config.ARGB_8888, false);
            if (pattern != decoded) {
                decoded.recycle();
            }
        }
        final int width = pattern.getWidth();
        final int height = pattern.getHeight();
        // Rotate so the pattern's orientation matches the source image
        if ((this.previewHeight > this.previewWidth && height < width) || (this.previewHeight < this.previewWidth && height > width)) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            final Bitmap rotated = Bitmap.createBitmap(pattern, 0, 0, pattern.getWidth(), pattern.getHeight(), matrix, true);
            if (rotated != pattern) {
                pattern.recycle();
            }
            pattern = rotated;
        }
        return pattern;
    }

    public Bitmap loadOverlayBitmap(final int index) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = ((FilterConfig.availableMemory() > 1.024E7) ? 1 : 2);
        Bitmap overlay = null;
        // Index 0 and out-of-range indices give null, meaning no overlay.
        if (index > 0 && index < FilterConfig.overlayIds.length) {
            overlay = BitmapFactory.decodeResource(this.activity.getResources(), FilterConfig.overlayIds[index], options);
            Bitmap converted;
            final Bitmap decoded = converted = overlay;
            if (decoded.getConfig() != Bitmap.Config.ARGB_8888) {
                converted = decoded.copy(Bitmap.Config.ARGB_8888, false);
                if (converted != decoded) {
                    decoded.recycle();
                }
            }
            final int width = converted.getWidth();
            final int height = converted.getHeight();
            Bitmap oriented = converted;
            // Same orientation rule as loadPatternBitmap, tested on the converted image.
            if ((this.previewHeight > this.previewWidth && height < width) || (this.previewHeight < this.previewWidth && height > width)) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                final Bitmap rotated = Bitmap.createBitmap(converted, 0, 0, converted.getWidth(), converted.getHeight(), matrix, true);
                if (rotated != converted) {
                    converted.recycle();
                }
                oriented = rotated;
            }
            overlay = oriented;
        }
        return overlay;
    }

    public void selectCategory(final int viewId) {
        // Every action except cancel first snapshots the current parameters for a later revert and
        // resets the beauty fade to opaque.
        if (viewId != R.id.button_lib_cancel) {
            this.defaultParams.copyFrom(this.effectParams);
            this.beautySeekBar.setProgress(255);
        }
        if (viewId == R.id.button_light) {
            this.styleButtonLayout.setVisibility(View.VISIBLE);
            // Category 2 is the light controls; the overlay row shows only when an overlay is
            // selected.
            this.showCategory(2);
            if (this.overlayAdapter != null) {
                if (this.overlayAdapter.getSelected() == 0) {
                    this.overlayLayout.setVisibility(View.INVISIBLE);
                    this.beautyLayout.setVisibility(View.INVISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.overlayLayout.setVisibility(View.VISIBLE);
                }
            }
            this.canEdit = false;
        } else if (viewId == R.id.button_texture) {
            this.styleButtonLayout.setVisibility(View.GONE);
            // The flipper has already switched when a null adapter makes this branch return early.
            this.showCategory(3);
            if (this.textureAdapter == null) {
                return;
            }
            if (this.textureAdapter.getSelected() == 0) {
                this.textureLayout.setVisibility(View.INVISIBLE);
                this.beautyLayout.setVisibility(View.INVISIBLE);
                this.overlayLayout.setVisibility(View.INVISIBLE);
            } else {
                this.textureLayout.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.button_beauty_filter) {
            this.styleButtonLayout.setVisibility(View.GONE);
            this.showCategory(5);
            if (this.beautyAdapter == null) {
                return;
            }
            // Selection 0 ("None") and -1 both count as no beauty filter.
            if (this.beautyAdapter.getSelected() != 0 && this.beautyAdapter.getSelected() != -1) {
                this.beautyLayout.setVisibility(View.VISIBLE);
            } else {
                this.textureLayout.setVisibility(View.INVISIBLE);
                this.beautyLayout.setVisibility(View.INVISIBLE);
                this.overlayLayout.setVisibility(View.INVISIBLE);
            }
        }else if (viewId == R.id.button_filter_reset) {
            // Clears the parameters, highlights and render; the opaque fade is set again after the
            // reset.
            this.resetFilter();
            this.beautySeekBar.setProgress(255);
        }else if (viewId == R.id.button_lib_cancel) {
            // Restores the snapshot taken at the last selection, re-rendering only when something
            // changed.
            this.revertEdit();
            this.viewSwitcher.setDisplayedChild(1);
        } else if (viewId == R.id.button_lib_ok) {
            this.viewSwitcher.setDisplayedChild(1);
        }else if (viewId == R.id.btn_filter_change_style) {
            // Flips between cover and stretch scaling, updates the label to match, and re-renders.
            if (this.fitToScreen) {
                this.fitToScreen = false;
                this.styleButton.setText("Scale");
            }else {
                this.fitToScreen = true;
                this.styleButton.setText("Fit");
            }
            this.refreshAll();
        }
    }

    public void showCategory(final int currentCategory) {
        // The number is reported before any view changes, unless setup is still running.
        if (!this.suppressNotify && this.layoutListener != null) {
            this.layoutListener.onIndexSelected(currentCategory);
        }
        // Each call switches viewSwitcher to child 0.
        this.viewSwitcher.setDisplayedChild(0);
        // The slide direction comes from comparing the current flipper child with the target. For
        // example, going from child 5 to 3 uses the backward in and out animations.
        final int displayedChild = this.controlFlipper.getDisplayedChild();
        if (currentCategory == 0) {
            this.updateLabel(0);
            if (displayedChild == 0) {
                return;
            }
            // Reached only when child 0 is not already shown, so animations are not reset for a
            // child that is already visible.
            this.controlFlipper.setInAnimation(this.slideInForward);
            this.controlFlipper.setOutAnimation(this.slideOutBackward);
            this.controlFlipper.setDisplayedChild(0);
        }
        if (currentCategory == 1) {
            this.updateLabel(1);
            if (displayedChild == 1) {
                return;
            }
            if (displayedChild == 0) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutForward);
            }
            else {
                this.controlFlipper.setInAnimation(this.slideInForward);
                this.controlFlipper.setOutAnimation(this.slideOutBackward);
            }
            this.controlFlipper.setDisplayedChild(1);
        }
        if (currentCategory == 2) {
            this.updateLabel(0);
            if (displayedChild == 2) {
                return;
            }
            // Coming from a lower child leaves whichever animations were set last.
            if (displayedChild > 2) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutBackward);
            }
            this.controlFlipper.setDisplayedChild(2);
        }
        if (currentCategory == 3) {
            this.updateLabel(1);
            if (displayedChild == 3) {
                return;
            }
            if (displayedChild > 3) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutBackward);
            }
            else if (displayedChild < 3) {
                this.controlFlipper.setInAnimation(this.slideInForward);
                this.controlFlipper.setOutAnimation(this.slideOutForward);
            }
            this.controlFlipper.setDisplayedChild(3);
        }
        if (currentCategory == 5) {
            this.updateLabel(2);
            if (displayedChild == 5) {
                return;
            }
            if (displayedChild > 5) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutBackward);
            }
            else if (displayedChild < 5) {
                this.controlFlipper.setInAnimation(this.slideInForward);
                this.controlFlipper.setOutAnimation(this.slideOutForward);
            }
            this.controlFlipper.setDisplayedChild(5);
        }
        // All these categories share flipper child 4, and the animations change only when moving
        // to it from another child.
        if (currentCategory == 4 || currentCategory == 6 || currentCategory == 7 || currentCategory == 8 || currentCategory == 9 || currentCategory == 10 || currentCategory == 11 || currentCategory == 12) {
            // These categories have no button of their own, so they take the generic name.
            this.currentLabel.setText(this.getCategoryName(currentCategory));
            if (displayedChild != 4) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutForward);
                this.controlFlipper.setDisplayedChild(4);
            }
        }
    }

    public final void updateLabel(final int buttonIndex) {
        // The three buttons are looked up once and cached. buttonIndex must be negative (no change)
        // or 0 to 2.
        if (this.categoryButtons == null) {
            (this.categoryButtons = new Button[3])[0] = (Button)this.getView().findViewById(R.id.button_light);
            this.categoryButtons[1] = (Button)this.getView().findViewById(R.id.button_texture);
            this.categoryButtons[2] = (Button)this.getView().findViewById(R.id.button_beauty_filter);
        }
        if (buttonIndex >= 0) {
            // Copies the button's own text, so the label follows whatever each button displays.
            this.currentLabel.setText(this.categoryButtons[buttonIndex].getText());
        }
    }

    public void setOverlayAlpha(final int alpha) {
        // The alpha changes the paint used by drawOverlayLayer; the new value is seen through the
        // full re-render that follows.
        this.overlayPaint.setAlpha(alpha);
        this.refreshAll();
    }

    public void setTextureAlpha(final int alpha) {
        // Same pattern for the texture blend paint, which drawTextureLayer reads.
        this.textureBlendPaint.setAlpha(alpha);
        this.refreshAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setLowResolution(final boolean lowResolution) {
        // Static, so it applies to every instance and lets both lists apply items beyond their
        // maxIndex.
        FilterConfig.lowResolution = lowResolution;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setPreviewEnabled(final boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setNavigationVisible(final boolean showNavigation) {
        this.showNavigation = showNavigation;
    }

    /**
     * Runs one full overlay-and-texture render.
     */
    public class FilterTask extends BackgroundTask<Void, Void, Void>
    {
        // The render reads the source once and draws into its own copy, which onPostExecute hands
        // to the UI thread, so source swaps and beauty previews there never meet it half drawn.
        public Bitmap rendered;

        @Override
        public Void doInBackground(final Void... array) {
            // The attachment check runs again after the copy, because the fragment can be detached
            // while copying. In that case the task cancels itself instead of drawing.
            if (FilterFragment.this.isAdded() || FilterFragment.this.previewEnabled) {
                final Bitmap source = FilterFragment.this.sourceBitmap;
                this.rendered = source.copy(Bitmap.Config.ARGB_8888, true);
                if (FilterFragment.this.isAdded() || FilterFragment.this.previewEnabled) {
                    this.renderEffect(this.rendered);
                    return null;
                }
                this.cancel(true);
            }
            // Cleared here when nothing is rendered.
            FilterFragment.this.busy = false;
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            FilterFragment.this.busy = false;
            if (FilterFragment.this.isAdded() || FilterFragment.this.previewEnabled) {
                // The render becomes workingBitmap, so later beauty-bar fades start from it.
                FilterFragment.this.workingBitmap = this.rendered;
                FilterFragment.this.imageCallback.onBitmapReady(FilterFragment.this.workingBitmap);
            }
        }

        @Override
        public void onPreExecute() {
            FilterFragment.this.busy = true;
        }

        /**
         * The overlay (or preset pattern) is drawn first and the texture on top. Both draw
         * straight into the copied bitmap.
         */
        public void renderEffect(final Bitmap bitmap) {
            Bitmap overlay;
            if (FilterFragment.this.hasPreset) {
                overlay = FilterFragment.this.loadPatternBitmap(FilterFragment.this.presetIndex);
            }
            else {
                overlay = FilterFragment.this.loadOverlayBitmap(effectParams.overlayIndex);
            }
            // toModeIndex returns only 1 or 2, so the overlay is drawn whenever it loaded and has
            // not been recycled.
            if (overlay != null && !overlay.isRecycled() && (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || toModeIndex(FilterFragment.this.overlayAdapter.getSelected()) != 0)) {
                drawOverlayLayer(overlay, bitmap, toModeIndex(effectParams.overlayIndex), FilterFragment.this.fitToScreen);
            }
            FilterFragment.this.drawTextureLayer(bitmap, effectParams.textureIndex, false);
            new Canvas(bitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        }
    }

    /**
     * onBitmapReady receives the rendered working bitmap; onBitmapUpdated receives beauty-filter
     * previews, which may be the source itself.
     */
    public interface ImageCallback
    {
        void onBitmapReady(final Bitmap bitmap);

        void onBitmapUpdated(final Bitmap bitmap);
    }

    /**
     * Tells the host which beauty filter was picked.
     */
    public interface PageListener
    {
        /**
         * position is the adapter position minus one: -1 for "None", 0 and up for the real
         * filters.
         */
        void onPageChanged(final int position);
    }
}
