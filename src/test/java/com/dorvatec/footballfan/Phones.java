package com.dorvatec.footballfan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.ListView;

import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.xmpp.FormRequest;
import com.dorvatec.footballfan.xmpp.FormResponse;
import com.dorvatec.footballfan.xmpp.ReadReceiptExtension;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The phones of a chat test against the servers of stubs/server: this app, logged in as a
 * registered user with a profile, and other phones as plain Smack clients.
 */
final class Phones {

    static final String DOMAIN = "chat.service.example";

    final Context context;
    final String username;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private Phones(Context context, String username) {
        this.context = context;
        this.username = username;
    }

    /**
     * Registers the app's user and saves its profile (a mobile number and a primary team, as
     * onboarding leaves it), then logs in as the app does at its next start.
     */
    static Phones login() throws Exception {
        ServerAccounts.reset();
        Context context = RuntimeEnvironment.getApplication();
        Phones app = new Phones(context, ServerAccounts.register(context));
        XmppManager.getInstance(context).sendApiRequest("teamsave", profile(app.username, "Alice", 1));
        // The app's next start logs in (and then comes online) through MessageService.
        XmppManager.getInstance(context).disconnect();
        ServiceController<MessageService> service = ServerAccounts.connect(context);
        app.services.put(MessageService.class, service);
        // Screens that bind MessageService (ChatActivity) get the running one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MessageService.class), service.get().onBind(null));
        return app;
    }

    static JSONObject profile(String username, String name, int team) throws Exception {
        return new JSONObject().put("jid", username).put("username", username).put("name", name)
                .put("primaryteam", team).put("mobile", username.substring(2))
                .put("mobilewithcc", "+" + username).put("countrycode", 44)
                .put("email", name.toLowerCase() + "@fans.example").put("shortcode", "gb");
    }

    /** Stops the services, which ends the session. */
    void close() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    private void start(Intent intent) {
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked")
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    /**
     * Runs what the app started (MessageService, which works on its own thread, and the team
     * catalogue's UpdateMaintenance) and the main looper, until done holds or 15 s pass.
     */
    boolean runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String cls = next.getComponent() == null ? "" : next.getComponent().getClassName();
                if (cls.equals(MessageService.class.getName()) || cls.equals(UpdateMaintenance.class.getName())) {
                    start(next);
                }
            }
            // MessageService works on its own thread: what it was handed is done first.
            shadowOf(messageLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private Looper messageLooper() throws Exception {
        Field looper = MessageService.class.getDeclaredField("looper");
        looper.setAccessible(true);
        return (Looper) looper.get(services.get(MessageService.class).get());
    }

    /** Runs the app for a while, for checks that something did not happen. */
    void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    String jid() {
        return username + "@" + DOMAIN;
    }

    /** The next activity the app started of the given class, skipping others. */
    Intent started(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Selects the message with the given text in the chat, by a long press as the user does,
     * and picks the given action of the selection.
     */
    void select(ChatActivity chat, String text, int action) throws Exception {
        ListView messages = (ListView) chat.findViewById(R.id.list);
        int[] row = {-1};
        assertTrue(runUntil(() -> {
            for (int i = 0; i < messages.getCount(); i++) {
                Cursor cursor = (Cursor) messages.getItemAtPosition(i);
                if (text.equals(cursor.getString(cursor.getColumnIndex("message")))) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        messages.setItemChecked(row[0], true);
        ActionMode mode = ReflectionHelpers.getField(messages, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(action, 0);
    }

    /** The stored text messages of a chat, oldest first. */
    String messages(String jid) {
        StringBuilder texts = new StringBuilder();
        Cursor cursor = context.getContentResolver().query(ProviderContract.Message2.CONTENT_URI,
                new String[]{"message"}, "jid=?", new String[]{jid}, "_id ASC");
        while (cursor.moveToNext()) {
            texts.append(cursor.getString(0)).append('\n');
        }
        cursor.close();
        return texts.toString();
    }

    /** Another phone: a registered user with a profile, on a plain Smack connection. */
    static final class Peer {
        final String username;
        final XMPPTCPConnection connection;
        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Peer(String name) throws Exception {
            username = ServerAccounts.newUsername();
            connection = new XMPPTCPConnection(new ConnectionConfiguration(DOMAIN, 5222));
            connection.connect();
            AccountManager.getInstance(connection).createAccount(username, "secret2");
            connection.login(username, "secret2", "Smack");
            // Chat states (typing) come without a body and are left out.
            connection.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    if (((Message) packet).getBody() != null) {
                        inbox.add((Message) packet);
                    }
                }
            }, new MessageTypeFilter(Message.Type.chat));
            api("teamsave", profile(username, name, 2));
        }

        String jid() {
            return username + "@" + DOMAIN;
        }

        /** A request to the backend, as the app's XmppManager.sendApiRequest makes it. */
        JSONObject api(String cmd, JSONObject data) throws Exception {
            FormRequest request = new FormRequest(connection);
            Form answer = request.getForm("ffapi." + DOMAIN).createAnswerForm();
            answer.setAnswer("ffapi", new JSONObject().put("cmd", cmd).put("requestData", data).toString());
            FormResponse response = request.send(answer, "ffapi." + DOMAIN);
            return new JSONObject(response.getItems().iterator().next().getValues("response").get(0));
        }

        /** Saves the given fields in the peer's vCard. */
        void vcard(String... fields) throws Exception {
            VCard vCard = new VCard();
            for (int i = 0; i < fields.length; i += 2) {
                vCard.setField(fields[i], fields[i + 1]);
            }
            vCard.save(connection);
        }

        /** Sends a text message as the app's SendTextTask does. */
        void sendText(String to, String text) throws Exception {
            Message message = new Message(to, Message.Type.chat);
            message.setBody(new JSONObject().put("type", "text").put("value", text)
                    .put("time", System.currentTimeMillis()).put("roomtype", "chat")
                    .put("messageid", message.getPacketID()).put("username", jid()).toString());
            connection.sendPacket(message);
        }

        /**
         * Tells the sender of a message that it arrived (XmppManager.sendDeliveryReceipt) or
         * was read (XmppManager.sendChatMessage), at the given time.
         */
        void receipt(String to, String messageId, boolean read, long time) throws Exception {
            Message message = new Message(to, Message.Type.normal);
            message.setBody(new JSONObject().put("userJid", connection.getUser()).put("time", time).toString());
            message.addExtension(read ? new ReadReceiptExtension(messageId) : new DeliveryReceipt(messageId));
            connection.sendPacket(message);
        }

        /** The body of the next chat message of the given type, or null after 10 s. */
        JSONObject next(String type) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            Message message;
            while ((message = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                JSONObject body = new JSONObject(message.getBody());
                if (type.equals(body.optString("type"))) {
                    return body;
                }
            }
            return null;
        }

        void close() throws Exception {
            connection.disconnect();
        }
    }
}
