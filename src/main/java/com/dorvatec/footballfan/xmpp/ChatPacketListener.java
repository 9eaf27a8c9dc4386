/*
 * Handles each incoming XMPP group-chat message and turns it into local app actions. It first
 * drops packets from the user's own resource, whether live or named in a delay element, and
 * packets from rooms whose can-join value is 2. Body-less packets then become team-name updates or
 * chat-state broadcasts. JSON bodies get a room type from the payload, the database or a
 * getroomdetails server request. Only when the room's chat-available value is 1 do content types
 * become MESSAGE_RECEIVED intents for MessageService, while header payloads change room members
 * and block state through ContactProviderBatch, send local broadcasts and start notice intents,
 * followed by a delivery receipt.
 */
package com.dorvatec.footballfan.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.model.MatchInfo;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.CacheDirs;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A packet that is not a Message fails the cast in processPacket and is caught by the outer
 * handler, which only prints it. The isSenderBlocked field is the only per-packet state, and it is
 * refreshed on each call before anything reads it.
 */
public class ChatPacketListener implements PacketListener {

    /**
     * Action for chat-state updates of the open chat, also used for the "closed" status on group
     * deletion. It is built by plain concatenation with no separator, so it reads
     * com.dorvatec.footballfan.xmpp.ChatPacketListenerChatStatusBroadcast; receivers must register
     * this constant rather than a hand-written string.
     */
    public static final String chatStatusBroadcast = ChatPacketListener.class.getName()
            + "ChatStatusBroadcast";

    /**
     * Action for chat-state updates of chats that are not the active one. Unlike
     * chatStatusBroadcast, it carries the bare room address under the From extra, so receivers can
     * tell which conversation the status belongs to.
     */
    public static final String chatStatusConversionBroadcast = ChatPacketListener.class.getName()
            + "ChatStatusConversionBroadcast";

    /**
     * Sent only on a deletegroup header, with value 2 under the extra_avaialblestatus key and the
     * room's bare address as From.
     */
    public static final String chatAvailableBroadcast = ChatPacketListener.class.getName()
            + "ChatAvailableBroadcast";

    /**
     * Sent with no extras after each membership or block change in a room, so receivers must
     * reload their own data rather than read anything from the intent.
     */
    public static final String chatOnResumeBroadcast = ChatPacketListener.class.getName()
            + "ChatOnResumeBroadcast";

    private static final String tag = ChatPacketListener.class.getSimpleName();

    /**
     * Used for every database, preference, resource, service-start and local-broadcast call; it is
     * held for the listener's whole lifetime.
     */
    private Context context;

    /**
     * Result of the room user status lookup for the current packet. Because it is a field rather
     * than a local, each processPacket call overwrites it before any branch reads it, so a value
     * left from an earlier packet is never used.
     */
    private boolean isSenderBlocked = false;

    /**
     * Only stores the context; no connection or database work happens until a packet arrives.
     */
    public ChatPacketListener(Context context) {
        this.context = context;
    }

    /**
     * Copies each LocationData extension of the message into the intent and forces Type to 3.
     * Callers invoke it after putting their own Type, so a text message (Type 1) that carries a
     * location reaches MessageService as Type 3. With several LocationData extensions the last one
     * wins, because putExtra overwrites the same keys.
     */
    private void attachLocation(Intent msgIntent, Message message) {
        Collection<PacketExtension> packet_Extensions = message.getExtensions();
        // A message without an extension collection leaves the intent untouched.
        if (packet_Extensions == null)
            return;
        Iterator iterator = packet_Extensions.iterator();
        while (iterator.hasNext()) {
            PacketExtension packetExtension = (PacketExtension) iterator.next();
            // Other extension kinds, such as delay or chat-state elements, are skipped.
            if (packetExtension instanceof LocationData) {
                msgIntent.putExtra("com.dorvatec.footballfan.Location", (LocationData) packetExtension);
                msgIntent.putExtra("com.dorvatec.footballfan.Type", 3);
            }
        }
    }

