/*
 * Runs the blur editing screen, where a full-size BlurEffectView over the source bitmap is driven
 * by three mode buttons (focal, motion, radial) and nine seek bars. onCreateView binds the layout,
 * wires the listeners, adds the blur view, posts preview thumbnail rendering and applies default
 * settings, in that order. Each seek bar treats its progress as a 0–100 percentage, maps it
 * linearly into the parameter's range and pushes it to the view. One shared timestamp throttles
 * these updates while dragging, and the final value is applied on release. setSourceBitmap must
 * run before the view is created, and setListener before the back or save buttons are tapped.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garreza.photo.activity.FrameEditorActivity;
import com.garreza.photo.widgets.effect.BlurEffectView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.filter.util.BitmapMatrixUtils;
import filtersforselfie.sweet.face.camera.R;

/**
 * Fragment that holds the blur editing controls; all view fields are bound in onCreateView and
 * stay null until then.
 */
public class BlurEffectFragment extends Fragment
{
    // time of the last effect update, used to throttle seek bar changes to one per 250 ms
    public long lastUpdateTime = 0;
    /**
     * Receives onEditFinished(true) from the back button and onImageApplied from the save button;
     * a null listener makes either tap throw NullPointerException.
     */
    public MotionFragment.EditListener listener;
    /**
     * Created with the no-argument constructor in onCreateView, so it posts to the looper of the
     * thread that created the view; it defers thumbnail rendering until after onCreateView
     * returns.
     */
    public Handler handler;
    public RelativeLayout canvasLayout;
    /**
     * The editing view shown in canvasLayout; every seek bar, mode button and the save/eraser
     * buttons read or write it.
     */
    public BlurEffectView blurView;
    /**
     * Set by setSourceBitmap and used three ways: as the blur input, as the base for the
     * quarter-size thumbnails, and as the unblurred reference handed to the eraser.
     */
    public Bitmap sourceBitmap;

    /**
     * These and the seek bars below report progress that progressToValue or progressToFraction
     * divides by 100, so progress is treated as a percentage.
     */
    public SeekBar seekBarRadial, motionSeekBar,motionFadeSeekBar,seekBarMotionAngle;
    public SeekBar sizeFocalSeekBar, hardnessFocalSeekBar, distanceFocalSeekBar, fadeFocalSeekBar;
    public SeekBar fadeRadialSeekBar;
    /**
     * The imv views are the mode buttons that show preview thumbnails, and the mask views mark
     * which mode is selected; hideMaskViews clears all three masks before one is shown.
     */
    public RoundedImageView imvFocal, imvMotion, imvRadius, maskFocal, maskMotion, maskRadial;

    /**
     * Option panels are toggled between VISIBLE and INVISIBLE; the mode click handlers test for
     * INVISIBLE specifically, so using GONE elsewhere would break their toggle.
     */
    public LinearLayout focalOptions,radialOptions,motionOptions;
    public void setListener(MotionFragment.EditListener listener) {
        this.listener = listener;
    }
    /**
     * Labels showing each seek bar's raw progress, not the mapped parameter value.
     */
    public TextView distanceFocalValue,sizeFocalValue,hardnessFocalValue,fadeFocalValue,motionValue,motionAngleValue,motionFadeValue,radialValue,fadeRadialValue;
    public ImageButton btnBack, btnEraser,btnSave;

    public static BlurEffectFragment newInstance() {
        return new BlurEffectFragment();
    }

    /**
     * Static accessor on the shared throttle timestamp, used by the anonymous seek bar listeners.
     */
    public static long getLastUpdateTime(BlurEffectFragment fragment) {
        return fragment.lastUpdateTime;
    }

