// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location, which
// needs Google Play services): the app's receiver of the fixes that FusedLocationProviderClient
// gets from Android's LocationManager.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
