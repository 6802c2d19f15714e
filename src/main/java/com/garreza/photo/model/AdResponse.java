/*
 * Holds the list of house ads from one ad API reply, read through getAds.
 */
package com.garreza.photo.model;

import java.util.ArrayList;

public class AdResponse {
    public ArrayList<NativeAd> ads;

    public ArrayList<NativeAd> getAds() {
        return ads;
    }
}
