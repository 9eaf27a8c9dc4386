/*
 * Checks network connectivity and reports this app's total received and sent bytes by adding the
 * system's per-app counters since boot to totals stored in shared preferences.
 */
package com.dorvatec.footballfan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

public class TrafficStatsHelper {
    /**
     * Utility to check connectivity
     *
     * @param context - the calling context
     * @return true if network is available and connected
     */

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no active network, which counts as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Saves the traffic stats of this app
     */
    public static void saveTrafficStats(Context context) {

        // Stores the stored totals plus the live counters; for example, a stored 100 received
        // bytes and a live counter of 40 save 140.
        TrafficSnapshot currentTrafficSnapshot = getStoredTrafficStats(context);

        if (currentTrafficSnapshot != null) {
            AppPreferences.getPrefs(context).edit()
                    .putLong("traffic_received", currentTrafficSnapshot.received)
                    .putLong("traffic_transmitted", currentTrafficSnapshot.transmitted)
                    .apply();
        }


    }

    /**
     * Retrieves the stored traffic plus the traffic read since last reboot.
     */
    public static TrafficSnapshot getStoredTrafficStats(Context context) {

        TrafficSnapshot currentTrafficSnapshot = getCurrentTrafficStats(context);


        if (currentTrafficSnapshot != null) {

            SharedPreferences sharedPreferences = AppPreferences.getPrefs(context);
            // Both totals default to 0 before anything has been saved.
            long received = sharedPreferences.getLong("traffic_received", 0);
            long transmitted = sharedPreferences.getLong("traffic_transmitted", 0);

            return new TrafficSnapshot(received + currentTrafficSnapshot.received, transmitted + currentTrafficSnapshot.transmitted);

        }

        return null;
    }

    /**
     * Retrieve traffic stats since last reboot
     */
    private static TrafficSnapshot getCurrentTrafficStats(Context context) {
        // Remains null if the package lookup fails, which makes this method, and with it
        // getStoredTrafficStats, return null.
        ApplicationInfo ai = null;

        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (ai != null) {
            int uid = ai.uid;
            // The per-UID counters reset at reboot, which is why callers add them to the stored
            // totals.
            long received = TrafficStats.getUidRxBytes(uid);
            long transmitted = TrafficStats.getUidTxBytes(uid);
            return new TrafficSnapshot(received, transmitted);
        }
        return null;
    }

    /**
     * Plain holder for a received and transmitted byte count pair.
     */
    public static class TrafficSnapshot {
        public long received;
        public long transmitted;

        public TrafficSnapshot(long received, long transmitted) {
            this.received = received;
            this.transmitted = transmitted;
        }
    }
}
