// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, not served): where the
// camera goes, a target and a zoom level. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
