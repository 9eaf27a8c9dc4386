package com.dorvatec.footballfan.xmpp;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInfo;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * Stamps an outgoing message with a &lt;delay xmlns="urn:xmpp:delay"/&gt; carrying the send time
 * and the message's from. A room keeps the stamp in its history, so ChatPacketListener can tell
 * who sent a replayed message, and skip its own.
 */
public class MessageStamper {

    public static void stamp(Message message) {
        DelayInformation delay = new DelayInformation(new Date());
        delay.setFrom(message.getFrom());
        message.addExtension(new DelayInfo(delay));
    }
}
