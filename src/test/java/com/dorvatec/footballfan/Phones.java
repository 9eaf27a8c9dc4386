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

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The phones of a chat test against the servers of stubs/server: this app, logged in as a
 * registered user with a profile, and other phones as plain Smack clients.
 */
public final class Phones {

    final Context context;
    final String username;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private Phones(Context context, String username) {
        this.context = context;
        this.username = username;
    }

    /**
     * Registers the app's user with a profile (Fans.register), then logs in as the app does at
     * its next start.
     */
    static Phones login() throws Exception {
        ServerAccounts.reset();
        Context context = RuntimeEnvironment.getApplication();
        Phones app = new Phones(context, Fans.register(context));
        // The app's next start logs in (and then comes online) through MessageService.
        ServiceController<MessageService> service = ServerAccounts.connect(context);
        app.services.put(MessageService.class, service);
        // Screens that bind MessageService (ChatActivity) get the running one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MessageService.class), service.get().onBind(null));
        return app;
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
        return username + "@" + Fans.DOMAIN;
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
        Cursor cursor = context.getContentResolver().query(ProviderContract.Message.CONTENT_URI,
                new String[]{"message"}, "jid=?", new String[]{jid}, "_id ASC");
        while (cursor.moveToNext()) {
            texts.append(cursor.getString(0)).append('\n');
        }
        cursor.close();
        return texts.toString();
    }

    /**
     * Another fan's phone, a plain Smack connection: it sends and receives as the app does (JSON
     * bodies; in rooms the full JID as the nick) and asks the backend with the app's own form
     * request. The app's XmppManager must exist first (it registers the API's IQ provider).
     */
    public static final class Peer {
        public final String username;
        public final XMPPTCPConnection connection;
        /** The messages that came in, but for chat states (typing) and receipts; errors too. */
        public final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        /**
         * The phone of a fan whose account is there already (registered through the app), logged in.
         */
        public Peer(String username) throws Exception {
            this(username, null, 0);
        }

        /**
         * Another fan: a new account whose profile (teamsave) has the name and the primary team,
         * logged in.
         */
        public Peer(String name, int primaryTeam) throws Exception {
            this(ServerAccounts.newUsername(), name, primaryTeam);
        }

        /**
         * Logs in, after registering the account (in-band) and before saving its profile when a
         * name is given.
         */
        Peer(String username, String name, int primaryTeam) throws Exception {
            this.username = username;
            connection = new XMPPTCPConnection(new ConnectionConfiguration(Fans.DOMAIN, 5222));
            connection.connect();
            if (name != null) {
                AccountManager.getInstance(connection).createAccount(username, ServerAccounts.PASSWORD);
            }
            connection.login(username, ServerAccounts.PASSWORD, "phone");
            connection.addPacketListener((Packet packet) -> {
                Message message = (Message) packet;
                if (message.getType() == Message.Type.error
                        || message.getType() != Message.Type.normal && message.getBody() != null) {
                    inbox.add(message);
                }
            }, new PacketTypeFilter(Message.class));
            if (name != null) {
                api("teamsave", Fans.profile(username, name, primaryTeam));
            }
        }

        public String jid() {
            return username + "@" + Fans.DOMAIN;
        }

        /** A request to the backend, as the app's XmppManager.sendApiRequest makes it. */
        public JSONObject api(String cmd, JSONObject data) throws Exception {
            FormRequest request = new FormRequest(connection);
            Form answer = request.getForm("ffapi." + Fans.DOMAIN).createAnswerForm();
            answer.setAnswer("ffapi", new JSONObject().put("cmd", cmd).put("requestData", data).toString());
            FormResponse response = request.send(answer, "ffapi." + Fans.DOMAIN);
            return new JSONObject(response.getItems().iterator().next().getValues("response").get(0));
        }

        /** Saves the given fields in the peer's vCard. */
        public void vcard(String... fields) throws Exception {
            VCard vCard = new VCard();
            for (int i = 0; i < fields.length; i += 2) {
                vCard.setField(fields[i], fields[i + 1]);
            }
            vCard.save(connection);
        }

