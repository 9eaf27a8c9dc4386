package com.dorvatec.footballfan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.Fans;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.MainTab;
import com.dorvatec.footballfan.PermissionActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.TeamPicker;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.model.PlayerInfo;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindAFanFragmentTest.HostGeocoder.class)
public class FindAFanFragmentTest {

    private static final double LEEDS_LATITUDE = 53.8008;
    private static final double LEEDS_LONGITUDE = -1.5491;

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ServerAccounts.reset();
    }

    @Test
    public void theTeamsFansWithinTheRangeOfTheCurrentLocationAreListedAndARowOpensAChat() throws Exception {
        // 0.02 degrees north is 1.4 miles, 0.3 degrees 21 miles.
        String near = fan(1, LEEDS_LATITUDE + 0.02, LEEDS_LONGITUDE);
        String otherTeam = fan(2, LEEDS_LATITUDE + 0.02, LEEDS_LONGITUDE);
        String far = fan(1, LEEDS_LATITUDE + 0.3, LEEDS_LONGITUDE);
        Fans.register(context);
        // The phone is in Leeds, with its GPS on.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LEEDS_LATITUDE);
        here.setLongitude(LEEDS_LONGITUDE);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);

        main = MainTab.open(2);
        MainActivity activity = main.get();
        View view = MainTab.fragment(activity, FindAFanFragment.class).getView();

        // The current location: the location permission is explained first, then asked for.
        view.findViewById(R.id.current_location).performClick();
        Intent permission = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(8, permission.getIntExtra("type", 0));
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        TextView place = (TextView) view.findViewById(R.id.autoCompleteTextView);
        assertTrue(ServerAccounts.waitFor(() -> "Leeds, England, United Kingdom".equals(place.getText().toString())));

        // No team, then no range: the search says so.
        view.findViewById(R.id.getusers).performClick();
        assertEquals(context.getString(R.string.selectteam), ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.team).performClick();
        Intent teams = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(teams, Activity.RESULT_OK, TeamPicker.pick(teams, "England", "Northbridge United"));
        assertEquals("Northbridge United", ((TextView) view.findViewById(R.id.teamname)).getText().toString());
        view.findViewById(R.id.getusers).performClick();
        assertEquals(context.getString(R.string.selectrange), ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.miles).performClick();
        AlertDialog ranges = (AlertDialog) ShadowDialog.getLatestDialog();
        ranges.getListView().performItemClick(null, 2, 2);
        assertEquals("10 Miles", ((TextView) view.findViewById(R.id.milesname)).getText().toString());
        view.findViewById(R.id.getusers).performClick();

        // The fans of the team within ten miles (also those of earlier runs), with their distance.
        ListView list = (ListView) view.findViewById(R.id.list_view);
        assertTrue(ServerAccounts.waitFor(() -> list.getCount() > 0));
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            listed.add(((PlayerInfo) list.getItemAtPosition(i)).getUsername());
        }
        assertFalse(listed.contains(otherTeam + "@" + Fans.DOMAIN));
        assertFalse(listed.contains(far + "@" + Fans.DOMAIN));
        int position = listed.indexOf(near + "@" + Fans.DOMAIN);
        assertTrue(listed.toString(), position >= 0);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(near, ((TextView) row.findViewById(R.id.tv_banter)).getText().toString());
        assertEquals("Within 2 miles", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());

        // The row adds the fan as a contact and opens a chat.
        list.performItemClick(row, position, position);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(near + "@" + Fans.DOMAIN, chat.getStringExtra("com.dorvatec.footballfan.To"));
        assertTrue(DatabaseHelper.getInstance(context).hasContact(near + "@" + Fans.DOMAIN));
    }

    /**
     * A fan of the team whose phone has searched once from where it is, which leaves its
     * position on the server.
     */
    private String fan(int team, double latitude, double longitude) throws Exception {
        String fan = Fans.register(context);
        XmppManager xmpp = XmppManager.getInstance(context);
        xmpp.sendApiRequest("teamsave", new JSONObject().put("username", fan).put("primaryteam", team));
        xmpp.sendApiRequest("getnearbyusers", new JSONObject().put("username", fan)
                .put("latitude", latitude).put("longitude", longitude)
                .put("clatitude", latitude).put("clongitude", longitude).put("teamid", team).put("miles", 1));
        xmpp.disconnect();
        return fan;
    }

    /**
     * The host's geocoder (Robolectric has none of its own): every position is in Leeds.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Leeds");
            address.setAdminArea("England");
            address.setCountryName("United Kingdom");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }
}
