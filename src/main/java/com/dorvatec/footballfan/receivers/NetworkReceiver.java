package com.dorvatec.footballfan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.ActivityLifecycleRouter;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The status is forwarded only while some activity is resumed. Changes that arrive
            // while the app is in the background are dropped.
            if (ActivityLifecycleRouter.hasResumedActivity()) {
                Intent networkStatusIntent = new Intent("com.dorvatec.footballfan.intent.action.NETWORK_STATUS",
                                                 null, context, MessageService.class);
                // Connectivity is checked again here instead of being read from the broadcast, so
                // the extra reflects the state when the service is started.
                networkStatusIntent.putExtra("com.dorvatec.footballfan.NetworkConnected",
                        TrafficStatsHelper.isNetworkConnected(context));
                context.startService(networkStatusIntent);
            }
        }
    }
}
