package app.ads.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdMob native-ad loader, which can't be had here: every request answers, on the
 * main thread as the SDK does, that there is no ad.
 */
public class AdLoader {
    public static void load(Activity activity, AdRequestBuilder request, AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onFailed);
    }
}
