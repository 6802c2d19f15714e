package app.ads.nativead;

import android.app.Activity;

/** Stand-in for the native-ad SDK's request builder (see AdLoader): the request carries nothing. */
public class AdRequestBuilder {
    public static AdRequestBuilder create() {
        return new AdRequestBuilder();
    }

    public AdRequestBuilder build(Activity activity) {
        return this;
    }
}