    /**
     * Stores the timestamp and returns the same value it stored.
     */
    public static long setLastUpdateTime(BlurEffectFragment fragment, long updateTime) {
        fragment.lastUpdateTime = updateTime;
        return updateTime;
    }
    /**
     * Builds the blur view at the bitmap's own pixel size, then sets a matrix fitted to the screen
     * width and the screen height minus 156 dp. Example: 1080×2340 px at density 3.0 gives 156 dp
     * = 468 px, so the fit area is 1080×1872. The view is added as a child of canvasLayout.
     */
    public final void addBlurView() {
        Bitmap bitmap = sourceBitmap;
        this.blurView = new BlurEffectView(this.getContext(), bitmap, bitmap.getWidth(), this.sourceBitmap.getHeight());
        Matrix matrix = BitmapMatrixUtils.createFitMatrix(this.sourceBitmap, getResources().getDisplayMetrics().widthPixels,
                (int)(getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156.0F, getResources().getDisplayMetrics())));
        this.blurView.setMatrixSetup(matrix);
        this.canvasLayout.addView(this.blurView);
    }

    /**
     * Hides all three option panels; callers then show at most one, so only one panel is ever
     * open.
     */
    public final void hideOptions(){
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }
    /**
     * Called by the back button; it reports to the listener with true.
     */
    public void saveEffect(){
        listener.onEditFinished(true);
    }
    public final void setupListeners() {
        this.btnEraser.setOnClickListener((v) -> {
            // The result of getActivity() must be a FrameEditorActivity or the cast throws
            // ClassCastException. The eraser receives both the unblurred source and the current
            // blurred bitmap.
            Object activity = getActivity();
            ((FrameEditorActivity) activity).showBlurFragment("effect",sourceBitmap,blurView.getBitmap());
        });
        this.btnBack.setOnClickListener((v) -> {
            saveEffect();
        });
        this.btnSave.setOnClickListener((v) -> {
            // Hands the current blurred bitmap from the editing view to the listener.
            listener.onImageApplied(blurView.getBitmap());
        });

        // Panel toggle. The visibility is read before hideOptions so that tapping the mode whose
        // panel is open closes it. Tapping any other mode opens only that mode's panel. Either way
        // the mode is set and its mask is shown.
        this.imvFocal.setOnClickListener((v) -> {
            hideMaskViews();
            int previousVisibility=focalOptions.getVisibility();
            hideOptions();
            if(previousVisibility==View.INVISIBLE) {
                focalOptions.setVisibility(View.VISIBLE);
            }
            // Mode numbers used in this file: 0 focal, 1 motion, 2 radial, matching
            // loadPreviewThumbnails.
            blurView.setModeView(0);
            maskFocal.setVisibility(View.VISIBLE);
        });

        this.imvRadius.setOnClickListener((v) -> {
            hideMaskViews();
            int previousVisibility=radialOptions.getVisibility();
            hideOptions();
            if(previousVisibility==View.INVISIBLE) {
                radialOptions.setVisibility(View.VISIBLE);
            }

            blurView.setModeView(2);
            maskRadial.setVisibility(View.VISIBLE);
        });

        this.imvMotion.setOnClickListener((v) -> {
            hideMaskViews();
            int previousVisibility=motionOptions.getVisibility();
            hideOptions();
            if(previousVisibility==View.INVISIBLE) {
                motionOptions.setVisibility(View.VISIBLE);
            }

            maskMotion.setVisibility(View.VISIBLE);
            blurView.setModeView(1);
        });

        // Fade for focal mode maps 0–100 onto 0–255; for example, progress 70 gives 70×255/100 =
        // 178.5.
        this.fadeFocalSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                fadeFocalValue.setText(progress+"");
                // Throttle: the view is updated only if more than 250 ms have passed since the
                // shared timestamp. The timestamp advances even when fromUser is false, so
                // programmatic changes also delay the next user update. All seek bars share one
                // timestamp, so a change on one bar delays the others.
                if (System.currentTimeMillis() - BlurEffectFragment.getLastUpdateTime(BlurEffectFragment.this) > 250L) {
                    BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        blurView.setFadeFocal(progressToValue(progress, 0.0F, 255.0F));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                // Resets the timestamp at touch start, so the first 250 ms of a drag push nothing;
                // onStopTrackingTouch covers that gap.
                BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // Applied without throttling so the final thumb position always reaches the view,
                // even if the last onProgressChanged was skipped.
                int progress = seekbar.getProgress();
                blurView.setFadeFocal(progressToValue(progress, 0.0F, 255.0F));
                fadeFocalValue.setText(progress+"");
            }
        });
        // Same throttled pattern for the radial fade, also mapped to 0–255.
        this.fadeRadialSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                fadeRadialValue.setText(progress+"");
                if (System.currentTimeMillis() - BlurEffectFragment.getLastUpdateTime(BlurEffectFragment.this) > 250L) {
                    BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        blurView.setFadeRadial(progressToValue(progress, 0.0F, 255.0F));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                blurView.setFadeRadial(progressToValue(progress, 0.0F, 255.0F));
                fadeRadialValue.setText(progress+"");
            }
        });
        // Focal size uses the range 1–300, so progress 0 still gives size 1. Example: progress 25
        // gives 25×299/100 + 1 = 75.75.
        this.sizeFocalSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                sizeFocalValue.setText(progress+"");
                if (System.currentTimeMillis() - BlurEffectFragment.getLastUpdateTime(BlurEffectFragment.this) > 250L) {
                    BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        blurView.setSizeFocal(progressToValue(progress, 1.0F, 300.0F));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                blurView.setSizeFocal(progressToValue(progress, 1.0F, 300.0F));

                sizeFocalValue.setText(progress+"");
            }
        });
        // Hardness range is 0–100, so the mapped value equals the progress.
        this.hardnessFocalSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                hardnessFocalValue.setText(progress+"");
                if (System.currentTimeMillis() - BlurEffectFragment.getLastUpdateTime(BlurEffectFragment.this) > 250L) {
                    BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        blurView.setHardness(progressToValue(progress, 0.0F, 100.0F));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                blurView.setHardness(progressToValue(progress, 0.0F, 100.0F));

                hardnessFocalValue.setText(progress+"");
            }
        });


        // Focal blur amount uses a very small range, 0–0.002; progress 25 gives 0.0005.
        this.distanceFocalSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                distanceFocalValue.setText(progress+"");
                if (System.currentTimeMillis() - BlurEffectFragment.getLastUpdateTime(BlurEffectFragment.this) > 250L) {
                    BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        blurView.setBlurFocal(progressToValue(progress, 0.0F, 0.002F));

                    }
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                blurView.setBlurFocal(progressToValue(progress, 0.0F, 0.002F));
                distanceFocalValue.setText(progress+"");
            }
        });
        // Motion fade maps onto 0–255. Its stop handler applies the value but leaves the label to
        // onProgressChanged, which has already set it.
        this.motionFadeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                motionFadeValue.setText(progress+"");
                if ((System.currentTimeMillis() - BlurEffectFragment.this.getLastUpdateTime(BlurEffectFragment.this)) > 250) {
                    BlurEffectFragment.this.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        blurView.setFadeMotion(progressToValue(progress, 0.0F, 255.0F));
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
                setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                blurView.setFadeMotion(progressToValue(progress, 0.0F, 255.0F));
            }
        });
        // Motion blur passes two values to the view: the mapped fraction (progress 25 gives 0.25)
        // and the raw progress.
        this.motionSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                motionValue.setText(progress+"");
                if (System.currentTimeMillis() - BlurEffectFragment.getLastUpdateTime(BlurEffectFragment.this) > 250L) {
                    BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        float value = progressToFraction(progress, 0.0F, 1.0F);
                        blurView.setMotionBlur(value, progress);

                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                float value = progressToFraction(progress, 0.0F, 1.0F);
                blurView.setMotionBlur(value, progress);
                motionValue.setText(progress+"");
            }
        });

        // Radial blur maps onto 0–0.1; progress 50 gives 0.05.
        this.seekBarRadial.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                radialValue.setText(progress+"");
                if (System.currentTimeMillis() - BlurEffectFragment.getLastUpdateTime(BlurEffectFragment.this) > 250L) {
                    BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        blurView.setValueBlurRadius(progressToValue(progress, 0.0F, 0.1F));
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                blurView.setValueBlurRadius(progressToValue(progress, 0.0F, 0.1F));
                radialValue.setText(progress+"");
            }
        });

        this.setupMotionAngleListener();
    }

    /**
     * The angle's upper bound is half of the view's current motion distance, read on every change,
     * so the same progress yields different angles as that distance changes. Example: distance 10
     * and progress 40 give 40×5/100 = 2.0.
     */
    public final void setupMotionAngleListener() {
        this.seekBarMotionAngle.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                motionAngleValue.setText(progress+"");
                if (System.currentTimeMillis() - BlurEffectFragment.getLastUpdateTime(BlurEffectFragment.this) > 250L) {
                    BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
                    if (fromUser) {
                        float maxAngle = blurView.getDistanceMotion() / 2.0F;
                        blurView.setAngleMotion((progressToValue(progress, 0, maxAngle)));

                    }
                }

            }

            public void onStartTrackingTouch(SeekBar seekbar) {
                BlurEffectFragment.setLastUpdateTime(BlurEffectFragment.this, System.currentTimeMillis());
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                float maxAngle = blurView.getDistanceMotion() / 2.0F;
                blurView.setAngleMotion(progressToValue(progress, 0, maxAngle));
                motionAngleValue.setText(progress+"");
            }
        });
    }
    /**
     * The runnable is posted, so it runs after onCreateView, including resetDefaults, has
     * finished. It scales the source to a quarter in each dimension with integer division
     * (1200×800 becomes 300×200). A source under 4 px on either side gives a zero dimension, which
     * createScaledBitmap rejects. A separate BlurEffectView with an identity matrix is reused for
     * all three modes, each rendered at progress 50, and its bitmap is set on the matching mode
     * button.
     */
    public final void loadPreviewThumbnails() {
        this.handler.post(new Runnable() {
            public void run() {
                Bitmap previewBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, false);
                BlurEffectView blurEffectView = new BlurEffectView(getContext(), previewBitmap, previewBitmap.getWidth(), previewBitmap.getHeight());
                Matrix matrix = new Matrix();

                blurEffectView.setMatrixSetup(matrix);
                blurEffectView.setModeView(0);
                blurEffectView.setBlurFocal(progressToValue(50, 0.0F, 0.002F));
                blurEffectView.invalidate();

                imvFocal.setImageBitmap(blurEffectView.getBitmap());
                blurEffectView.setModeView(1);
                float value = progressToFraction(50, 0.0F, 1.0F);

                blurEffectView.setMotionBlur(value, 50);
                blurEffectView.invalidate();
                imvMotion.setImageBitmap(blurEffectView.getBitmap());
                blurEffectView.setModeView(2);
                blurEffectView.setValueBlurRadius(progressToValue(50, 0.0F, 0.1F));
                blurEffectView.invalidate();
                imvRadius.setImageBitmap(blurEffectView.getBitmap());
            }
        });
        // Runs immediately, before the posted thumbnails, making focal the highlighted mode at
        // start.
        hideMaskViews();
        maskFocal.setVisibility(View.VISIBLE);

    }
    /**
     * Clears all three mode highlights; the callers then show exactly one.
     */
    public final void  hideMaskViews(){
        this.maskFocal.setVisibility(View.INVISIBLE);
        this.maskRadial.setVisibility(View.INVISIBLE);
        this.maskMotion.setVisibility(View.INVISIBLE);
    }
    /**
     * Sets each control as a trio of progress, view value and label. setProgress fires
     * onProgressChanged with fromUser false, which updates the label but never the view, so each
     * value is pushed to blurView explicitly. Defaults: motion 25, motion fade 70, angle 0, radial
     * 50, radial fade 70, focal distance 25, focal fade 70, size 25, hardness 25.
     */
    public final void resetDefaults() {
        this.motionSeekBar.setProgress(25);
        blurView.setMotionBlur(progressToFraction(25, 0.0F, 1.0F), 25);
        motionValue.setText("25");
        this.motionFadeSeekBar.setProgress(70);
        blurView.setFadeMotion(progressToValue(70, 0.0F, 255.0F));
        motionFadeValue.setText("70");
        this.seekBarMotionAngle.setProgress(0);
        // With progress 0 the angle is 0 whatever the motion distance.
        blurView.setAngleMotion(progressToValue(0, 0, blurView.getDistanceMotion() / 2.0F));
        motionAngleValue.setText("0");
        this.seekBarRadial.setProgress(50);
        blurView.setValueBlurRadius(progressToValue(50, 0.0F, 0.1F)) ;
        radialValue.setText("50");
        this.fadeRadialSeekBar.setProgress(70);
        blurView.setFadeRadial(progressToValue(70, 0.0F, 255.0F));
        fadeRadialValue.setText("70");
        this.distanceFocalSeekBar.setProgress(25);
        blurView.setBlurFocal(progressToValue(25, 0.0F, 0.002F));
        distanceFocalValue.setText("25");
        this.fadeFocalSeekBar.setProgress(70);
        blurView.setFadeFocal(progressToValue(70, 0.0F, 255.0F)) ;
        fadeFocalValue.setText("70");
        this.sizeFocalSeekBar.setProgress(25);
        blurView.setSizeFocal(progressToValue(25, 1.0F, 300.0F));
        sizeFocalValue.setText("25");
        this.hardnessFocalSeekBar.setProgress(25);
        blurView.setHardness(progressToValue(25, 0.0F, 100.0F));
        hardnessFocalValue.setText("25");
    }

    /**
     * Linear map from a 0–100 percentage onto min–max: 0 gives min, 100 gives max. Nothing is
     * clamped, so progress above 100 goes past max.
     */
    public float progressToValue(int progress,float min,float max)
    {
        return (progress)*(max-min)/100+min;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with container's context, so container must be non-null here; the
        // inflater parameter is not used.
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.effect_fragment, container, false);
        this.canvasLayout =  view.findViewById(R.id.layout);
        this.distanceFocalSeekBar =  view.findViewById(R.id.DistanceFocal);
        this.fadeFocalSeekBar =  view.findViewById(R.id.fadeFocal);
        this.sizeFocalSeekBar =  view.findViewById(R.id.sizeFocal);
        this.hardnessFocalSeekBar =  view.findViewById(R.id.hardnessFocal);
        this.motionSeekBar =  view.findViewById(R.id.seekBarMotion);
        this.motionFadeSeekBar =  view.findViewById(R.id.seekBarMotionFade);
        this.seekBarMotionAngle =  view.findViewById(R.id.seekBarMotionAngle);
        this.seekBarRadial =  view.findViewById(R.id.seekBarRadial);
        this.fadeRadialSeekBar =  view.findViewById(R.id.fadeRadial);
        this.imvFocal =  view.findViewById(R.id.imvFocal);
        this.imvMotion =  view.findViewById(R.id.imvMotion);
        this.imvRadius =  view.findViewById(R.id.imvRadius);
        this.maskFocal =  view.findViewById(R.id.maskFocal);
        this.maskMotion =  view.findViewById(R.id.maskMotion);
        this.maskRadial =  view.findViewById(R.id.maskRadial);
        this.focalOptions =  view.findViewById(R.id.optionFocal);
        this.motionOptions =  view.findViewById(R.id.optionMotion);
        this.radialOptions =  view.findViewById(R.id.optionRadial);
        this.distanceFocalValue  = view.findViewById(R.id.textValueDistanceFocal);
        this.sizeFocalValue   = view.findViewById(R.id.textValuesizeFocal);
        this.hardnessFocalValue = view.findViewById(R.id.textValuehardnessFocal);
        this.fadeFocalValue = view.findViewById(R.id.textValueFade);
        this.motionValue = view.findViewById(R.id.textValueseekBarMotion);
        this.motionAngleValue = view.findViewById(R.id.textValueseekBarMotionAngle);
        this.motionFadeValue = view.findViewById(R.id.textValueseekBarMotionFade);
        this.radialValue  = view.findViewById(R.id.textValueseekBarRadial);
        this.fadeRadialValue  = view.findViewById(R.id.textValuefadeRadial);
        this.btnBack =  view.findViewById(R.id.btnBack);
        this.btnSave =  view.findViewById(R.id.btnSave);
        this.btnEraser =  view.findViewById(R.id.btnEraser);
        // Created before the methods below so loadPreviewThumbnails can post to it.
        this.handler = new Handler();
        // Order matters. Listeners are attached before resetDefaults so its setProgress calls go
        // through them and update the labels. addBlurView must precede loadPreviewThumbnails and
        // resetDefaults, which both need sourceBitmap set and resetDefaults needs blurView.
        setupListeners();
        addBlurView();
        loadPreviewThumbnails();
        resetDefaults();
        return view;
    }

    /**
     * Must be called before the fragment's view is created, because addBlurView and the thumbnails
     * read sourceBitmap there. A null argument throws when its width is read.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }


    /**
     * Same linear formula as progressToValue, used for the motion blur fraction; progress 50 over
     * 0–1 gives 0.5.
     */
    public float progressToFraction(int progress, float min, float max) {
        return ((float)progress * (max - min) / (float)100 + min);
    }
}
