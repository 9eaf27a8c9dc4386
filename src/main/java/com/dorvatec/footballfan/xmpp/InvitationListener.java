package com.dorvatec.footballfan.xmpp;

import android.content.Context;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.utils.ContactProviderBatch;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

/**
 * Room invitations sent through the room. The reason is the same header/invite JSON that the
 * inviter also sends as a chat message, and MessageListener stores a new room from that message.
 * This listener handles a room that is already stored, which MessageListener leaves alone: an
 * invite back into a room that was left opens it again, and a group is joined at once.
 */
public class InvitationListener implements org.jivesoftware.smackx.muc.InvitationListener {

    private Context context;

    public InvitationListener(Context context) {
        this.context = context;
    }

    @Override
    public void invitationReceived(XMPPConnection conn, String room, String inviter, String reason,
                                   String password, Message message) {
        try {
            String roomJid = StringUtils.parseBareAddress(room);
            // invitations from a blocked fan are dropped, like their messages
            if (DatabaseHelper.getInstance(context).getBlocked(StringUtils.parseBareAddress(inviter)) != 0)
                return;
            if (!DatabaseHelper.getInstance(context).hasContact(roomJid))
                return;

            JSONObject invite = new JSONObject(reason);
            if (!invite.optString("type").equals("header") || !invite.optString("subtype").equals("invite"))
                return;

            if (invite.optString("roomtype").equals("group")) {
                ContactProviderBatch.updateContactLevel(context, roomJid, 1);
                ContactProviderBatch.updateContactBit(context, roomJid, 1);
                XmppManager.getInstance(context).joinRoomSince(roomJid, invite.optLong("time"));
            } else if (invite.optString("roomtype").equals("banter")) {
                // a banter room is joined by the fan from the chat screen
                ContactProviderBatch.updateContactLevel(context, roomJid, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
