package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SimChangeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void sameNumberKeepsTheAccountAndChangeNumberClearsItForANewOne() throws Exception {
        String user = ServerAccounts.register(context);
        service = ServerAccounts.connect(context);
        DatabaseHelper.getInstance(context).insertProfileStatus("At the match");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8944110000000000001");

        SimChangeActivity screen = Robolectric.buildActivity(SimChangeActivity.class).setup().get();
        Button same = (Button) screen.findViewById(R.id.sameno);
        assertEquals("Keep " + user, same.getText().toString());
        same.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8944110000000000001", AppPreferences.getPrefs(context).getString("simserial", null));
        assertEquals(user, AppPreferences.getUsername(context));
        assertTrue(XmppManager.getInstance(context).isAuthenticated());

        screen = Robolectric.buildActivity(SimChangeActivity.class).setup().get();
        screen.findViewById(R.id.changeno).performClick();
        assertEquals(MobileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppPreferences.getUsername(context));
        assertFalse(XmppManager.getInstance(context).isConnected());
        assertTrue(DatabaseHelper.getInstance(context).getProfileStatuses().isEmpty());
    }
}
