/*
 * Lets the user pick a team, a place and a mile range, then asks the server over the XMPP
 * connection for nearby fans and lists them, opening a chat when one is tapped. The place comes
 * either from a Places autocomplete prediction, whose coordinates arrive in onResult, or from the
 * device location through checkLocationSettings, the fused location callback and
 * updateCurrentLocation. Shared fields hold the chosen team, range, place and current coordinates,
 * with zero meaning not chosen yet. Permission screens, the settings resolution dialog and team
 * selection report back through onActivityResult by request code, which resumes the matching flow.
 * Location updates are stopped in onPause, onStop and onDestroy.
 */
package com.dorvatec.footballfan.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.PermissionActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.SettingActivity;
import com.dorvatec.footballfan.TeamCategoryActivity;
import com.dorvatec.footballfan.adapters.ContactListAdapter;
import com.dorvatec.footballfan.adapters.PlacesAutocompleteAdapter;
import com.dorvatec.footballfan.adapters.UserListAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.model.PlayerInfo;
import com.dorvatec.footballfan.model.RangeOption;
import com.dorvatec.footballfan.model.TeamItem;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.CountListener;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.views.ClearAutoCompleteTextView;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, prediction picks, Places API connection events, place
 * lookups and clearing of the place field, so each of these callbacks below feeds the shared
 * search fields.
 */
