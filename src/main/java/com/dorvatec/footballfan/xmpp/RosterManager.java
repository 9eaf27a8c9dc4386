package com.dorvatec.footballfan.xmpp;

import android.content.Context;

import com.dorvatec.footballfan.SaslAuthException;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * The account's roster: entries, subscription answers and the presence sent to contacts. Smack
 * failures come back as SaslAuthException, like the rest of XmppManager.
 */
public class RosterManager {

    private XMPPConnection connection;

    public RosterManager(Context context, XMPPConnection connection) {
        this.connection = connection;
    }

    public Roster getRoster() {
        return connection.getRoster();
    }

    /**
     * Null when the user is not in the roster.
     */
    public RosterEntry getEntry(String user) {
        return getRoster().getEntry(user);
    }

    /**
     * Adds the user under the alias and asks for a subscription to their presence.
     */
    public void addRosterEntry(String user, String alias) throws SaslAuthException {
        try {
            getRoster().createEntry(user, alias, null);
        } catch (Exception e) {
            throw new SaslAuthException(e);
        }
    }

    public void removeEntry(String user) throws SaslAuthException {
        RosterEntry entry = getEntry(user);
        if (entry != null) {
            try {
                getRoster().removeEntry(entry);
            } catch (Exception e) {
                throw new SaslAuthException(e);
            }
        }
    }

    public void acceptSubscription(String user) throws SaslAuthException {
        sendPresence(user, Presence.Type.subscribed);
    }

    public void rejectSubscription(String user) throws SaslAuthException {
        sendPresence(user, Presence.Type.unsubscribed);
    }

    /**
     * Sends the available presence with the given status text to every subscribed contact.
     */
    public void updatePresence(String status) throws SaslAuthException {
        try {
            connection.sendPacket(new Presence(Presence.Type.available, status, 1, Presence.Mode.available));
        } catch (Exception e) {
            throw new SaslAuthException(e);
        }
    }

    private void sendPresence(String user, Presence.Type type) throws SaslAuthException {
        Presence presence = new Presence(type);
        presence.setTo(user);
        try {
            connection.sendPacket(presence);
        } catch (Exception e) {
            throw new SaslAuthException(e);
        }
    }
}
