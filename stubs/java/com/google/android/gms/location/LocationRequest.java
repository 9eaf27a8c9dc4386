// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location, which needs
// Google Play services). What the app asks of the location: how accurate (high accuracy is the GPS
// provider of Android's LocationManager, any other priority its network provider) and how often.
package com.google.android.gms.location;

import android.location.LocationManager;

public final class LocationRequest {

    private static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = -1L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * The LocationManager provider that gives fixes of this accuracy.
     */
    String provider() {
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    /**
     * The shortest time between two fixes: the fastest interval, else the interval.
     */
    long minTime() {
        return fastestInterval >= 0 ? fastestInterval : interval;
    }
}
