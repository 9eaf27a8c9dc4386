package com.dorvatec.footballfan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.MediaChat;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.views.LocationMessageView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.LatLng;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationMessageTaskTest.Places.class)
public class LocationMessageTaskTest {

    /**
     * The geocoder, a Google service: it knows the addresses the test gives it, and finds those
     * at the asked position.
     */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address address : addresses) {
                if (address.getLatitude() == latitude && address.getLongitude() == longitude && found.size() < maxResults) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    private MediaChat chat;

    @After
    public void tearDown() throws Exception {
        if (chat != null) chat.close();
    }

    @Test
    public void currentLocationWithItsAddressReachesThePeerAndShowsOnItsMap() throws Exception {
        chat = MediaChat.start();
        Context context = RuntimeEnvironment.getApplication();
        // The phone is at Old Trafford: its GPS fix and the address the geocoder finds for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.4631);
        fix.setLongitude(-2.2913);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "Sir Matt Busby Way, Manchester M16 0RA");
        address.setLatitude(53.4631);
        address.setLongitude(-2.2913);
        Places.addresses.add(address);

        ActivityController<ChatActivity> controller = chat.openChat();
        chat.attach(controller.get(), 3);

        // The message goes out through the app's queue, with its place as an extension.
        Message sent = chat.awaitAtBob(m -> "location".equals(new JSONObject(m.getBody()).optString("type")));
        assertNotNull(sent);
        JSONObject body = new JSONObject(sent.getBody());
        assertEquals(53.4631, body.getDouble("latitude"), 1e-9);
        assertEquals(-2.2913, body.getDouble("longitude"), 1e-9);
        assertEquals("Sir Matt Busby Way, Manchester M16 0RA", body.getString("address"));
        assertTrue(chat.waitFor(() -> chat.row(sent.getPacketID()).getAsInteger("message_status") == 1));

        // Bob's app sends it back: it is stored with its place and shown on the map with its address.
        String echoId = chat.echo(sent);
        assertTrue(chat.waitFor(() -> chat.row(echoId) != null));
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        assertTrue(chat.waitFor(() -> list.getAdapter().getCount() == 2));
        LocationMessageView shown = (LocationMessageView) list.getAdapter().getView(1, null, list);
        assertEquals("Sir Matt Busby Way, Manchester M16 0RA",
                ((TextView) shown.findViewById(R.id.tv_address)).getText().toString());
        assertTrue(chat.waitFor(() -> shown.getMap() != null));
        List<Marker> markers = ReflectionHelpers.getField(shown.getMap(), "markers");
        LatLng pin = ReflectionHelpers.getField(ReflectionHelpers.getField(markers.get(0), "options"), "position");
        assertEquals(53.4631, pin.latitude, 1e-9);
        assertEquals(-2.2913, pin.longitude, 1e-9);
    }
}
