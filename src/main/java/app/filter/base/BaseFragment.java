/*
 * Inflates getLayoutId() and, inside onCreateView, calls onViewCreated(View) and then initData()
 * before the view is returned. At that point the view is not yet attached to its container.
 * releaseResources() runs at the start of onDestroyView, while the view still exists. The context
 * field is set in onAttach, so it is available to all these steps.
 */
package app.filter.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment built from getLayoutId(): onViewCreated(View) binds the views, then initData() loads;
 * releaseResources() runs when the view goes. context is the host activity.
 */
public abstract class BaseFragment extends Fragment {
    public Context context;

    public abstract void initData();

    public abstract int getLayoutId();

    public abstract void releaseResources();

    /**
     * This one-argument overload is separate from Fragment's own onViewCreated(View, Bundle), and
     * it is called earlier from onCreateView.
     */
    public abstract void onViewCreated(View rootView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        onViewCreated(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }
}
