/*
 * Builds and sends an outgoing audio chat message over XMPP, and describes the database row stored
 * for it. The constructor does all the preparation. It makes a random packet id and registers that
 * id for each recipient through ContactProviderBatch. When there is audio, it wraps the audio
 * value, sender username, banter nickname and current time in a JSON body on a chat-type Message
 * addressed to the jid. The overrides toContentValues and sendMessage only read the fields the
 * constructor set, so the packet id ties the stored row, the recipient entries and the sent
 * Message together.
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
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class AudioMessageTask extends MessageTask {
    boolean hasAudio;
    String text;
    String audioData;
    String sender;
    Context context;
    boolean sent = false;
    /**
     * type is the room type: 2 and 4 fan out to room members, and any other value treats jid as a
     * single contact.
     */
    int type, starredStatus, status;
    Message message;
    List<CountryInfo> recipients;
    String banterNickname;
    String packetId;

    public AudioMessageTask(ApiResult.Callback<Boolean> listener, Context context,
                            String jid, String nickname, String phone, String sender,
                            boolean hasAudio, String audioData,
                            String messageText, int type, int mode, int starredStatus, int status) {
        super(listener, context, jid, nickname, phone, type, mode);

        try {

            this.context = context;
            this.sender = sender;
            this.type = type;
            this.starredStatus = starredStatus;
            this.status = status;

            // One id is shared by the stored row, each recipient entry and the outgoing Message.
            packetId = AppUtils.generateRandomString();

            recipients = new ArrayList<>();
            // Room types 2 and 4 register the packet id for every room member except the logged-in
            // user; other types register it for the jid alone.
            if (this.type == 2 || this.type == 4) {
                recipients = DatabaseHelper.getInstance(this.context).getRoomUsers(jid);

                for (int a = 0; a < recipients.size(); a++) {
                    String getUserInfo = recipients.get(a).getName();
                    // Takes the part before the first '@' of the member name, e.g. "123@host"
                    // gives "123", to compare with the stored username; a name without '@' is
                    // compared whole.
                    String userMobile = getUserInfo.split("@")[0];
                    String mobile = AppPreferences.getUsername(context);
                    if (!mobile.equals(userMobile)) {
                        ContactProviderBatch.insertMessageIfAbsent(context, recipients.get(a).getName(), packetId,0);
                    }
                }
            } else {
                ContactProviderBatch.insertMessageIfAbsent(context, jid, packetId,0);
            }

            banterNickname = AppPreferences.getBanterNickname(this.context);
            this.hasAudio = hasAudio;
            text = messageText;

            // Without audio no Message is built and message stays null; sendMessage checks
            // hasAudio before touching it.
            if (this.hasAudio) {
                this.audioData = audioData;
                JSONObject object = new JSONObject();
                object.put("username", AppPreferences.getUsername(context) + "@" + "chat.service.example");
                object.put("type", "audio");
                object.put("value", this.audioData);
                object.put("banternickname", banterNickname);
                // The time in the body is fixed here, when the task is constructed.
                object.put("time", System.currentTimeMillis());

                message = new Message(jid, Message.Type.chat);
                message.setPacketID(packetId);
                message.setBody(object.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ContentValues toContentValues(long timestamp) {

        String messageText;
        int messageType;
        String media;
        int messageState;

        // Audio rows keep the audio value as media with empty text, message type 0 and the
        // caller's status; text-only rows store the text with type 4 and state 1.
        media = (hasAudio) ? audioData : "";
        messageText = (hasAudio) ? "" : text;
        messageType = (hasAudio) ? 0 : 4;
        messageState = (hasAudio) ? status : 1;

        // recipients.size() is 0 for direct chats, since recipients is then the empty list, and
        // for rooms it counts every listed member, including the logged-in user.
        return MessageTable.mediaCaptionMessage(
                jid,
                nickname,
                timestamp,
                true,
                sender,
                packetId,
                messageType,
                media,
                messageText,
                type,
                banterNickname,
                jid,
                recipients.size(),
                messageState,
                starredStatus

        );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void sendMessage(Context context) {
        // Nothing is sent without audio, so the row from toContentValues is then the only record.
        if (hasAudio) {
            XmppManager.getInstance(context).sendMessage(message, null);
        }

    }


}
