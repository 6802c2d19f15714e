/*
 * onCreate calls the subclass hooks in one fixed order. A subclass can rely on activityContext
 * being set before onPreInit, and on setupViews having run before onViewsReady. getLayoutId is
 * called once, between the two.
 */
package com.garreza.photo.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen built in steps: onPreInit before the layout, the layout from getLayoutId, setupViews
 * to find and wire the views, onViewsReady when they are. activityContext is the screen itself.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        onPreInit();
        setContentView(getLayoutId());
        setupViews();
        onViewsReady();
    }

    public abstract void onPreInit();

    public abstract int getLayoutId();

    public abstract void setupViews();

    public abstract void onViewsReady();

    /**
     * Subclasses override this to choose another mode; the default is NONE.
     */
    public ActivityConfig.AdMode getAdMode() {
        return ActivityConfig.AdMode.NONE;
    }
}
