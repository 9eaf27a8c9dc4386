/*
 * Queues a location share. The constructor registers the generated id as pending for each
 * recipient. It then serialises the body, nickname and current time as JSON into a chat packet
 * carrying that id. toContentValues stores a row keyed by the packet id, with the LocationData and
 * the recipient count.
 */
package com.dorvatec.footballfan.task;

import android.content.ContentValues;
import android.content.Context;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.xmpp.LocationData;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.json.JSONObject;

/**
 * Records a location message and builds its packet. The stored row (status 0) is sent by
 * OfflineMessageService, with its place as the packet's extension; sendMessage starts it.
 */
public class LocationMessageTask extends MessageTask
{
    Context context;
    Message message;
    protected PacketExtension extension;
    List<CountryInfo> recipients;

    String nickname, messageId;
    private LocationData location;
    int chatType, sendFlags;

    public LocationMessageTask(ApiResult.Callback<Boolean> callback, Context context, String jid, String body,
                               LocationData location, int chatType, int position, int sendFlags)
    {
        // location is used before the try block, so a null LocationData throws out of the
        // constructor instead of being printed and swallowed.
        super(callback, context, jid, body, location.getName(), chatType, position);
        try
        {
            this.context = context;
            this.location = location;
            this.chatType = chatType;
            this.sendFlags = sendFlags;

            // The same LocationData object is kept both as the row's location and as the extension
            // field.
            this.extension = location;
            messageId = AppUtils.generateRandomString();
            recipients = new ArrayList<>();

            // Group chats mark the message for every member except the current user.
            if ((chatType == 2) || (chatType == 4))
            {
                DatabaseHelper db = DatabaseHelper.getInstance(this.context);
                // For room chats the member list replaces the empty list, and its size becomes the
                // row's recipient count. One-to-one chats keep a count of 0.
                recipients = db.getRoomUsers(jid);

                for (int i = 0; i < recipients.size(); i++)
                {
                    // Only the text before '@' is compared, so the current user is skipped; for
                    // example, "bob@host" is compared as "bob".
                    if (!AppPreferences.getUsername(context).equals(recipients.get(i).getName().split("@")[0]))
                    {
                        ContactProviderBatch.insertMessageIfAbsent(context, recipients.get(i).getName(), messageId, 0);
                    }
                }
            }
            else
            {
                ContactProviderBatch.insertMessageIfAbsent(context, jid, messageId, 0);

            }

            nickname = AppPreferences.getBanterNickname(this.context);
            JSONObject message = new JSONObject();
            message.put("type", "location");
            // The place itself is not in the JSON; it reaches storage through the LocationData
            // passed in toContentValues.
            message.put("value", this.body);
            message.put("banternickname", nickname);
            message.put("time", System.currentTimeMillis());
            this.message = new Message(jid, Message.Type.chat);
            this.message.setBody(message.toString());
            this.message.setPacketID(messageId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected ContentValues toContentValues(long id)
    {
        // Reads the id back from the packet, so this requires that the constructor got as far as
        // creating the message.
        return MessageTable.locationMessage(this.jid, this.body, id, this.location, true, this.message.getPacketID(),
                0, chatType, nickname, this.jid, recipients.size(), this.sendFlags);

    }

    @Override
    protected void sendMessage(Context context)
    {
        // Only wakes the background sender; the message field is not transmitted from here.
        XmppManager.getInstance(context).startOfflineMessageService();
    }
}
