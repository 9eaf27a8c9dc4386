// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, not served): the map's
// controls, which the stand-in map only records.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
