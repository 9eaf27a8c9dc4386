package com.dorvatec.footballfan;

import com.dorvatec.footballfan.xmpp.FormRequest;
import com.dorvatec.footballfan.xmpp.FormResponse;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;
import java.util.function.Predicate;

/**
 * Test side: another fan's phone, a plain Smack connection that talks to the rooms as the app
 * does (JSON bodies, the full JID as the room nick) and to the backend replacement with the
 * app's own form request. The app's XmppManager must exist first (it registers the API's IQ
 * provider).
 */
public final class RoomPeer {

    public final String name;
    public final String jid;
    public final XMPPTCPConnection connection;
    private final PacketCollector messages;

    /**
     * A new account whose profile (teamsave) has the primary team; logged in and available.
     */
    public RoomPeer(int primaryTeam) throws Exception {
        name = ServerAccounts.newUsername();
        jid = name + "@chat.service.example";
        connection = new XMPPTCPConnection(new ConnectionConfiguration("chat.service.example", 5222));
        connection.connect();
        AccountManager.getInstance(connection).createAccount(name, ServerAccounts.PASSWORD);
        connection.login(name, ServerAccounts.PASSWORD, "peer");
        messages = connection.createPacketCollector(new PacketTypeFilter(Message.class));
        connection.sendPacket(new Presence(Presence.Type.available));
        api("teamsave", new JSONObject().put("username", name).put("name", "Peer " + name)
                .put("primaryteam", primaryTeam).put("mobile", name).put("mobilewithcc", "+" + name));
    }

    public JSONObject api(String cmd, JSONObject data) throws Exception {
        FormRequest request = new FormRequest(connection);
        Form answer = request.getForm("ffapi.chat.service.example").createAnswerForm();
        answer.setAnswer("ffapi", new JSONObject().put("cmd", cmd).put("requestData", data).toString());
        FormResponse response = request.send(answer, "ffapi.chat.service.example");
        return new JSONObject(response.getItems().iterator().next().getValues("response").iterator().next());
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
        JSONArray users = new JSONArray().put(new JSONObject().put("username", name));
        for (String jid : invited) {
            users.put(new JSONObject().put("username", jid.split("@")[0]));
        }
        api("saveroom", new JSONObject().put("roomid", chat.getRoom()).put("username", name).put("roomtype", roomType)
                .put("roomname", roomName).put("supportteam", supportTeam).put("opponentteam", opponentTeam)
                .put("invited", users));
        for (String jid : invited) {
            String header = new JSONObject().put("type", "header").put("subtype", "invite").put("roomtype", roomType)
                    .put("value", "Invitation to " + roomName).put("time", System.currentTimeMillis())
                    .put("roomid", chat.getRoom()).put("roomname", roomName).put("username", this.jid).toString();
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
                .put("time", System.currentTimeMillis()).put("banternickname", "Peer" + name).toString());
        chat.sendMessage(message);
    }

    /**
     * The next message that matches (earlier ones are dropped), or null after 10 s.
     */
    public Message next(Predicate<Message> wanted) {
        long end = System.currentTimeMillis() + 10000;
        Packet packet;
        while ((packet = messages.nextResult(Math.max(1, end - System.currentTimeMillis()))) != null) {
            if (wanted.test((Message) packet)) {
                return (Message) packet;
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
