/*
 * Two static helpers: a connectivity check and a counter kept in the default SharedPreferences.
 */
package lib.collage.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Network check and the stored count of user actions.
 */
public class AppUtils {
    public static final String KEY_USER_ACTIONS = "user_action_count";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Returns false when the service is missing, when no network is active, or when the active
        // one is not yet connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Adds one to the user-action count kept in the default preferences. */
    public static void onUserAction(Context context) {
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts from 0, so the first call stores 1. apply writes to disk in the
        // background.
        preferences.edit().putInt(KEY_USER_ACTIONS, preferences.getInt(KEY_USER_ACTIONS, 0) + 1).apply();
    }
}
