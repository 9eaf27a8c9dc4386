/*
 * Prepares photo or video messages for the MessageTask flow. For a video, the constructor puts the
 * given video URL, thumbnail, room type and id into a JSON body and a chat packet. sendMessage
 * sends it directly for one-to-one chats and as a group message for every other chat type. For
 * other media, the constructor only works out the local media path, and nothing is transmitted
 * here. toContentValues writes a row whose fields depend on whether the message is a video.
 */
package com.dorvatec.footballfan.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class MediaMessageTask extends MessageTask
{
    boolean sent = false;
    Context context;
    Message message;
    List<CountryInfo> recipients;
    ApiResult.Callback<Boolean> callback;
    /**
     * Stays null unless chatType is 1 to 4. Putting null removes the key, so such a video body
     * carries no roomtype.
     */
    String roomType = null;
    /**
     * Kept as a field because sendMessage passes this JSON to sendGroupMessage for non-one-to-one
     * chats.
     */
    JSONObject messageJson = new JSONObject();
    String nickname, videoUrl, thumbUrl, mediaUrl, messageId, text;
    boolean isVideo, useFilePath;
    File file;
    int chatType, sequence, status;

    public MediaMessageTask(ApiResult.Callback<Boolean> callback, Context context, String jid, String body, String sendingWith,
                            File file, boolean isVideo, String videoUrl, String mediaUrl, String text,
                            boolean useFilePath, int chatType, int position, String thumbUrl, int sequence, int status)
    {
        super(callback, context, jid, body, sendingWith, chatType, position);
        try
        {
            this.isVideo = isVideo;
            this.chatType = chatType;
            this.callback = callback;
            this.file = file;
            this.text = text;
            this.useFilePath = useFilePath;
            this.context = context;
            this.status = status;

            this.sequence = sequence;
            messageId = AppUtils.generateRandomString();
            recipients = new ArrayList<>();

            // Group chats mark the message for every member except the current user.
            if ((chatType == 2) || (chatType == 4))
            {
                DatabaseHelper db = DatabaseHelper.getInstance(this.context);
                // In room chats the member count later becomes the row's recipient count. Members
                // whose name before '@' equals the current username are not registered.
                recipients = db.getRoomUsers(jid);

                for (int i = 0; i < recipients.size(); i++)
                {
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
            if (chatType == 1)
            {
                roomType = "chat";
            }
            else if (chatType == 4)
            {
                roomType = "group";
            }
            else if (chatType == 2)
            {
                roomType = "banter";
            }
            else if (chatType == 3)
            {
                roomType = "fanupdate";
            }

            if (isVideo)
            {
                this.videoUrl = videoUrl;
                this.mediaUrl = mediaUrl;
                this.thumbUrl = thumbUrl;

                messageJson.put("username", AppPreferences.getUsername(context) + "@chat.service.example");
                messageJson.put("type", "video");
                messageJson.put("value", this.videoUrl);
                messageJson.put("banternickname", nickname);
                messageJson.put("time", System.currentTimeMillis());
                messageJson.put("roomtype", roomType);
                messageJson.put("messageid", messageId);
                messageJson.put("caption", "");
                messageJson.put("thumblink", this.thumbUrl);
                message = new Message(jid, Message.Type.chat);
                message.setPacketID(messageId);
                message.setBody(messageJson.toString());
            }
            else
            {
                // With useFilePath the file's own path is used. Otherwise the path points at the
                // sent folder with the same name, so "/x/a.jpg" becomes <external
                // storage>/FootballFan/Sent2FootBallFan/a.jpg. No file is copied here. A null file
                // throws into the catch, leaving mediaUrl null.
                this.mediaUrl = this.useFilePath ? file.getPath()
                        : Environment.getExternalStorageDirectory() + File.separator
                        + "FootballFan/Sent2FootBallFan/" + file.getName();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected ContentValues toContentValues(long id)
    {
        // The video row uses the caller's thumbUrl and status. The other row stores an empty
        // value, a null thumbnail and a fixed status of 1. Both rows use the same sequence and
        // recipient count.
        return isVideo ? MessageTable.thumbLiveMessage(this.jid, this.body, id, true, mediaUrl,
                messageId, 0, videoUrl, text,
                chatType, nickname, this.jid, recipients.size(), thumbUrl, status, sequence) :
                MessageTable.thumbLiveMessage(this.jid, this.body, id, true, mediaUrl, messageId, 5,
                        "", text, chatType, nickname, this.jid, recipients.size(), null, 1, sequence);

    }

    @Override
    protected void sendMessage(Context context)
    {
        try
        {
            if (isVideo)
            {
                // Only one-to-one chats use the packet built in the constructor. Group-style chats
                // send the room jid, id and JSON instead.
                if (chatType == 1)
                {
                    XmppManager.getInstance(context).sendMessage(message, null);
                }
                else
                {
                    XmppManager.getInstance(context).sendGroupMessage(this.jid, messageId, messageJson, null);
                }
            }
        }
        catch (Exception e)
        {
            // Send errors are printed only; nothing is reported to the callback from here.
            e.printStackTrace();
        }

    }

}
