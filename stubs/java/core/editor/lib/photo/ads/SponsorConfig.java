package core.editor.lib.photo.ads;

import android.app.Activity;

/**
 * Stands in for the ad SDK's placement settings (AdMob, not served here): the banner placement id
 * the editors pass to SponsorLoader, the app's package with "/banner".
 */
public class SponsorConfig {
    private static final SponsorConfig INSTANCE = new SponsorConfig();

    public static SponsorConfig getInstance() {
        return INSTANCE;
    }

    public String getPlacement(Activity activity) {
        return activity.getPackageName() + "/banner";
    }
}
