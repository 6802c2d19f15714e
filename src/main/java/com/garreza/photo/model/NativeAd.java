/*
 * Plain data holder for one house ad, with public fields and matching getters. The fields hold the
 * target package, the texts, the advertiser, the image URLs and the call-to-action label.
 */
package com.garreza.photo.model;

/** A house ad as the ad API sends it. */
public class NativeAd {
    public String packageName;
    public String headline;
    public String body;
    public String advertiser;
    public String iconUrl;
    public String coverUrl;
    public String ctaText;

    public String getPackageName() {
        return packageName;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCtaText() {
        return ctaText;
    }
}
