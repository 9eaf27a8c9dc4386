/*
 * Feeds an autocomplete field with place suggestions from the Google Play services Places Geo Data
 * API. Typing runs the Filter from getFilter: performFiltering runs on the filter's worker thread
 * and calls fetchPredictions. That query is limited by the stored bounds and AutocompleteFilter,
 * blocks for up to 60 seconds, and copies each result into an AutocompletePrediction.
 * publishResults then replaces the predictions list that getCount, getItem and getPrediction read.
 * setApiClient has to be given a connected client first; without one, every query publishes no
 * rows.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter filter;
    /**
     * This stays null until the first published result, and getCount treats null as empty.
     */
    private ArrayList<AutocompletePrediction> predictions;

    public PlacesAutocompleteAdapter(Context context, int textViewResourceId, LatLngBounds bounds,
                                     AutocompleteFilter filter) {
        // No backing array is passed to the superclass; rows come from predictions through the
        // overridden getCount and getItem, and the inherited getView shows each one through
        // toString.
        super(context, textViewResourceId);
        this.bounds = bounds;
        this.filter = filter;
    }

    private ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint) {
        if (this.apiClient != null) {
            // await blocks the calling thread, so this method relies on being run off the main
            // thread, as performFiltering is.
            com.google.android.gms.location.places.AutocompletePredictionBuffer results =
                    (com.google.android.gms.location.places.AutocompletePredictionBuffer) com.google.android.gms.location.places.Places.GeoDataApi.getAutocompletePredictions(
                            this.apiClient, constraint.toString(), this.bounds, this.filter).await((long)
                            60, TimeUnit.SECONDS);
            Status status = results.getStatus();
            // On a failed status the status text is shown in a Toast and null is returned, which
            // performFiltering turns into an empty result with count 0.
            if (status.isSuccess()) {
                Iterator<com.google.android.gms.location.places.AutocompletePrediction> iterator = results.iterator();
                ArrayList<AutocompletePrediction> resultList =
                        new ArrayList<>(results.getCount());
                while (iterator.hasNext()) {
                    com.google.android.gms.location.places.AutocompletePrediction prediction = iterator.next();
                    // Passing null to getFullText applies no style to matched substrings, so the
                    // text is plain.
                    resultList.add(new AutocompletePrediction(prediction.getPlaceId(),
                            prediction.getFullText( null)));
                }
                // The buffer is released only after the place id and text of every result have
                // been copied into new objects.
                results.release();
                return resultList;
            } else {
                Toast.makeText(getContext(), "Error: " + status.toString(), Toast.LENGTH_SHORT)
                        .show();
                results.release();
                return null;
            }
        }
        return null;
    }

    public AutocompletePrediction getPrediction(int position) {
        return predictions.get(position);
    }

    public void setApiClient(com.google.android.gms.common.api.GoogleApiClient apiClient) {
        // A missing or unconnected client is stored as null, which makes fetchPredictions skip the
        // API and return null.
        if (apiClient == null || !apiClient.isConnected()) {
            apiClient = null;
        }
        this.apiClient = apiClient;
    }

    @Override
    public int getCount() {
        return predictions == null ? 0 : predictions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // A null constraint, as when the field is cleared, keeps the current predictions;
                // only a non-null query replaces them, including with null after a failed fetch.
                if (constraint != null && results != null) {
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                }
                // For example, 5 fetched predictions give count 5 and a normal refresh, while a
                // failed or empty query gives count 0 and notifyDataSetInvalidated.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    ArrayList<AutocompletePrediction> fetched = fetchPredictions(constraint);

                    if (fetched != null) {
                        // The API successfully returned results.
                        filterResults.values = fetched;
                        filterResults.count = fetched.size();
                    }
                }
                return filterResults;
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // Each returned row is an AutocompletePrediction, whose placeId callers can read after a
        // selection.
        return getPrediction(position);
    }

    /**
     * Holder for Places Geo Data Autocomplete API results.
     */
    public class AutocompletePrediction {

        public CharSequence placeId;
        public CharSequence fullText;

        AutocompletePrediction(CharSequence placeId,
                               CharSequence fullText) {
            this.placeId = placeId;
            this.fullText = fullText;
        }

        @Override
        public String toString() {
            // The default Filter turns a chosen item into text through toString, so fullText is
            // what appears in the field and in each drop-down row.
            return fullText.toString();
        }
    }
}
