package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.utils.AppPreferences;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Job 5: data usage. The auto-download choices for mobile data, Wi-Fi and roaming decide whether
 * an incoming photo downloads by itself; the usage screen shows the bytes sent and received, kept
 * over a restart of the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataUsageActivityTest.Counters.class)
public class DataUsageActivityTest {

    private Phones app;
    private Phones.Peer bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        if (app != null) app.close();
        ServerAccounts.reset();
    }

    @Test
    public void choicesDecideAutoDownloadAndUsageSurvivesARestart() throws Exception {
        app = Phones.login();
        bob = new Phones.Peer("Bob", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app.context, MainActivity.class).putExtra("id", "6")).setup().get();
        main.findViewById(R.id.data).performClick();
        DataUsageActivity data = Robolectric.buildActivity(DataUsageActivity.class, app.started(DataUsageActivity.class)).setup().get();

        choose(data, R.id.wifi, 0);
        choose(data, R.id.mobiledata, 2);
        choose(data, R.id.roaming, 0, 1, 2, 3);
        assertEquals("Photos|Videos|All media", text(data, R.id.wifi_status) + "|" + text(data, R.id.mobiledata_status)
                + "|" + text(data, R.id.roaming_status));
        assertEquals("[true,false,false,false]", AppPreferences.getWifiDataMedia(app.context));
        assertEquals("[false,false,true,false]", AppPreferences.getMobileDataMedia(app.context));
        assertEquals("[true,true,true,true]", AppPreferences.getRoamingDataMedia(app.context));

        // A photo on Wi-Fi downloads by itself, on mobile data at home it does not, roaming it does.
        assertEquals(2, photo(ConnectivityManager.TYPE_WIFI, false));
        assertEquals(0, photo(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals(2, photo(ConnectivityManager.TYPE_MOBILE, true));

        // The phone shuts down with 5 MB received and 1 MB sent since it started, and starts again.
        Counters.received = 5 * 1024 * 1024;
        Counters.transmitted = 1024 * 1024;
        app.context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        Counters.received = 2048;
        Counters.transmitted = 1024;
        data.findViewById(R.id.networkusage).performClick();
        NetworkUsageActivity usage = Robolectric.buildActivity(NetworkUsageActivity.class,
                app.started(NetworkUsageActivity.class)).setup().get();
        String unit = " " + usage.getString(R.string.traffic_unit);
        assertEquals("5122" + unit, text(usage, R.id.received_value));
        assertEquals("1025" + unit, text(usage, R.id.transmitted_value));
    }

    /** Checks exactly the given media types in the card's dialog and confirms. */
    private static void choose(Activity activity, int card, int... types) {
        activity.findViewById(card).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int type : types) {
            list.performItemClick(list.getChildAt(type), type, type);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Bob sends a photo while the phone is on the given network; returns the photo's download
     * state once the app has taken it in (2: its download started).
     */
    private int photo(int network, boolean roaming) throws Exception {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.callInstanceMethod(info, "setRoaming", ClassParameter.from(boolean.class, roaming));
        shadowOf((ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        Message message = bob.send(app.jid(), new JSONObject().put("type", "image").put("value", "http://api.example/api/logos/category1.png")
                .put("thumblink", "http://api.example/api/logos/category2.png").put("caption", ""));
        int[] download = {-1};
        assertTrue(app.runUntil(() -> {
            Cursor cursor = app.context.getContentResolver().query(ProviderContract.Message.CONTENT_URI,
                    new String[]{"download"}, "message_id=?", new String[]{message.getPacketID()}, null);
            download[0] = cursor.moveToFirst() ? cursor.getInt(0) : -1;
            cursor.close();
            return download[0] != -1;
        }));
        return download[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The phone's traffic counters of the app since the phone started. */
    @Implements(TrafficStats.class)
    public static class Counters {
        static long received;
        static long transmitted;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return transmitted;
        }
    }
}
