/*
 * Asks BillingStore whether premium is bought, and uses that one answer to decide both whether the
 * premium panel may open and whether the footer scroll hint shows.
 */
package com.garreza.photo.helper;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.billing.BillingStore;

/** The premium gate: asks the billing service and offers the premium panel to free users. */
public class ShopRouter {

    /** Shows the premium panel over the screen unless premium is already bought. */
    public static void openShop(Activity activity) {
        // The panel opens only for a free user, on a FragmentActivity, when no panel is attached
        // yet, so repeated calls do not stack panels. It is added into android.R.id.content and
        // covers the whole window.
        if (!isPremium(activity) && activity instanceof FragmentActivity
                && FragmentNavigator.findShopFragment(activity) == null) {
            FragmentNavigator.showPremiumDialog(activity, android.R.id.content, true, null);
        }
    }

    public static boolean isPremium(Context context) {
        return BillingStore.isPremiumPurchased(context);
    }

    /** Free users get the footer's scroll hint that shows the tools beyond the first screen. */
    public static boolean shouldScrollFooter(Context context) {
        return !isPremium(context);
    }
}
