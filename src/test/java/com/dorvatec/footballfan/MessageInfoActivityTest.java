package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.MessageCursorAdapter;
import com.dorvatec.footballfan.database.ProviderContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageInfoActivityTest {

    /**
     * The info of a message sent to Bob shows when it reached Bob and when he read it, from
     * his receipts.
     */
    @Test
    public void infoShowsWhenTheRecipientGotAndReadTheMessage() throws Exception {
        Phones app = Phones.login();
        Phones.Peer bob = new Phones.Peer("Bob", 2);
        try {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app.context, ChatActivity.class)
                    .putExtra("com.dorvatec.footballfan.To", bob.jid())
                    .putExtra("com.dorvatec.footballfan.chattype", 1)).setup().get();
            ((EditText) chat.findViewById(R.id.input)).setText("See you at the ground");
            chat.findViewById(R.id.send).performClick();
            assertTrue(app.runUntil(() -> !bob.inbox.isEmpty()));
            JSONObject sent = bob.nextBody("type", "text");
            assertNotNull(sent);
            String messageId = sent.getString("messageid");

            long delivered = System.currentTimeMillis() - 120000;
            long read = System.currentTimeMillis() - 60000;
            bob.receipt(app.jid(), messageId, false, delivered);
            bob.receipt(app.jid(), messageId, true, read);
            assertTrue(app.runUntil(() -> seen(app, messageId)));

            app.select(chat, "See you at the ground", R.id.action_info);
            Intent infoIntent = app.started(MessageInfoActivity.class);
            assertEquals(messageId, infoIntent.getStringExtra("com.dorvatec.footballfan.messageid"));
            MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, infoIntent).setup().get();
            ListView recipients = (ListView) info.findViewById(R.id.roomuserlist);
            assertTrue(app.runUntil(() -> recipients.getCount() == 1));
            View row = recipients.getAdapter().getView(0, null, recipients);
            MessageCursorAdapter adapter = (MessageCursorAdapter) recipients.getAdapter();
            assertEquals(adapter.formatTime(delivered), ((TextView) row.findViewById(R.id.delivertime)).getText().toString());
            assertEquals(adapter.formatTime(read), ((TextView) row.findViewById(R.id.seentime)).getText().toString());
        } finally {
            bob.close();
            app.close();
        }
    }

    private static boolean seen(Phones app, String messageId) {
        Cursor cursor = app.context.getContentResolver().query(ProviderContract.MessageStatus.CONTENT_URI,
                new String[]{"seen_time"}, "messageid=?", new String[]{messageId}, null);
        boolean seen = cursor.moveToFirst() && cursor.getLong(0) != 0;
        cursor.close();
        return seen;
    }
}
