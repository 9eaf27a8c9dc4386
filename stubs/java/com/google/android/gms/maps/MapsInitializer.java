// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps, not served). Plain:
// the stand-in maps need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
