package com.dorvatec.footballfan.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvatec.footballfan.utils.TrafficStatsHelper;

/**
 * Registered for CONNECTIVITY_ACTION; tells its listener whether the device is online after each
 * change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private NetworkStateListener listener;

    public NetworkChangeReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkStateChanged(TrafficStatsHelper.isNetworkConnected(context));
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean connected);
    }
}
