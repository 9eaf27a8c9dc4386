package com.dorvatec.footballfan.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmppManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void teamsaveThenGetmyteamReturnsTheSavedTeams() throws Exception {
        String username = ServerAccounts.register(context);
        XmppManager xmppManager = XmppManager.getInstance(context);
        // Without a session the request logs in with the stored credentials first.
        xmppManager.disconnect();

        JSONObject saved = xmppManager.sendApiRequest("teamsave", new JSONObject()
                .put("jid", AppPreferences.getXmppJid(context)).put("username", username)
                .put("primaryteam", 3).put("followedteam1", 5).put("followedteam2", 9).put("followedteam3", 0));
        assertTrue(saved.toString(), saved.optBoolean("success"));
        assertFalse(saved.optJSONArray("responseData").optJSONObject(0).optString("nickname").isEmpty());

        JSONObject team = xmppManager.sendApiRequest("getmyteam", new JSONObject().put("jid", username))
                .optJSONArray("responseData").optJSONObject(0);
        assertEquals(3, team.optInt("primaryteam"));
        assertEquals(5, team.optInt("followedteam1"));
        assertEquals(9, team.optInt("followedteam2"));
        assertEquals(0, team.optInt("followedteam3"));
    }

    @Test
    public void newAccountSavesItsNameInItsVCard() throws Exception {
        ServerAccounts.register(context);
        XmppManager xmppManager = XmppManager.getInstance(context);

        // RegisterTask's first vCard writes, on an account that has no vCard yet.
        xmppManager.setStatus("Hey there!");
        xmppManager.setNickname("Kop End Kev");

        assertEquals("Kop End Kev", xmppManager.getUserName());
        assertEquals("Kop End Kev", xmppManager.getDisplayName(AppPreferences.getXmppJid(context)));
        assertEquals("Hey there!", xmppManager.getOwnVCard().getField("status"));
    }
}