public class FindAFanFragment extends CallbackPermissionFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.places.PlaceBuffer>,
        ClearAutoCompleteTextView.OnClearListener{
    public static final String TAG = "e";
    /**
     * LOCATION_TYPE1 is used when the current-location button is pressed: a location fix is turned
     * into a place name and also becomes the searched place.
     */
    private static final int LOCATION_TYPE1 = 1;
    /**
     * LOCATION_TYPE2 is used by searches: a location fix only refreshes currentLatitude and
     * currentLongitude, leaving the typed place alone.
     */
    private static final int LOCATION_TYPE2 = 2;
    View rootView;
    ClearAutoCompleteTextView placeAutoComplete;
    ImageView currentLocationButton;
    private LinearLayout progressView;
    ListView listView;
    FloatingActionButton getUsersButton;
    private UserListAdapter userAdapter;
    /**
     * Backs the result list; the list click handler indexes into it by row position, so it must
     * stay in step with the adapter set in searchNearbyUsers.
     */
    List<PlayerInfo> users = new ArrayList<>();
    List<RangeOption> rangeOptions;
    ImageView teamLogo;
    TextView teamName, milesName;
    CardView teamCard, milesCard;
    private TextView messageView;
    /**
     * Chosen before each settings check and passed through to updateCurrentLocation;
     * onActivityResult reuses the stored value after a settings resolution or permission grant.
     */
    int locationMode = LOCATION_TYPE1;
    Context context;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    private PlacesAutocompleteAdapter placesAdapter;
    private com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
    private com.google.android.gms.location.SettingsClient settingsClient;
    private LocationRequest locationRequest;
    /**
     * Null until the location callback delivers its first fix; searchNearbyUsers and
     * ensureLocationAvailable treat null as no fix yet and start a settings check.
     */
    private Location lastLocation;
    private com.google.android.gms.location.LocationCallback locationCallback;
    private com.google.android.gms.location.LocationSettingsRequest locationSettingsRequest;
    /**
     * Zero means unknown; searchNearbyUsers fills either one from lastLocation only while it is
     * still zero.
     */
    double currentLatitude, currentLongitude;
    /**
     * Zero means no team chosen; set from the team picker result under request code 100.
     */
    private int teamId = 0;
    /**
     * Zero means no range chosen; set from the range dialog to the miles of the picked option.
     */
    private int milesRange = 0;
    /**
     * Zero for both means no resolved place; set by onResult, getLocationName or
     * updateCurrentLocation and reset by onClear.
     */
    double placeLatitude, placeLongitude;
    /**
     * True while a search waits for a location fix; checkLocationSettings reruns the search when
     * it is set and the mode is LOCATION_TYPE2, and a completed server request clears it.
     */
    private boolean searchPending = false;

    /**
     * Must run after rootView is inflated and after onCreate has set context, since it looks up
     * views in rootView and reads a string through context.
     */
    private void initViews() {

        rootView.findViewById(R.id.empty).setVisibility(View.GONE);
        placeAutoComplete = (ClearAutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
        currentLocationButton = (ImageView) rootView.findViewById(R.id.current_location);
        teamLogo = (ImageView) rootView.findViewById(R.id.teamlogo);
        teamName = (TextView) rootView.findViewById(R.id.teamname);
        milesName = (TextView) rootView.findViewById(R.id.milesname);
        teamCard = (CardView) rootView.findViewById(R.id.team);
        milesCard = (CardView) rootView.findViewById(R.id.miles);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        getUsersButton = (FloatingActionButton) rootView.findViewById(R.id.getusers);
        progressView = (LinearLayout) rootView.findViewById(R.id.progress_view);
        messageView  = (TextView) rootView.findViewById(R.id.message);
        messageView.setText(context.getResources().getString(R.string.retriving_current_location));

        milesCard.setOnClickListener(this);
        teamCard.setOnClickListener(this);
        currentLocationButton.setOnClickListener(this);
        getUsersButton.setOnClickListener(this);
        placeAutoComplete.setOnItemClickListener(this);
        placeAutoComplete.setOnClearListener(this);

        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(5)
                .build();
        // Builds a new client only when none exists or the existing one is not connected; a failed
        // build is printed and leaves googleApiClient as it was, which onStart and the stop
        // callbacks check for null.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            try {
                // enableAutoManage ties the client to the host activity's lifecycle and reports
                // connection failures to onConnectionFailed on this fragment.
                googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), 0, FindAFanFragment.this)
                        .addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                        .addConnectionCallbacks(FindAFanFragment.this)
                        .addApi(com.google.android.gms.location.LocationServices.API)
                        .build();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // The adapter gets no client here; onConnected hands it googleApiClient and
        // onConnectionSuspended takes it away again.
        placesAdapter = new PlacesAutocompleteAdapter(getActivity(),
                android.R.layout.simple_list_item_1, null, typeFilter);
        placeAutoComplete.setAdapter(placesAdapter);

        // Range choices shown by showRangeDialog, in the order listed; each pairs the miles sent
        // to the server with the label shown on the range card.
        rangeOptions = new ArrayList<>();
        rangeOptions.add(0, new RangeOption(1, "1 Mile"));
        rangeOptions.add(1, new RangeOption(5, "5 Miles"));
        rangeOptions.add(2, new RangeOption(10, "10 Miles"));
        rangeOptions.add(3, new RangeOption(20, "20 Miles"));
        rangeOptions.add(4, new RangeOption(30, "30 Miles"));
        rangeOptions.add(5, new RangeOption(40, "40 Miles"));
        rangeOptions.add(6, new RangeOption(50, "50 Miles"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                String username;
                Intent i;
                boolean isSaved;
                // Position indexes users directly, so the row order must match the list handed to
                // UserListAdapter.
                username = users.get(position).getUsername();
                isSaved = new DatabaseHelper(getActivity()).hasContact(username);
                // A fan not yet stored as a contact is inserted first with their nickname and
                // mobile number, and the chat intent also carries shareinfo set to 0; a known
                // contact gets the chat intent without that extra.
                if(!isSaved){
                    ContactProviderBatch.insertContactProfile(getActivity(), users.get(position).getUsername()
                            , users.get(position).getNickname(), "", 1, 1, 1, 2, "", 1, 0, 0,  users.get(position).getNickname(),  0, 0, 0, null, 0, users.get(position).getMobileWithCc(), 0);
                    i = new Intent(getActivity(), ChatActivity.class);
                    i.putExtra("com.dorvatec.footballfan.To", users.get(position).getUsername());
                    i.putExtra("com.dorvatec.footballfan.chattype", 1);
                    i.putExtra("com.dorvatec.footballfan.shareinfo", 0);
                } else{
                    i = new Intent(getActivity(), ChatActivity.class);
                    i.putExtra("com.dorvatec.footballfan.To", users.get(position).getUsername());
                    i.putExtra("com.dorvatec.footballfan.chattype", 1);
                }

                // Starts the chat through the host activity rather than the fragment.
                getActivity().startActivity(i);
            }
        });
    }

    /**
     * The callback only records the newest fix; readers pick it up later through lastLocation
     * rather than being notified.
     */
    private void createLocationCallback() {
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
            }
        };
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Asks for updates about every 10 seconds but accepts them as often as every 5 seconds.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(100);
    }

    /**
     * Must run after createLocationRequest, since the settings request is built from
     * locationRequest and would otherwise hold no request.
     */
    private void createLocationSettingsRequest() {
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Called from onPause, onStop and onDestroy; it relies on fusedLocationClient and
     * locationCallback having been set in onCreateView.
     */
    private void removeLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
            }
        });
    }

    /**
     * Picking row which sets both the card label and milesRange, e.g. which = 2 gives the label
     * "10 Miles" and milesRange 10.
     */
    private void showRangeDialog(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_a_range);
        ListAdapter adapter = new ContactListAdapter(getActivity(),
                rangeOptions);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                milesName.setText(rangeOptions.get(which).getLabel());
                milesRange = rangeOptions.get(which).getMiles();
            }
        });
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears the old results first, then checks that team, place text, resolved place coordinates
     * and range are all set, showing a toast and stopping at the first one missing.
     */
    private void searchNearbyUsers(){
        try {
            users.clear();
            listView.setAdapter(null);
            if(teamId == 0) {
                AppUtils.showToast(getActivity(), R.string.selectteam);
                return;
            }
            if(placeAutoComplete.getText().toString().length() <= 0){
                AppUtils.showToast(getActivity(), R.string.selectplace);
                return;
            }
            // Text in the field is not enough; the place must also have coordinates from a
            // prediction lookup or the device location, which onClear resets to zero.
            if(placeLatitude == 0 && placeLongitude == 0) {
                AppUtils.showToast(getActivity(), R.string.selectcompleteplace);
                return;
            }
            if(milesRange == 0) {
                AppUtils.showToast(getActivity(), R.string.selectrange);
                return;
            }

            // Without a location fix the search is deferred: it marks itself pending and asks for
            // a fix in LOCATION_TYPE2 mode, and checkLocationSettings calls this method again once
            // its settings check succeeds.
            if(placeLatitude != 0 && placeLongitude != 0 && lastLocation == null){
                locationMode = LOCATION_TYPE2;
                searchPending = true;
                checkLocationSettings(locationMode);
                return;
            }
            // Current coordinates are filled from the fix only while still zero, so values already
            // stored by updateCurrentLocation are kept.
            if(currentLatitude == 0) {
                currentLatitude = lastLocation.getLatitude();
            }
            if(currentLongitude == 0) {
                currentLongitude = lastLocation.getLongitude();
            }
            if(progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
            }
            if (TrafficStatsHelper.isNetworkConnected(getActivity())) {
                // ensureConnected is followed by an isConnected check; if the XMPP link is still
                // down the empty view is shown instead of results.
                XmppManager.getInstance(getActivity()).ensureConnected();
                if (!XmppManager.getInstance(getActivity()).isConnected()) {
                    progressView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    listView.setEmptyView(rootView.findViewById(R.id.empty));
                    return;
                }
                // The request carries the searched place, the user's own current position, the
                // team and the range in miles, e.g. milesRange 20 sends miles 20.
                JSONObject searchLog = new JSONObject();
                searchLog.put("searchby", "city");
                searchLog.put("username", AppPreferences.getUsername(getActivity()));
                searchLog.put("latitude", placeLatitude);
                searchLog.put("longitude", placeLongitude);
                searchLog.put("clatitude", currentLatitude);
                searchLog.put("clongitude", currentLongitude);
                searchLog.put("teamid", teamId);
                searchLog.put("miles", milesRange);
                // The call returns the reply object directly, so the list is filled on the same
                // thread that made the request.
                JSONObject data = XmppManager.getInstance(getActivity())
                        .sendApiRequest("getnearbyusers", searchLog);
                searchPending = false;
                // Each responseData entry becomes one PlayerInfo with nickname, username,
                // distance, avatar and mobile number, and a fresh UserListAdapter replaces the old
                // one.
                if(data.optBoolean("success")) {
                    rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    users.clear();
                    JSONArray reload = data.optJSONArray("responseData");
                    for (int i = 0; i < reload.length(); i++) {
                        PlayerInfo player = new PlayerInfo();
                        player.setNickname(reload.optJSONObject(i).optString("nickname"));
                        player.setUsername(reload.optJSONObject(i).optString("username"));
                        player.setDistance(reload.optJSONObject(i).optString("distance"));
                        player.setAvatar(reload.optJSONObject(i).optString("avatar"));
                        player.setMobileWithCc(reload.optJSONObject(i).optString("mobilewithcc"));
                        users.add(player);
                    }
                    userAdapter = new UserListAdapter(getActivity(), users);
                    listView.setAdapter(userAdapter);

                } else {
                    //error loading records
                    progressView.setVisibility(View.GONE);
                    // A reply without success shows the empty view; any exception thrown along the
                    // way is only printed by the outer catch.
                    rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    listView.setEmptyView(rootView.findViewById(R.id.empty));
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows progress, asks the settings client whether the location request can be met, and on
     * success starts fused location updates and hands on to updateCurrentLocation with the given
     * mode.
     */
    private void checkLocationSettings(final int locationMode) {
        if(progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
        }
        com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);
        task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.location.LocationSettingsResponse>() {
            @Override
            public void onSuccess(com.google.android.gms.location.LocationSettingsResponse locationSettingsResponse) {
                // Without fine or coarse permission the success path ends here, leaving the
                // progress view shown.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                fusedLocationClient.requestLocationUpdates(locationRequest,
                        locationCallback,
                        null);

                // lastLocation may still be null right after requesting updates;
                // updateCurrentLocation then calls back into this method, so the check repeats
                // until the callback has delivered a fix.
                updateCurrentLocation(locationMode);
                // Only a search-mode check resumes a deferred search, and only while searchPending
                // is still true.
                if(locationMode == LOCATION_TYPE2) {
                    if(searchPending) {
                        searchNearbyUsers();
                    }
                }
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure the current-location button is re-enabled and progress hidden before
                // the status is examined.
                currentLocationButton.setClickable(true);
                currentLocationButton.setEnabled(true);

                progressView.setVisibility(View.GONE);
                // The failure is cast to ApiException to read its status code; only the two codes
                // below get further handling.
                int statusCode = ((com.google.android.gms.common.api.ApiException) e).getStatusCode();
                switch (statusCode) {
                    // resolution required: let the user fix the settings
                    case 6:
                        try {
                            com.google.android.gms.common.api.ResolvableApiException rae = (com.google.android.gms.common.api.ResolvableApiException) e;
                            // Request code 1 matches case 1 in onActivityResult(int, int, Intent), where the
                            // user's answer is handled.
                            rae.startResolutionForResult(getActivity(), 1);
                        } catch (IntentSender.SendIntentException sie) {
                        }
                        break;
                    // settings change unavailable
                    case 8502:
                        // Nothing is retried here; the user has to change the settings outside the
                        // app.
                        AppUtils.showToast(context, "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings.");
                }
            }
        });
    }

    /**
     * Returns true only when a fix is stored; otherwise it starts another settings check in the
     * given mode and returns false so the caller skips using the location.
     */
    private boolean ensureLocationAvailable(int locationMode) {
        if (lastLocation == null) {
            checkLocationSettings(locationMode);
            return false;
        }
        return true;
    }

    /**
     * Stops updates and, if connected, releases the client from auto-management before
     * disconnecting; onStart connects it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        removeLocationUpdates();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage((android.support.v7.app.AppCompatActivity) getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before initViews, and the location objects are created after it but
        // before any click can reach checkLocationSettings.
        rootView = inflater.inflate(R.layout.fragment_findafan, container, false);
        initViews();
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = com.google.android.gms.location.LocationServices.getSettingsClient(getActivity());
        // Order matters: the settings request is built from locationRequest, so
        // createLocationRequest must come first.
        createLocationRequest();
        createLocationSettingsRequest();
        createLocationCallback();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those used when starting activities in onClick (100, 4545, 340) and
        // in checkLocationSettings (1).
        switch (requestCode) {
            case 100:
                // A picked team id other than 0 is stored; the team's name and logo come from the
                // first entry DatabaseHelper returns for that id, with the logo loaded by Glide.
                if (resultCode == Activity.RESULT_OK && data.getIntExtra("teamid", 0) != 0) {
                    //selected team
                    teamId = data.getIntExtra("teamid", 0);
                    List<TeamItem> teamList = DatabaseHelper.getInstance(context).getMyTeams(teamId);
                    teamName.setText(teamList.get(0).getName());
                    com.bumptech.glide.Glide.with(context)
                            .load(teamList.get(0).getCode())
                            .into(teamLogo);
                }
                break;
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user accepted the settings change, so the check is run again in the
                        // stored mode.
                        checkLocationSettings(locationMode);
                        if(progressView.getVisibility() == View.GONE) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // The user declined, so the waiting state ends and the current-location button
                    // becomes usable again.
                    case Activity.RESULT_CANCELED:
                        if(progressView.getVisibility() == View.VISIBLE) {
                            progressView.setVisibility(View.GONE);
                        }
                        currentLocationButton.setClickable(true);
                        currentLocationButton.setEnabled(true);
                        break;
                }
                break;
            // Result of the permission screen opened by the current-location button; if it returns
            // OK, the runtime permissions are requested and, when granted, a location check runs
            // in the stored mode.
            case 4545:
                if (resultCode == Activity.RESULT_OK) {
                    checkPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, context.getResources().getString(R.string.location_permisson),
                            34, new CountListener() {

                                @Override
                                public void onCountIncreased(final int permissionCount) {
                                    checkLocationSettings(locationMode);
                                }

                                @Override
                                public void onCountDecreased(int permissionCount) {
                                    AppUtils.showPermissionDialog(context,
                                            getContext().getString(R.string.location_permisson));
                                }
                            });
                }
                break;
            // Result of the permission screen opened by the search button; it is handled whatever
            // the result code.
            case 340:
                checkPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, context.getResources().getString(R.string.location_permisson),
                        340, new CountListener() {

                            @Override
                            public void onCountIncreased(final int permissionCount) {
                                // Search mode is set before checking settings; searchNearbyUsers
                                // runs at once and, if no fix exists yet, marks itself pending so
                                // the settings success path repeats it.
                                locationMode = LOCATION_TYPE2;
                                checkLocationSettings(locationMode);
                                searchNearbyUsers();
                            }

                            @Override
                            public void onCountDecreased(int permissionCount) {
                                AppUtils.showPermissionDialog(context,
                                        getContext().getString(R.string.location_permisson));
                            }
                        });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // context is cached here from the host activity; initViews and the result handlers use it,
        // so views must not be built before onCreate.
        context = getActivity();

    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        // Hides the search, refresh and new-room items of the shared main menu while this screen
        // shows.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.mail_refresh).setVisible(false);
        menu.findItem(R.id.action_newbanterroom).setVisible(false);
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * Stores the coordinates of the first place returned by a place lookup.
     */
    @Override
    public void onResult(com.google.android.gms.location.places.PlaceBuffer places) {
        // A failed lookup keeps the previous place coordinates; the buffer is released on both
        // paths.
        if (!places.getStatus().isSuccess()) {
            places.release();
            return;
        }
        // Get the Place object from the buffer.
        final com.google.android.gms.location.places.Place place = places.get(0);
        placeLatitude = place.getLatLng().latitude;
        placeLongitude = place.getLatLng().longitude;
        places.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(context, SettingActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Takes the client away from the autocomplete adapter while the connection is suspended;
        // onConnected gives it back.
        placesAdapter.setApiClient(null);
    }

    /**
     * Uses a {@link Geocoder} to turn the last known location into a readable name and stores
     * that location as the selected place.
     *
     * @return The name of the location as a String.
     */
    public String getLocationName() {

        // Starts empty and is returned even when lookup fails, so callers receive "" rather than
        // null.
        String locationName = "";
        Address currentAddress;
        Geocoder locatorService = new Geocoder(
                context, Locale.ENGLISH);

        try {
            // The place coordinates are overwritten with the fix before geocoding, so they change
            // even if no name is found.
            placeLatitude = lastLocation.getLatitude();
            placeLongitude = lastLocation.getLongitude();
            // Asks for at most one address; an empty list makes get(0) throw, and the catch then
            // returns the name built so far.
            List<Address> addressList =
                    locatorService.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
            if (addressList != null) {
                currentAddress = addressList.get(0);

                String city = currentAddress.getLocality();
                String state = currentAddress.getAdminArea();
                String country = currentAddress.getCountryName();
                // Parts are joined with ", " and missing ones skipped, e.g. locality "Leeds",
                // admin area "West Yorkshire" and country "United Kingdom" give "Leeds, West
                // Yorkshire, United Kingdom"; without a locality the name starts at the state.
                if (city != null) {
                    locationName += city + ", ";
                }            if (state != null) {
                    locationName += state + ", ";
                }

                if (country != null) {
                    locationName += country;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationName;
    }

    @Override
    public void onClear() {
        //clear parameters
        placeAutoComplete.getText().clear();
        // Zeroing both makes searchNearbyUsers reject the search as an incomplete place until a
        // new prediction or location fills them.
        placeLatitude = 0;
        placeLongitude = 0;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Once connected, the autocomplete adapter can query predictions through the client.
        placesAdapter.setApiClient(googleApiClient);
        getUserVisibleHint();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client may be null if building it in initViews failed.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Re-enables the current-location button, then uses the fix if one exists: search mode only
     * stores the current coordinates, while button mode also makes the fix the searched place and
     * writes its name into the field. Without a fix, ensureLocationAvailable starts another
     * settings check.
     */
    public void updateCurrentLocation(int locationMode) {
        currentLocationButton.setClickable(true);
        currentLocationButton.setEnabled(true);

        if (ensureLocationAvailable(locationMode)) {
            if(locationMode == LOCATION_TYPE2) {
                currentLatitude = lastLocation.getLatitude();
                currentLongitude = lastLocation.getLongitude();
            } else {
                String locationName = getLocationName();
                if (locationName != null) {
                    currentLatitude = lastLocation.getLatitude();
                    currentLongitude = lastLocation.getLongitude();
                    placeLatitude = lastLocation.getLatitude();
                    placeLongitude = lastLocation.getLongitude();
                    // Moves the cursor to the end of the filled-in name.
                    placeAutoComplete.setText(locationName);
                    placeAutoComplete.setSelection(placeAutoComplete.length());
                }
            }
        }
        // Progress is hidden here in every case, including right after ensureLocationAvailable has
        // shown it for a new check.
        progressView.setVisibility(View.GONE);
    }

    /**
     * Repeats the onStop cleanup of location updates and the client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLocationUpdates();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage((android.support.v7.app.AppCompatActivity) getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.team:
                // Records this fragment in MainActivity.currentFragment before starting an
                // activity for a result through the host activity; the location and search buttons
                // do the same.
                MainActivity.currentFragment = this;
                i = new Intent(getActivity(), TeamCategoryActivity.class);
                i.putExtra("value",
                        4);
                i.putExtra("isteamselection",
                        false);
                i.putExtra("issupportteam", false);
                i.putExtra("alreadyslectedteam", 0);
                getActivity().startActivityForResult(i,
                        100);
                break;
            case R.id.current_location:
                // The button asks for a fix that also becomes the searched place; it stays
                // disabled until updateCurrentLocation, a settings failure or a declined
                // resolution enables it again.
                locationMode = LOCATION_TYPE1;
                MainActivity.currentFragment = this;
                // Fine or coarse permission is enough; with neither, a PermissionActivity is
                // opened and onActivityResult continues under code 4545.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    i = new Intent(getActivity(), PermissionActivity.class);
                    i.putExtra("type", 8);
                    getActivity().startActivityForResult(i, 4545);
                } else {
                    checkLocationSettings(locationMode);
                }
                currentLocationButton.setClickable(false);
                currentLocationButton.setEnabled(false);
                break;

            case R.id.miles:
                showRangeDialog();
                break;
            case R.id.getusers:
                AppUtils.clearCache(getActivity());
                MainActivity.currentFragment = this;
                // Without location permission the search goes through a PermissionActivity and
                // continues in onActivityResult under code 340; otherwise it runs at once.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    i = new Intent(getActivity(), PermissionActivity.class);
                    i.putExtra("type", 8);
                    getActivity().startActivityForResult(i, 340);
                } else{
                    searchNearbyUsers();
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Looks up the tapped prediction's place id; the result arrives in onResult, which sets
        // the place coordinates used by the search.
        String placeId = String.valueOf(placesAdapter.getPrediction(i).placeId);
        com.google.android.gms.location.places.Places.GeoDataApi.getPlaceById(googleApiClient, placeId)
                .setResultCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop when the screen pauses; a later settings check starts them again.
        removeLocationUpdates();
    }
}
