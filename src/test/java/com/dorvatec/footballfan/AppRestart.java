package com.dorvatec.footballfan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test side: the app starts again and logs in with the saved credentials (MessageService CONNECT),
 * then runs the login's set-up (ACTION_LOGIN_CALL: XmppManager.initialise) to its end. The user
 * has a primary team on the server, and the phone has none saved yet.
 */
public final class AppRestart {

    private AppRestart() {
    }

    public static ServiceController<MessageService> login(Context context) throws Exception {
        ServerAccounts.reset();
        ServiceController<MessageService> service = ServerAccounts.connect(context);
        // The set-up's first step saves the teams (getmyteam).
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return AppPreferences.isPrimaryTeam(context);
        }));
        // The rest runs on the service's thread.
        Looper looper = ReflectionHelpers.getField(service.get(), "looper");
        shadowOf(looper).idle();
        return service;
    }
}
