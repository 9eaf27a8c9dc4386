// Stand-in for com.google.android.gms.location.places.GeoDataApi (play-services-places, not served).
// Plain: Google's Places server is not to be had, so there are no places to find. A query gets a
// successful, empty list of suggestions; a lookup by id, which can only name a place that no query
// gave, finds nothing and fails.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public class GeoDataApi {

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer(
                new Status(CommonStatusCodes.SUCCESS),
                Collections.<AutocompletePrediction>emptyList()), client);
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        return PendingResults.immediatePendingResult(new PlaceBuffer(
                new Status(CommonStatusCodes.ERROR, "no place with id " + placeId),
                Collections.<Place>emptyList()), client);
    }
}
