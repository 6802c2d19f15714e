package core.editor.lib.photo.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the banner-ad loader of the ad SDK (AdMob, not served here). It answers "no ad":
 * the container the editors reserve for the banner is hidden, as when no ad fills it.
 */
public class SponsorLoader {

    public static void show(Activity activity, FrameLayout container, int size, String placement) {
        container.setVisibility(View.GONE);
    }
}
