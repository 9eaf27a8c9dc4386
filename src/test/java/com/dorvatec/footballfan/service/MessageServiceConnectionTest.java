package com.dorvatec.footballfan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvatec.footballfan.SaslAuthException;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceConnectionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> states = new CopyOnWriteArrayList<>();
    private ServiceController<MessageService> service;
    private ActivityController<Activity> screen;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                states.add(intent.getStringExtra("com.dorvatec.footballfan.State"));
            }
        }, new IntentFilter("com.dorvatec.footballfan.intent.action.CONNECTION_CHANGED"));
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ServerAccounts.reset();
    }

    @Test
    public void registeredAccountConnectsAndReconnectsAfterTheServerDropsIt() throws Exception {
        String username = ServerAccounts.register(context);
        XmppManager xmppManager = XmppManager.getInstance(context);

        service = ServerAccounts.connect(context);
        ServerAccounts.waitFor(() -> !states.isEmpty());
        assertEquals("[CONNECTED]", states.toString());
        states.clear();

        // The server drops the app's session: a new login on the same resource replaces it.
        XMPPTCPConnection other = new XMPPTCPConnection(new ConnectionConfiguration("chat.service.example", 5222));
        other.connect();
        other.login(username, ServerAccounts.PASSWORD, "Smack");
        assertTrue(ServerAccounts.waitFor(() -> xmppManager.getState() == XmppManager.ConnectionState.WAITING_TO_CONNECT));
        assertFalse(xmppManager.isConnected());

        // The reconnect waits for its back-off delay (10 s for the first attempts).
        ServerAccounts.deliverStartedIntents(service);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        Thread.sleep(500);
        assertFalse(xmppManager.isConnected());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(ServerAccounts.waitFor(() -> !states.isEmpty()));
        assertEquals("[CONNECTED]", states.toString());
        assertTrue(xmppManager.isAuthenticated());
        assertEquals(0, MessageService.reconnectAttempts);
        other.disconnect();
    }

    @Test
    public void destroyedServiceIsStartedAgainWhileAScreenIsResumed() throws Exception {
        ServerAccounts.register(context);
        screen = Robolectric.buildActivity(Activity.class).setup();
        service = ServerAccounts.connect(context);
        // ACTION_LOGIN_CALL is not needed here: dropped.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }

        service.destroy();
        service = null;
        // Android hands the intent to the service it names.
        Intent destroyed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OfflineMessageService.class.getName(), destroyed.getComponent().getClassName());
        ServiceController<OfflineMessageService> offline = Robolectric.buildService(OfflineMessageService.class, destroyed)
                .create().startCommand(0, 1);
        Intent[] restart = new Intent[1];
        assertTrue(ServerAccounts.waitFor(() -> (restart[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        assertEquals("com.dorvatec.footballfan.intent.action.CONNECT", restart[0].getAction());
        assertEquals(MessageService.class.getName(), restart[0].getComponent().getClassName());
        offline.destroy();
    }

    @Test
    public void wrongPasswordEndsInSaslAuthExceptionNotAConnectedSession() throws Exception {
        String username = ServerAccounts.register(context);
        XmppManager xmppManager = XmppManager.getInstance(context);
        xmppManager.disconnect();

        try {
            xmppManager.login(username, "not-the-password");
            fail("logged in with a wrong password");
        } catch (SaslAuthException e) {
            assertTrue(e.isSaslError());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(xmppManager.isAuthenticated());
        assertNotEquals(XmppManager.ConnectionState.CONNECTED, xmppManager.getState());
        assertTrue(states.isEmpty());
        // No reconnect loop with credentials that cannot work.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
