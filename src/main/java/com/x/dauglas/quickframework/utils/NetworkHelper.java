/*
 * Lazily creates one shared instance under the class lock, and answers isConnected from the system
 * ConnectivityManager's active network.
 */
package com.x.dauglas.quickframework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected. It uses the context stored by DeviceUtils.create.
 */
public class NetworkHelper {

    private static NetworkHelper _instance;

    public static synchronized NetworkHelper getInstance() {
        if (_instance == null) {
            _instance = new NetworkHelper();
        }
        return _instance;
    }

    public boolean isConnected() {
        // _appContext stays null until a DeviceUtils has been constructed, so calling this before
        // then fails.
        ConnectivityManager manager = (ConnectivityManager) DeviceUtils._appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as not connected.
        return info != null && info.isConnected();
    }
}
