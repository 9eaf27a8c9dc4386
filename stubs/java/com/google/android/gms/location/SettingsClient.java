// Stand-in for com.google.android.gms.location.SettingsClient (play-services-location, which needs
// Google Play services). Checks the device's own location settings through Android's
// LocationManager: the provider of each request must be on. One that is off fails with
// RESOLUTION_REQUIRED, whose resolution opens the location settings; one that the device lacks
// fails with SETTINGS_CHANGE_UNAVAILABLE, which no setting can mend.
package com.google.android.gms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    // LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE
    private static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private final Activity activity;
    private final LocationManager locationManager;

    SettingsClient(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (LocationRequest locationRequest : request.getRequests()) {
            String provider = locationRequest.provider();
            if (!locationManager.getAllProviders().contains(provider)) {
                return Tasks.forException(new ApiException(new Status(SETTINGS_CHANGE_UNAVAILABLE,
                        "This device has no " + provider + " location")));
            }
            if (!locationManager.isProviderEnabled(provider)) {
                PendingIntent settings = PendingIntent.getActivity(activity, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                        "The " + provider + " location is off", settings)));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
