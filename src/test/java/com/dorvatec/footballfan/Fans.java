package com.dorvatec.footballfan;

import android.content.Context;

import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;

/**
 * Test side: fans with a finished profile (primary team 1, a UK mobile number made from the user
 * name, so each test has numbers of its own), registered through the app (ServerAccounts), and
 * the phone of another fan as a plain Smack connection.
 */
public final class Fans {

    public static final String DOMAIN = "chat.service.example";

    private Fans() {
    }

    /**
     * The number in international form: "+" and the user name ("4470" and nine digits).
     */
    public static String mobileWithCc(String username) {
        return "+" + username;
    }

    /**
     * The number as a UK phone book keeps it: "0" in place of the country code 44.
     */
    public static String localNumber(String username) {
        return "0" + username.substring(2);
    }

    /**
     * Registers a fan through the app, saves the profile with teamsave and logs out again, as
     * after the sign-up; the app's credentials stay those of this fan, so ServerAccounts.connect
     * logs it in (and runs XmppManager.initialise).
     */
    public static String register(Context context) throws Exception {
        String username = ServerAccounts.register(context);
        XmppManager.getInstance(context).sendApiRequest("teamsave", new JSONObject()
                .put("username", username)
                .put("name", "Fan " + username)
                .put("primaryteam", 1)
                .put("countrycode", 44)
                .put("mobile", username.substring(2))
                .put("mobilewithcc", mobileWithCc(username)));
        XmppManager.getInstance(context).disconnect();
        return username;
    }

    /**
     * A text message as the app sends it (a chat stanza with the JSON body) from a fan's phone.
     */
    public static Message text(String from, String to, String value) throws Exception {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(new JSONObject().put("type", "text").put("value", value)
                .put("time", System.currentTimeMillis()).put("roomtype", "chat")
                .put("messageid", message.getPacketID()).put("username", from).toString());
        return message;
    }

    /**
     * The other fan's phone: a plain XMPP session of that fan.
     */
    public static XMPPTCPConnection phone(String username) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(new ConnectionConfiguration(DOMAIN, 5222));
        connection.connect();
        connection.login(username, ServerAccounts.PASSWORD, "phone");
        return connection;
    }
}
