package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.NotificationHelper;
import com.dorvatec.footballfan.xmpp.ReadReceiptExtension;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;
    private Phones.Peer bobPhone;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        // NotificationHelper keeps the first NotificationManager it was given.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
    }

    @After
    public void tearDown() throws Exception {
        if (bobPhone != null) bobPhone.close();
        if (service != null) service.destroy();
    }

    @Test
    public void textsGoBothWaysWithReceiptsTypingAndReplies() throws Exception {
        String bob = Fans.register(context);
        String me = Fans.register(context);
        String bobJid = bob + "@" + Fans.DOMAIN;
        String myJid = me + "@" + Fans.DOMAIN;
        service = ServerAccounts.connect(context);
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return AppPreferences.isPrimaryTeam(context);
        }));
        bobPhone = new Phones.Peer(bob);
        BlockingQueue<Message> atBob = new LinkedBlockingQueue<>();
        bobPhone.connection.addPacketListener((Packet packet) -> atBob.add((Message) packet), new PacketTypeFilter(Message.class));

        // The chat with Bob, as the contacts list opens it; MessageService is bound, as on a phone.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MessageService.class), service.get().onBind(null));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class)
                        .putExtra("com.dorvatec.footballfan.To", bobJid)
                        .putExtra("com.dorvatec.footballfan.chattype", 1)
                        .putExtra("com.dorvatec.footballfan.shareinfo", 1)).setup();
        ChatActivity chat = controller.get();
        EditText input = (EditText) chat.findViewById(R.id.input);

        // An empty input sends nothing.
        input.setText("   ");
        chat.findViewById(R.id.send).performClick();
        assertEquals(0, count("jid=?", bobJid));

        // Typing shows at Bob; the text, with its emoji, is stored and sent.
        input.setText("What a goal \u26BD\uD83D\uDE00");
        assertNotNull(await(atBob, m -> m.getBody() == null && m.toXML().toString().contains("composing")));
        chat.findViewById(R.id.send).performClick();
        Message text = await(atBob, m -> m.getBody() != null && m.getBody().contains("\"text\""));
        assertEquals("What a goal \u26BD\uD83D\uDE00", new JSONObject(text.getBody()).getString("value"));
        String sentId = text.getPacketID();
        assertTrue(ServerAccounts.waitFor(() -> status(sentId) == 1));

        // Bob's phone confirms the delivery, then the reading.
        Message delivered = new Message(myJid, Message.Type.normal);
        delivered.setBody(new JSONObject().put("userJid", bobJid).put("time", 1000).toString());
        delivered.addExtension(new DeliveryReceipt(sentId));
        bobPhone.connection.sendPacket(delivered);
        assertTrue(ServerAccounts.waitFor(() -> status(sentId) == 2));
        Message read = new Message(myJid);
        read.setBody(new JSONObject().put("userJid", bobJid).put("time", 2000).toString());
        read.addExtension(new ReadReceiptExtension(sentId));
        bobPhone.connection.sendPacket(read);
        assertTrue(ServerAccounts.waitFor(() -> status(sentId) == 3));
        assertEquals("1000|2000", times(sentId, bobJid));

        // Bob types: the open chat says so.
        Message composing = new Message(myJid, Message.Type.chat);
        composing.addExtension(new ChatStateExtension(ChatState.composing));
        bobPhone.connection.sendPacket(composing);
        assertTrue(ServerAccounts.waitFor(() -> "typing...".equals(String.valueOf(chat.getSupportActionBar().getSubtitle()))));
        // Bob leaves the chat idle: it no longer says that he types, nor that he is online.
        Message inactive = new Message(myJid, Message.Type.chat);
        inactive.addExtension(new ChatStateExtension(ChatState.inactive));
        bobPhone.connection.sendPacket(inactive);
        assertTrue(ServerAccounts.waitFor(() -> chat.getSupportActionBar().getSubtitle() == null));

        // With the chat in the background, Bob's answer is stored and alerted.
        controller.pause();
        Message answer = bobPhone.sendText(myJid, "Best of the season \uD83D\uDC4D");
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return count("message_id=? AND type=1", answer.getPacketID()) == 1;
        }));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ServerAccounts.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Best of the season \uD83D\uDC4D", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Back in the chat it is shown, and Bob gets its read mark (read receipts are on).
        controller.resume();
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertTrue(ServerAccounts.waitFor(() -> list.getAdapter().getCount() == 2));
        TextView shown = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_message);
        assertEquals("Best of the season \uD83D\uDC4D", shown.getText().toString());
        assertNotNull(await(atBob, m -> m.toXML().toString().contains("urn:xmpp:read")
                && m.toXML().toString().contains(answer.getPacketID())));

        // A reply quotes the message it answers.
        list.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_reply, 0);
        input.setText("Agreed");
        chat.findViewById(R.id.send).performClick();
        Message reply = await(atBob, m -> m.getBody() != null && m.getBody().contains("Agreed"));
        JSONObject body = new JSONObject(reply.getBody());
        assertEquals(answer.getPacketID(), body.getString("reply_messageid"));
        assertEquals("Best of the season \uD83D\uDC4D", body.getString("reply_message"));
        assertEquals(bobJid, body.getString("reply_sender"));

        // A reply to one of my own messages quotes me as its sender.
        list.setItemChecked(0, true);
        ReflectionHelpers.<ActionMode>getField(list, "mChoiceActionMode").getMenu().performIdentifierAction(R.id.action_reply, 0);
        input.setText("As I said");
        chat.findViewById(R.id.send).performClick();
        reply = await(atBob, m -> m.getBody() != null && m.getBody().contains("As I said"));
        assertEquals(sentId, new JSONObject(reply.getBody()).getString("reply_messageid"));
        assertEquals(myJid, new JSONObject(reply.getBody()).getString("reply_sender"));
    }

    private interface Check {
        boolean test(Message message);
    }

    /**
     * The next message at Bob's phone that passes the check, skipping the others.
     */
    private static Message await(BlockingQueue<Message> queue, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Message message;
        while ((message = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (check.test(message)) {
                return message;
            }
        }
        return null;
    }

    private int count(String selection, String... args) {
        Cursor cursor = context.getContentResolver().query(ProviderContract.Message.CONTENT_URI, null,
                selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private int status(String messageId) {
        Cursor cursor = context.getContentResolver().query(ProviderContract.Message.CONTENT_URI,
                new String[]{"message_status"}, "message_id=?", new String[]{messageId}, null);
        int status = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return status;
    }

    /**
     * Delivery and seen time of the message at the recipient.
     */
    private String times(String messageId, String jid) {
        Cursor cursor = context.getContentResolver().query(ProviderContract.MessageStatus.CONTENT_URI,
                new String[]{"deliver_time", "seen_time"}, "messageid=? AND jid=?", new String[]{messageId, jid}, null);
        String times = cursor.moveToFirst() ? cursor.getLong(0) + "|" + cursor.getLong(1) : null;
        cursor.close();
        return times;
    }
}
