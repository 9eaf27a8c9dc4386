// Stand-in for com.google.android.gms.location.places.Places (play-services-places, not served).
// GEO_DATA_API is added to a GoogleApiClient like any Api; its client is LocationServices.API's
// local one (there is no Places server nor Google Play services to bind to), so it connects at
// once. GeoDataApi answers the queries.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;

public class Places {

    // zai() is the Api's client builder. The key is its own, as both Apis go on one GoogleApiClient.
    @SuppressWarnings("unchecked")
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            (Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>) LocationServices.API.zai(),
            new Api.ClientKey<Api.Client>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
