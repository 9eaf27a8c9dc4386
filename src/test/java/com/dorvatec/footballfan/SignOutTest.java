package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;
    private XMPPTCPConnection peer;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        if (peer != null) {
            peer.disconnect();
        }
    }

    @Test
    public void signOutFromTheSettingsTabOrScreenClearsTheTokenAndTheAppAndOpensMobileActivity() throws Exception {
        String user = ServerAccounts.register(context);
        String jid = user + "@chat.service.example";
        XmppManager xmpp = XmppManager.getInstance(context);
        service = ServerAccounts.connect(context);
        xmpp.sendApiRequest("updateandroidfcm", new JSONObject().put("username", user).put("androidfcm", "fcm-token-1"));
        AppPreferences.setStatus(context, "At the match");
        DatabaseHelper.getInstance(context).insertProfileStatus("At the match");

        // A contact who sees the user's presence (the user accepts on another device).
        peer = new XMPPTCPConnection(new ConnectionConfiguration("chat.service.example", 5222));
        peer.connect();
        String peerName = ServerAccounts.newUsername();
        AccountManager.getInstance(peer).createAccount(peerName, "peer-pass");
        peer.login(peerName, "peer-pass", "peer");
        Phones.Peer other = new Phones.Peer(user);
        other.connection.getRoster();
        peer.getRoster().createEntry(jid, user, null);
        assertTrue("not subscribed", ServerAccounts.waitFor(() -> {
            RosterEntry entry = peer.getRoster().getEntry(jid);
            return entry != null && entry.getType() == RosterPacket.ItemType.to;
        }));
        other.close();
        PacketCollector presences = peer.createPacketCollector(new PacketTypeFilter(Presence.class));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", "6")).setup().get();
        main.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(fcmStore(user).contains("\"none\""));
        Presence gone = null;
        for (Packet packet; gone == null && (packet = presences.nextResult(5000)) != null; ) {
            Presence presence = (Presence) packet;
            if (presence.getFrom().startsWith(jid + "/") && presence.getType() == Presence.Type.unavailable
                    && "At the match".equals(presence.getStatus())) {
                gone = presence;
            }
        }
        assertTrue("no unavailable presence with the status", gone != null);
        assertEquals(Presence.Mode.away, gone.getMode());
        assertFalse(xmpp.isConnected());
        assertNull(AppPreferences.getUsername(context));
        assertTrue(DatabaseHelper.getInstance(context).getProfileStatuses().isEmpty());

        // Signed in again, the same from Settings in the main menu.
        service.destroy();
        ServerAccounts.reset();
        AppPreferences.saveCredentials(context, user, ServerAccounts.PASSWORD);
        service = ServerAccounts.connect(context);
        XmppManager.getInstance(context).sendApiRequest("updateandroidfcm", new JSONObject().put("username", user).put("androidfcm", "fcm-token-2"));
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main2).clickMenuItem(R.id.action_settings);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main2).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MobileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fcmStore(user).contains("\"none\""));
    }

    /**
     * The FCM token the server keeps for the user (the store of the ffapi host).
     */
    private static String fcmStore(String user) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/server/data/ffapi%2echat%2eservice%2eexample/fcm/"
                + user + ".dat").toPath()), StandardCharsets.UTF_8);
    }
}
