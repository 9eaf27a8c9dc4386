// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (play-services-places,
// not served): one suggestion of an autocomplete query.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    String getPlaceId();

    /**
     * The suggestion's text; the parts that match the query carry the given style (none when
     * null).
     */
    CharSequence getFullText(CharacterStyle matchStyle);
}