    /**
     * Refreshes the stored member count for a room by asking the server for its user list through
     * XmppManager's getbanterroomusers request and saving the array length; a reply whose
     * responseData holds 12 entries sets the fan count to 12. Any failure, including a missing
     * array, is caught and printed, leaving the stored count as it was.
     */
    private void updateRoomUserCount(String roomid) {
        try {
            JSONObject object = new JSONObject();
            object.put("roomid", roomid);
            JSONObject jsonObject = XmppManager.getInstance(context).
                    sendApiRequest("getbanterroomusers", object);
            // Only a successful reply updates the count; an unsuccessful one is ignored without
            // logging.
            if (jsonObject.optBoolean("success")) {
                JSONArray jsonArray = jsonObject.optJSONArray("responseData");
                ContactProviderBatch.updateFanCount(context, roomid, jsonArray.length());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole pipeline for one packet in this order: storage setup, sender extraction, self
     * and room filters, body-less handling, JSON parsing, room type resolution, the chat-available
     * gate, per-type dispatch and the delivery receipt. Each early return drops the packet without
     * a receipt. Any exception outside the inner catches ends in the outer catch, which prints it
     * and stops handling that packet.
     */
    @Override
    public void processPacket(final Packet packet) {
        try {
            // App directories are created only when both read and write external storage are
            // granted; otherwise the step is skipped and the message is still processed. The
            // separate try keeps a failure here from stopping message handling.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                CacheDirs.createAppDirectories();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Any non-Message packet throws ClassCastException here and is dropped by the outer
            // catch.
            Message message = (Message) packet;

            // An empty sender means no usable delay origin was found; every later use then falls
            // back to the resource part of From.
            String sender = "";
            try {
                // For delayed messages, the XEP-0203 delay element's from attribute names the
                // origin, and it replaces the resource of the current From as the sender.
                DelayInformation inf = (DelayInformation) packet.getExtension("delay", "urn:xmpp:delay");
                if (inf != null && inf.getFrom() != null) {
                    // Picks a part by how many slash-separated pieces there are. "user1@host" (1
                    // piece) and "user1@host/phone" (2) both give "user1@host", while
                    // "room@conf/user1@host/phone" (3) gives the middle "user1@host". Four or more
                    // pieces leave sender empty.
                    if (inf.getFrom().split("/").length == 1)
                        sender = inf.getFrom().split("/")[0];
                    else if (inf.getFrom().split("/").length == 2)
                        sender = inf.getFrom().split("/")[0];
                    else if (inf.getFrom().split("/").length == 3)
                        sender = inf.getFrom().split("/")[1];
                }
            } catch (Exception e) {
                // A failure while reading the delay element leaves sender empty, so the packet is
                // still handled using its From resource.
                e.printStackTrace();
            }

            // only messages from another occupant's resource are handled
            if (message.getFrom().split("/").length <= 1
                    || message.getFrom().split("/")[1].split("@")[0].equalsIgnoreCase(AppPreferences.getUsername(context)))
                return;

            // Drops delayed copies of the user's own messages. The local part of the delay sender
            // is compared case-insensitively with the stored username, so "User1@host" matches the
            // username "user1".
            if (!sender.equals("")) {
                if (sender.split("@")[0].equalsIgnoreCase(AppPreferences.getUsername(context)))
                    return;
            }


            // A room whose can-join value in the local database is 2 has every packet dropped,
            // including chat states and subjects, before anything else is done with it.
            if((DatabaseHelper.getInstance(context)).getCanJoin(StringUtils.parseBareAddress(message.getFrom())) == 2) {
                return;
            }



            // A packet without a body is either a subject change or a chat-state notification.
            // Neither reaches MessageService, and no delivery receipt is sent for it.
            if (message.getBody() == null) {

                // check subject
                if (message.getSubject() != null) {
                    // The room part of From, before the first slash, receives the subject as its
                    // new team name.
                    ContactProviderBatch.updateTeamName(context,
                            message.getFrom().split("/")[0], message.getSubject());
                    // Subject packets stop here, so they produce no chat-state broadcast.
                    return;
                }

                // The broadcast used depends on whether MessageService reports this bare room
                // address as the active chat.
                if (MessageService
                        .isActiveChat(StringUtils.parseBareAddress(message
                                .getFrom()))) {
                    Intent bindIntent = null;
                    // Chat states are detected by searching the serialized XML text rather than by
                    // reading the extension, so the check depends only on the state name appearing
                    // in that text.
                    String messageDump = message.toXML().toString();
                    // composing is tested first, so a packet whose XML contains it reports typing
                    // even if another state name also appears.
                    if (messageDump
                            .contains(ChatState.composing.toString())) {
                        bindIntent = new Intent(
                                chatStatusBroadcast);
                        bindIntent.putExtra(
                                "extra_chatstatus",
                                "typing...");

                        LocalBroadcastManager.getInstance(
                                context).sendBroadcast(bindIntent);
                    } else if (messageDump.contains("<" + ChatState.active
                            .toString())) {
                        // The active test looks for "<active" including the opening bracket, so an
                        // "<inactive" element does not match and falls through to the empty status
                        // below.
                        bindIntent = new Intent(
                                chatStatusBroadcast);

                        bindIntent.putExtra(
                                "extra_chatstatus",
                                "online");
                        LocalBroadcastManager.getInstance(
                                context).sendBroadcast(bindIntent);
                    } else {
                        // Any other state, such as paused or inactive, clears the status with an
                        // empty string.
                        bindIntent = new Intent(
                                chatStatusBroadcast);

                        bindIntent.putExtra(
                                "extra_chatstatus", "");
                        LocalBroadcastManager.getInstance(
                                context).sendBroadcast(bindIntent);
                    }
                } else {
                    // For a chat that is not open, only typing and cleared states are sent; here
                    // active maps to the cleared status, unlike in the open-chat branch.
                    Intent bindIntent = null;
                    if (message.toXML().toString()
                            .contains(ChatState.composing.toString())) {
                        bindIntent = new Intent(
                                chatStatusConversionBroadcast);
                        // The bare room address lets receivers match the status to one
                        // conversation.
                        bindIntent.putExtra(
                                "com.dorvatec.footballfan.From",
                                StringUtils.parseBareAddress(message
                                        .getFrom()));

                        bindIntent.putExtra(
                                "extra_chatstatus",
                                "typing...");
                        LocalBroadcastManager.getInstance(
                                context).sendBroadcast(bindIntent);

                    } else {
                        bindIntent = new Intent(
                                chatStatusConversionBroadcast);
                        bindIntent.putExtra(
                                "com.dorvatec.footballfan.From",
                                StringUtils.parseBareAddress(message
                                        .getFrom()));

                        bindIntent.putExtra(
                                "extra_chatstatus", "");
                        LocalBroadcastManager.getInstance(
                                context).sendBroadcast(bindIntent);

                    }
                }

                // Ends body-less handling, so the JSON parsing below only sees packets that have a
                // body.
                return;
            }
            JSONObject messageObject;
            try {
                // Bodies must be JSON objects; a plain-text body fails to parse, is printed and is
                // dropped without a receipt.
                messageObject = new JSONObject(message.getBody());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The value field holds the text, media link or notice text for every type handled
            // below. A payload without it is ignored entirely, including header notices.
            if(!messageObject.has("value"))
                return;

            // The sender counts as blocked when the stored room user status for this room and for
            // the local user's full address is 3. That address is the stored username with a fixed
            // chat domain appended, so it must match the form in which room users were saved.
            isSenderBlocked = DatabaseHelper.
                    getInstance(context).
                    getRoomUserStatus(StringUtils.parseBareAddress(message.getFrom().split("/")[0]),
                            AppPreferences.getUsername(context)+"@chat.service.example") == 3;

            // Contact type is resolved in up to three steps, stopping at the first non-zero
            // result: the payload's roomtype, then the local database, then a server request.
            // banter gives 2, fanupdate gives 3 and group gives 4; any other roomtype keeps 0.
            int contactType = 0;
            if (messageObject.optString("roomtype").equals("banter"))
                contactType = 2;
            else if (messageObject.optString("roomtype").equals("fanupdate"))
                contactType = 3;
            else if (messageObject.optString("roomtype").equals("group"))
                contactType = 4;

            if (contactType == 0) {
                // Uses the room part of From directly, since the split has already removed the
                // resource.
                contactType = DatabaseHelper.getInstance(context).getContactType(
                        message.getFrom().split("/")[0]);
            }
            // Only rooms unknown to both the payload and the database cost a network round trip.
            // sendApiRequest returns the reply directly, so this packet waits for it.
            if (contactType == 0) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("roomid", message.getFrom().split("/")[0]);
                JSONObject jsonObject = XmppManager.getInstance(context).
                        sendApiRequest("getroomdetails", jsonObj);
                JSONArray jsonArray = jsonObject.optJSONArray("responseData");
                // On success, the roomtype of the first responseData entry decides the type. An
                // unsuccessful reply keeps 0, and a missing or empty array throws into the outer
                // catch, which drops the packet.
                if (jsonObject.optBoolean("success")) {
                    if (jsonArray.optJSONObject(0).optString("roomtype").equals("banter"))
                        contactType = 2;
                    else if (jsonArray.optJSONObject(0).optString("roomtype").equals("fanupdate"))
                        contactType = 3;
                    else if (jsonArray.optJSONObject(0).optString("roomtype").equals("group"))
                        contactType = 4;
                }
            }

            // Everything below, including the delivery receipt, runs only when this value is 1.
            // Any other value drops the JSON message silently, with no receipt.
            int chatavailable = (DatabaseHelper.getInstance(context)).
                    getChatAvailable(StringUtils.parseBareAddress(message.getFrom().
                            split("/")[0]));



            if (chatavailable == 1) {

                // Every content branch requires the sender not to be blocked. A blocked sender's
                // content message matches no branch, yet the delivery receipt after the chain is
                // still sent for it.
                if (messageObject.optString("type").equals("text") && !isSenderBlocked) {

                    // Starts empty, so a reply id with no stored match leaves filePath null.
                    List<MatchInfo> listMatchInfo = new ArrayList<MatchInfo>();


                    // reply_messageid is looked up in the local database; optString yields an
                    // empty string when the field is absent.
                    if ((DatabaseHelper.getInstance(context)).messageIdExists(messageObject.optString("reply_messageid")))
                        listMatchInfo = (DatabaseHelper.getInstance(context)).getMessagesByMessageId(messageObject.optString("reply_messageid"));


                    String filePath = null;


                    // Only the first match is used when several stored messages share the id.
                    if (listMatchInfo.size() > 0) {

                        MatchInfo mInfo = listMatchInfo.get(0);

                        // The first stored match's getTime() value travels as the FilePath extra
                        // of this reply.
                        filePath = mInfo.getTime();

                    }

                    // Text messages go to MessageService as Type 1, with the raw value as the body
                    // and the reply fields copied through. Absent numeric fields arrive as 0,
                    // because optLong and optInt default to 0.
                    Intent msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null, context,
                            MessageService.class);
                    msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(message.getFrom().
                            split("/")[0]));
                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", messageObject.optString("value"));
                    msgIntent.putExtra("com.dorvatec.footballfan.Type", 1);
                    msgIntent.putExtra("com.dorvatec.footballfan.msgid", message.getPacketID());
                    msgIntent.putExtra("com.dorvatec.footballfan.time", messageObject.optLong("time"));
                    msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", messageObject.optInt("relatedteam"));
                    msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", contactType);
                    msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                    msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", messageObject.optString("banternickname"));
                    // Sender rule shared by every content branch. With no delay sender, the bare
                    // form of the From resource is used, so "room@conf/user1@host" yields
                    // "user1@host"; otherwise the delay sender up to any slash is used.
                    msgIntent.putExtra("com.dorvatec.footballfan.sender", sender.equals("") ? StringUtils.parseBareAddress(message.getFrom().split("/")[1]) : sender.split("/")[0]);
                    msgIntent.putExtra("com.dorvatec.footballfan.FilePath", filePath);
                    msgIntent.putExtra("com.dorvatec.footballfan.replysender", messageObject.optString("reply_sender"));
                    msgIntent.putExtra("com.dorvatec.footballfan.reply.msgid", messageObject.optString("reply_messageid"));
                    msgIntent.putExtra("com.dorvatec.footballfan.reply.msg", messageObject.optString("reply_message"));
                    msgIntent.putExtra("com.dorvatec.footballfan.reply.msgtype", messageObject.optInt("reply_messagetype"));

                    attachLocation(msgIntent, message);

                    // The intent names MessageService explicitly, so it reaches that service
                    // whatever the action string says.
                    context.startService(msgIntent);

                } else if (messageObject.optString("type").equals("image") && !isSenderBlocked) {

                    // Image messages put a fixed resource string in the body, leave FilePath
                    // empty, and send the value link as Live.FilePath plus thumblink as the
                    // thumbnail link, with Type 5. Failures here are swallowed without printing,
                    // and the receipt still follows.
                    try{
                        Intent msgIntent = new Intent(
                                "com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null,
                                context, MessageService.class);

                        msgIntent.putExtra("com.dorvatec.footballfan.From",
                                StringUtils.parseBareAddress(message.getFrom().split("/")[0]));
                        msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                context.getString(R.string.image_message_body));
                        msgIntent
                                .putExtra(
                                        "com.dorvatec.footballfan.Type",
                                        5);
                        msgIntent.putExtra("com.dorvatec.footballfan.FilePath", "");
                        msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", messageObject.optInt("relatedteam"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Live.FilePath",
                                messageObject.optString("value"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Thumb.Live.FilePath",
                                messageObject.optString("thumblink"));

                        msgIntent.putExtra("com.dorvatec.footballfan.msgid", message.getPacketID());

                        msgIntent.putExtra("com.dorvatec.footballfan.time", messageObject.optLong("time"));

                        msgIntent.putExtra("com.dorvatec.footballfan.msgcaption", messageObject.optString("caption"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", contactType);
                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                        msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", messageObject.optString("banternickname"));

                        msgIntent.putExtra("com.dorvatec.footballfan.sender",
                                sender.equals("") ? StringUtils.parseBareAddress(message
                                        .getFrom().split("/")[1]) : sender.split("/")[0]);

                        attachLocation(msgIntent, message);

                        context.startService(msgIntent);
                    }
                    catch (Exception ex){

                    }

                } else if (messageObject.optString("type").equals(
                        "video") && !isSenderBlocked) {

                    try {

                        // Uses the same layout as the image branch, with Type 7 and the video body
                        // string; a failure here is printed, and the receipt is still sent.
                        Intent msgIntent = new Intent(
                                "com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null,
                                context, MessageService.class);

                        msgIntent.putExtra("com.dorvatec.footballfan.From",
                                StringUtils.parseBareAddress(message.getFrom().split("/")[0]));
                        msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                context.getString(R.string.video_message_body));
                        msgIntent.putExtra("com.dorvatec.footballfan.FilePath", "");
                        msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", messageObject.optInt("relatedteam"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Live.FilePath",
                                messageObject.optString("value"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Thumb.Live.FilePath",
                                messageObject.optString("thumblink"));
                        msgIntent.putExtra("com.dorvatec.footballfan.Type",
                                7);
                        msgIntent.putExtra("com.dorvatec.footballfan.msgid", message.getPacketID());
                        msgIntent.putExtra("com.dorvatec.footballfan.time", messageObject.optLong("time"));
                        msgIntent.putExtra("com.dorvatec.footballfan.msgcaption", messageObject.optString("caption"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", contactType);
                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                        msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", messageObject.optString("banternickname"));

                        msgIntent.putExtra("com.dorvatec.footballfan.sender",
                                sender.equals("") ? StringUtils.parseBareAddress(message
                                        .getFrom().split("/")[1]) : sender.split("/")[0]);

                        attachLocation(msgIntent, message);

                        context.startService(msgIntent);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else if (messageObject.optString("type").equals(
                        "audio") && !isSenderBlocked) {

                    try {

                        // Audio sends no thumbnail link, only the value link as Live.FilePath,
                        // with Type 9.
                        Intent msgIntent = new Intent(
                                "com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null,
                                context, MessageService.class);

                        msgIntent.putExtra("com.dorvatec.footballfan.From",
                                StringUtils.parseBareAddress(message.getFrom().split("/")[0]));
                        msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                context.getString(R.string.audio_message_body));
                        msgIntent.putExtra("com.dorvatec.footballfan.FilePath", "");
                        msgIntent.putExtra("com.dorvatec.footballfan.relatedteam",
                                messageObject.optInt("relatedteam"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Live.FilePath",
                                messageObject.optString("value"));
                        msgIntent.putExtra("com.dorvatec.footballfan.Type",
                                9);
                        msgIntent.putExtra("com.dorvatec.footballfan.msgid", message.getPacketID());
                        msgIntent.putExtra("com.dorvatec.footballfan.time",
                                messageObject.optLong("time"));
                        msgIntent.putExtra("com.dorvatec.footballfan.msgcaption",
                                messageObject.optString("caption"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", contactType);
                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                        msgIntent.putExtra("com.dorvatec.footballfan.FromNickname",
                                messageObject.optString("banternickname"));

                        msgIntent.putExtra("com.dorvatec.footballfan.sender",
                                sender.equals("") ? StringUtils.parseBareAddress(message
                                        .getFrom().split("/")[1]) : sender.split("/")[0]);

                        attachLocation(msgIntent, message);

                        context.startService(msgIntent);
                    }catch (Exception ex){
                        ex.printStackTrace();

                    }
                } else if (messageObject.optString("type").equals(
                        "document") && !isSenderBlocked) {

                    try {

                        // Documents follow the audio layout, with Type 11 and the document body
                        // string.
                        Intent msgIntent = new Intent(
                                "com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null,
                                context, MessageService.class);

                        msgIntent.putExtra("com.dorvatec.footballfan.From",
                                StringUtils.parseBareAddress(message.getFrom().split("/")[0]));
                        msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                context.getString(R.string.document_message_body));
                        msgIntent.putExtra("com.dorvatec.footballfan.FilePath", "");
                        msgIntent.putExtra("com.dorvatec.footballfan.relatedteam",
                                messageObject.optInt("relatedteam"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Live.FilePath",
                                messageObject.optString("value"));
                        msgIntent.putExtra("com.dorvatec.footballfan.Type",
                                11);
                        msgIntent.putExtra("com.dorvatec.footballfan.msgid", message.getPacketID());
                        msgIntent.putExtra("com.dorvatec.footballfan.time",
                                messageObject.optLong("time"));
                        msgIntent.putExtra("com.dorvatec.footballfan.msgcaption",
                                messageObject.optString("caption"));

                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", contactType);
                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                        msgIntent.putExtra("com.dorvatec.footballfan.FromNickname",
                                messageObject.optString("banternickname"));

                        msgIntent.putExtra("com.dorvatec.footballfan.sender",
                                sender.equals("") ? StringUtils.parseBareAddress(message
                                        .getFrom().split("/")[1]) : sender.split("/")[0]);

                        attachLocation(msgIntent, message);

                        context.startService(msgIntent);
                    }catch (Exception ex){
                        ex.printStackTrace();

                    }
                } else if (messageObject.optString("type").equals("location") && !isSenderBlocked) {
                        // Location messages put value itself in the body, with Type 3 and no
                        // FilePath extras. This branch has no inner try, so a failure here reaches
                        // the outer catch and the delivery receipt is skipped.
                        Intent msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null, context,
                                MessageService.class);
                        msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(message.getFrom().split("/")[0]));
                        msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", messageObject.optString("value"));
                        msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", messageObject.optInt("relatedteam"));
                        msgIntent.putExtra("com.dorvatec.footballfan.Type", 3);
                        msgIntent.putExtra("com.dorvatec.footballfan.msgid", message.getPacketID());
                        msgIntent.putExtra("com.dorvatec.footballfan.time", messageObject.optLong("time"));
                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", contactType);
                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                        msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", messageObject.optString("banternickname"));

                        msgIntent.putExtra("com.dorvatec.footballfan.sender", sender.equals("") ? StringUtils.parseBareAddress(
                                message.getFrom().split("/")[1]) : sender.split("/")[0]);
                        attachLocation(msgIntent, message);
                        context.startService(msgIntent);


                } else if (messageObject.optString("type").equals("header")) {

                    // Header payloads describe room events named by subtype. They are ignored when
                    // no username is stored, or when the local part of the payload username equals
                    // the stored username, so the user's own actions produce no notice; the
                    // receipt is still sent in both cases.
                    if (AppPreferences.getUsername(context) != null
                            && !AppPreferences.getUsername(context).equals(
                            messageObject.optString("username")
                                    .split("@")[0])) {
                        // Each named subtype is handled only when the sender is not blocked. When
                        // the sender is blocked, every subtype falls to the final else, which
                        // still applies block or unblock changes that name the local user.
                        if (messageObject.optString("subtype").equals(
                                "deletegroup")
                                && !isSenderBlocked) {
                            // Group deletion starts a Type 13 intent with Chat_available 2 instead
                            // of 1. It then broadcasts availability value 2 and a closed status,
                            // sets the contact level to 2 and deletes the room locally; the level
                            // is written before the room is deleted.
                            Intent userAdded = new Intent(
                                    "com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED",
                                    null, context, MessageService.class);
                            userAdded.putExtra(
                                            "com.dorvatec.footballfan.From",
                                            StringUtils.parseBareAddress(message
                                                    .getFrom().split("/")[0]));
                            userAdded.putExtra(
                                    "com.dorvatec.footballfan.MessageBody",
                                    messageObject.optString("value"));
                            userAdded.putExtra(
                                    "com.dorvatec.footballfan.Type",
                                    13);
                            userAdded.putExtra(
                                    "com.dorvatec.footballfan.msgid",
                                    message.getPacketID());
                            userAdded.putExtra(
                                    "com.dorvatec.footballfan.time",
                                    messageObject.optLong("time"));

                            userAdded.putExtra("com.dorvatec.footballfan.Chat_Type",
                                    contactType);
                            userAdded.putExtra("com.dorvatec.footballfan.Chat_available", 2);

                            attachLocation(userAdded, message);

                            context.startService(userAdded);

                            Intent bindIntent = new Intent(
                                    chatAvailableBroadcast);
                            bindIntent
                                    .putExtra(
                                            "com.dorvatec.footballfan.From",
                                            StringUtils.parseBareAddress(message
                                                    .getFrom().split("/")[0]));
                            bindIntent.putExtra(
                                    "extra_avaialblestatus", 2);
                            LocalBroadcastManager.getInstance(
                                    context).sendBroadcast(bindIntent);

                            Intent bindIntent1 = new Intent(
                                    chatStatusBroadcast);
                            bindIntent1.putExtra(
                                    "extra_chatstatus",
                                    "closed");
                            LocalBroadcastManager.getInstance(
                                    context).sendBroadcast(bindIntent1);

                            ContactProviderBatch.updateContactLevel(context,
                                    StringUtils.parseBareAddress(message
                                            .getFrom().split("/")[0]), 2);
                            ContactProviderBatch.deleteRoom(
                                    context,
                                    StringUtils.parseBareAddress(message
                                            .getFrom().split("/")[0]));

                        } else if (messageObject.optString("subtype")
                                .equals("roomuseradd")
                                && !isSenderBlocked) {

                            // The server count is refreshed before the new member is upserted, so
                            // the count comes from the server list rather than the local rows.
                            updateRoomUserCount(StringUtils.parseBareAddress(message.getFrom().split("/")[0]));
                            // profilephoto, profilestatus and lastseen are stored as their
                            // position in the privacy_levels resource array, so a value not in the
                            // array is stored as -1, the List.indexOf result for a missing
                            // element. readreciept, spelled as sent, becomes 1 only for Yes in any
                            // letter case and 0 otherwise, and the user is saved with the code for
                            // status active.
                            ContactProviderBatch
                                    .upsertRoomUser(
                                            context,
                                            StringUtils.parseBareAddress(message
                                                    .getFrom().split("/")[0]),
                                            messageObject
                                                    .optString("nickname"),
                                            messageObject.optString("username"),
                                            messageObject.optInt("supportteam"),
                                            Arrays.asList(context.getResources().getStringArray(R.array.privacy_levels)).indexOf(messageObject.optString("profilephoto")),
                                            Arrays.asList(context.getResources().getStringArray(R.array.privacy_levels)).indexOf(messageObject.optString("profilestatus")),
                                            Arrays.asList(context.getResources().getStringArray(R.array.privacy_levels)).indexOf(messageObject.optString("lastseen")),
                                                 (messageObject.optString("readreciept")
                                                    .equalsIgnoreCase("Yes") ? 1 : 0),
                                            messageObject.optString("status"),
                                            messageObject.optString("avatar"),
                                            false,
                                            messageObject.optString("email"),
                                            messageObject.optString("contactno"),
                                            ProfileImageUtils.userStatusToCode(
                                                    "active"));

                            // Receivers reload after the member list changes.
                            Intent bindIntent = new Intent(
                                    chatOnResumeBroadcast);
                            LocalBroadcastManager.getInstance(
                                    context).sendBroadcast(bindIntent);

                        } else if (messageObject.optString("subtype")
                                .equals("roomuserleft") && !isSenderBlocked) {


                            // A member who left is counted again from the server and then removed
                            // locally by username.
                            updateRoomUserCount(StringUtils.parseBareAddress(message.getFrom().split("/")[0]));
                            ContactProviderBatch
                                    .deleteRoomUser(
                                            context,
                                            StringUtils.parseBareAddress(message
                                                    .getFrom().split("/")[0]),
                                            messageObject
                                                    .optString("username"));

                            Intent bindIntent = new Intent(
                                    chatOnResumeBroadcast);
                            LocalBroadcastManager.getInstance(
                                    context).sendBroadcast(bindIntent);

                        } else if (messageObject.optString("subtype")
                                .equals("roomuserremoved") && !isSenderBlocked) {
                            // Unlike roomuserleft, removal does not refresh the server count; only
                            // the local member row is deleted.
                            ContactProviderBatch
                                    .deleteRoomUser(
                                            context,
                                            StringUtils.parseBareAddress(message
                                                    .getFrom().split("/")[0]),
                                            messageObject
                                                    .optString("username"));

                            Intent bindIntent = new Intent(
                                    chatOnResumeBroadcast);
                            LocalBroadcastManager.getInstance(
                                    context).sendBroadcast(bindIntent);

                        } else if (messageObject.optString("subtype")
                                .equals("roomuserblocked") && !isSenderBlocked) {
                            // Marks the blocked user with flag 3 in this room. When that user is
                            // the local user, the room's contact times are set with 1, the current
                            // time and 0.
                            ContactProviderBatch.updateRoomUserFlag(
                                    context,
                                    StringUtils.parseBareAddress(message
                                            .getFrom().split("/")[0]),
                                    messageObject.optString("blockedusername"),
                                    3);

                            if (AppPreferences.getUsername(context)
                                    .equals(messageObject
                                            .optString("blockedusername")
                                            .split("@")[0])) {
                                ContactProviderBatch
                                        .updateContactTimes(
                                                context,
                                                StringUtils.parseBareAddress(message
                                                        .getFrom().split("/")[0]),
                                                1, System.currentTimeMillis(), 0L);
                            }

                            Intent bindIntent = new Intent(
                                    chatOnResumeBroadcast);
                            LocalBroadcastManager.getInstance(
                                    context).sendBroadcast(bindIntent);

                        } else if (messageObject.optString("subtype")
                                .equals("roomuserunblocked")
                                && !isSenderBlocked) {

                            // Sets the unblocked user's flag back to 1. When the local user is the
                            // target, the contact times get 0, the stored blocked time and the
                            // current time.
                            ContactProviderBatch
                                    .updateRoomUserFlag(
                                            context,
                                            StringUtils.parseBareAddress(message
                                                    .getFrom().split("/")[0]),
                                            messageObject
                                                    .optString("unblockedusername"),
                                            1);

                            // The blocked time is read whichever user was unblocked, but it is
                            // used only when the local user is the target.
                            long unblockedtime = (DatabaseHelper
                                    .getInstance(context))
                                    .getBlockedTime(message.getFrom().split("/")[0]);

                            if (AppPreferences.getUsername(context)
                                    .equals(messageObject
                                            .optString("unblockedusername")
                                            .split("@")[0])) {
                                ContactProviderBatch
                                        .updateContactTimes(
                                                context,
                                                message.getFrom().split("/")[0],
                                                0,
                                                unblockedtime,
                                                System
                                                        .currentTimeMillis());
                            }
                            Intent bindIntent = new Intent(
                                    chatOnResumeBroadcast);
                            LocalBroadcastManager.getInstance(
                                    context).sendBroadcast(bindIntent);

                        } else {
                            // Reached for unrecognised subtypes and for every subtype from a
                            // blocked sender. Only events naming the local user act here,
                            // repeating the unblock or block updates above; the unblockedusername
                            // test comes first, so a payload naming the user in both fields takes
                            // the unblock path. Names are compared case-sensitively with the local
                            // part of the payload field.
                            if (AppPreferences.getUsername(context)
                                    .equals(messageObject
                                            .optString("unblockedusername")
                                            .split("@")[0])) {

                                ContactProviderBatch
                                        .updateRoomUserFlag(
                                                context,
                                                StringUtils.parseBareAddress(message
                                                        .getFrom().split("/")[0]),
                                                messageObject
                                                        .optString("unblockedusername"),
                                                1);

                                long unblockedtime = (DatabaseHelper
                                        .getInstance(context))
                                        .getBlockedTime(message.getFrom().split("/")[0]);

                                ContactProviderBatch
                                        .updateContactTimes(
                                                context,
                                                message.getFrom().split("/")[0],
                                                0,
                                                unblockedtime,
                                                System
                                                        .currentTimeMillis());

                                Intent bindIntent = new Intent(
                                        chatOnResumeBroadcast);
                                LocalBroadcastManager.getInstance(
                                        context).sendBroadcast(bindIntent);

                            } else if (AppPreferences.getUsername(context)
                                    .equals(messageObject
                                            .optString("blockedusername")
                                            .split("@")[0])) {

                                ContactProviderBatch
                                        .updateRoomUserFlag(
                                                context,
                                                StringUtils.parseBareAddress(message
                                                        .getFrom().split("/")[0]),
                                                messageObject
                                                        .optString("blockedusername"),
                                                3);

                                ContactProviderBatch
                                        .updateContactTimes(
                                                context,
                                                StringUtils.parseBareAddress(message
                                                        .getFrom().split("/")[0]),
                                                1, System.currentTimeMillis(), 0L);

                                Intent bindIntent1 = new Intent(
                                        chatOnResumeBroadcast);
                                LocalBroadcastManager.getInstance(
                                        context).sendBroadcast(bindIntent1);

                            }
                        }

                        // Every header that passed the username check builds this Type 13 intent
                        // after the subtype handling. A deletegroup header therefore starts a
                        // second intent, this one with Chat_available 1 and no body text, because
                        // no text case below covers deletegroup.
                        Intent msgIntent = new Intent(
                                "com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null,
                                context, MessageService.class);

                        msgIntent.putExtra("com.dorvatec.footballfan.From",
                                StringUtils.parseBareAddress(message.getFrom().split("/")[0]));

                        // Notice text is built only for group (4) and banter (2) rooms. For other
                        // room types, or for subtypes without a text case, the intent carries no
                        // MessageBody.
                        if (contactType == 4 ||
                                contactType == 2) {

                            String username = messageObject.optString("username");

                            // The payload username is resolved to a stored contact name. When
                            // there is none, the local part before @ is shown, so "user1@host"
                            // reads "user1 has joined.".
                            String name = DatabaseHelper.getInstance(context).getContactName(username);

                            if (messageObject.optString("subtype")
                                    .equals("roomuseradd")) {
                                if (name != null) {
                                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                            name + " has joined.");
                                } else {
                                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                            messageObject.optString("username").split("@")[0] + " has joined.");
                                }
                            } else if (messageObject.optString("subtype")
                                    .equals("roomuserleft")) {
                                if (name != null) {
                                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                            name + " quit.");
                                } else {
                                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                            messageObject.optString("username").split("@")[0] + " quit.");
                                }
                            } else if (messageObject.optString("subtype")
                                    .equals("roomuserremoved")) {
                                if (name != null) {
                                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                            name + " removed by Manager.");
                                } else {
                                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                            messageObject.optString("username").split("@")[0] + " removed by admin.");
                                }
                            } else if (messageObject.optString("subtype")
                                    .equals("roomuserblocked")) {

                                // For block and unblock events, the local user gets a personal
                                // message; for anyone else, the stored contact name of the target
                                // is used, or the local part of its address when no name is
                                // stored. The contact name is looked up twice, once to test it and
                                // once to build the text.
                                if (AppPreferences.getUsername(context).equals(messageObject.optString("blockedusername").split("@")[0])) {
                                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                            "Manager has blocked you.");
                                } else {
                                    if ((DatabaseHelper
                                            .getInstance(context))
                                            .getContactName(messageObject
                                                    .optString("blockedusername")) != null) {
                                        msgIntent
                                                .putExtra(
                                                        "com.dorvatec.footballfan.MessageBody",
                                                        "Manager has blocked "
                                                                + (DatabaseHelper
                                                                .getInstance(context))
                                                                .getContactName(messageObject
                                                                        .optString("blockedusername")));
                                    } else {
                                        msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                                "Manager has blocked "
                                                        + messageObject
                                                        .optString(
                                                                "blockedusername")
                                                        .split("@")[0]);
                                    }
                                }
                            } else if (messageObject.optString("subtype")
                                    .equals("roomuserunblocked")) {

                                if (AppPreferences.getUsername(context).equals(messageObject.optString("unblockedusername").split("@")[0])) {
                                    msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                            "Manager has unblocked you.");
                                } else {
                                    if ((DatabaseHelper
                                            .getInstance(context))
                                            .getContactName(messageObject
                                                    .optString("unblockedusername")) != null) {
                                        msgIntent
                                                .putExtra(
                                                        "com.dorvatec.footballfan.MessageBody",
                                                        "Manager has unblocked "
                                                                + (DatabaseHelper
                                                                .getInstance(context))
                                                                .getContactName(messageObject
                                                                        .optString("unblockedusername")));
                                    } else {
                                        msgIntent.putExtra("com.dorvatec.footballfan.MessageBody",
                                                "Manager has unblocked "
                                                        + messageObject
                                                        .optString(
                                                                "unblockedusername")
                                                        .split("@")[0]);
                                    }
                                }
                            }
                        }

                        // Every header notice carries Type 13 and the shared id, time, room type,
                        // nickname and related-team extras. attachLocation can still change the
                        // type to 3 if a LocationData extension is present.
                        msgIntent.putExtra("com.dorvatec.footballfan.Type",
                                13);
                        msgIntent.putExtra("com.dorvatec.footballfan.msgid",
                                message.getPacketID());
                        msgIntent.putExtra("com.dorvatec.footballfan.time",
                                messageObject.optLong("time"));
                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", contactType);
                        msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                        msgIntent.putExtra("com.dorvatec.footballfan.FromNickname",
                                messageObject.optString("banternickname"));
                        msgIntent.putExtra("com.dorvatec.footballfan.relatedteam",
                                messageObject.optInt("relatedteam"));

                        attachLocation(msgIntent, message);

                        // A blocked sender's notice is started only for an unblock that names the
                        // local user; every other notice from a blocked sender is dropped after
                        // the local updates above. The trailing isSenderBlocked test always holds
                        // in this else, since the first branch took the other case.
                        if (!isSenderBlocked) {
                            context.startService(msgIntent);
                        } else if (AppPreferences.getUsername(context).equals(messageObject
                                .optString("unblockedusername").split("@")[0]) && messageObject.optString("subtype")
                                .equals("roomuserunblocked") && isSenderBlocked) {
                            context.startService(msgIntent);
                        }

                    }


                }

                // send delivery receipt

                XmppManager.getInstance(context).sendDeliveryReceipt(message.getFrom(), message.getPacketID(), contactType);

            }

        } catch (Exception e) {
            // Catches failures from the cast, string splitting, database and network calls
            // anywhere above. The packet is dropped without a receipt, and the listener keeps
            // running for later packets.
            e.printStackTrace();
        }
    }
}
