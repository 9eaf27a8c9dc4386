package com.dorvatec.footballfan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

/**
 * Test side: accounts on the running servers (stubs/server/start), registered and logged in through
 * the app's own classes.
 */
public final class ServerAccounts {

    public static final String PASSWORD = "fan-pass-1";

    private static final SecureRandom random = new SecureRandom();

    private ServerAccounts() {
    }

    /**
     * Drops the app singletons that still hold the previous test's Application (XmppManager with
     * its session, DatabaseHelper). Call it first in every test that uses them.
     */
    public static void reset() throws Exception {
        Field xmpp = XmppManager.class.getDeclaredField("instance");
        xmpp.setAccessible(true);
        XmppManager old = (XmppManager) xmpp.get(null);
        if (old != null) {
            old.disconnect();
        }
        xmpp.set(null, null);
        Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /**
     * A user name no other test has: digits, like the phone numbers the app uses as names.
     */
    public static String newUsername() {
        return "4470" + (100000000 + random.nextInt(900000000));
    }

    /**
     * Registers a new account the way RegisterTask does: credentials, name and e-mail saved in
     * AppPreferences, then XmppManager.createAccount (in-band registration, then logged in).
     */
    public static String register(Context context) throws Exception {
        String username = newUsername();
        AppPreferences.saveUserDetails(context, username, PASSWORD, "Fan " + username, username + "@mail.example");
        XmppManager.getInstance(context).createAccount(username, PASSWORD, "Fan " + username, username + "@mail.example");
        return username;
    }

    /**
     * Starts MessageService with CONNECT, as the app's screens do, and waits until the session
     * is set up (state CONNECTED). The credentials come from AppPreferences.
     */
    public static ServiceController<MessageService> connect(Context context) throws Exception {
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class,
                new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, context, MessageService.class))
                .create().startCommand(0, 1);
        XmppManager xmppManager = XmppManager.getInstance(context);
        assertTrue("not connected", waitFor(() -> xmppManager.getState() == XmppManager.ConnectionState.CONNECTED));
        return service;
    }

    /**
     * Hands the intents that the app has started for MessageService to the running service, as
     * Android would (Robolectric only records them); other started intents are dropped.
     */
    public static void deliverStartedIntents(ServiceController<MessageService> service) {
        Intent intent;
        int startId = 100;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MessageService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, startId++);
            }
        }
    }

    /**
     * Runs the main looper (broadcasts) until the condition holds; false after 15 s.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
