/*
 * Records whether the network is down each time a connectivity broadcast arrives. Other code reads
 * the result through a static getter.
 */
package com.telvadex.app.ecosnapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the network state from the CONNECTIVITY_CHANGE broadcasts.
 */
public class EventReceiver extends BroadcastReceiver {
    /**
     * Stays false, meaning connected, until the first broadcast is received.
     */
    private static boolean networkUnavailable = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as unavailable.
        networkUnavailable = info == null || !info.isConnected();
    }

    public static boolean isNetworkUnavailable() {
        return networkUnavailable;
    }
}