        /**
         * Sends a chat message as the app does: the body's fields, then the time, the chat's room
         * type, the message id and the sender; returns the message.
         */
        public Message send(String to, JSONObject body) throws Exception {
            Message message = new Message(to, Message.Type.chat);
            message.setBody(body.put("time", System.currentTimeMillis()).put("roomtype", "chat")
                    .put("messageid", message.getPacketID()).put("username", jid()).toString());
            connection.sendPacket(message);
            return message;
        }

        /** Sends a text message as the app's SendTextTask does; returns the message. */
        public Message sendText(String to, String text) throws Exception {
            return send(to, new JSONObject().put("type", "text").put("value", text));
        }

        /**
         * Tells the sender of a message that it arrived (XmppManager.sendDeliveryReceipt) or
         * was read (XmppManager.sendChatMessage), at the given time.
         */
        public void receipt(String to, String messageId, boolean read, long time) throws Exception {
            Message message = new Message(to, Message.Type.normal);
            message.setBody(new JSONObject().put("userJid", connection.getUser()).put("time", time).toString());
            message.addExtension(read ? new ReadReceiptExtension(messageId) : new DeliveryReceipt(messageId));
            connection.sendPacket(message);
        }

        /**
         * Joins the room under the full JID, without history.
         */
        public MultiUserChat join(String room) throws Exception {
            MultiUserChat chat = new MultiUserChat(connection, room);
            DiscussionHistory history = new DiscussionHistory();
            history.setMaxStanzas(0);
            chat.join(connection.getUser(), null, history, connection.getPacketReplyTimeout());
            return chat;
        }

        /**
         * Creates a banter room or a group as the app does (XmppManager.createRoom): the MUC room with
         * its subject, saveroom with the invited fans, and an invite header to each, through the room
         * and as a chat message.
         */
        public MultiUserChat createRoom(String roomType, String roomName, int supportTeam, int opponentTeam,
                                        String... invited) throws Exception {
            MultiUserChat chat = new MultiUserChat(connection, UUID.randomUUID().toString().replace("-", "")
                    + (roomType.equals("group") ? "@conference.xmpp.example" : "@rooms.chatserver.example"));
            chat.create(connection.getUser());
            chat.changeSubject(roomName);
            chat.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
            JSONArray users = new JSONArray().put(new JSONObject().put("username", username));
            for (String jid : invited) {
                users.put(new JSONObject().put("username", jid.split("@")[0]));
            }
            api("saveroom", new JSONObject().put("roomid", chat.getRoom()).put("username", username).put("roomtype", roomType)
                    .put("roomname", roomName).put("supportteam", supportTeam).put("opponentteam", opponentTeam)
                    .put("invited", users));
            for (String jid : invited) {
                String header = new JSONObject().put("type", "header").put("subtype", "invite").put("roomtype", roomType)
                        .put("value", "Invitation to " + roomName).put("time", System.currentTimeMillis())
                        .put("roomid", chat.getRoom()).put("roomname", roomName).put("username", jid()).toString();
                chat.invite(jid, header);
                Message message = new Message(jid, Message.Type.chat);
                message.setBody(header);
                connection.sendPacket(message);
            }
            return chat;
        }

        /**
         * Sends a text to the room as the app does.
         */
        public void say(MultiUserChat chat, String text) throws Exception {
            Message message = new Message(chat.getRoom(), Message.Type.groupchat);
            message.setBody(new JSONObject().put("type", "text").put("value", text)
                    .put("roomtype", chat.getRoom().endsWith("@conference.xmpp.example") ? "group" : "banter")
                    .put("time", System.currentTimeMillis()).put("banternickname", "Peer" + username).toString());
            chat.sendMessage(message);
        }

        /**
         * The next message that matches (earlier ones are dropped), or null after 10 s.
         */
        public Message next(Predicate<Message> wanted) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            Message message;
            while ((message = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (wanted.test(message)) {
                    return message;
                }
            }
            return null;
        }

        /**
         * The JSON body of the next message that matches on the given key and value.
         */
        public JSONObject nextBody(String key, String value) throws Exception {
            Message message = next(m -> m.getBody() != null && m.getBody().startsWith("{") && m.getBody().contains("\"" + key + "\":\"" + value + "\""));
            return message == null ? null : new JSONObject(message.getBody());
        }

        public void close() throws Exception {
            connection.disconnect();
        }
    }
}
