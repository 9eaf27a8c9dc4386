// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, not served):
// a marker image, here the drawable resource it comes from. Made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
