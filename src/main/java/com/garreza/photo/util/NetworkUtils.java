/*
 * Reports whether the device has a connected active network, read through the application
 * instance's ConnectivityManager; when there is no active network it returns false.
 */
package com.garreza.photo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garreza.photo.base.PhotoApplication;

public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) PhotoApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
