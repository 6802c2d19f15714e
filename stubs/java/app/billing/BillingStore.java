package app.billing;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the app store's billing service, which can't be had here. It always answers
 * unpaid: a purchase never goes through. Only a test's own call to setPaidForTest marks the
 * premium purchase as made.
 */
public class BillingStore {
    private static boolean paid;

    public static boolean isPremiumPurchased(Context context) {
        return paid;
    }

    /** Starts the premium purchase; the store is not reachable, so it reports false. */
    public static boolean purchasePremium(Activity activity) {
        return paid;
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
