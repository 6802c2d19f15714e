package app.ads.sdk.reward.helper;

/** Stand-in for the rewarded-ad SDK's show callback (see AdHelper). */
public interface AdCallback {
    void onAdWatched();

    void onAdFailed();
}
