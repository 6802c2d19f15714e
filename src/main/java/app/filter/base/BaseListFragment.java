/*
 * Inflates getLayoutId() without attaching it. When the framework calls onViewCreated(View,
 * Bundle), it runs the subclass steps onViewCreated(View), onInitViews() and onLoadData() in that
 * order. By then the view has been created, so the loading step can rely on the views bound by the
 * earlier steps.
 */
package app.filter.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows getLayoutId() and, once it is made, calls onViewCreated(view),
 * onInitViews() and onLoadData() in that order.
 */
public abstract class BaseListFragment extends Fragment {
    protected Activity activity;

    public abstract int getLayoutId();

    public abstract void onViewCreated(View view);

    public abstract void onLoadData();

    public abstract void onInitViews();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() returns the host at this point because onAttach has already run on the
        // superclass.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
        onInitViews();
        onLoadData();
    }
}
