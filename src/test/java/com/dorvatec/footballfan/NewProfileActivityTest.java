package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 5: the profile. A nickname and a status picked from the profile status list go to the own
 * vCard, and a new login reads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewProfileActivityTest {

    private ServiceController<MessageService> service;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        ServerAccounts.reset();
    }

    @Test
    public void nicknameAndPickedStatusGoToTheVCardAndComeBackAfterANewLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String user = ServerAccounts.register(app);
        // Teams and number as the registration saves them, so the login finds a whole profile.
        XmppManager.getInstance(app).sendApiRequest("teamsave", Fans.profile(user, "Fan " + user, 1));
        // The app starts again and logs in.
        ServerAccounts.reset();
        service = ServerAccounts.connect(app);
        // The login's set-up fills the profile status list.
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return AppPreferences.getStatus(app) != null
                    && DatabaseHelper.getInstance(app).getProfileStatuses().contains("At the match");
        }));

        // Settings open the profile with a plain intent (the number is saved: the login's set-up
        // read it).
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class,
                new Intent(app, NewProfileActivity.class)).setup().get();
        String nickname = "Striker " + user.substring(user.length() - 4);
        ((EditText) profile.findViewById(R.id.input)).setText(nickname);
        profile.findViewById(R.id.status_card).performClick();
        Intent statusIntent = shadowOf(profile).getNextStartedActivity();
        ActivityController<GetStatusActivity> statusScreen = Robolectric.buildActivity(GetStatusActivity.class, statusIntent).setup();
        GetStatusActivity statuses = statusScreen.get();
        ListView list = (ListView) statuses.findViewById(R.id.status_list);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("At the match".equals(list.getAdapter().getItem(i))) {
                at = i;
            }
        }
        list.performItemClick(null, at, at);
        // The picked row is highlighted, and the pick stays when the phone is locked and unlocked.
        TextView picked = (TextView) list.getAdapter().getView(at, null, list);
        assertEquals(statuses.getResources().getColor(R.color.selected_status), picked.getCurrentTextColor());
        statusScreen.pause().stop().restart().start().resume();
        shadowOf(statuses).clickMenuItem(R.id.action_menu_done);
        assertTrue(statuses.isFinishing());
        shadowOf(profile).receiveResult(statusIntent, Activity.RESULT_OK, shadowOf(statuses).getResultIntent());
        assertEquals("At the match", ((TextView) profile.findViewById(R.id.status)).getText().toString());

        shadowOf(profile).clickMenuItem(R.id.action_menu_done);
        assertTrue(profile.isFinishing());
        assertEquals(nickname, AppPreferences.getNickname(app));

        // A new login with nothing kept on the phone reads both back from the vCard.
        service.destroy();
        ServerAccounts.reset();
        AppPreferences.getPrefs(app).edit().clear().commit();
        AppPreferences.saveCredentials(app, user, ServerAccounts.PASSWORD);
        service = ServerAccounts.connect(app);
        ServerAccounts.deliverStartedIntents(service);
        assertTrue(ServerAccounts.waitFor(() -> "At the match".equals(AppPreferences.getStatus(app))));
        assertEquals(nickname, AppPreferences.getNickname(app));
    }
}
