/*
 * Adds the app's overlay fragments into a container through the support FragmentManager and finds
 * them again by tag, so every screen uses one tag per panel. Where duplicates matter, the show
 * methods look for a fragment with the same tag first: the sticker shop opens only once, the
 * materials panel toggles, and the gallery is reused. Most adds commit with
 * commitAllowingStateLoss, which does not throw after the activity has saved its state, but the
 * fragment appears only when the transaction runs. The gallery uses commitNow instead, so it
 * exists before the caller sets it up. Every Activity passed in must be a FragmentActivity, or the
 * casts throw ClassCastException.
 */
package com.garreza.photo.helper;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.filter.core.model.entity.StickerItem;
import app.filter.ui.BlurFragment;
import app.filter.ui.GalleryFragment;
import app.filter.ui.MaterialFragment;
import app.filter.ui.MotionFragment;
import app.filter.ui.PreviewFragment2;
import app.filter.ui.ShopFragment;
import app.filter.ui.ShopFragment2;

/** Finds and shows the fragments that the screens put over their content. */
public class FragmentNavigator {
    /**
     * Tag under which the premium panel is added and looked up; findShopFragment returns null
     * while none is attached.
     */
    public static final String SHOP_FRAGMENT_TAG = "ShopFragment";

    public static ShopFragment findShopFragment(Activity activity) {
        return (ShopFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(SHOP_FRAGMENT_TAG);
    }

    /** Adds the premium panel into containerId; the listener hears when premium is unlocked. */
    public static void showPremiumDialog(Activity activity, int containerId, boolean fromEditor,
                                         ShopFragment.PremiumListener listener) {
        // A new panel on every call, because this method does not look for an existing one;
        // ShopRouter.openShop does that check before calling it.
        ShopFragment fragment = new ShopFragment();
        fragment.setPremiumListener(listener);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, SHOP_FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * The sticker shop's tag differs from SHOP_FRAGMENT_TAG, so the premium panel and the sticker
     * shop are found independently of each other.
     */
    public static final String STICKER_SHOP_TAG = "ShopFragmentTag";
    public static final String MATERIAL_TAG = "MaterialFragment";
    public static final String PREVIEW_TAG = "PreviewFragment2";

    /** Opens the sticker shop in containerId unless it is open; the listener is its back action. */
    public static void attachFragment(FragmentActivity activity, int containerId, ShopFragment2.BackListener listener) {
        // Stops a second shop from being stacked over the first, for example on a double tap; a
        // shop that is already open keeps its old listener.
        if (findStickerShop(activity) != null)
            return;
        ShopFragment2 fragment = new ShopFragment2();
        fragment.setBackListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, STICKER_SHOP_TAG).commitAllowingStateLoss();
    }

    /** Opens "my materials" over the shop; if it is already open, the close action runs instead. */
    public static void showFragment(Activity activity, int containerId, ShopFragment2.BackListener closeAction) {
        // A second call while the materials panel is open counts as a close: the caller's action
        // runs and nothing is added.
        if (findMaterialFragment(activity) != null) {
            closeAction.onBack();
            return;
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(containerId, new MaterialFragment(), MATERIAL_TAG).commitAllowingStateLoss();
    }

    /** Adds the photo gallery now, so the caller can set it up; forCollage makes its choice start the collage editor. */
    public static GalleryFragment addGalleryFragment(FragmentActivity activity, int containerId, boolean forCollage) {
        GalleryFragment fragment = findGalleryFragment(activity);
        if (fragment == null) {
            fragment = new GalleryFragment();
            // commitNow attaches the fragment synchronously, unlike the other adds. That way
            // findGalleryFragment can see it at once, and the flag below is set on an attached
            // instance.
            activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, GalleryFragment.TAG).commitNow();
        }
        // Set on both new and reused fragments, so each call replaces the previous mode.
        fragment.forCollage = forCollage;
        return fragment;
    }

    /** Opens the preview pager on the items at startPos. */
    public static void addPreviewFragment(FragmentActivity activity, int containerId, List<StickerItem> items, int startPos, boolean showCloseButton) {
        // startPos and showCloseButton go in through newInstance, while the items are set directly
        // on the instance before it is added.
        PreviewFragment2 fragment = PreviewFragment2.newInstance(startPos, showCloseButton);
        fragment.setItems(items);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, PREVIEW_TAG).commitAllowingStateLoss();
    }

    public static ShopFragment2 findStickerShop(Activity activity) {
        return (ShopFragment2) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(STICKER_SHOP_TAG);
    }

    public static MaterialFragment findMaterialFragment(Activity activity) {
        return (MaterialFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(MATERIAL_TAG);
    }

    public static PreviewFragment2 findPreviewFragment(Activity activity) {
        return (PreviewFragment2) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(PREVIEW_TAG);
    }

    public static GalleryFragment findGalleryFragment(Activity activity) {
        return (GalleryFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(GalleryFragment.TAG);
    }

    /**
     * ImageEditor adds the motion and blur editors under these literal tags, so the two places
     * must keep the same strings.
     */
    public static MotionFragment findMotionFragment(Activity activity) {
        return (MotionFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("motion_fragment");
    }

    public static BlurFragment findBlurFragment(Activity activity) {
        return (BlurFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("blur_fragment");
    }
}
