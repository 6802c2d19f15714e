/*
 * Shows a full-screen filter preview and embeds a FilterFragment child that does the filtering.
 * Through callbacks wired in loadFilterFragment, the child reports the filtered bitmap, the
 * selected page and the category back here. Apply hands the FilterListener the latest filtered
 * bitmap and a new EffectParams built from the child's params. Cancel resets the child and
 * restores the last applied position. loadFilterFragment is posted from onCreateView, so until
 * that message runs filterFragment is null and applyPreview skips every child update.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import app.editor.model.effect.EffectParams;
import filtersforselfie.sweet.face.camera.R;

import java.io.File;

public class FullFilterFragment extends Fragment {
    /**
     * Set by loadFilterFragment, either found in the child manager under the tag "MY_FRAGMENT" or
     * newly created.
     */
    public FilterFragment filterFragment;
    public Context context;

    public Bitmap sourceBitmap;
    /**
     * Latest bitmap from the child's image callback; while it is still null, the apply button
     * falls back to cancel.
     */
    public Bitmap filteredBitmap;

    /**
     * When empty or null, onActivityCreated shows sourceBitmap; otherwise the image is loaded from
     * this file path with Picasso.
     */
    public String imagePath = "";

    public FilterListener filterListener;

    public ImageView imageView;
    public TextView titleView;
    public View headerView;

    /**
     * selectedIndex tracks the child's current page. pendingIndex holds the page at the last apply
     * and is what cancel reports; it stays -1 if nothing has been applied.
     */
    public int selectedIndex = -1;
    public int pendingIndex = -1;

    public interface FilterListener {
        void onApply(final Bitmap bitmap, EffectParams params);

        void onCancel();

        void onPositionChanged(int position);
    }

    public FullFilterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_full_filter, container, false);
        imageView = rootView.findViewById(R.id.imageView1);
        headerView = rootView.findViewById(R.id.full_fragment_apply_filter_header);

        titleView = rootView.findViewById(R.id.txt_fragment_effect_title);
        // Posting defers the child setup until after onCreateView has returned the view that
        // contains R.id.fragment_container, the container the child is added into.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadFilterFragment(false);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Set to true once the child reports a selected category index.
     */
    public boolean filterSet;

    public void applyPreview(Bitmap bitmap, EffectParams params) {
        this.sourceBitmap = bitmap;

        if (imageView != null) {
            imageView.setImageBitmap(sourceBitmap);
        }

        if (filterFragment != null) {
            // When there are no params, the child has no effect, or the effect ids differ, the
            // child replaces its bitmap. When the ids match, it only swaps the source. The adapter
            // thumbnails, the effect and the filter list are then refreshed from the same bitmap.
            if (params == null || (filterFragment.effectParams == null) ||
                    (params.getEffectId() != filterFragment.effectParams.effectId)) {
                filterFragment.replaceBitmap(sourceBitmap);
            } else {
                filterFragment.setSourceBitmap(sourceBitmap);
            }


            filterFragment.updateAdapterBitmaps(sourceBitmap);

            if (params != null) {
                filterFragment.updateEffect(params);
            }
        }

        if (sourceBitmap != null && filterFragment != null) {
            filterFragment.loadFilterList(sourceBitmap);
        }
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == imagePath || imagePath.isEmpty()) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(sourceBitmap);
                }
            });

        } else {
            Picasso.with(context).load(new File(imagePath)).into(imageView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void myClickHandler(View v) {
        if (v.getId() == R.id.button_apply_filter) {
            if (filteredBitmap == null) {
                filterListener.onCancel();
                return;
            }
            // The current page becomes the committed one, so a later cancel reverts to it.
            pendingIndex = selectedIndex;

            EffectParams params = new EffectParams(filterFragment.effectParams);
            filterListener.onApply(filteredBitmap, params);
            filterListener.onPositionChanged(pendingIndex);

        } else if (v.getId() == R.id.button_lib_cancel) {
            // Reports the last applied position before resetting, so the listener can return to
            // it.
            filterListener.onPositionChanged(pendingIndex);
            filterFragment.resetAll();
            filterListener.onCancel();

        } else {
            // Any id other than apply and cancel lands here and is passed to selectCategory; the
            // header is looked up again if it was not bound, and the reset button also makes it
            // visible.
            if (headerView == null) {
                headerView = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }

            if (v.getId() == R.id.button_filter_reset) {
                headerView.setVisibility(View.VISIBLE);
            }

            filterFragment.selectCategory(v.getId());
        }
    }

    public void loadFilterFragment(boolean lowResolution) {
        if (filterFragment == null) {
            // Reuses a child the manager already holds under the tag, e.g. after the activity is
            // recreated, so a second copy is not added.
            filterFragment = (FilterFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");

            if (filterFragment == null) {
                filterFragment = FilterFragment.newInstance();
                filterFragment.setSourceBitmap(sourceBitmap);
                filterFragment.setNavigationVisible(false);
                filterFragment.setLowResolution(lowResolution);
                // The child receives this fragment's arguments unchanged.
                filterFragment.setArguments(getArguments());

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container, filterFragment, "MY_FRAGMENT");
                transaction.commit();
            } else {
                filterFragment.setLowResolution(lowResolution);
            }


            // Show runs for both a new and a reused child, so a previously hidden child becomes
            // visible again.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(filterFragment);
            transaction.commit();

            filterFragment.setLayoutListener(new IndexListener() {
                @Override
                public void onIndexSelected(int index) {
                    filterSet = true;
                    titleView.setText(filterFragment.getCategoryName(index));
                }
            });

            filterFragment.setImageCallback(new FilterFragment.ImageCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    filteredBitmap = bitmap;
                }

                @Override
                public void onBitmapUpdated(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    filteredBitmap = bitmap;
                }
            });

            // Only the index is stored; the listener does not hear of it until apply or cancel.
            filterFragment.setPageListener(index -> selectedIndex = index);

            filterFragment.setEffectListener(new FullFilterFragment.EffectListener() {
            });
        }
    }


    public interface IndexListener {
        void onIndexSelected(int index);
    }

    public interface EffectListener {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public boolean hasChanges() {
        return false;
    }

    public void closeFilterPanel() {
        // Acts only while the child is visible; otherwise the call does nothing.
        if (filterFragment != null && filterFragment.isVisible()) {
            filterFragment.resetAll();
            filterListener.onCancel();
        }
    }
}
