package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /**
     * The chat's info shows Bob's details as his privacy allows; muting stops the alerts of his
     * chat; blocking tells the server and Bob and hides his messages until unblocking; in a room,
     * a member who is not a phone contact can be added to the phone's contacts.
     */
    @Test
    public void contactInfoShowsDetailsMutesBlocksAndAddsToContacts() throws Exception {
        Phones app = Phones.login();
        Phones.Peer bob = new Phones.Peer("Bob", 2);
        try {
            bob.vcard("name", "Bob", "status", "Up the Rovers", "profilemobile", "Everyone", "profileemail", "Nobody");
            app.context.startService(new Intent(app.context, UpdateMaintenance.class));
            AppPreferences.getPrefs(app.context).edit().putInt("msgpopup", 3).apply();
            bob.sendText(app.jid(), "Fancy the match?");
            assertTrue(app.runUntil(() -> app.messages(bob.jid()).contains("Fancy the match?")
                    && DatabaseHelper.getInstance(app.context).getTeamName(2) != null));
            assertNotNull(app.started(PopupNotificationActivity.class));

            UserActivity info = Robolectric.buildActivity(UserActivity.class, chatInfo(app.context, bob.jid(), 1)).setup().get();
            assertEquals("Up the Rovers", text(info, R.id.status_title));
            assertEquals("Eastfield Rovers", text(info, R.id.primaryteam_title));
            assertEquals(bob.username.substring(2), text(info, R.id.mobile_title));
            assertEquals(info.getString(R.string.privacy_hidden), text(info, R.id.email_title));

            NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
            int alerts = shadowOf(notifications).getAllNotifications().size();
            info.findViewById(R.id.muteButton).performClick();
            bob.sendText(app.jid(), "Muted?");
            assertTrue(app.runUntil(() -> app.messages(bob.jid()).contains("Muted?")));
            assertNull(app.started(PopupNotificationActivity.class));
            assertEquals(alerts, shadowOf(notifications).getAllNotifications().size());

            info.findViewById(R.id.block).performClick();
            confirm();
            assertNotNull(bob.nextBody("type", "userblock"));
            assertTrue(blocked(app).contains(bob.jid()));
            assertEquals(info.getString(R.string.privacy_hidden), text(info, R.id.mobile_title));
            bob.sendText(app.jid(), "Blocked?");
            app.runFor(1500);
            assertFalse(app.messages(bob.jid()).contains("Blocked?"));

            info.findViewById(R.id.block).performClick();
            confirm();
            assertNotNull(bob.nextBody("type", "userunblock"));
            assertFalse(blocked(app).contains(bob.jid()));
            bob.sendText(app.jid(), "Back again");
            assertTrue(app.runUntil(() -> app.messages(bob.jid()).contains("Back again")));

            // A banter room that Alice and Bob are in, as joining it stores it.
            String room = "derby" + bob.username + "@rooms.chatserver.example";
            ContactProviderBatch.insertContactProfile(app.context, room, "Derby day", "", 1, 2, 1, 0, room, 1, 1, 2,
                    "", 1, 0, 0, "", 0, room, 2);
            ContactProviderBatch.upsertRoomUser(app.context, room, "Bob", bob.jid(), 2, 0, 0, 0, 1, "Up the Rovers",
                    "", false, "", "", 1);
            UserProfileActivity members = Robolectric.buildActivity(UserProfileActivity.class, chatInfo(app.context, room, 2)).setup().get();
            ListView list = (ListView) members.findViewById(R.id.roomuserlist);
            assertTrue(app.runUntil(() -> list.getCount() == 1));
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            int add = -1;
            for (int i = 0; i < menu.getListView().getCount(); i++) {
                if ("Add to contact".equals(menu.getListView().getItemAtPosition(i))) {
                    add = i;
                }
            }
            menu.getListView().performItemClick(null, add, add);
            Intent insert = shadowOf(members).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSERT, insert.getAction());
            assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
            assertEquals(bob.username, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        } finally {
            bob.close();
            app.close();
        }
    }

    /** The info screen that the chat's menu opens, as ChatActivity starts it. */
    private static Intent chatInfo(Context context, String jid, int chatType) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class)
                .putExtra("com.dorvatec.footballfan.To", jid)
                .putExtra("com.dorvatec.footballfan.chattype", chatType)).setup().get();
        shadowOf(chat).clickMenuItem(R.id.action_chat_info);
        return shadowOf(chat).getNextStartedActivity();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The users that the server has as blocked by the app's user. */
    private static String blocked(Phones app) throws Exception {
        JSONObject response = XmppManager.getInstance(app.context).sendApiRequest("blockusers",
                new JSONObject().put("jid", app.jid()));
        return response.getJSONArray("responseData").toString();
    }
}
