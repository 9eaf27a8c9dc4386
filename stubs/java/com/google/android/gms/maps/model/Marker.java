// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, not served): a marker
// on a GoogleMap, made by GoogleMap.addMarker from its options.
package com.google.android.gms.maps.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
