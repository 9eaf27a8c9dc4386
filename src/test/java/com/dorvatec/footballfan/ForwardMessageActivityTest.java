package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForwardMessageActivityTest {

    /**
     * A message of Bob's chat, forwarded to the contact Carol, reaches Carol.
     */
    @Test
    public void forwardedMessageReachesTheChosenContact() throws Exception {
        Phones app = Phones.login();
        Phones.Peer bob = new Phones.Peer("Bob", 2);
        Phones.Peer carol = new Phones.Peer("Carol", 2);
        try {
            bob.sendText(app.jid(), "Kick-off moved to 3pm");
            carol.sendText(app.jid(), "Hi Alice");
            assertTrue(app.runUntil(() -> app.messages(bob.jid()).length() > 0 && app.messages(carol.jid()).length() > 0));

            // In Bob's chat, the message is selected and forwarded.
            ChatActivity bobChat = Robolectric.buildActivity(ChatActivity.class, new Intent(app.context, ChatActivity.class)
                    .putExtra("com.dorvatec.footballfan.To", bob.jid())
                    .putExtra("com.dorvatec.footballfan.chattype", 1)).setup().get();
            app.select(bobChat, "Kick-off moved to 3pm", R.id.action_forward);
            Intent forward = app.started(ForwardMessageActivity.class);
            assertNotNull(forward);
            ForwardMessageActivity activity = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.list);
            assertTrue(app.runUntil(() -> list.getCount() == 2));
            int carolRow = -1;
            for (int i = 0; i < list.getCount(); i++) {
                Cursor row = (Cursor) list.getItemAtPosition(i);
                if (carol.jid().equals(row.getString(row.getColumnIndex("jid")))) {
                    carolRow = i;
                }
            }
            list.performItemClick(list.getChildAt(carolRow), carolRow, list.getItemIdAtPosition(carolRow));
            activity.findViewById(R.id.fab).performClick();

            Intent chat = app.started(ChatActivity.class);
            assertNotNull(chat);
            assertEquals(carol.jid(), chat.getStringExtra("com.dorvatec.footballfan.To"));
            Robolectric.buildActivity(ChatActivity.class, chat).setup();
            assertTrue(app.runUntil(() -> !carol.inbox.isEmpty()));
            JSONObject forwarded = carol.nextBody("type", "text");
            assertNotNull(forwarded);
            assertEquals("Kick-off moved to 3pm", forwarded.getString("value"));
        } finally {
            bob.close();
            app.close();
            carol.close();
        }
    }
}
