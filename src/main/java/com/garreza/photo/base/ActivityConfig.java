package com.garreza.photo.base;

/**
 * Only holds the AdMode enum; BaseActivity.getAdMode returns NONE unless a subclass overrides it.
 */
public class ActivityConfig {
    /** Which ads the base screen shows by itself; this build has no ad SDK, so none shows any. */
    public enum AdMode {
        NONE, BANNER, INTERSTITIAL
    }
}
