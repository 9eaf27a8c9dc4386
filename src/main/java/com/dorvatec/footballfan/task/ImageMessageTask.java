/*
 * Prepares an outgoing image message in one of two forms. The first is an image given as a value
 * with a thumbnail link, sent over XMPP in a JSON payload. The second is a local image from a Uri,
 * copied into a folder under external storage and stored but not sent. The constructor generates
 * the packet id, maps the numeric type to a room-type string, registers the id per recipient and
 * then takes one of the two branches by hasImage. toContentValues turns the resulting fields into
 * the stored row, and sendMessage sends only the hasImage case: directly for type 1 and as a group
 * message otherwise.
 */
package com.dorvatec.footballfan.task;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.CacheDirs;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class ImageMessageTask extends MessageTask {

    Context context;
    boolean hasImage;
    String imageData;
    String target;
    int type, flags, roomId;
    Message message;
    String packetId;
    boolean imageSent = false;

    Uri imageUri;
    /**
     * outputPath is fixed at construction from uniqueId; copyToOutput always writes to it.
     */
    String uniqueId = ProfileImageUtils.generateImageName();
    String outputPath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan/Sent2FootBallFan/" + uniqueId + ".jpg";

    /**
     * Stays null for any type outside 1 to 4; putting a null value into a JSONObject removes the
     * key, so the payload then has no roomtype.
     */
    String roomType = null;

    List<CountryInfo> recipients;
    String banterNickname;
    /**
     * Built once and used both as the chat body and, for group sends, passed whole to
     * sendGroupMessage.
     */
    JSONObject payload = new JSONObject();
    String imagePath;
    String thumbLink;


    public ImageMessageTask(ApiResult.Callback<Boolean> listener, Context context, String jid,
                            String nickname, String phone, Uri imageUri, boolean hasImage,
                            String imageData, String imagePath, String target, int type, int status, String thumbLink, int rid, int flags) {

        super(listener, context, jid, nickname, phone, type, status);

        try {
            this.context = context;
            this.hasImage = hasImage;
            this.type = type;
            this.target = target;
            this.flags = flags;
            // One id is shared by the stored row, each recipient entry and the outgoing message.
            packetId = AppUtils.generateRandomString();

            this.roomId = rid;
            if (this.type == 1) {
                roomType = "chat";
            } else if (this.type == 4) {
                roomType = "group";
            } else if (this.type == 2) {
                roomType = "banter";
            } else if (this.type == 3){
                roomType = "fanupdate";
            }

            banterNickname = AppPreferences.getBanterNickname(this.context);

            recipients = new ArrayList<>();
            // Room types 2 and 4 register the packet id for every member except the logged-in
            // user; other types register it for the jid alone.
            if (this.type == 2 || this.type == 4) {
                recipients = DatabaseHelper.getInstance(this.context).getRoomUsers(jid);
                for (int a = 0; a < recipients.size(); a++) {
                    String getUserInfo = recipients.get(a).getName();
                    String userMobile = getUserInfo.split("@")[0];
                    String mobile = AppPreferences.getUsername(context);
                    if (!mobile.equals(userMobile)) {
                        ContactProviderBatch.insertMessageIfAbsent(context, recipients.get(a).getName(), packetId,0);
                    }
                }
            } else {
                ContactProviderBatch.insertMessageIfAbsent(context, jid, packetId,0);
            }


            // Only this branch fills message and payload and sets imageSent.
            if (this.hasImage) {
                this.imageData = imageData;
                this.imagePath = imagePath;
                this.thumbLink = thumbLink;

                payload.put("username", AppPreferences.getUsername(context) + "@" + "chat.service.example");
                payload.put("type", "image");
                payload.put("value", imageData);
                payload.put("banternickname", banterNickname);
                payload.put("roomtype", roomType);
                payload.put("time", System.currentTimeMillis());
                // The caption is always empty from this task.
                payload.put("caption", "");
                payload.put("thumblink", thumbLink);

                message = new Message(jid, Message.Type.chat);
                message.setPacketID(packetId);
                message.setBody(payload.toString());
                imageSent = true;

            } else {
                // Local images are copied to outputPath; imagePath becomes null if the copy fails,
                // and toContentValues then rejects the task.
                this.imageUri = imageUri;
                this.imagePath = copyToOutput(this.imageUri);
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


        String image;
        String messageText;
        int messageType;
        int status;
        String thumbLink = null;

        // A failed copy stores no message; the task reports the failure instead.
        if (!hasImage && imagePath == null)
            throw new IllegalStateException("The image could not be copied");
        // Both branches store imagePath: the given path when hasImage is true, otherwise the path
        // of the copied file.
        image = (hasImage) ? imagePath : imagePath;
        // Sent images store the image value as text, with type 0, the thumbnail link and the
        // caller's flags as status. Local copies store empty text, type 5, no thumbnail and status
        // 1.
        messageText = (hasImage) ? imageData : "";
        messageType = (hasImage) ? 0 : 5;
        status = (hasImage) ? flags : 1;
        thumbLink = (hasImage) ? this.thumbLink : null;


        // roomId is passed for every row, while recipients.size() is 0 for types other than 2 and
        // 4.
        return MessageTable.liveVideoMessage(
                jid,  //Jid
                nickname,   //nickname
                timestamp,  //timestamp
                true,
                image,  //image path
                packetId,   //packetID
                messageType, //0 or 5
                messageText,    //image value
                target,    //target
                type, //type: chat 1, Group4
                banterNickname, //
                jid, //Jid
                recipients.size(), //recipient size
                thumbLink, //thumblink
                status, //status
                roomId //roomid
        );
    }

    /**
     * Copies the file at the Uri's path into outputPath in 1024-byte chunks, overwriting any
     * existing file. Returns outputPath on success, or null if the copy fails.
     */
    public String copyToOutput(Uri uri) {

        CacheDirs.createAppDirectories();
        // The Uri's path is read as a plain file path; if it does not name a readable file,
        // FileInputStream throws, the copy is marked failed and null is returned.
        String path = uri.getPath();

        BufferedOutputStream bout = null;
        BufferedInputStream bin = null;
        boolean failed = false;

        try {
            bin = new BufferedInputStream(new FileInputStream(path));
            bout = new BufferedOutputStream(new FileOutputStream(outputPath, false));

            // Each pass writes only the len bytes just read, so the last partial chunk is not
            // padded; e.g. a 2500-byte file takes reads of 1024, 1024 and 452.
            byte[] buf = new byte[1024];
            int len;
            while ((len = bin.read(buf)) != -1) {
                bout.write(buf, 0, len);
            }


        } catch (IOException e) {
            failed = true;
            e.printStackTrace();
        } finally {
            try {
                if (bin != null)
                    bin.close();
                if (bout != null)
                    bout.close();
            } catch (IOException e) {
                failed = true;
                e.printStackTrace();
            }
        }
        return failed ? null : outputPath;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void sendMessage(Context context) {

        // Only the hasImage case sends anything. Type 1 goes as a direct chat Message, and every
        // other type sends the payload to the room jid with sendGroupMessage; its XMPP and
        // connection errors are only logged.
        if (hasImage) {
            if (type == 1)
                XmppManager.getInstance(context).sendMessage(message, null);
            else {
                try {
                    XmppManager.getInstance(context).sendGroupMessage(jid, packetId, payload, null);
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
