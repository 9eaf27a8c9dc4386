// Stand-in for com.google.android.gms.maps.model.LatLngBounds (play-services-maps, not served). The
// app only passes it on (as null) to the Places autocomplete query, so it has no members.
package com.google.android.gms.maps.model;

public class LatLngBounds {
}
