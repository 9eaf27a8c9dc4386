package com.dorvatec.footballfan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dorvatec.footballfan.AppInfoActivity;
import com.dorvatec.footballfan.Fans;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.network.NetworkSchedulerService;
import com.dorvatec.footballfan.xmpp.XmppManager;
import com.dorvatec.footballfan.xmpp.XmppManager.ConnectionState;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Staying connected: the network going and coming back (NetworkReceiver, and the JobScheduler job
 * of MessageService, NetworkSchedulerService) and a failed ping make the app log in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;
    private ActivityController<AppInfoActivity> screen;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        ServerAccounts.reset();
    }

    @Test
    public void networkBackAndAFailedPingLogInAgain() throws Exception {
        String username = Fans.register(context);
        service = ServerAccounts.connect(context);
        XmppManager xmpp = XmppManager.getInstance(context);
        // The app is on screen: network changes are passed on only then.
        screen = Robolectric.buildActivity(AppInfoActivity.class).setup();
        // The system runs the network job that MessageService scheduled; it keeps listening.
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        assertEquals(NetworkSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(Robolectric.setupService(NetworkSchedulerService.class).onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null)));

        // The network goes, and the connection with it: the app waits for the network.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        XMPPTCPConnection lost = ReflectionHelpers.getField(xmpp, "connection");
        // The server drops the session: a new login on the same resource replaces it.
        XMPPTCPConnection other = new XMPPTCPConnection(new ConnectionConfiguration("chat.service.example", 5222));
        other.connect();
        other.login(username, ServerAccounts.PASSWORD, "Smack");
        assertTrue(ServerAccounts.waitFor(() -> xmpp.getState() == ConnectionState.WAITING_TO_CONNECT));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, deliverNetworkStatus(false));
        assertTrue(ServerAccounts.waitFor(() -> xmpp.getState() == ConnectionState.WAITING_FOR_NETWORK));

        // Back: the receiver and the job each tell MessageService, which logs in again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, deliverNetworkStatus(true));
        XMPPTCPConnection back = loggedIn(xmpp);
        assertNotSame(lost, back);

        // A ping that the server does not answer in time: the app reconnects (after the wait of
        // a first attempt, 10 s). Failures within 10 s of the last one are ignored: that was long ago.
        ReflectionHelpers.setField(xmpp, "lastPingTime", 0L);
        back.setPacketReplyTimeout(0);
        PingManager.getInstanceFor(back).pingMyServer();
        assertEquals(ConnectionState.WAITING_TO_CONNECT, xmpp.getState());
        ServerAccounts.deliverStartedIntents(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotSame(back, loggedIn(xmpp));
    }

    /**
     * Hands the NETWORK_STATUS intents started for MessageService to it, as Android would, and
     * returns how many said so.
     */
    private int deliverNetworkStatus(boolean connected) {
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.dorvatec.footballfan.intent.action.NETWORK_STATUS".equals(intent.getAction())) {
                assertEquals(connected, intent.getBooleanExtra("com.dorvatec.footballfan.NetworkConnected", !connected));
                service.withIntent(intent).startCommand(0, 200 + count++);
            }
        }
        return count;
    }

    /**
     * Waits for the new session; its login call (XmppManager.initialise) is run as well.
     */
    private XMPPTCPConnection loggedIn(XmppManager xmpp) throws Exception {
        assertTrue(ServerAccounts.waitFor(() -> xmpp.getState() == ConnectionState.CONNECTED && xmpp.isAuthenticated()));
        ServerAccounts.deliverStartedIntents(service);
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "looper")).idle();
        return ReflectionHelpers.getField(xmpp, "connection");
    }
}
