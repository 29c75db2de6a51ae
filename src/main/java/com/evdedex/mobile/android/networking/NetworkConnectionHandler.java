/*
 * Process-wide singleton that answers whether a network is connected right now. It reads the
 * context stored by EvdeDex, so EvdeDex.init must have run first.
 */
package com.evdedex.mobile.android.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdedex.mobile.android.EvdeDex;

/**
 * Tells whether the device has a network connection, from the platform's connectivity service.
 */
public class NetworkConnectionHandler {

    private static final NetworkConnectionHandler instance = new NetworkConnectionHandler();

    public static NetworkConnectionHandler getInstance() {
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) EvdeDex.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives false, and so does a network that is still connecting.
        return info != null && info.isConnected();
    }
}
