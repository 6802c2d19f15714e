/*
 * Applies glitch-style effects to an image. A GlitchView preview renders sourceBitmap, a
 * horizontal list from EffectAdapter shows one small thumbnail per effect, and a seek bar sets the
 * effect's translate amount. The adapter calls back into an EffectAdapter.Callback created here,
 * which maps effect names to GlitchView mode numbers for both the thumbnails and the live preview.
 * setSourceBitmap must run before onCreateView, because thumbnails are drawn from the scaled copy
 * and the preview from the original. Save passes the preview's result bitmap to the EditListener,
 * and back reports onEditFinished(false).
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.adapter.EffectAdapter;
import app.filter.util.BitmapMatrixUtils;
import app.filter.util.BitmapUtils;
import app.filter.view.glitch.GlitchView;
import filtersforselfie.sweet.face.camera.R;

public class GlitchFragment extends Fragment {

    //ID_Views
    public ImageView noneButton;
    public ImageView backButton;
    public ImageView saveButton;
    public RecyclerView effectList;
    public SeekBar intensitySeekBar;
    public LinearLayout contentLayout;
    /**
     * Must be created before bindViews, because the adapter is constructed with it there.
     */
    public EffectAdapter.Callback adapterCallback;
    /**
     * Added in code into contentLayout by setUpPreview; stopped in onDestroy.
     */
    public GlitchView previewView;

    //Property
    public MotionFragment.EditListener resultListener;
    public EffectAdapter effectAdapter;
    /**
     * The screen width, and the screen height minus 180 dp, give the area the source bitmap is
     * fitted into.
     */
    public int previewWidth;
    public int previewHeight;
    public Bitmap sourceBitmap;
    public Bitmap scaledBitmap;
    /**
     * Full list of names the callbacks recognise. Indices 0 to 6 use mode = index. From index 7
     * (Emboss) on, mode = index + 2, so Sepia is mode 10 and TV VHS is mode 19.
     */
    public static final String effectNames[] = {"RGB","RB","GB","RG","Negative","Swirl",
                                "Pixel","Emboss","Sepia", "Bulge", "Cross", "Glitch", "Neon", "Droste", "Scanline",
                                    "RedPaper", "Colortint", "TV VHS"};
    /**
     * Names the adapter actually lists: 16 entries, without Cross and Droste. A list position
     * indexes this array and is then matched by name against effectNames, so a position is not an
     * effectNames index.
     */
    public static final String shortEffectNames[] = {"RGB","RB","GB","RG","Negative","Swirl",
                                "Pixel","Emboss","Sepia", "Bulge", "Glitch", "Neon", "Scanline", "RedPaper", "Colortint", "TV VHS"};
    /**
     * Starting translate value for the seek bar and the preview, restored again on each effect
     * selection.
     */
    public int defaultIntensity = 15;

    public GlitchFragment(){}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_glitch, container, false);
        // The callback must exist before bindViews creates the adapter, and bindViews must bind
        // the views before setUpListeners attaches handlers to them.
        createAdapterCallback();
        bindViews(rootView);
        setUpListeners();
        return rootView;
    }

    public final void setUpListeners() {
        // None sets the preview mode to -1 and clears the list selection.
        noneButton.setOnClickListener(view -> {
            previewView.setMode(-1);
            effectAdapter.setSelectedPosition(-1);
        });

        backButton.setOnClickListener(view -> {
            cancelEditing();
        });

        // Saving without a listener does nothing.
        saveButton.setOnClickListener(view -> {
            if (resultListener != null) {
                resultListener.onImageApplied(previewView.getResultBitmap());
            }
        });
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, including the setProgress calls in onItemSelected, goes
                // straight to the preview as its translate value.
                previewView.setTranslateValues(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void cancelEditing(){
        // Reports a cancelled edit with no null check, so a listener must be set first.
        resultListener.onEditFinished(false);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Thumbnails are drawn from this copy, scaled to 100 by 100 by BitmapUtils.
        this.scaledBitmap = BitmapUtils.scaleBitmap(sourceBitmap, 100, 100);
    }

    public final void createAdapterCallback() {
        adapterCallback = new EffectAdapter.Callback() {
            @Override
            public Bitmap createPreview(String text) {
                // Each thumbnail builds a throwaway GlitchView over the small bitmap with
                // translate value 10 and returns its rendered preview.
                GlitchView preview = new GlitchView(getContext(), getScaledBitmap(GlitchFragment.this));
                preview.setTranslateValues(10);
                if (text.equals(GlitchFragment.effectNames[0])) {
                    preview.setMode(0);
                } else if (text.equals(GlitchFragment.effectNames[1])) {
                    preview.setMode(1);
                } else if (text.equals(GlitchFragment.effectNames[2])) {
                    preview.setMode(2);
                } else if (text.equals(GlitchFragment.effectNames[3])) {
                    preview.setMode(3);
                } else if (text.equals(GlitchFragment.effectNames[4])) {
                    preview.setMode(4);
                } else if (text.equals(GlitchFragment.effectNames[5])) {
                    preview.setMode(5);
                } else if (text.equals(GlitchFragment.effectNames[6])) {
                    preview.setMode(6);
                } else if (text.equals(GlitchFragment.effectNames[7])) {
                    preview.setMode(9);
                }else if (text.equals(GlitchFragment.effectNames[8])) {
                    preview.setMode(10);
                }else if (text.equals(GlitchFragment.effectNames[9])) {
                    preview.setMode(11);
                }
                else if (text.equals(GlitchFragment.effectNames[10])) {
                    preview.setMode(12);
                }
                else if (text.equals(GlitchFragment.effectNames[11])) {
                    preview.setMode(13);
                }
                else if (text.equals(GlitchFragment.effectNames[12])) {
                    preview.setMode(14);
                }
                else if (text.equals(GlitchFragment.effectNames[13])) {
                    preview.setMode(15);
                }
                else if (text.equals(GlitchFragment.effectNames[14])) {
                    preview.setMode(16);
                }
                else if (text.equals(GlitchFragment.effectNames[15])) {
                    preview.setMode(17);
                }
                else if (text.equals(GlitchFragment.effectNames[16])) {
                    preview.setMode(18);
                }
                else if (text.equals(GlitchFragment.effectNames[17])) {
                    preview.setMode(19);
                }
                else {
                    // A name not found in effectNames yields no thumbnail.
                    return null;
                }

                return preview.getPreview();
            }

            @Override
            public void onItemSelected(int position) {

                effectAdapter.setSelectedPosition(position);
                // Selection resets the seek bar and the preview to the default intensity before
                // choosing the mode, so an adjusted value does not carry over between effects.
                intensitySeekBar.setProgress(getDefaultIntensity(GlitchFragment.this));
                previewView.setTranslateValues(getDefaultIntensity(GlitchFragment.this));
                // For example, position 10 gives "Glitch", which is effectNames[11], so the
                // preview switches to mode 13.
                String effectName = shortEffectNames[position];
                if (effectName.equals(effectNames[0])) {
                    previewView.setMode(0);
                } else if (effectName.equals(effectNames[1])) {
                    previewView.setMode(1);
                } else if (effectName.equals(effectNames[2])) {
                    previewView.setMode(2);
                } else if (effectName.equals(effectNames[3])) {
                    previewView.setMode(3);
                } else if (effectName.equals(effectNames[4])) {
                    previewView.setMode(4);
                } else if (effectName.equals(effectNames[5])) {
                    // Swirl overrides the default with 52 for both the bar and the preview.
                    intensitySeekBar.setProgress(52);
                    previewView.setTranslateValues(52);
                    previewView.setMode(5);
                } else if (effectName.equals(effectNames[6])) {
                    previewView.setMode(6);
                } else if (effectName.equals(effectNames[7])) {
                    previewView.setMode(9);
                } else if(effectName.equals(effectNames[8])) {
                    previewView.setMode(10);
                }else if(effectName.equals(effectNames[9])) {
                    previewView.setMode(11);
                }    else if(effectName.equals(effectNames[10])) {
                    previewView.setMode(12);
                }    else if(effectName.equals(effectNames[11])) {
                    previewView.setMode(13);
                }    else if(effectName.equals(effectNames[12])) {
                    previewView.setMode(14);
                }    else if(effectName.equals(effectNames[13])) {
                    previewView.setMode(15);
                }     else if(effectName.equals(effectNames[14])) {
                    previewView.setMode(16);
                }       else if(effectName.equals(effectNames[15])) {
                    previewView.setMode(17);
                }      else if(effectName.equals(effectNames[16])) {
                    previewView.setMode(18);
                }      else if(effectName.equals(effectNames[17])) {
                    previewView.setMode(19);
                }

                // The seek bar is hidden only for Negative; selecting any other effect shows it
                // again.
                if (effectName.equals(effectNames[4])) {
                    intensitySeekBar.setVisibility(View.GONE);
                }
                else {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getCount() {
                // The count comes from the short list, so the adapter shows 16 items.
                return GlitchFragment.shortEffectNames.length;
            }

            @Override
            public String getName(int position) {
                return GlitchFragment.shortEffectNames[position];
            }
        };
    }

    public final void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.btnBack_glitch);
        saveButton = rootView.findViewById(R.id.btnSave_glitch);
        noneButton = rootView.findViewById(R.id.imvNone);
        effectList = rootView.findViewById(R.id.rcyGlitch);
        intensitySeekBar = rootView.findViewById(R.id.seekbarGlitch);
        contentLayout = rootView.findViewById(R.id.contentGlitch);

        effectAdapter = new EffectAdapter(adapterCallback);

        previewWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1920-pixel-tall screen at density 2.0 loses 360 pixels, leaving 1560
        // pixels of preview height.
        previewHeight = (int) (getResources().getDisplayMetrics().heightPixels - (dpToPx(180)));

        intensitySeekBar.setProgress(defaultIntensity);

        setUpEffectList(effectList, effectAdapter);
        setUpPreview();
    }

    public final void setUpEffectList(final RecyclerView effects, final EffectAdapter adapter) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        effects.setLayoutManager(manager);
        effects.setAdapter(adapter);
        // Only the list highlight is set to the first item; onItemSelected is not called, so the
        // preview mode is not changed here.
        adapter.setSelectedPosition(0);
    }

    public final float dpToPx(final float dp) {
        // Converts dp to pixels using the display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void setUpPreview() {
        previewView = new GlitchView(getContext(), sourceBitmap);
        // The fit matrix comes from the bitmap and the preview size, so previewWidth and
        // previewHeight must already be set.
        previewView.setSetUpMatrix(BitmapMatrixUtils.createFitMatrix(sourceBitmap, previewWidth, previewHeight));
        previewView.setTranslateValues(defaultIntensity);
        contentLayout.addView(previewView);
    }

    public void setResultListener(MotionFragment.EditListener listener) {
        this.resultListener = listener;
    }

    public static Bitmap getScaledBitmap(GlitchFragment fragment) {
        return fragment.scaledBitmap;
    }

    public static int getDefaultIntensity(GlitchFragment fragment) {
        return fragment.defaultIntensity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // previewView is created in onCreateView, so this call expects the view to have been
        // created.
        previewView.stop();
    }
}
