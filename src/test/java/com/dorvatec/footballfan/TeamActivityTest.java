package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.fragments.ProfileSettingFragment;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {

    private static final String ROOM = "solana-marina@rooms.chatserver.example";

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;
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
        if (service != null) {
            service.destroy();
        }
        ServerAccounts.reset();
    }

    @Test
    public void newPrimaryTeamAndARemovedTeamWhoseBanterRoomIsLeftAreSavedForTheNextLogin() throws Exception {
        String user = ServerAccounts.register(context);
        String jid = user + "@" + Fans.DOMAIN;
        // Signed up with Northbridge United and Real Solana, and a fan of Real Solana in its banter room.
        XmppManager.getInstance(context).sendApiRequest("teamsave", Fans.profile(user, "Fan " + user, 1, 5));
        XmppManager.getInstance(context).sendApiRequest("savebanterroom", new JSONObject().put("roomid", ROOM).put("username", user).put("supportteam", 5));
        AppPreferences.setAlreadyRegister(context, true);
        // The status the fan chose, which the login reads back.
        XmppManager.getInstance(context).setStatus("At the pub");
        service = AppRestart.login(context);
        assertEquals(1, DatabaseHelper.getInstance(context).getRoomsForTeam(5, jid).size());
        XmppManager xmpp = XmppManager.getInstance(context);

        main = MainTab.open(6);
        MainTab.fragment(main.get(), ProfileSettingFragment.class).getView().findViewById(R.id.myteam).performClick();
        TeamActivity teams = Robolectric.buildActivity(TeamActivity.class, started(TeamActivity.class)).setup().get();
        assertEquals("Real Solana", ((TextView) teams.findViewById(R.id.followed1title)).getText().toString());

        // Done with nothing changed says so.
        shadowOf(teams).clickMenuItem(R.id.action_menu_done);
        assertEquals(context.getString(R.string.no_team_change), title((AlertDialog) ShadowDialog.getLatestDialog()));

        // Kingsport City in place of Northbridge United.
        teams.findViewById(R.id.primaryteam).performClick();
        Intent picker = shadowOf(teams).getNextStartedActivity();
        shadowOf(teams).receiveResult(picker, Activity.RESULT_OK, TeamPicker.pick(picker, "England", "Kingsport City"));
        assertEquals("Kingsport City", ((TextView) teams.findViewById(R.id.primaryteamname)).getText().toString());

        // Removing Real Solana offers its banter room; yes leaves it.
        teams.findViewById(R.id.followed1close).performClick();
        AlertDialog rooms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.changeteam), title(rooms));
        assertEquals("Real Solana v Atletico Marina", ((TextView) rooms.getListView().getAdapter()
                .getView(0, null, rooms.getListView()).findViewById(R.id.android_gridview_text)).getText().toString());
        rooms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("left", userStatus(xmpp.sendApiRequest("getuserrooms", new JSONObject().put("username", user)), ROOM));

        // Done saves both (teamsave), keeps the banter nickname that comes back and the status.
        shadowOf(teams).clickMenuItem(R.id.action_menu_done);
        assertTrue(ServerAccounts.waitFor(teams::isFinishing));
        assertEquals("At the pub", xmpp.getOwnVCard().getField("status"));
        JSONObject profile = xmpp.sendApiRequest("getmyteam", new JSONObject().put("jid", user))
                .getJSONArray("responseData").getJSONObject(0);
        assertEquals(profile.getString("nickname"), AppPreferences.getBanterNickname(context));

        // A new login with nothing kept on the phone reads the teams back.
        main.pause().stop().destroy();
        main = null;
        service.destroy();
        AppPreferences.getPrefs(context).edit().clear().commit();
        AppPreferences.saveCredentials(context, user, ServerAccounts.PASSWORD);
        service = AppRestart.login(context);
        assertEquals(3, AppPreferences.getPrimaryTeam(context));
        assertEquals(0, AppPreferences.getFollowed1Team(context));
        assertFalse(AppPreferences.isFollowed1Team(context));
    }

    private static Intent started(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String userStatus(JSONObject rooms, String roomId) {
        JSONArray list = rooms.optJSONArray("responseData");
        for (int i = 0; i < list.length(); i++) {
            if (roomId.equals(list.optJSONObject(i).optString("roomid"))) {
                return list.optJSONObject(i).optString("userStatus");
            }
        }
        return null;
    }
}
