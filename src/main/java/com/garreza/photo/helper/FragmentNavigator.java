package com.garreza.photo.helper;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.filter.ui.ShopFragment;

/** Finds and shows the fragments that the screens put over their content. */
public class FragmentNavigator {
    public static final String SHOP_FRAGMENT_TAG = "ShopFragment";

    public static ShopFragment findShopFragment(Activity activity) {
        return (ShopFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(SHOP_FRAGMENT_TAG);
    }

    /** Adds the premium panel into containerId; the listener hears when premium is unlocked. */
    public static void showPremiumDialog(Activity activity, int containerId, boolean fromEditor,
                                         ShopFragment.PremiumListener listener) {
        ShopFragment fragment = new ShopFragment();
        fragment.setPremiumListener(listener);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, SHOP_FRAGMENT_TAG).commitAllowingStateLoss();
    }
}
