/*
 * Prepares an outgoing document message for the MessageTask flow. The constructor generates one
 * message id, registers it as pending for each recipient, and then takes one of two routes. When
 * isFile is set, it builds a chat packet whose JSON body refers to an already available value.
 * Otherwise it copies the local file into the app's sent folder. toContentValues turns this state
 * into a message-table row, and sendMessage transmits the packet only on the isFile route.
 * Exceptions in the constructor are printed and swallowed, so later methods may see unset fields.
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
import com.dorvatec.footballfan.utils.MediaTypeUtils;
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

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class DocumentMessageTask extends MessageTask
{
    /**
     * isFile picks the route: true means value/fileUrl describe the document, false means uri
     * points at a local file to copy.
     */
    boolean isFile, done = false;
    Context context;
    Message message;
    List<CountryInfo> recipients;

    String nickname, value, messageId, fileUrl, text;
    Uri uri;
    int chatType, sendFlags, send2ListFlag;

    public DocumentMessageTask(ApiResult.Callback<Boolean> callback, Context context, String jid, String body, String sendingWith,
                               String uri, boolean isFile, String value, String fileUrl, String text,
                               int chatType, int position, int sendFlags, int send2ListFlag)
    {
        super(callback, context, jid, body, sendingWith, chatType, position);
        try
        {
            this.context = context;
            this.isFile = isFile;
            this.chatType = chatType;
            this.sendFlags = sendFlags;
            this.send2ListFlag = send2ListFlag;
            // The same random id serves as the packet id and as the key registered for every
            // recipient, so the row and the pending entries match.
            messageId = AppUtils.generateRandomString();
            nickname = AppPreferences.getBanterNickname(this.context);
            recipients = new ArrayList<>();
            // Group chats mark the message for every member except the current user.
            if ((chatType == 2) || (chatType == 4))
            {
                DatabaseHelper db = DatabaseHelper.getInstance(this.context);
                // For room chats the list is replaced by the room's members, and its size later
                // becomes the row's recipient count. One-to-one chats keep the empty list, so the
                // count is 0.
                recipients = db.getRoomUsers(jid);

                for (int i = 0; i < recipients.size(); i++)
                {
                    // Compares the text before '@' with the current username; for example
                    // "alice@host" gives "alice". A name without '@' is compared whole.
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

            this.text = text;
            if (this.isFile)
            {
                this.value = value;
                this.fileUrl = fileUrl;
                // This local JSONObject shadows the message field. It is serialised into the
                // packet body with the sender's full address, type "document", the value, the
                // nickname and the current time.
                JSONObject message = new JSONObject();
                message.put("username", AppPreferences.getUsername(context) + "@chat.service.example");
                message.put("type", "document");
                message.put("value", this.value);
                message.put("banternickname", nickname);
                message.put("time", System.currentTimeMillis());
                // The packet is addressed to jid as a plain chat message, and its packet id is the
                // shared messageId.
                this.message = new Message(jid, Message.Type.chat);
                this.message.setPacketID(messageId);
                this.message.setBody(message.toString());

            }
            else
            {
                this.uri = Uri.parse(uri);
                // The file type reported for the uri becomes the copy's extension. A failed copy
                // leaves fileUrl null, which toContentValues turns into an exception.
                this.fileUrl = copyToStorage(this.uri, MediaTypeUtils.getFileType(uri));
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
        // A failed copy stores no message; the task reports the failure instead.
        if (!this.isFile && fileUrl == null)
            throw new IllegalStateException("The document could not be copied");
        // recipients.size() is the recipient count. The isFile row stores value and send2ListFlag,
        // while the copied-file row stores an empty value, the caption text and a fixed 1 in that
        // position.
        return this.isFile ? MessageTable.sharedMediaMessage(this.jid, this.body, id, true, fileUrl, messageId,
                0, value, "", chatType, nickname, this.jid, recipients.size(),
                this.send2ListFlag, this.sendFlags)
                : MessageTable.sharedMediaMessage(this.jid, this.body, id, true, fileUrl,
                messageId, 4, "", text, chatType,
                nickname, this.jid, recipients.size(), 1, this.sendFlags);

    }

    /**
     * Returns the target path, or null when the copy fails.
     */
    public String copyToStorage(Uri uri, String attach)
    {
        // Makes sure the target folders exist; otherwise opening the output stream throws and the
        // method returns null.
        CacheDirs.createAppDirectories();

        String imgName = ProfileImageUtils.generateImageName();
        // The uri's path component is read as a plain file path. If no file exists there, the
        // FileInputStream throws FileNotFoundException, which is handled as a failed copy.
        String inputFilePath = uri.getPath();

        // For example, attach "pdf" gives <external
        // storage>/FootballFan/Sent2FootBallFan/<generated name>.pdf.
        String outputFilePath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar
                + "FootballFan/Sent2FootBallFan/" + imgName + "." + attach;

        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        try
        {
            reader = new BufferedInputStream(new FileInputStream(inputFilePath));
            writer = new BufferedOutputStream(new FileOutputStream(outputFilePath, false));
            // Copies in 1024-byte chunks and writes only the len bytes just read, so the last
            // partial chunk adds no leftover bytes.
            byte[] buff = new byte[1024];
            int len;
            while ((len = reader.read(buff)) != -1)
            {
                writer.write(buff, 0, len);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            // Removes any partly written output before reporting null, so no truncated copy is
            // left in the folder.
            new File(outputFilePath).delete();
            outputFilePath = null;
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
                if (writer != null)
                {
                    // Closing the buffered writer also flushes its last buffered bytes to the
                    // file.
                    writer.close();
                }
            }
            catch (IOException ex)
            {
            }
        }
        return outputFilePath;

    }

    @Override
    protected void sendMessage(Context context)
    {
        // Copied local documents send nothing here; only the packet built on the isFile route is
        // transmitted.
        if (isFile)
        {
            XmppManager.getInstance(context).sendMessage(message, null);
        }

    }
}
