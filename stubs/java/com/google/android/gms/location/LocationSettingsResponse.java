// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location,
// which needs Google Play services): the answer of SettingsClient when the location providers
// that the requests need are on.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
