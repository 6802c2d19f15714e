package app.ads.sdk.reward.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdMob rewarded and interstitial ads, which can't be had here. No ad is ever
 * available: a rewarded ad fails and an interstitial shows nothing (PreviewFragment2 then downloads a
 * reward-gated pack on the fifth tap). Only a test's own call to setRewardAvailableForTest(true)
 * lets the next rewarded ad be watched to its end and earn the reward.
 */
public class AdHelper {
    public interface RewardListener {
        void onRewarded(boolean rewarded);
    }

    private static RewardListener rewardListener;
    private static boolean rewardAvailable;

    public static void setRewardListener(Activity activity, RewardListener listener) {
        rewardListener = listener;
    }

    public static void showRewardedAd(Activity activity, AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!rewardAvailable) {
                callback.onAdFailed();
                return;
            }
            callback.onAdWatched();
            if (rewardListener != null)
                rewardListener.onRewarded(true);
        });
    }

    public static void showInterstitialAd(Activity activity, Runnable onClosed) {
        if (onClosed != null)
            onClosed.run();
    }

    public static void setRewardAvailableForTest(boolean available) {
        rewardAvailable = available;
    }
}
