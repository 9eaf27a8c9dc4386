/*
 * Job service that, while its job runs, listens for connectivity broadcasts through the receiver
 * created in onCreate. When the connection comes back and an activity is resumed, it starts the
 * message service with the current connection state. onStartJob registers that receiver and
 * onStopJob unregisters it, so broadcasts are only heard between those two calls.
 */
package com.dorvatec.footballfan.network;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.ActivityLifecycleRouter;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;

public class NetworkSchedulerService extends JobService implements NetworkChangeReceiver.NetworkStateListener {
    private static final String TAG = "NetworkSchedulerService";

    private NetworkChangeReceiver networkReceiver;

    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (connected) {
            Intent serviceIntent = new Intent("com.dorvatec.footballfan.intent.action.NETWORK_STATUS", null, getApplicationContext(), MessageService.class);
            boolean isConnected = TrafficStatsHelper.isNetworkConnected(this);
            serviceIntent.putExtra("com.dorvatec.footballfan.NetworkConnected", isConnected);
            try {
                // startService is tried only while an activity is resumed; any exception it throws
                // is printed and dropped.
                if (ActivityLifecycleRouter.hasResumedActivity()) {
                    startService(serviceIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        networkReceiver = new NetworkChangeReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Returning true tells the scheduler the job keeps running after this method returns,
        // which keeps the receiver registered until onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        unregisterReceiver(networkReceiver);
        return true;
    }
}
