package app.ads.nativead;

/** Stand-in for the native-ad SDK's load callback (see AdLoader). */
public interface AdCallback {
    void onFailed();

    void onLoaded(Object ad);
}
