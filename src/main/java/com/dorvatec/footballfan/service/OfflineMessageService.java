/*
 * Delivers queued outgoing messages, uploading any attached media to the upload endpoint first.
 * onStartCommand posts each start intent to MessageHandler on a private HandlerThread, so passes
 * run one after another off the main thread. A send action runs sendPendingMessages, which reads
 * pending rows from DatabaseHelper and uses each row's round, awayScore and homeScore to build a
 * JSON body, then sends it as an XMPP chat message, a group message or a "savefanupdates" API
 * request. Group and fan-update successes write status 1, while media failures and a missing
 * network write status 7. Large videos are compressed and finish on a thread-pool thread after the
 * pass returns.
 */
package com.dorvatec.footballfan.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.model.MatchInfo;
import com.dorvatec.footballfan.utils.ActivityLifecycleRouter;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.CacheDirs;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.utils.MultipartUploader;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.StoragePaths.Paths;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.video.compressor.VideoCompressor;
import com.dorvatec.footballfan.xmpp.LocationData;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class OfflineMessageService extends Service {

    private final static String TAG = "OfflineMessageService";

    /**
     * Cleared at the start of every pass and whenever an upload or send throws, and set true once
     * a networked pass finds at least one pending row. It is written from the handler thread, from
     * thread-pool upload tasks and from the per-row catch blocks. Because it is public and static,
     * its value is shared by every instance of this service and can be read by other classes.
     */
    public static boolean isSending = false;

    /**
     * The same instance is returned by onBind for every bind. LocalBinder declares no members, so
     * a bound client receives nothing beyond the Binder itself.
     */
    private IBinder binder = new LocalBinder();

    /**
     * The looper of the HandlerThread started in onCreate. It is kept so onDestroy can quit it,
     * which ends that thread.
     */
    private Looper looper;
    /**
     * Each start intent becomes one message on this handler, so whole passes run one at a time on
     * a single background thread. The compressed-video uploads, which run on a thread pool, are
     * the exception.
     */
    private MessageHandler handler;

    /**
     * XMPP manager taken from XmppManager.getInstance in onCreate. It carries chat sends, group
     * sends and one of the API requests, and it is destroyed in onDestroy.
     */
    private XmppManager sender;
    /**
     * Set in onCreate. It supplies the pending rows and receives every message and conversation
     * status change made in this class.
     */
    private DatabaseHelper messageDatabase;

    /**
     * Empty binder subclass. As a non-static inner class it holds a reference to this service
     * instance, but it offers no method that hands that instance to a client.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * The handler that receives the message when sending.
     */
    private final class MessageHandler extends Handler {

        /**
         * The handler is bound to the looper it is given, so handleMessage runs on that looper's
         * thread and not on the thread that posts the message.
         */
        private MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message message) {
            // obj holds the Intent that onStartCommand stored in the message.
            Intent intent = (Intent) message.obj;
            // When a START_STICKY service is restarted, it can receive a null intent. Treating
            // null as a send action makes such a restart retry the pending queue.
            if (intent == null)
                intent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_SEND");
            // Actions are compared as exact strings. Any action other than the two handled below
            // is ignored, and the message has no effect.
            String action = intent.getAction();
            if (action != null && action.equals("com.dorvatec.footballfan.intent.action.MESSAGE_SEND")) {
                // The whole pass runs synchronously on this handler thread. The next queued intent
                // is handled only after it returns, but compressed-video uploads started by the
                // pass may still be running then.
                sendPendingMessages();
            } else if (action != null && action.equals("com.dorvatec.footballfan.intent.action.ACTION_DESTROY_CALL")) {
                try {
                    // A reconnect is requested only while ActivityLifecycleRouter reports a
                    // resumed activity. Otherwise this action does nothing.
                    if (ActivityLifecycleRouter.hasResumedActivity()) {
                        // Explicit intent to MessageService that carries the CONNECT action and no
                        // data URI.
                        OfflineMessageService.this.startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, OfflineMessageService.this, MessageService.class));
                    }
                } catch (Exception e) {
                    // A failure to start the other service is only logged, so the handler thread
                    // stays alive for later intents.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the file named by src's path to destUri and overwrites any existing file, because
     * append is false. The source is opened through Uri.getPath, so src must name a local file,
     * either as a file URI or as a parsed bare path. Every IOException is swallowed, and destUri
     * is returned in all cases, so the return value says nothing about whether bytes were copied.
     * CacheDirs.createAppDirectories runs before any stream is opened.
     */
    public String copyUriToFile(String destUri, Uri src) {
        CacheDirs.createAppDirectories();
        // For Uri.parse of a bare path such as "/storage/a.mp4", getPath returns the same string.
        // That is how sendPendingMessages passes video paths here. For Uri.fromFile it returns the
        // file's absolute path.
        String realPathFromURI = src.getPath();

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // Set up the input
            in = new BufferedInputStream(new FileInputStream(realPathFromURI));

            // And the output
            out = new BufferedOutputStream(new FileOutputStream(destUri, false));

            // Transfer from input to output, writing only the bytes actually read
            byte[] buf = new byte[1024];
            // Worked example: a 2500-byte file is read in three chunks of 1024, 1024 and 452
            // bytes, and the next read returns -1 to end the loop. A zero-length file ends the
            // loop at once and leaves an empty destination file.
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
        } finally {
            // in is closed before out. Closing out flushes the last bytes held in the
            // BufferedOutputStream, so the destination is complete only after this block has run.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }

        // Returned unchanged even when the source did not exist or the copy stopped partway.
        return destUri;
    }

    /**
     * Runs one delivery pass. With a network, rows from getPendingMessages are visited in list
     * order, and each row has its own try, so an exception on one row is logged and the loop moves
     * to the next. Without a network, nothing is sent and image and video rows are marked with
     * status 7. Only rows for which MessageTable.isEvenType(getRound()) holds are sent. For those
     * rows, getAwayScore picks the route (1 chat, 2 or 4 group, 3 fan update) and getHomeScore
     * picks whether media is uploaded first.
     */
    public void sendPendingMessages() {
        // Network state is sampled once for the whole pass. The large-video and homeScore 4 video
        // paths check it again before uploading, but the image, document and audio uploads do not.
        if (TrafficStatsHelper.isNetworkConnected(this)) {
            // Cleared first, so a pass that finds no rows leaves the flag false.
            isSending = false;
            // Read once per pass and never re-read inside the loop. Status changes made below,
            // such as the status 4 writes, affect the row only on a later pass.
            ArrayList<MatchInfo> messages = messageDatabase.getPendingMessages();
            if (messages.size() > 0) {
                // Set before the loop. It is cleared again only by the catch blocks and network
                // checks further down.
                isSending = true;
                // Index-based loop. The asynchronous video callbacks capture a copy of this index
                // and read the same list later, after the loop may have finished.
                for (int ii = 0; ii < messages.size(); ii++) {
                    try {
                        // A new body is built for every row. Both the text branch and the media
                        // and location chain below write into this same object.
                        JSONObject jsonObject = new JSONObject();
                        // Gate for the whole row. A row that fails isEvenType(getRound()) is
                        // skipped with no send and no status change, even when a network is
                        // present.
                        if (MessageTable.isEvenType(messages.get(ii).getRound())) {
                            // Maps getAwayScore to the roomtype sent in the body: 1 gives chat, 4
                            // group, 2 banter and 3 fanupdate. Any other value leaves it null, and
                            // org.json drops a key put with a null value. No send route matches
                            // such a row, although the media uploads and renames before the route
                            // check still run for it.
                            String roomType = null;
                            if (messages.get(ii).getAwayScore() == 1)
                                roomType = "chat";
                            else if (messages.get(ii).getAwayScore() == 4)
                                roomType = "group";
                            else if (messages.get(ii).getAwayScore() == 2)
                                roomType = "banter";
                            else if (messages.get(ii).getAwayScore() == 3)
                                roomType = "fanupdate";
                            // Text rows. The body takes the message text from getHomeTeam and the
                            // reply fields from the row. getAwayTeam is used as messageid, which
                            // is also the packet ID and the key for every status update of this
                            // row.
                            if (MessageTable.isTypeOneOrTwo(messages.get(ii).getRound())) {
                                // Keys written here stay in jsonObject. If a later branch in this
                                // iteration also matched, it would overwrite them key by key.
                                jsonObject.put("type", "text");
                                jsonObject.put("value", messages.get(ii).getHomeTeam());
                                jsonObject.put("time", messages.get(ii).getTimestamp());
                                jsonObject.put("roomtype", roomType);
                                jsonObject.put("banternickname", messages.get(ii).getReferee());
                                // The reply_* keys copy the replied-to message's sender, media
                                // URL, text, id and type straight from row getters.
                                jsonObject.put("reply_sender", messages.get(ii).getCountry());
                                jsonObject.put("reply_mediaurl", messages.get(ii).getLeague());
                                jsonObject.put("reply_message", messages.get(ii).getStadium());
                                jsonObject.put("reply_messageid", messages.get(ii).getSeason());
                                jsonObject.put("reply_messagetype", messages.get(ii).getAttendance());
                                // relatedteam comes from getDuration on every route and body in
                                // this method.
                                jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                // The body names the sender by the XMPP JID from AppPreferences.
                                // The fan-update envelope below uses getUsername instead, and the
                                // two are read separately.
                                jsonObject.put("username", AppPreferences.getXmppJid(this));
                                // Stays null unless getAttendance, the value sent as
                                // reply_messagetype, passes isTypeThreeOrFour. In that case the
                                // row's coordinates, city as address and getHomeTeam as name go
                                // along with the text as a LocationData.
                                LocationData locationData = null;
                                if (MessageTable.isTypeThreeOrFour(messages.get(ii).getAttendance())) {
                                    locationData = new LocationData();
                                    locationData.setLatitude(messages.get(ii).getLatitude());
                                    locationData.setLongitude(messages.get(ii).getLongitude());
                                    locationData.setAddress(messages.get(ii).getCity());
                                    locationData.setName(messages.get(ii).getHomeTeam());
                                }
                                // Chat route. The body is sent as a Smack chat Message addressed
                                // to getMatchId. Unlike the group and fan-update routes, no status
                                // is written here after the send.
                                if (messages.get(ii).getAwayScore() == 1) {
                                    Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                    // The packet ID equals the messageid inside the body, so both
                                    // identify the same row.
                                    message.setPacketID(messages.get(ii).getAwayTeam());
                                    message.setBody(jsonObject.toString());
                                    // locationData is null for plain text and non-null only for
                                    // replies that passed the check above.
                                    sender.sendMessage(message, locationData);
                                } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                    // Group route, used for awayScore 2 (banter) and 4 (group).
                                    // The message goes through sendGroupMessage, and status 1 is
                                    // written as soon as that call returns.
                                    sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, locationData);
                                    // Every success path writes in the same order: the message row
                                    // by getAwayTeam, the conversation by getMatchId, then
                                    // ContactProviderBatch by getAwayTeam.
                                    messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                    messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                    // ContactProviderBatch gets the same status value as the
                                    // database, so both stores agree after each write.
                                    ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                } else if (messages.get(ii).getAwayScore() == 3) {
                                    // Fan-update route. The finished body is nested under
                                    // "message" in an envelope that adds relatedteam, time,
                                    // username and the banter nickname from AppPreferences.
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                    jsonObject1.put("message", jsonObject);
                                    jsonObject1.put("time", messages.get(ii).getTimestamp());
                                    jsonObject1.put("username", AppPreferences.getUsername(this));
                                    jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                    // Sent as the "savefanupdates" API request and not over a
                                    // chat. The JSON reply decides whether the row is marked.
                                    JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                    // optBoolean returns false when "success" is missing or not a
                                    // boolean, so only an explicit true writes status 1. Otherwise
                                    // the row is left as it was.
                                    if (jsonObject2.optBoolean("success")) {
                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                    }
                                }
                            }
                            // A new if, not an else of the text check above. The location, image,
                            // video, document and audio tests form their own chain and share the
                            // same jsonObject, so keys written there replace keys of the same
                            // name.
                            if (MessageTable.isTypeThreeOrFour(messages.get(ii).getRound())) {
                                // Location rows send their coordinates twice: inside the body as
                                // latitude, longitude and address, and as the LocationData handed
                                // to the sender.
                                LocationData locationData = new LocationData();
                                locationData.setLatitude(messages.get(ii).getLatitude());
                                locationData.setLongitude(messages.get(ii).getLongitude());
                                locationData.setAddress(messages.get(ii).getCity());
                                locationData.setName(messages.get(ii).getHomeTeam());
                                jsonObject.put("type", "location");
                                jsonObject.put("roomtype", roomType);
                                // value and address both carry getCity, while the LocationData
                                // name is getHomeTeam.
                                jsonObject.put("value", messages.get(ii).getCity());
                                jsonObject.put("banternickname", messages.get(ii).getReferee());
                                jsonObject.put("time", messages.get(ii).getTimestamp());
                                jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                jsonObject.put("latitude", messages.get(ii).getLatitude());
                                jsonObject.put("longitude", messages.get(ii).getLongitude());
                                jsonObject.put("address", messages.get(ii).getCity());
                                jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                jsonObject.put("username", AppPreferences.getXmppJid(this));
                                // Same three routes as for text. The chat and group routes pass
                                // locationData to the sender, while the fan-update envelope
                                // carries the coordinates only inside the nested body.
                                if (messages.get(ii).getAwayScore() == 1) {
                                    Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                    message.setPacketID(messages.get(ii).getAwayTeam());
                                    message.setBody(jsonObject.toString());
                                    sender.sendMessage(message, locationData);
                                } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                    // Status 1 for a group location message is written once
                                    // sendGroupMessage returns, as on every other group path.
                                    sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, locationData);
                                    messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                    messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                    ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                } else if (messages.get(ii).getAwayScore() == 3) {
                                    // Same envelope as the text fan update, with the location body
                                    // nested under "message".
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                    jsonObject1.put("message", jsonObject);
                                    jsonObject1.put("time", messages.get(ii).getTimestamp());
                                    jsonObject1.put("username", AppPreferences.getUsername(this));
                                    jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                    // The fan-update request is made through
                                    // XmppManager.getInstance(this) on this path and not through
                                    // the sender field.
                                    JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                    if (jsonObject2.optBoolean("success")) {
                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                    }
                                }
                            } else if (MessageTable.isTypeFiveOrSix(messages.get(ii).getRound())) {
                                // homeScore 5 or 7 means the picked image is first resized into
                                // Paths.sentDir, the row is pointed at the copy with status
                                // 4, and then it is uploaded. homeScore 4 uploads getTime()
                                // as is. Any other value resends what the row already holds.
                                if (messages.get(ii).getHomeScore() == 5 || messages.get(ii).getHomeScore() == 7) {
                                    // The resized copy gets a freshly generated name with a .jpg
                                    // extension, whatever format the original had.
                                    String imageName = ProfileImageUtils.generateImageName() + ".jpg";
                                    // Built by plain string concatenation, so Paths.sentDir must
                                    // end with a separator for the copy to land inside it. The
                                    // File(Paths.sentDir, name) lookups below expect both forms to
                                    // name the same file.
                                    String newPath = Paths.sentDir + imageName;
                                    // When resizing returns false, nothing else happens for this
                                    // row in this pass: there is no upload and no status change.
                                    if (AppUtils.resizeAndSaveImage(messages.get(ii).getTime(), newPath)) {
                                        // Written before the upload, so when the upload throws,
                                        // the row already names the resized copy.
                                        messageDatabase.updateMessageStatusAndText(messages.get(ii).getAwayTeam(), 4, newPath);
                                        try {
                                            // Multipart POST to the upload endpoint. The cmd field
                                            // selects the media kind, and the form field
                                            // "uploaded" carries the file.
                                            MultipartUploader multipartUploader = new MultipartUploader("https://api.example/upload/api.php", "UTF-8");
                                            multipartUploader.addHeader("User-Agent", "CodeJava");
                                            multipartUploader.addHeader("Test-Header", "Header-Value");
                                            multipartUploader.addFormField("cmd", "image");
                                            // The jid field is the username up to its first "@".
                                            // For example, "fan42@server" gives "fan42", and a
                                            // username without "@" is sent whole.
                                            multipartUploader.addFormField("jid", AppPreferences.getUsername(this).split("@")[0]);
                                            multipartUploader.addFilePart("uploaded", new File(newPath));
                                            // Blocks this thread until the server replies. An
                                            // IOException jumps to the catch below. An unparsable
                                            // reply throws JSONException, which that catch does
                                            // not take, so it reaches the per-row catch and the
                                            // row keeps the status 4 written above.
                                            String response = multipartUploader.finishAndReadResponse();
                                            JSONObject json = new JSONObject(response);
                                            // Everything after the upload, including the send,
                                            // depends on an explicit success flag. A reply without
                                            // it leaves the row at status 4 and logs nothing.
                                            if (json.optBoolean("success")) {
                                                String serverLink = json.optString("link");
                                                // Rebuilt from sentDir and the last path segment of
                                                // newPath, so it names the resized copy that was
                                                // just uploaded.
                                                File srcFile = new File(Paths.sentDir, newPath.substring(newPath.lastIndexOf("/") + 1, newPath.length()));
                                                // The local copy takes the server's file name, which
                                                // is the text after the last "/" of link. For
                                                // example, a link ending in "/media/k7.jpg" gives
                                                // sentDir/k7.jpg. A link without "/" gives
                                                // lastIndexOf -1, so the whole link becomes the
                                                // name.
                                                File destFile = new File(Paths.sentDir, serverLink.substring(serverLink.lastIndexOf("/") + 1, serverLink.length()));
                                                // The copy followed by the delete below moves the
                                                // file to its server-based name inside sentDir.
                                                AppUtils.copyUriToFile(destFile.getAbsolutePath(), Uri.fromFile(srcFile));
                                                srcFile.delete();
                                                // Written through DatabaseHelper.getInstance and not
                                                // through the messageDatabase field. The row's text
                                                // now names the renamed local file.
                                                DatabaseHelper.getInstance(this).updateMessageText(messages.get(ii).getAwayTeam(), destFile.getAbsolutePath());
                                                // The image body uses the server link as value and
                                                // the server's thumblink. The caption comes from
                                                // getStatus.
                                                jsonObject.put("type", "image");
                                                jsonObject.put("roomtype", roomType);
                                                jsonObject.put("value", json.optString("link"));
                                                jsonObject.put("thumblink", json.optString("thumblink"));
                                                jsonObject.put("banternickname", messages.get(ii).getReferee());
                                                jsonObject.put("time", messages.get(ii).getTimestamp());
                                                jsonObject.put("caption", messages.get(ii).getStatus());
                                                jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                                jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                                jsonObject.put("username", AppPreferences.getXmppJid(this));
                                                // Same three routes as before, but media bodies pass
                                                // no LocationData to the sender.
                                                if (messages.get(ii).getAwayScore() == 1) {
                                                    Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                                    message.setPacketID(messages.get(ii).getAwayTeam());
                                                    message.setBody(jsonObject.toString());
                                                    sender.sendMessage(message, null);
                                                } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                                    // For a group image, status 1 follows the send
                                                    // directly. The link fields are stored after the
                                                    // route has run, further down.
                                                    sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                                    messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                    messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                    ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                                } else if (messages.get(ii).getAwayScore() == 3) {
                                                    // The fan-update envelope nests the image body, so
                                                    // the server receives the uploaded link inside
                                                    // "message".
                                                    JSONObject jsonObject1 = new JSONObject();
                                                    jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                                    jsonObject1.put("message", jsonObject);
                                                    jsonObject1.put("time", messages.get(ii).getTimestamp());
                                                    jsonObject1.put("username", AppPreferences.getUsername(this));
                                                    jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                                    JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                                    if (jsonObject2.optBoolean("success")) {
                                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                                    }
                                                }
                                                // Stores link and thumblink on the row after
                                                // routing, whatever the route was, and even when the
                                                // fan-update reply reported no success.
                                                messageDatabase.updateMessageFields(messages.get(ii).getAwayTeam(), json.optString("link"), json.optString("thumblink"));
                                                // The originally picked image is removed only on
                                                // this resize path. The resized copy, now under its
                                                // server name, stays in sentDir.
                                                if (new File(messages.get(ii).getTime()).exists()) {
                                                    new File(messages.get(ii).getTime()).delete();
                                                }
                                            }
                                        } catch (IOException e) {
                                            // Both checks repeat conditions already true on this
                                            // path, because the row passed isEvenType and
                                            // isTypeFiveOrSix above. An IOException therefore
                                            // always marks the row, its conversation and
                                            // ContactProviderBatch with status 7.
                                            if (MessageTable.isTypeFiveOrSix(messages.get(ii).getRound())) {
                                                if (MessageTable.isEvenType(messages.get(ii).getRound())) {
                                                    messageDatabase.updateMessageStatus(
                                                            messages.get(ii).getAwayTeam(), 7);
                                                    messageDatabase.updateConversationField(
                                                            messages.get(ii).getMatchId(), 7);
                                                    ContactProviderBatch.updateMessageStatus(
                                                            this,
                                                            messages.get(ii).getAwayTeam(), 7);
                                                }
                                            }
                                            // Only IOException is handled here. isSending is
                                            // cleared, and the loop goes on with the next row.
                                            System.err.println(e);
                                            isSending = false;
                                        }
                                    }
                                } else if (messages.get(ii).getHomeScore() == 4) {
                                    // homeScore 4 uploads the file at getTime() exactly as it is,
                                    // with no resize and no fresh network check.
                                    try {
                                        MultipartUploader multipartUploader = new MultipartUploader("https://api.example/upload/api.php", "UTF-8");
                                        multipartUploader.addHeader("User-Agent", "CodeJava");
                                        multipartUploader.addHeader("Test-Header", "Header-Value");
                                        multipartUploader.addFormField("cmd", "image");
                                        multipartUploader.addFormField("jid", AppPreferences.getUsername(this).split("@")[0]);
                                        // The file part reads getTime() directly. A missing file
                                        // surfaces as an IOException and takes the status 7 path
                                        // below.
                                        multipartUploader.addFilePart("uploaded", new File(messages.get(ii).getTime()));
                                        String response = multipartUploader.finishAndReadResponse();
                                        JSONObject json = new JSONObject(response);
                                        if (json.optBoolean("success")) {
                                            String serverLink = json.optString("link");
                                            // srcFile is looked up in sentDir by the last segment
                                            // of getTime(), not at getTime() itself. For example,
                                            // getTime() "/a/sent/a1.jpg" gives sentDir/a1.jpg. The
                                            // rename only finds the file when getTime() points
                                            // into sentDir.
                                            File srcFile = new File(Paths.sentDir, messages.get(ii).getTime().substring(messages.get(ii).getTime().lastIndexOf("/") + 1, messages.get(ii).getTime().length()));
                                            File destFile = new File(Paths.sentDir, serverLink.substring(serverLink.lastIndexOf("/") + 1, serverLink.length()));
                                            AppUtils.copyUriToFile(destFile.getAbsolutePath(), Uri.fromFile(srcFile));
                                            srcFile.delete();
                                            // The row's text switches to the server-named file in
                                            // sentDir.
                                            DatabaseHelper.getInstance(this).updateMessageText(messages.get(ii).getAwayTeam(), destFile.getAbsolutePath());
                                            jsonObject.put("type", "image");
                                            jsonObject.put("roomtype", roomType);
                                            jsonObject.put("value", json.optString("link"));
                                            jsonObject.put("thumblink", json.optString("thumblink"));
                                            jsonObject.put("banternickname", messages.get(ii).getReferee());
                                            jsonObject.put("time", messages.get(ii).getTimestamp());
                                            jsonObject.put("caption", messages.get(ii).getStatus());
                                            jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                            jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                            jsonObject.put("username", AppPreferences.getXmppJid(this));
                                            // Routing matches the resize path. Only group and
                                            // successful fan-update sends write status 1 here.
                                            if (messages.get(ii).getAwayScore() == 1) {
                                                Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                                message.setPacketID(messages.get(ii).getAwayTeam());
                                                message.setBody(jsonObject.toString());
                                                sender.sendMessage(message, null);
                                            } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                                sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                                messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                            } else if (messages.get(ii).getAwayScore() == 3) {
                                                JSONObject jsonObject1 = new JSONObject();
                                                jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                                jsonObject1.put("message", jsonObject);
                                                jsonObject1.put("time", messages.get(ii).getTimestamp());
                                                jsonObject1.put("username", AppPreferences.getUsername(this));
                                                jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                                // The reply decides status 1 for fan updates on this
                                                // path as well. A failed reply leaves the row's
                                                // status as it was.
                                                JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                                if (jsonObject2.optBoolean("success")) {
                                                    messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                    messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                    ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                                }
                                            }
                                            // As in the resize path, link and thumblink are stored
                                            // after routing, regardless of the fan-update outcome.
                                            messageDatabase.updateMessageFields(messages.get(ii).getAwayTeam(), json.optString("link"), json.optString("thumblink"));
                                        }
                                    } catch (IOException e) {
                                        // Same status 7 marking as the resize path. Both checks
                                        // always hold here too.
                                        if (MessageTable.isTypeFiveOrSix(messages.get(ii).getRound())) {
                                            if (MessageTable.isEvenType(messages.get(ii).getRound())) {
                                                messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 7);
                                                messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 7);
                                                ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 7);
                                            }
                                        }
                                        // The exception is printed to standard error and not
                                        // logged through a tag. The loop then moves on.
                                        System.err.println(e);
                                        isSending = false;
                                    }
                                } else {
                                    // Any other homeScore: nothing is uploaded. The row's stored
                                    // getVenue and getDate are resent as value and thumblink.
                                    jsonObject.put("type", "image");
                                    jsonObject.put("roomtype", roomType);
                                    jsonObject.put("value", messages.get(ii).getVenue());
                                    jsonObject.put("thumblink", messages.get(ii).getDate());
                                    jsonObject.put("time", messages.get(ii).getTimestamp());
                                    jsonObject.put("banternickname", messages.get(ii).getReferee());
                                    jsonObject.put("caption", messages.get(ii).getStatus());
                                    jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                    jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                    jsonObject.put("username", AppPreferences.getXmppJid(this));

                                    // Resends follow the same routes. A group resend writes status
                                    // 1 again, whatever status the row held before.
                                    if (messages.get(ii).getAwayScore() == 1) {
                                        Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                        message.setPacketID(messages.get(ii).getAwayTeam());
                                        message.setBody(jsonObject.toString());
                                        sender.sendMessage(message, null);
                                    } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                        sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                    } else if (messages.get(ii).getAwayScore() == 3) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                        jsonObject1.put("message", jsonObject);
                                        jsonObject1.put("time", messages.get(ii).getTimestamp());
                                        jsonObject1.put("username", AppPreferences.getUsername(this));
                                        jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                        JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                        if (jsonObject2.optBoolean("success")) {
                                            messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                            messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                            ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                        }
                                    }
                                }
                            } else if (MessageTable.isTypeSevenOrEight(messages.get(ii).getRound())) {
                                // Video with homeScore 5 or 7. A missing source file skips the row
                                // with no status change. Otherwise the file size chooses between a
                                // plain copy and compression.
                                if (messages.get(ii).getHomeScore() == 5 || messages.get(ii).getHomeScore() == 7) {
                                    // Uses the same name generator as images, with a .mp4
                                    // extension.
                                    String videoName = ProfileImageUtils.generateImageName() + ".mp4";
                                    String newPath = Paths.sentDir + videoName;
                                    File file = new File(messages.get(ii).getTime());
                                    if (file.exists()) {

                                        // Uses integer division. 10,485,759 bytes gives 10239 KB,
                                        // which is under the 10240 KB limit, so the file is
                                        // copied. 10,485,760 bytes gives exactly 10240, which is
                                        // not below the limit, so it is compressed, as is
                                        // 12,000,000 bytes, which gives 11718 KB.
                                        long sizeInKB = file.length() / 1024;
                                        long limit = 10 * 1024;
                                        if (sizeInKB < limit) {
                                            // Uri.parse of the bare path lets copyUriToFile
                                            // recover the same path through getPath.
                                            copyUriToFile(newPath, Uri.parse(messages.get(ii).getTime()));
                                            // A video under the limit is only copied and pointed
                                            // at with status 4 here. It is uploaded and sent by
                                            // the next pass, which is asked for at once.
                                            messageDatabase.updateMessageStatusAndText(messages.get(ii).getAwayTeam(), 4, newPath);
                                            // The loop does not wait for the requested pass. It
                                            // continues with the next row at once.
                                            sender.startOfflineMessageService();
                                        } else {
                                            // The network is checked again before compressing.
                                            // When it is down, the else branch below marks the row
                                            // with status 7 instead.
                                            if (TrafficStatsHelper.isNetworkConnected(this)) {
                                                // currentAwayScore is set to the loop index ii and
                                                // is used only to look up the row in messages. Both
                                                // copies exist because the callbacks below may
                                                // capture only effectively final locals.
                                                final int currentAwayScore = ii;
                                                final String currentRoomType = roomType;
                                                // Callbacks are delivered on the main thread through
                                                // observeOn, so none of them run on this handler
                                                // thread. The loop does not wait for them, and their
                                                // work may continue after this pass has returned.
                                                VideoCompressor.create("media_codec")
                                                        // create compressor
                                                        .input(new File(messages.get(ii).getTime()))      // input file
                                                        .output(new File(newPath)) // output file
                                                        .compress()     // compress video
                                                        .doOnSubscribe(new rx.functions.Action0() {
                                                            // Empty hook. Nothing happens when the subscription
                                                            // starts.
                                                            @Override
                                                            public void call() {
                                                            }
                                                        })
                                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                                        .subscribe(new rx.Subscriber<VideoCompressor.CompressedVideo>() {
                                                            // Completion needs no action, because all the work
                                                            // happens in onNext or onError.
                                                            @Override
                                                            public void onCompleted() {
                                                            }

                                                            @Override
                                                            public void onNext(final VideoCompressor.CompressedVideo compressedVideo) {
                                                                try {
                                                                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                // A fresh body local to the task. It shadows the
                                                                                // loop's jsonObject for this row.
                                                                                JSONObject jsonObject = new JSONObject();
                                                                                // This runs before the upload, so a failed upload
                                                                                // still leaves the row pointing at the compressed
                                                                                // file at newPath with status 4.
                                                                                messageDatabase.updateMessageStatusAndText(messages.get(currentAwayScore).getAwayTeam(), 4, newPath);
                                                                                // The thumbnail is a MINI_KIND frame taken from the
                                                                                // compressed file at newPath, cropped square by
                                                                                // AppUtils.cropToSquare.
                                                                                Bitmap bitmap = AppUtils.cropToSquare(ThumbnailUtils.createVideoThumbnail(newPath, MediaStore.Images.Thumbnails.MINI_KIND));
                                                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                                                // JPEG at quality 80, written to memory only. No
                                                                                // thumbnail file is created.
                                                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                                                                // Base64.DEFAULT inserts line breaks every 76
                                                                                // characters. The result is sent as the thumb_byte
                                                                                // form field next to the file.
                                                                                String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                                                                                MultipartUploader multipartUploader = new MultipartUploader("https://api.example/upload/api.php", "UTF-8");
                                                                                multipartUploader.addHeader("User-Agent", "CodeJava");
                                                                                multipartUploader.addHeader("Test-Header", "Header-Value");
                                                                                // The video upload differs from the image upload in
                                                                                // its cmd value, "video", and in the extra
                                                                                // thumb_byte field.
                                                                                multipartUploader.addFormField("cmd", "video");
                                                                                multipartUploader.addFormField("jid", AppPreferences.getUsername(OfflineMessageService.this).split("@")[0]);
                                                                                multipartUploader.addFormField("thumb_byte", encodedImage);
                                                                                // Uploads the compressed file, not the original.
                                                                                multipartUploader.addFilePart("uploaded", new File(newPath));
                                                                                // Blocks the pool thread until the server replies.
                                                                                // Any failure here goes to the catch at the end of
                                                                                // run.
                                                                                String response = multipartUploader.finishAndReadResponse();
                                                                                JSONObject jsonObject1 = new JSONObject(response);
                                                                                // A reply without success leaves the row at the
                                                                                // status 4 written above, and no error is raised.
                                                                                if (jsonObject1.optBoolean("success")) {
                                                                                    String serverLink = jsonObject1.optString("link");
                                                                                    // Same move to the server's file name as for images,
                                                                                    // applied to the compressed file at newPath.
                                                                                    File srcFile = new File(Paths.sentDir, newPath.substring(newPath.lastIndexOf("/") + 1, newPath.length()));
                                                                                    File destFile = new File(Paths.sentDir, serverLink.substring(serverLink.lastIndexOf("/") + 1, serverLink.length()));
                                                                                    AppUtils.copyUriToFile(destFile.getAbsolutePath(), Uri.fromFile(srcFile));
                                                                                    srcFile.delete();
                                                                                    // The row's text switches from newPath to the file's
                                                                                    // server-named path.
                                                                                    DatabaseHelper.getInstance(OfflineMessageService.this).updateMessageText(messages.get(currentAwayScore).getAwayTeam(), destFile.getAbsolutePath());
                                                                                    jsonObject.put("type", "video");
                                                                                    jsonObject.put("roomtype", currentRoomType);
                                                                                    jsonObject.put("value", jsonObject1.optString("link"));
                                                                                    jsonObject.put("thumblink", jsonObject1.optString("thumblink"));
                                                                                    jsonObject.put("time", messages.get(currentAwayScore).getTimestamp());
                                                                                    jsonObject.put("banternickname", messages.get(currentAwayScore).getReferee());
                                                                                    jsonObject.put("caption", messages.get(currentAwayScore).getStatus());
                                                                                    jsonObject.put("relatedteam", messages.get(currentAwayScore).getDuration());
                                                                                    jsonObject.put("messageid", messages.get(currentAwayScore).getAwayTeam());
                                                                                    jsonObject.put("username", AppPreferences.getXmppJid(OfflineMessageService.this));
                                                                                    // Routing is the same as on the synchronous paths,
                                                                                    // but the status writes now run on a pool thread,
                                                                                    // alongside whatever the handler thread is doing.
                                                                                    if (messages.get(currentAwayScore).getAwayScore() == 1) {
                                                                                        Message message = new Message(messages.get(currentAwayScore).getMatchId(), Message.Type.chat);
                                                                                        message.setPacketID(messages.get(currentAwayScore).getAwayTeam());
                                                                                        message.setBody(jsonObject.toString());
                                                                                        sender.sendMessage(message, null);
                                                                                    } else if (messages.get(currentAwayScore).getAwayScore() == 2 || messages.get(currentAwayScore).getAwayScore() == 4) {
                                                                                        sender.sendGroupMessage(messages.get(currentAwayScore).getMatchId(), messages.get(currentAwayScore).getAwayTeam(), jsonObject, null);
                                                                                        messageDatabase.updateMessageStatus(messages.get(currentAwayScore).getAwayTeam(), 1);
                                                                                        messageDatabase.updateConversationField(messages.get(currentAwayScore).getMatchId(), 1);
                                                                                        ContactProviderBatch.updateMessageStatus(OfflineMessageService.this, messages.get(currentAwayScore).getAwayTeam(), 1);
                                                                                    } else if (messages.get(currentAwayScore).getAwayScore() == 3) {
                                                                                        JSONObject jsonObject3 = new JSONObject();
                                                                                        jsonObject3.put("relatedteam", messages.get(currentAwayScore).getDuration());
                                                                                        jsonObject3.put("message", jsonObject);
                                                                                        jsonObject3.put("time", messages.get(currentAwayScore).getTimestamp());
                                                                                        jsonObject3.put("username", AppPreferences.getUsername(OfflineMessageService.this));
                                                                                        jsonObject3.put("banternickname", AppPreferences.getBanterNickname(OfflineMessageService.this));
                                                                                        // The fan-update request on this path goes through
                                                                                        // the sender field and not through
                                                                                        // XmppManager.getInstance.
                                                                                        JSONObject jsonObject4 = sender.sendApiRequest("savefanupdates", jsonObject3);
                                                                                        if (jsonObject4.optBoolean("success")) {
                                                                                            messageDatabase.updateMessageStatus(messages.get(currentAwayScore).getAwayTeam(), 1);
                                                                                            messageDatabase.updateConversationField(messages.get(currentAwayScore).getMatchId(), 1);
                                                                                            ContactProviderBatch.updateMessageStatus(OfflineMessageService.this, messages.get(currentAwayScore).getAwayTeam(), 1);
                                                                                        }
                                                                                    }
                                                                                    // The link fields are stored last, after routing,
                                                                                    // regardless of the fan-update reply.
                                                                                    messageDatabase.updateMessageFields(messages.get(currentAwayScore).getAwayTeam(), jsonObject1.optString("link"), jsonObject1.optString("thumblink"));
                                                                                    // The pre-compression original is deleted only after
                                                                                    // a successful upload. If the upload fails, the
                                                                                    // original stays in place.
                                                                                    if (new File(messages.get(currentAwayScore).getTime()).exists()) {
                                                                                        new File(messages.get(currentAwayScore).getTime()).delete();
                                                                                    }
                                                                                }
                                                                            } catch (Exception e) {
                                                                                // Catches any exception in the task, including
                                                                                // JSONException. The nested checks hold for every
                                                                                // row that reaches this path, so a row that was set
                                                                                // to status 4 before the upload is moved to status 7
                                                                                // here.
                                                                                isSending = false;
                                                                                if (MessageTable.isTypeSevenOrEight(messages.get(currentAwayScore).getRound())) {
                                                                                    if (MessageTable.isEvenType(messages.get(currentAwayScore).getRound())) {
                                                                                        messageDatabase.updateMessageStatus(messages.get(currentAwayScore).getAwayTeam(), 7);
                                                                                        messageDatabase.updateConversationField(messages.get(currentAwayScore).getMatchId(), 7);
                                                                                        ContactProviderBatch.updateMessageStatus(OfflineMessageService.this, messages.get(currentAwayScore).getAwayTeam(), 7);
                                                                                    }
                                                                                }
                                                                                // The stack trace is printed after the status
                                                                                // writes, so the row is marked even if printing
                                                                                // fails.
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                                } catch (Exception e) {
                                                                    // Catches only a failure to submit the task, such as
                                                                    // a rejected execution. Errors inside run are
                                                                    // handled above.
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            // Failure callback. The original is copied unchanged
                                                            // to newPath and the row is pointed at it with
                                                            // status 4. It is uploaded and sent by the next pass,
                                                            // which is asked for at once.
                                                            @Override
                                                            public void onError(Throwable e) {
                                                                // Runs on the main thread because of observeOn, so
                                                                // the full-size copy below also happens on the main
                                                                // thread.
                                                                e.printStackTrace();
                                                                // Copies the uncompressed original, so a failed
                                                                // compression still leaves a video at newPath, at
                                                                // the original's size.
                                                                copyUriToFile(newPath, Uri.parse(messages.get(currentAwayScore).getTime()));
                                                                messageDatabase.updateMessageStatusAndText(messages.get(currentAwayScore).getAwayTeam(), 4, newPath);
                                                                sender.startOfflineMessageService();
                                                            }
                                                        });
                                            } else {
                                                // No network for a large video: the row is marked
                                                // with status 7 without compressing, and the source
                                                // file stays where it is.
                                                if (MessageTable.isTypeSevenOrEight(messages.get(ii).getRound())) {
                                                    if (MessageTable.isEvenType(messages.get(ii).getRound())) {
                                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 7);
                                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 7);
                                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 7);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Video with homeScore 4: uploads getTime() as it is. The
                                    // network is checked again first, and the thumbnail is made
                                    // from the same file.
                                    if (messages.get(ii).getHomeScore() == 4) {
                                        try {
                                            if (TrafficStatsHelper.isNetworkConnected(this)) {
                                                // Uses the same crop, quality 80 and Base64 steps as
                                                // the compressed path, but reads from getTime().
                                                Bitmap bitmap = AppUtils.cropToSquare(ThumbnailUtils.createVideoThumbnail(messages.get(ii).getTime(), MediaStore.Images.Thumbnails.MINI_KIND));
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                                String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                                                MultipartUploader multipartUploader = new MultipartUploader("https://api.example/upload/api.php", "UTF-8");
                                                multipartUploader.addHeader("User-Agent", "CodeJava");
                                                multipartUploader.addHeader("Test-Header", "Header-Value");
                                                multipartUploader.addFormField("cmd", "video");
                                                multipartUploader.addFormField("jid", AppPreferences.getUsername(this).split("@")[0]);
                                                multipartUploader.addFormField("thumb_byte", encodedImage);
                                                // Uploads the stored file directly. No copy to a
                                                // generated name is made on this path.
                                                multipartUploader.addFilePart("uploaded", new File(messages.get(ii).getTime()));
                                                String response = multipartUploader.finishAndReadResponse();
                                                JSONObject json = new JSONObject(response);
                                                // A reply without success leaves the row unchanged
                                                // and raises no error.
                                                if (json.optBoolean("success")) {
                                                    String serverLink = json.optString("link");
                                                    // The rename looks in sentDir for the last path
                                                    // segment of getTime(). For example, getTime()
                                                    // "/a/sent/v3.mp4" gives sentDir/v3.mp4.
                                                    File srcFile = new File(Paths.sentDir, messages.get(ii).getTime().substring(messages.get(ii).getTime().lastIndexOf("/") + 1, messages.get(ii).getTime().length()));
                                                    File destFile = new File(Paths.sentDir, serverLink.substring(serverLink.lastIndexOf("/") + 1, serverLink.length()));
                                                    AppUtils.copyUriToFile(destFile.getAbsolutePath(), Uri.fromFile(srcFile));
                                                    srcFile.delete();
                                                    // The row's text now names the server-named copy in
                                                    // sentDir.
                                                    DatabaseHelper.getInstance(this).updateMessageText(messages.get(ii).getAwayTeam(), destFile.getAbsolutePath());
                                                    jsonObject.put("type", "video");
                                                    jsonObject.put("roomtype", roomType);
                                                    jsonObject.put("value", json.optString("link"));
                                                    jsonObject.put("thumblink", json.optString("thumblink"));
                                                    jsonObject.put("time", messages.get(ii).getTimestamp());
                                                    jsonObject.put("banternickname", messages.get(ii).getReferee());
                                                    jsonObject.put("caption", messages.get(ii).getStatus());
                                                    jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                                    jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                                    jsonObject.put("username", AppPreferences.getXmppJid(this));

                                                    // Same three routes, with no LocationData for media.
                                                    if (messages.get(ii).getAwayScore() == 1) {
                                                        Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                                        message.setPacketID(messages.get(ii).getAwayTeam());
                                                        message.setBody(jsonObject.toString());
                                                        sender.sendMessage(message, null);
                                                    } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                                        sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                                    } else if (messages.get(ii).getAwayScore() == 3) {
                                                        JSONObject jsonObject1 = new JSONObject();
                                                        jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                                        jsonObject1.put("message", jsonObject);
                                                        jsonObject1.put("time", messages.get(ii).getTimestamp());
                                                        jsonObject1.put("username", AppPreferences.getUsername(this));
                                                        jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                                        // The fan-update request goes through
                                                        // XmppManager.getInstance(this) here, as on the
                                                        // synchronous image paths.
                                                        JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                                        if (jsonObject2.optBoolean("success")) {
                                                            messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                            messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                            ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                                        }
                                                    }
                                                    // Link fields are stored after routing, as on the
                                                    // other upload paths.
                                                    messageDatabase.updateMessageFields(messages.get(ii).getAwayTeam(), json.optString("link"), json.optString("thumblink"));
                                                }
                                            } else {
                                                // The network went down after the pass began, so the
                                                // flag is cleared and the row marked with status 7.
                                                // This check also accepts isTypeFiveOrSix rounds,
                                                // but a row here has already failed that test in the
                                                // chain above.
                                                isSending = false;
                                                if (MessageTable.isTypeFiveOrSix(messages.get(ii).getRound()) || MessageTable.isTypeSevenOrEight(messages.get(ii).getRound())) {
                                                    if (MessageTable.isEvenType(messages.get(ii).getRound())) {
                                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 7);
                                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 7);
                                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 7);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Unlike the image homeScore 4 path, which catches
                                            // only IOException, this catch takes every exception,
                                            // JSONException included, and marks status 7.
                                            isSending = false;
                                            if (MessageTable.isTypeSevenOrEight(messages.get(ii).getRound())) {
                                                if (MessageTable.isEvenType(messages.get(ii).getRound())) {
                                                    messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 7);
                                                    messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 7);
                                                    ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 7);
                                                }
                                            }
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Any other homeScore: nothing is uploaded. The stored
                                        // link from getVenue and the thumbnail link from getDate
                                        // are resent.
                                        jsonObject.put("type", "video");
                                        jsonObject.put("roomtype", roomType);
                                        jsonObject.put("value", messages.get(ii).getVenue());
                                        jsonObject.put("thumblink", messages.get(ii).getDate());
                                        jsonObject.put("time", messages.get(ii).getTimestamp());
                                        jsonObject.put("banternickname", messages.get(ii).getReferee());
                                        jsonObject.put("caption", messages.get(ii).getStatus());
                                        jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                        jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                        jsonObject.put("username", AppPreferences.getXmppJid(this));
                                        // Resend routing matches the other media types. Only group
                                        // and successful fan-update sends write a status.
                                        if (messages.get(ii).getAwayScore() == 1) {
                                            Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                            message.setPacketID(messages.get(ii).getAwayTeam());
                                            message.setBody(jsonObject.toString());
                                            sender.sendMessage(message, null);
                                        } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                            sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                            messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                            messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                            ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                        } else if (messages.get(ii).getAwayScore() == 3) {
                                            JSONObject jsonObject1 = new JSONObject();
                                            jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                            jsonObject1.put("message", jsonObject);
                                            jsonObject1.put("time", messages.get(ii).getTimestamp());
                                            jsonObject1.put("username", AppPreferences.getUsername(this));
                                            jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                            JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                            if (jsonObject2.optBoolean("success")) {
                                                messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                            }
                                        }
                                    }
                                }
                            } else if (MessageTable.isTypeElevenOrTwelve(messages.get(ii).getRound())) {
                                // Documents have no try of their own. An upload, I/O or JSON
                                // failure goes to the outer catch, which logs it and leaves the
                                // row's status as it was. doctype is taken from
                                // MediaTypeUtils.getFileType on the file path.
                                if (messages.get(ii).getHomeScore() == 4) {
                                    // Document upload. doctype is sent as its own form field
                                    // before jid and the file part.
                                    MultipartUploader multipartUploader = new MultipartUploader("https://api.example/upload/api.php", "UTF-8");
                                    multipartUploader.addHeader("User-Agent", "CodeJava");
                                    multipartUploader.addHeader("Test-Header", "Header-Value");
                                    multipartUploader.addFormField("cmd", "document");
                                    multipartUploader.addFormField("doctype", MediaTypeUtils.getFileType(messages.get(ii).getTime()));
                                    multipartUploader.addFormField("jid", AppPreferences.getUsername(this).split("@")[0]);
                                    // Uploads getTime() as it is. A missing file throws into the
                                    // per-row catch and leaves the status unchanged.
                                    multipartUploader.addFilePart("uploaded", new File(messages.get(ii).getTime()));
                                    String response = multipartUploader.finishAndReadResponse();
                                    JSONObject json = new JSONObject(response);
                                    // A reply without success leaves the row unchanged.
                                    if (json.optBoolean("success")) {
                                        String serverLink = json.optString("link");
                                        // Same sentDir lookup by the last segment of getTime() as
                                        // on the other homeScore 4 paths.
                                        File srcFile = new File(Paths.sentDir, messages.get(ii).getTime().substring(messages.get(ii).getTime().lastIndexOf("/") + 1, messages.get(ii).getTime().length()));
                                        File destFile = new File(Paths.sentDir, serverLink.substring(serverLink.lastIndexOf("/") + 1, serverLink.length()));
                                        AppUtils.copyUriToFile(destFile.getAbsolutePath(), Uri.fromFile(srcFile));
                                        srcFile.delete();
                                        DatabaseHelper.getInstance(this).updateMessageText(messages.get(ii).getAwayTeam(), destFile.getAbsolutePath());
                                        // The document body has no thumblink key. caption and the
                                        // other keys match the media bodies.
                                        jsonObject.put("type", "document");
                                        jsonObject.put("roomtype", roomType);
                                        jsonObject.put("value", json.optString("link"));
                                        jsonObject.put("time", messages.get(ii).getTimestamp());
                                        jsonObject.put("banternickname", messages.get(ii).getReferee());
                                        jsonObject.put("caption", messages.get(ii).getStatus());
                                        jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                        jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                        jsonObject.put("username", AppPreferences.getXmppJid(this));
                                        if (messages.get(ii).getAwayScore() == 1) {
                                            Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                            message.setPacketID(messages.get(ii).getAwayTeam());
                                            message.setBody(jsonObject.toString());
                                            sender.sendMessage(message, null);
                                        } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                            sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                            messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                            messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                            ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                        } else if (messages.get(ii).getAwayScore() == 3) {
                                            JSONObject jsonObject1 = new JSONObject();
                                            jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                            jsonObject1.put("message", jsonObject);
                                            jsonObject1.put("time", messages.get(ii).getTimestamp());
                                            jsonObject1.put("username", AppPreferences.getUsername(this));
                                            jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                            JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                            if (jsonObject2.optBoolean("success")) {
                                                messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                            }
                                        }
                                        // If the reply lacks thumblink, optString stores an empty
                                        // string for it.
                                        messageDatabase.updateMessageFields(messages.get(ii).getAwayTeam(), json.optString("link"), json.optString("thumblink"));
                                    }
                                } else {
                                    // Any other homeScore: the stored link from getVenue is resent
                                    // with no upload and no thumbnail key.
                                    jsonObject.put("type", "document");
                                    jsonObject.put("roomtype", roomType);
                                    jsonObject.put("value", messages.get(ii).getVenue());
                                    jsonObject.put("time", messages.get(ii).getTimestamp());
                                    jsonObject.put("banternickname", messages.get(ii).getReferee());
                                    jsonObject.put("caption", messages.get(ii).getStatus());
                                    jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                    jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                    jsonObject.put("username", AppPreferences.getXmppJid(this));
                                    // Resend routing is the same as for documents that were
                                    // uploaded.
                                    if (messages.get(ii).getAwayScore() == 1) {
                                        Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                        message.setPacketID(messages.get(ii).getAwayTeam());
                                        message.setBody(jsonObject.toString());
                                        sender.sendMessage(message, null);
                                    } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                        sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                    } else if (messages.get(ii).getAwayScore() == 3) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                        jsonObject1.put("message", jsonObject);
                                        jsonObject1.put("time", messages.get(ii).getTimestamp());
                                        jsonObject1.put("username", AppPreferences.getUsername(this));
                                        jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                        JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                        if (jsonObject2.optBoolean("success")) {
                                            messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                            messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                            ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                        }
                                    }
                                }
                            } else if (MessageTable.isTypeNineOrTen(messages.get(ii).getRound())) {
                                // Audio with homeScore 4 is uploaded with cmd "audio" and no
                                // thumbnail. Like documents, it has no inner try, so failures
                                // reach the per-row catch and leave the status unchanged.
                                if (messages.get(ii).getHomeScore() == 4) {
                                    MultipartUploader multipartUploader = new MultipartUploader("https://api.example/upload/api.php", "UTF-8");
                                    multipartUploader.addHeader("User-Agent", "CodeJava");
                                    multipartUploader.addHeader("Test-Header", "Header-Value");
                                    multipartUploader.addFormField("cmd", "audio");
                                    multipartUploader.addFormField("jid", AppPreferences.getUsername(this).split("@")[0]);
                                    multipartUploader.addFilePart("uploaded", new File(messages.get(ii).getTime()));
                                    // Blocks until the server replies. An unparsable reply throws
                                    // JSONException into the per-row catch.
                                    String response = multipartUploader.finishAndReadResponse();
                                    JSONObject json = new JSONObject(response);
                                    if (json.optBoolean("success")) {
                                        String serverLink = json.optString("link");
                                        // The last segment of getTime() names the file in sentDir
                                        // that is moved to the server's name.
                                        File srcFile = new File(Paths.sentDir, messages.get(ii).getTime().substring(messages.get(ii).getTime().lastIndexOf("/") + 1, messages.get(ii).getTime().length()));
                                        File destFile = new File(Paths.sentDir, serverLink.substring(serverLink.lastIndexOf("/") + 1, serverLink.length()));
                                        AppUtils.copyUriToFile(destFile.getAbsolutePath(), Uri.fromFile(srcFile));
                                        srcFile.delete();
                                        DatabaseHelper.getInstance(this).updateMessageText(messages.get(ii).getAwayTeam(), destFile.getAbsolutePath());
                                        // The audio body has no thumblink key, but the row's
                                        // thumblink field is still written below, from optString.
                                        jsonObject.put("type", "audio");
                                        jsonObject.put("roomtype", roomType);
                                        jsonObject.put("value", json.optString("link"));
                                        jsonObject.put("banternickname", messages.get(ii).getReferee());
                                        jsonObject.put("time", messages.get(ii).getTimestamp());
                                        jsonObject.put("caption", messages.get(ii).getStatus());
                                        jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                        jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                        jsonObject.put("username", AppPreferences.getXmppJid(this));
                                        // Same three routes. No status is written for the chat
                                        // route.
                                        if (messages.get(ii).getAwayScore() == 1) {
                                            Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                            message.setPacketID(messages.get(ii).getAwayTeam());
                                            message.setBody(jsonObject.toString());
                                            sender.sendMessage(message, null);
                                        } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                            sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                            messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                            messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                            ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                        } else if (messages.get(ii).getAwayScore() == 3) {
                                            JSONObject jsonObject1 = new JSONObject();
                                            jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                            jsonObject1.put("message", jsonObject);
                                            jsonObject1.put("time", messages.get(ii).getTimestamp());
                                            jsonObject1.put("username", AppPreferences.getUsername(this));
                                            jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                            JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                            if (jsonObject2.optBoolean("success")) {
                                                messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                                messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                                ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                            }
                                        }
                                        // Link fields are stored after routing, whatever the
                                        // fan-update reply was.
                                        messageDatabase.updateMessageFields(messages.get(ii).getAwayTeam(), json.optString("link"), json.optString("thumblink"));
                                    }
                                } else {
                                    // Any other homeScore: the stored audio link from getVenue is
                                    // resent with no upload.
                                    jsonObject.put("type", "audio");
                                    jsonObject.put("roomtype", roomType);
                                    jsonObject.put("value", messages.get(ii).getVenue());
                                    jsonObject.put("banternickname", messages.get(ii).getReferee());
                                    jsonObject.put("time", messages.get(ii).getTimestamp());
                                    jsonObject.put("caption", messages.get(ii).getStatus());
                                    jsonObject.put("relatedteam", messages.get(ii).getDuration());
                                    jsonObject.put("messageid", messages.get(ii).getAwayTeam());
                                    jsonObject.put("username", AppPreferences.getXmppJid(this));
                                    // Resent audio uses the same routing as the uploaded audio.
                                    if (messages.get(ii).getAwayScore() == 1) {
                                        Message message = new Message(messages.get(ii).getMatchId(), Message.Type.chat);
                                        message.setPacketID(messages.get(ii).getAwayTeam());
                                        message.setBody(jsonObject.toString());
                                        sender.sendMessage(message, null);
                                    } else if (messages.get(ii).getAwayScore() == 2 || messages.get(ii).getAwayScore() == 4) {
                                        sender.sendGroupMessage(messages.get(ii).getMatchId(), messages.get(ii).getAwayTeam(), jsonObject, null);
                                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                    } else if (messages.get(ii).getAwayScore() == 3) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("relatedteam", messages.get(ii).getDuration());
                                        jsonObject1.put("message", jsonObject);
                                        jsonObject1.put("time", messages.get(ii).getTimestamp());
                                        jsonObject1.put("username", AppPreferences.getUsername(this));
                                        jsonObject1.put("banternickname", AppPreferences.getBanterNickname(this));
                                        JSONObject jsonObject2 = XmppManager.getInstance(this).sendApiRequest("savefanupdates", jsonObject1);
                                        if (jsonObject2.optBoolean("success")) {
                                            messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 1);
                                            messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 1);
                                            ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 1);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Per-row catch. It logs, clears isSending and continues with the next
                        // row. No status is written, so a row that fails here keeps the status it
                        // had, such as a status 4 set before an upload.
                        e.printStackTrace();
                        isSending = false;
                    }
                    if (ii == messages.size()) {
                        isSending = false;
                    }
                }
            }
        } else {
            // No network: nothing is sent, but the queue is still read so that media rows can be
            // marked.
            isSending = false;

            // The full pending list is read even though nothing is sent in this branch.
            ArrayList<MatchInfo> messages = messageDatabase.getPendingMessages();
            for (int ii = 0; ii < messages.size(); ii++) {
                // Only isTypeFiveOrSix and isTypeSevenOrEight rounds that also pass isEvenType get
                // status 7. Text, location, document and audio rows are left unchanged.
                if (MessageTable.isTypeFiveOrSix(messages.get(ii).getRound()) || MessageTable.isTypeSevenOrEight(messages.get(ii).getRound())) {
                    if (MessageTable.isEvenType(messages.get(ii).getRound())) {
                        // The write order is the same as on the send paths: message row,
                        // conversation, then ContactProviderBatch.
                        messageDatabase.updateMessageStatus(messages.get(ii).getAwayTeam(), 7);
                        messageDatabase.updateConversationField(messages.get(ii).getMatchId(), 7);
                        ContactProviderBatch.updateMessageStatus(this, messages.get(ii).getAwayTeam(), 7);
                    }
                }
            }
        }
    }

    /**
     * Every bind receives the same LocalBinder. Binding does not start a pass; only onStartCommand
     * does.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Android calls this once before any onStartCommand, so handler, sender and messageDatabase
     * are set before the first intent arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("OfflineMessageService");
        // The thread must be started before getLooper. getLooper blocks until the thread has
        // prepared its looper and returns null for a thread that was never started.
        thread.start();

        looper = thread.getLooper();
        // Every intent from onStartCommand is handled on this one thread, in arrival order.
        handler = new MessageHandler(looper);

        // Both are obtained through getInstance, with this service as the context.
        sender = XmppManager.getInstance(this);
        messageDatabase = DatabaseHelper.getInstance(this);
    }

    /**
     * Tears down the XMPP manager and the handler thread when the service ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces the main thread's StrictMode policy with one that permits everything, before
        // sender.destroy() runs on that thread. The policy is not restored afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Ends the XMPP manager obtained in onCreate.
        sender.destroy();
        // quit discards any messages still queued, so start intents not yet handled are dropped.
        // Upload tasks already on the thread pool keep running.
        looper.quit();
    }

    /**
     * Queues the intent for the handler thread and returns at once, so the caller never waits for
     * a pass to run.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        android.os.Message message = handler.obtainMessage();
        // arg1 carries startId, but handleMessage does not read it, and this class never calls
        // stopSelf, so the service keeps running between passes.
        message.arg1 = startId;
        message.obj = intent;
        handler.sendMessage(message);
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again with a null intent, which handleMessage treats as a send request.
        return START_STICKY;
    }
}
