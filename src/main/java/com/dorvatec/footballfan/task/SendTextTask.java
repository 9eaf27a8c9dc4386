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
import org.json.JSONObject;

/**
 * Stores and sends a text message, optionally as a reply to an earlier message. A location, when
 * given, goes with the packet as its extension.
 */
public class SendTextTask extends MessageTask {

    Message message;
    JSONObject payload = new JSONObject();
    List<CountryInfo> recipients;
    LocationData location;

    String banterNickname, messageId, replySender, replyMediaUrl, replyMessageId, replyMessage;
    int chatType, replyMessageType, relatedTeam;

    public SendTextTask(ApiResult.Callback<Boolean> callback, Context context, String jid, String nickname,
                        String text, int chatType, int shareInfo, String replySender, int replyMessageType,
                        String replyMediaUrl, String replyMessageId, String replyMessage,
                        LocationData location, int relatedTeam) {
        super(callback, context, jid, nickname, text, chatType, shareInfo);

        // Exceptions are only logged, so any field set after the failing step keeps its default.
        try {
            this.chatType = chatType;
            this.replySender = replySender;
            this.replyMessageType = replyMessageType;
            this.replyMediaUrl = replyMediaUrl;
            this.replyMessageId = replyMessageId;
            this.replyMessage = replyMessage;
            this.location = location;
            this.relatedTeam = relatedTeam;

            // One id serves as the packet id, the JSON "messageid" and the per-recipient marker.
            messageId = AppUtils.generateRandomString();
            recipients = new ArrayList<>();

            // Group chats mark the message for every member except the current user.
            if (chatType == 2 || chatType == 4) {
                recipients = DatabaseHelper.getInstance(context).getRoomUsers(jid);

                for (int i = 0; i < recipients.size(); i++) {
                    if (!AppPreferences.getUsername(context).equals(recipients.get(i).getName().split("@")[0])) {
                        ContactProviderBatch.insertMessageIfAbsent(context, recipients.get(i).getName(), messageId, 0);
                    }
                }
            } else {
                ContactProviderBatch.insertMessageIfAbsent(context, jid, messageId, 0);
            }

            banterNickname = AppPreferences.getBanterNickname(context);
            String roomType = null;
            if (chatType == 1) {
                roomType = "chat";
            } else if (chatType == 4) {
                roomType = "group";
            } else if (chatType == 2) {
                roomType = "banter";
            } else if (chatType == 3) {
                roomType = "fanupdate";
            }

            // The same body OfflineMessageService builds for a queued text row.
            payload.put("type", "text");
            payload.put("value", text);
            payload.put("time", System.currentTimeMillis());
            payload.put("roomtype", roomType);
            payload.put("banternickname", banterNickname);
            payload.put("reply_sender", replySender);
            payload.put("reply_mediaurl", replyMediaUrl);
            payload.put("reply_message", replyMessage);
            payload.put("reply_messageid", replyMessageId);
            payload.put("reply_messagetype", replyMessageType);
            payload.put("relatedteam", relatedTeam);
            payload.put("messageid", messageId);
            payload.put("username", AppPreferences.getXmppJid(context));

            message = new Message(jid, Message.Type.chat);
            message.setPacketID(messageId);
            message.setBody(payload.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ContentValues toContentValues(long time) {
        // recipients.size() is 0 for one-to-one chats.
        return MessageTable.replyMessage(jid, body, time, true, messageId, 0, chatType, banterNickname,
                jid, recipients.size(), replySender, replyMessageType, replyMediaUrl, replyMessageId,
                replyMessage, location, relatedTeam);
    }

    @Override
    protected void sendMessage(Context context) {
        try {
            if (chatType == 1) {
                XmppManager.getInstance(context).sendMessage(message, location);
            } else {
                XmppManager.getInstance(context).sendGroupMessage(jid, messageId, payload, location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
