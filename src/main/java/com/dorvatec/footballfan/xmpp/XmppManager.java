/*
 * Wraps one Smack XMPP connection for the whole app and layers a JSON command channel, chat-room
 * management and local content-provider updates on top of it. getInstance builds a single shared
 * object, and its constructor registers the packet parsers. connect and login open and
 * authenticate the TCP connection; setupConnection then creates the roster and vCard helpers and
 * attaches the message, presence, group-chat, invitation, ping and connection listeners. Most
 * public operations check the network and call ensureConnected, then send stanzas, call
 * sendApiRequest (a data form exchanged with the ffapi service component) or write rows through
 * ContactProviderBatch and DatabaseHelper. initialise runs the post-login sync sequence, and
 * connection failures go through scheduleReconnect, which tears the connection down and asks
 * MessageService to reconnect.
 */
package com.dorvatec.footballfan.xmpp;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dorvatec.footballfan.NicknameException;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.SaslAuthException;
import com.dorvatec.footballfan.database.ContactTable;
import com.dorvatec.footballfan.database.ConversationTable;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.database.RoomUserTable;
import com.dorvatec.footballfan.model.QueryParams;
import com.dorvatec.footballfan.service.ContactWatchService;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.service.OfflineMessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.CacheDirs;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.MultipartUploader;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;

import de.duenndns.ssl.MemorizingTrustManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.DeafOccupantInterceptor;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.provider.MUCUserProvider;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.provider.DataFormProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many operations here do blocking network work on the calling thread, such as connect, login,
 * room joins and API requests. Most of them return quietly or only log when the device is offline
 * instead of throwing. State shared between calls lives in instance fields plus two static sync
 * flags.
 */
public class XmppManager {
    /**
     * True while syncContacts is in its device-contact and API phases. When it is already true,
     * syncContacts skips those phases but still runs its trailing steps. Those steps set it back
     * to false and send it as the isAddContact extra of the Contact broadcast.
     */
    public static boolean contactSyncing = false;
    /**
     * Raised when syncUserRooms starts, and cleared at its normal end or when its outer catch
     * handles an exception. Other code can read it to tell whether a room sync is under way.
     */
    public static boolean roomSyncing = false;
    /**
     * Created on the first getInstance call from the application context, then shared by every
     * caller in the process.
     */
    private static XmppManager instance = null;
    /**
     * Attached to the current roster at the end of setupConnection, so it only receives events
     * after a completed login.
     */
    RosterListener rosterListener = new RosterListener() {
        @Override
        public void presenceChanged(Presence presence) {
        }

        @Override
        public void entriesUpdated(Collection<String> arg0) {
            Iterator<String> iter = arg0.iterator();
            if (iter.hasNext()) {
            }

        }

        @Override
        public void entriesDeleted(Collection<String> arg0) {
            Iterator<String> iter = arg0.iterator();
            if (iter.hasNext()) {
            }

        }

        @Override
        public void entriesAdded(Collection<String> arg0) {
            Iterator<String> iter = arg0.iterator();
            if (iter.hasNext()) {
            }
        }
    };
    /**
     * The single XMPP connection. connect creates it on demand through createConnection, and
     * disconnect sets it to null, so a later connect always starts from a newly configured
     * connection object.
     */
    private XMPPConnection connection;
    /**
     * Remembered so that disconnect can detach the listener that setupConnection added; null until
     * the first completed setup.
     */
    private ConnectionListener connectionListener;
    /**
     * Roster helper created after authentication by setupConnection or createAccount. addContact,
     * addRosterItem, getContactInfo, setStatus and syncContacts use it directly, so they need a
     * completed login first.
     */
    private RosterManager rosterManager;
    /**
     * vCard helper created alongside rosterManager. The profile getters and setters check it for
     * null; before login they throw SaslAuthException with "server not connected" or return null.
     */
    private VCardManager profileManager;
    /**
     * Smack's per-connection ping manager. setupConnection registers a failure listener on it that
     * can call scheduleReconnect.
     */
    private PingManager pingManager;
    private Context appContext;
    /**
     * Created once in the constructor and attached to each new connection in setupConnection.
     * disconnect removes them again, so the same instances move from one connection to the next.
     */
    private PacketListener presenceListener;
    private PacketListener messageListener;
    /**
     * Last value passed to setState. It is null until the first connect attempt and is not changed
     * by disconnect itself. setupConnection only acts while it is not CONNECTED.
     */
    private ConnectionState state;
    /**
     * Handle returned by SmackAndroid.init, kept so that destroy can release it.
     */
    private SmackAndroid smackAndroid;
    /**
     * Time of the last reconnect triggered by a failed ping. The ping failure listener compares
     * against it to allow at most one reconnect per ten seconds. Because it starts at construction
     * time, a ping failure in the first ten seconds after the manager is built is ignored.
     */
    private long lastPingTime = new Date().getTime();

    /**
     * Only getInstance calls this, so the parser registrations and listener objects below are set
     * up once per process, before any connection exists.
     */
    private XmppManager(Context appContext) {
        this.appContext = appContext;
        // Smack's Android initialisation needs a context. The application context is passed, so no
        // activity is held by the returned handle.
        this.smackAndroid = SmackAndroid.init(this.appContext);
        this.messageListener = new MessageListener(this.appContext);
        this.presenceListener = new PresenceListener(this.appContext);

        // Default wait of 60000 ms for any request that expects a reply. The room joins in this
        // class pass connection.getPacketReplyTimeout(), so they also wait 60 seconds before
        // failing.
        SmackConfiguration.setDefaultPacketReplyTimeout(60000);

        // Every incoming subscription request is approved automatically. Another user who adds
        // this account therefore sees its presence without this user being asked.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

        // Provider registrations are global in Smack. Once these are in place, every listener
        // receives location, delivery receipt, read receipt, MUC user and data form elements
        // already parsed into typed extension objects instead of unknown elements.
        ProviderManager.addExtensionProvider("location", "jabber:client", new LocationProvider());
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        ProviderManager.addExtensionProvider("request", new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());
        ProviderManager.addExtensionProvider("read", "urn:xmpp:read", new ReadReceiptExtension.Provider());
        ProviderManager.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
        // Parses query IQs in the jabber:iq:ffapi namespace with FfApiIqProvider.Provider, so
        // replies from the API service component arrive as typed packets.
        ProviderManager.addIQProvider("query", "jabber:iq:ffapi", new FfApiIqProvider.Provider());
    }

    /**
     * Brings the local room list in line with the server. It asks getuserrooms for every room of
     * this user, joins each active room the user still belongs to, refreshes or creates its
     * contact, conversation and greeting rows, and upserts its member list. It returns silently
     * when offline or when still unauthenticated after ensureConnected.
     */
    private void syncUserRooms() {
        XmppManager.roomSyncing = true;
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isAuthenticated()) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("username", AppPreferences.getUsername(appContext));
                    JSONObject obj = sendApiRequest("getuserrooms", object);
                    // A null result (offline, or a failed login inside sendApiRequest) or success
                    // false leaves the local data untouched.
                    if (obj != null && obj.optBoolean("success")) {
                        JSONArray array = obj.optJSONArray("responseData");
                        // The offline time is read from the first entry only and reused for every
                        // room. An empty responseData array makes optJSONObject(0) null, so the
                        // optLong call throws and the outer catch ends the sync before any room is
                        // handled.
                        long offlineDate = array.optJSONObject(0).optLong("offlineDate");

                        for (int i = 0; i < array.length(); i++) {
                            XmppManager.roomSyncing = true;
                            JSONObject userObj = array.optJSONObject(i);
                            // Only rooms whose roomstatus is active are processed. Any other
                            // status skips the room, including its member list.
                            if (userObj.optString("roomstatus").equals("active")) {
                                String roomjid = userObj.optString("roomid");

                                int supportTeam = userObj.optInt("supportteam");
                                int opponentTeam = userObj.optInt("opponentteam");
                                boolean isadmin = userObj.optBoolean("isAdmin");
                                int userCount = userObj.optInt("userCount");
                                long activityTime = userObj.optLong("lastactivitytime");
                                // roomtype maps to the chat type codes used across this class:
                                // banter 2, fanupdate 3, group 4, anything else 0. The same codes
                                // come back as chatType in deleteRoom, leaveRoom and the room
                                // block methods, where 2 means banter and 4 means group.
                                int roomType;
                                if (userObj.optString("roomtype").equals("banter")) {
                                    roomType = 2;
                                } else if (userObj.optString("roomtype").equals("fanupdate")) {
                                    roomType = 3;
                                } else if (userObj.optString("roomtype").equals("group")) {
                                    roomType = 4;
                                } else {
                                    roomType = 0;
                                }
                                // A user who has left the room is skipped before any join or local
                                // write. That room's stored rows and members stay exactly as they
                                // were.
                                if (userObj.optString("userStatus").equals("left")) {
                                    continue;
                                }
                                // available is 1 for an active or blocked member, and 0 for an
                                // inactive, missing or unknown status. A blocked member therefore
                                // still joins the room and has its rows refreshed; only the
                                // greeting text and the block flags below differ.
                                int available;
                                if (userObj.optString("userStatus").equals("active") || userObj.optString("userStatus").equals("blocked")) {
                                    available = 1;
                                } else if (userObj.optString("userStatus").equals("inactive")) {
                                    available = 0;
                                } else {
                                    available = 0;
                                }
                                // History is requested from two minutes before the stored offline
                                // time, so messages sent around the moment of disconnect are
                                // fetched again. Example: offlineDate 1,000,000 ms gives a since
                                // time of 880,000 ms.
                                Calendar calendar = Calendar.getInstance();
                                if (offlineDate != 0) {
                                    calendar.setTimeInMillis(offlineDate);
                                    calendar.add(Calendar.SECOND, -120);
                                }
                                MultiUserChat mc = new MultiUserChat(connection, roomjid);
                                DiscussionHistory history = new DiscussionHistory();

                                // With offlineDate 0 the calendar keeps the current time but is
                                // not used, and the history object keeps its unset values.
                                if (offlineDate != 0) history.setSince(calendar.getTime());

                                if (available == 1) {
                                    try {
                                        // A new DiscussionHistory reports -1 for each numeric
                                        // limit and null for since, so this test is true exactly
                                        // when a since time was set above. Otherwise maxStanzas 0
                                        // asks the room to send no history at all, instead of the
                                        // room's default backlog.
                                        if (history.getMaxChars() != -1 ||
                                                history.getMaxStanzas() != -1 ||
                                                history.getSeconds() != -1 ||
                                                history.getSince() != null) {
                                            // The user's full JID is used as the room nickname,
                                            // and no room password is sent.
                                            mc.join(this.connection.getUser(),
                                                    null,
                                                    history,
                                                    this.connection.getPacketReplyTimeout());
                                        } else {
                                            history.setMaxStanzas(0);
                                            mc.join(this.connection.getUser(),
                                                    null,
                                                    history,
                                                    this.connection.getPacketReplyTimeout());
                                        }
                                    } catch (Exception e) {
                                        // A failed join is only logged. The local rows below are
                                        // still refreshed, so the room appears locally even if the
                                        // server refused entry.
                                        e.printStackTrace();
                                    }
                                }

                                // A room already stored as a contact only has its team counts,
                                // availability, member count and level refreshed. No greeting
                                // message or conversation row is written for it.
                                if (DatabaseHelper.getInstance(appContext).hasContact(roomjid)) {
                                    ContactProviderBatch.updateFanStats(appContext, roomjid, supportTeam, opponentTeam);
                                    // Stored availability uses 1 for available and 2 for
                                    // unavailable, not the 1 and 0 held in available.
                                    // roomAvailable below uses the same mapping.
                                    ContactProviderBatch.updateContactBit(appContext, roomjid, available != 0 ? 1 : 2);
                                    ContactProviderBatch.updateFanCount(appContext, roomjid, userCount);
                                    // Banter rooms always get level 1. Group rooms get 1 when
                                    // available and 2 otherwise. Fan update and unknown rooms keep
                                    // their current level.
                                    if (roomType == 2) {
                                        ContactProviderBatch.updateContactLevel(appContext, roomjid, 1);
                                    } else if (roomType == 4) {
                                        ContactProviderBatch.updateContactLevel(appContext, roomjid, available != 0 ? 1 : 2);
                                    }
                                } else {
                                    // A new room gets a greeting, a conversation and possibly a
                                    // contact, unless the user is inactive in a group room. An
                                    // inactive banter or fan update room is still created, and
                                    // banter then gets the invite text.
                                    if (available != 0 || roomType != 4) {
                                        String greetings = "";
                                        // A blocked member always gets the fixed block text,
                                        // whatever the room type. An unknown room type (code 0)
                                        // with any other status keeps an empty greeting.
                                        if (userObj.optString("userStatus").equals("blocked")) {
                                            greetings = "Manager has blocked you";
                                        } else {
                                            if (roomType == 2) {
                                                if (available != 0)
                                                    greetings = appContext.getResources().getString(R.string.joinbanter);
                                                else
                                                    greetings = appContext.getResources().getString(R.string.banterinvite);
                                            } else if (roomType == 4) {
                                                greetings = appContext.getResources().getString(R.string.creategroupsave);
                                            } else if (roomType == 3) {
                                                greetings = appContext.getResources().getString(R.string.You_will_get_fan_updates_here);
                                            }
                                        }
                                        long creationDate = System.currentTimeMillis();
                                        ArrayList<ContentProviderOperation> bachOperation = new ArrayList<>();
                                        // The conversation and contact are keyed by the bare room
                                        // address, while the greeting's message id below uses the
                                        // local part of the raw roomjid.
                                        String roomTarget = StringUtils.parseBareAddress(roomjid);
                                        int roomAvailable = available != 0 ? 1 : 2;

                                        int isAdmin = isadmin ? 1 : 2;

                                        // The greeting is a type 13 message whose id is the local
                                        // part of the room JID. It is timestamped with the room's
                                        // last activity time rather than the current time.
                                        ContentValues cv = MessageTable.type13Message(roomTarget, greetings, activityTime, false, roomjid.split("@")[0], 2, roomType,  null, "", 0, 0);
                                        bachOperation.add(ContentProviderOperation.newInsert(ProviderContract.Message.CONTENT_URI).withValues(cv).build());

                                        // Looks for an existing conversation with the same bare
                                        // room name, which decides between updating that
                                        // conversation and inserting a new one.
                                        Cursor chatCursor = appContext.getContentResolver().query(ProviderContract.Conversation.CONTENT_URI, new String[]{"_id", "unread", "nickname"}, "name=?", new String[]{roomTarget}, null);
                                        if (chatCursor.moveToFirst()) {
                                            // An existing conversation has its latest message
                                            // replaced by the greeting. Its unread count goes up
                                            // by one only when MessageService.isActiveChat reports
                                            // that the room is not open; for example, 3 becomes 4.
                                            int currentCount = chatCursor.getInt(chatCursor.getColumnIndex("unread"));
                                            String nickname = chatCursor.getString(chatCursor.getColumnIndex("nickname"));
                                            Uri chatRoomUri = ContentUris.withAppendedId(ProviderContract.Conversation.CONTENT_URI, chatCursor.getInt(chatCursor.getColumnIndex("_id")));
                                            ContentValues values = ConversationTable.latestMessage(greetings, activityTime, false, 2);
                                            if (!MessageService.isActiveChat(roomTarget))
                                                values.put("unread", currentCount + 1);
                                            bachOperation.add(ContentProviderOperation.newUpdate(chatRoomUri).withValues(values).build());
                                            // For banter and group rooms, availability is written
                                            // straight away through ContactProviderBatch, outside
                                            // the batch being built.
                                            if (roomType == 2 || roomType == 4) {
                                                // update the availability of the group room
                                                ContactProviderBatch.updateContactBit(appContext, roomTarget, roomAvailable);
                                            }
                                        } else {
                                            String chatSubject = "";
                                            try {
                                                chatSubject = userObj.optString("roomname");
                                            } catch (Exception e) {
                                                chatCursor.close();
                                                return;
                                            }
                                            // A new conversation starts with one unread message,
                                            // or none when the room is the open chat. It stores
                                            // the room name from roomname and both team ids.
                                            ContentValues values = ConversationTable.fullConversation(
                                                    roomTarget,
                                                    chatSubject, greetings,
                                                    activityTime,
                                                    (MessageService.isActiveChat(roomTarget) ? 0 : 1),
                                                    2,
                                                    false,
                                                    roomType,
                                                    supportTeam,
                                                    opponentTeam);
                                            bachOperation.add(ContentProviderOperation.newInsert(ProviderContract.Conversation.CONTENT_URI)
                                                    .withValues(values)
                                                    .build());
                                            // create the contact profile for the group rooms
                                            if (roomType == 2 || roomType == 4) {
                                                // A contact profile is created only for banter and
                                                // group rooms. Fan update rooms get a conversation
                                                // without a contact row.
                                                if (!DatabaseHelper.getInstance(appContext).hasContact(roomTarget.split("@")[0])) {
                                                    ContactProviderBatch.insertContactProfile(appContext, roomTarget, chatSubject, appContext.getResources().getString(R.string.default_status), 1, roomType, roomAvailable, isAdmin, roomTarget, 1, supportTeam, opponentTeam, "", 1, 0, 0, "", 0, roomTarget, userCount);
                                                }
                                            }

                                        }
                                        // Closed before the batch is applied, on both the update
                                        // path and the insert path.
                                        chatCursor.close();
                                        try {
                                            // The greeting message and the conversation change are
                                            // written in one applyBatch call. If it throws, the
                                            // method returns at once, so the remaining rooms in
                                            // the array are not processed in this sync.
                                            appContext.getContentResolver().applyBatch("com.dorvatec.footballfan.provider", bachOperation);
                                        } catch (Exception ignore) {
                                            return;
                                        }
                                    }
                                }
                                JSONArray banterUsers = userObj.optJSONArray("banterUser");
                                // sync the member in the group so we know who belongs to the group
                                for (int k = 0; k < banterUsers.length(); k++) {
                                    // Members are upserted for every processed room, new or
                                    // existing, so every member in the server's banterUser list
                                    // ends up with a local row.
                                    JSONObject banter = banterUsers.optJSONObject(k);
                                    // Privacy settings arrive as strings and are stored as their
                                    // index in the privacy_levels resource array; a string not
                                    // found there is stored as -1. readreciept "Yes" in any letter
                                    // case becomes 1, anything else 0.
                                    ContactProviderBatch.upsertRoomUser(appContext,
                                            roomjid,
                                            banter.optString("nickname"),
                                            banter.optString("username"),
                                            banter.optInt("supportteam"),
                                            Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).indexOf(banter.optString("profilephoto")),
                                            Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).indexOf(banter.optString("profilestatus")),
                                            Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).indexOf(banter.optString("lastseen")),
                                            banter.optString("readreciept").equalsIgnoreCase("Yes") ? 1 : 0,
                                            banter.optString("status"),
                                            banter.optString("avatar"), banter.optBoolean("isAdmin"),
                                            banter.optString("email"), banter.optString("mobile"),
                                            ProfileImageUtils.userStatusToCode(banter.optString("userstatus")));
                                }
                                // For a blocked member, this user's own row in the room gets flag
                                // 3. The room contact gets block flag 1 with the block time set to
                                // now and no unblock time, the same values blockUserInRoom and
                                // blockUser write.
                                if (userObj.optString("userStatus").equals("blocked")) {
                                    // the manager has blocked this user in the room
                                    ContactProviderBatch.updateRoomUserFlag(appContext, StringUtils.parseBareAddress(roomjid.split("/")[0]), AppPreferences.getXmppJid(appContext), 3);
                                    ContactProviderBatch.updateContactTimes(appContext, StringUtils.parseBareAddress(roomjid.split("/")[0]), 1, System.currentTimeMillis(), 0L);
                                }
                            }
                        }
                    }
                    XmppManager.roomSyncing = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    XmppManager.roomSyncing = false;
                }
            }
        }
        // Reached on every path that does not return early, including offline and unauthenticated
        // calls.
        XmppManager.roomSyncing = false;
    }

    /**
     * Downloads this user's own profile with getmyteam and copies each field into AppPreferences.
     * It then sends at most one local broadcast naming the onboarding step still missing. Any
     * error, including a missing responseData array, is logged, and preferences may be left partly
     * updated.
     */
    private void syncProfile() {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isAuthenticated()) {
                    JSONObject object = new JSONObject();
                    object.put("jid", AppPreferences.getUsername(appContext));
                    JSONObject obj = sendApiRequest("getmyteam", object);
                    if (obj != null && obj.optBoolean("success")) {
                        JSONArray array = obj.optJSONArray("responseData");
                        // Only the first element of responseData is read. Each optXxx call on a
                        // missing key stores 0 or an empty string.
                        AppPreferences.setPrimaryTeam(appContext, array.optJSONObject(0).optInt("primaryteam"));
                        AppPreferences.setFollowed1Team(appContext, array.optJSONObject(0).optInt("followedteam1"));
                        AppPreferences.setFollowed2Team(appContext, array.optJSONObject(0).optInt("followedteam2"));
                        AppPreferences.setFollowed3Team(appContext, array.optJSONObject(0).optInt("followedteam3"));

                        AppPreferences.setBirthday(appContext, array.optJSONObject(0).optLong("birthday"));
                        AppPreferences.setCity(appContext, array.optJSONObject(0).optString("city"));
                        AppPreferences.setState(appContext, array.optJSONObject(0).optString("state"));
                        AppPreferences.setCountry(appContext, array.optJSONObject(0).optString("country"));
                        AppPreferences.setCountryCode(appContext, array.optJSONObject(0).optInt("countrycode"));
                        AppPreferences.setMobile(appContext, array.optJSONObject(0).optString("mobile"));
                        AppPreferences.setMobileWithCc(appContext, array.optJSONObject(0).optString("mobilewithcc"));
                        AppPreferences.setEmail(appContext, array.optJSONObject(0).optString("email"));
                        AppPreferences.setCCode(appContext, array.optJSONObject(0).optString("shortcode"));
                        AppPreferences.setBanterNickname(appContext, array.optJSONObject(0).optString("nickname"));

                        // The mobile counts as saved only if it is non-empty after trimming, so a
                        // value made only of spaces counts as missing.
                        AppPreferences.setMobileSaved(appContext, array.optJSONObject(0).optString("mobile").trim().length() != 0);

                        // A team id of 0 means no team was chosen. Each of the four team slots
                        // gets its own flag.
                        if (array.optJSONObject(0).optInt("primaryteam") != 0) {
                            AppPreferences.setPrimaryTeamFlag(appContext, true);
                        } else {
                            AppPreferences.setPrimaryTeamFlag(appContext, false);
                        }
                        if (array.optJSONObject(0).optInt("followedteam1") != 0) {
                            AppPreferences.setFollowed1TeamFlag(appContext, true);
                        } else {
                            AppPreferences.setFollowed1TeamFlag(appContext, false);
                        }
                        if (array.optJSONObject(0).optInt("followedteam2") != 0) {
                            AppPreferences.setFollowed2TeamFlag(appContext, true);
                        } else {
                            AppPreferences.setFollowed2TeamFlag(appContext, false);
                        }
                        if (array.optJSONObject(0).optInt("followedteam3") != 0) {
                            AppPreferences.setFollowed3TeamFlag(appContext, true);
                        } else {
                            AppPreferences.setFollowed3TeamFlag(appContext, false);
                        }

                        Intent intent;
                        // At most one broadcast is sent, tested in this order: ProfileMobile when
                        // both the primary team and the mobile are missing, Profile when only the
                        // team is missing, Mobile when only the mobile is missing. None is sent
                        // when both are present.
                        if (!AppPreferences.isPrimaryTeam(appContext) && !AppPreferences.isMobileSaved(appContext)) {
                            intent = new Intent("com.dorvatec.footballfan.ProfileMobile");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            return;
                        }


                        if (!AppPreferences.isPrimaryTeam(appContext)) {
                            intent = new Intent("com.dorvatec.footballfan.Profile");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            return;
                        }
                        if (!AppPreferences.isMobileSaved(appContext)) {
                            intent = new Intent("com.dorvatec.footballfan.Mobile");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two passes. With no stored token it asks Firebase for one asynchronously and
     * returns. The completion callback stores the token and calls this method again, which now
     * takes the else branch and sends the token to the server with updateandroidfcm.
     */
    private void registerFcmToken() {
        try {
            if (AppPreferences.getAndroidFcm(appContext) == null) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure nothing is stored and no retry is scheduled, so the next call
                        // asks Firebase again.
                        if (task.isSuccessful()) {
                            AppPreferences.setAndroidFcm(appContext, task.getResult().getToken());
                            // as soon as we get the token, send it
                            // to the server
                            registerFcmToken();
                        }
                    }
                });
            } else {
                // The token is sent only when online and authenticated. Otherwise it stays stored
                // locally and is sent on a later call.
                if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                    ensureConnected();
                    if (isAuthenticated()) {
                        JSONObject object = new JSONObject();
                        object.put("username", AppPreferences.getUsername(appContext));
                        object.put("androidfcm", AppPreferences.getAndroidFcm(appContext));
                        JSONObject obj = sendApiRequest("updateandroidfcm", object);
                        if (obj != null) {
                            obj.optBoolean("success");
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so that two threads making the first call still create only one instance. Later
     * calls ignore the context they pass in.
     */
    public static synchronized XmppManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sends CONNECTION_CHANGED as a local broadcast with the state's enum name, e.g. "CONNECTED",
     * as the State extra. setupConnection is its only caller.
     */
    private void broadcastState(ConnectionState state) {
        Intent i = new Intent("com.dorvatec.footballfan.intent.action.CONNECTION_CHANGED");
        i.putExtra("com.dorvatec.footballfan.State", state.toString());

        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(i);
    }

    /**
     * Does nothing when already connected. Otherwise it records CONNECTING, reuses a leftover
     * connection object if one exists or builds a new one, and opens the socket. Any failure
     * schedules a reconnect and is rethrown wrapped in SaslAuthException, whatever its real cause.
     */
    private void connect() throws SaslAuthException {
        if (!isConnected()) {
            setState(ConnectionState.CONNECTING);
            if (this.connection == null) {
                this.connection = createConnection();
            }
            try {
                this.connection.connect();
            } catch (Exception e) {
                // scheduleReconnect disconnects and clears the connection field, so the next
                // attempt builds a fresh connection object.
                scheduleReconnect();
                throw new SaslAuthException(e);
            }
        }
    }

    @SuppressLint("TrulyRandom")
    private XMPPConnection createConnection() {
        // Port 5222 is the standard XMPP client port. TLS is configured below and then required.
        ConnectionConfiguration connConfig = new ConnectionConfiguration("chat.service.example", 5222);
        MemorizingTrustManager mWrappedTrustManager;
        try {
            // MemorizingTrustManager is the only trust manager in the TLS context, so every server
            // certificate decision goes through it.
            mWrappedTrustManager = new MemorizingTrustManager(this.appContext);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new X509TrustManager[]{mWrappedTrustManager},
                    new SecureRandom());
            connConfig.setCustomSSLContext(sc);
        } catch (NoSuchAlgorithmException e) {
            // Missing TLS support or a failed SSL context init becomes an unchecked
            // IllegalStateException. That exception propagates out of connect unwrapped, because
            // createConnection runs outside connect's try block.
            throw new IllegalStateException(e);
        } catch (KeyManagementException e) {
            throw new IllegalStateException(e);
        }

        /* Set up the hostname verification */
        connConfig.setHostnameVerifier(mWrappedTrustManager.wrapHostnameVerifier(new StrictHostnameVerifier()));

        // The session must upgrade to TLS; if the server does not offer it, the connection fails.
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        // Smack's automatic reconnection is off. Reconnects go through scheduleReconnect, which
        // sends a RECONNECT intent to MessageService.
        connConfig.setReconnectionAllowed(false);

        // No presence is sent on login. sendAvailablePresence and sendMessage send presence
        // explicitly.
        connConfig.setSendPresence(false);
        return new XMPPTCPConnection(connConfig);
    }

    /**
     * Builds the connection listener and stores it in connectionListener for later removal. Only
     * an unexpected close acts, by scheduling a reconnect. A normal close through disconnect, and
     * all other callbacks, do nothing.
     */
    private ConnectionListener createConnectionListener() {
        this.connectionListener = new ConnectionListener() {

            @Override
            public void reconnectionSuccessful() {

            }

            @Override
            public void reconnectionFailed(Exception arg0) {

            }

            @Override
            public void reconnectingIn(int arg0) {

            }

            @Override
            public void connectionClosedOnError(Exception arg0) {
                scheduleReconnect();
            }

            @Override
            public void connectionClosed() {

            }

            @Override
            public void connected(XMPPConnection arg0) {

            }

            @Override
            public void authenticated(XMPPConnection arg0) {

            }
        };
        return this.connectionListener;
    }

    /**
     * Disconnects first, so the reconnect MessageService performs starts from a new connection
     * object, then records WAITING_TO_CONNECT. When offline no service is started, and the next
     * ensureConnected or login call reconnects instead.
     */
    private void scheduleReconnect() {
        disconnect();
        setState(ConnectionState.WAITING_TO_CONNECT);
        if (TrafficStatsHelper.isNetworkConnected(this.appContext)) {
            this.appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.RECONNECT", null, this.appContext, MessageService.class));
        }
    }

    public ConnectionState getState() {
        return this.state;
    }

    /**
     * Posts the fields as a URL-encoded form with the Apache HTTP client and returns the response
     * body as one string. readLine drops line breaks, so a body with lines "a" and "b" comes back
     * as "ab". Returns null when offline or on any error.
     */
    public String postForm(String apiurl, List<NameValuePair> postData) {
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            // Permits network access on the calling thread, so StrictMode does not reject the
            // blocking request if this runs on the main thread. The relaxed policy stays on that
            // thread after the method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(apiurl);

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(postData));
                InputStream inputStream = httpClient.execute(httpPost).getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs one command on the server API over XMPP. The JSON {cmd, requestData} goes into the
     * ffapi field of a data form answer sent to the ffapi subdomain of the service, and the
     * reply's response value is parsed as JSON. Returns an empty JSONObject when the exchange
     * fails or has no response, and null when offline or when login cannot be completed.
     */
    public JSONObject sendApiRequest(String cmd, JSONObject requestData) {
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isAuthenticated()) {
                // Starts empty, so a failed or empty reply still returns a non-null object whose
                // optBoolean("success") is false.
                JSONObject jsonObj = new JSONObject();
                try {
                    JSONObject action = new JSONObject();
                    action.put("cmd", cmd);
                    action.put("requestData", requestData);
                    FormRequest formRequest = new FormRequest(connection);
                    // The blank form is fetched first and turned into an answer form, so the sent
                    // fields follow what the service advertises. The boolean request field is then
                    // added on top.
                    Form answer = formRequest.getForm("ffapi." + connection.getServiceName()).createAnswerForm();

                    FormField field = new FormField("request");
                    field.setLabel("Request");
                    field.setType("boolean");
                    answer.addField(field);

                    answer.setAnswer("ffapi", action.toString());
                    answer.setAnswer("request", true);

                    FormResponse response = formRequest.send(answer, "ffapi." + connection.getServiceName());
                    if (response.getItems() != null) {
                        Iterator<FormResponse.FormItem> itemList = response.getItems().iterator();
                        while (itemList.hasNext()) {
                            FormResponse.FormItem item = itemList.next();
                            // If several response values arrive, each one that parses replaces the
                            // previous one, so the last valid JSON wins. Values that fail to parse
                            // are logged and skipped.
                            for (String value : item.getValues("response")) {
                                try {
                                    jsonObj = new JSONObject(value);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return jsonObj;
            } else {
                // Still not authenticated after ensureConnected: log in with the stored
                // credentials and, if that succeeds, repeat the same exchange once. A login
                // failure is logged and the method returns null.
                try {
                    login(AppPreferences.getUsername(appContext), AppPreferences.getPassword(appContext));
                    if (connection.isAuthenticated()) {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            JSONObject action = new JSONObject();
                            action.put("cmd", cmd);
                            action.put("requestData", requestData);
                            FormRequest formRequest = new FormRequest(connection);
                            Form answer = formRequest.getForm("ffapi." + connection.getServiceName()).createAnswerForm();

                            FormField field = new FormField("request");
                            field.setLabel("Request");
                            field.setType("boolean");
                            answer.addField(field);

                            answer.setAnswer("ffapi", action.toString());
                            answer.setAnswer("request", true);

                            FormResponse response = formRequest.send(answer, "ffapi." + connection.getServiceName());
                            if (response.getItems() != null) {
                                Iterator<FormResponse.FormItem> itemList = response.getItems().iterator();
                                while (itemList.hasNext()) {
                                    FormResponse.FormItem item = itemList.next();
                                    for (String value : item.getValues("response")) {
                                        try {
                                            jsonObj = new JSONObject(value);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return jsonObj;
                    }
                } catch (SaslAuthException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }

    /**
     * Replaces the stored profile picture with the file at the URI's path, deleting the old file
     * first and then copying in 1 KB chunks. An IOException ends the copy early without any
     * report, so the target can be partly written or missing.
     */
    public void copyImageFromUri(Uri uri) {
        AppUtils.createMediaFolders();

        File path = ProfileImageUtils.getProfilePictureFile(appContext);
        path.delete();

        // Only the path component is read. A plain file path passed through Uri.parse, as
        // uploadProfilePicture does, therefore opens that same file.
        String str = uri.getPath();
        FileOutputStream localFileOutputStream;
        BufferedInputStream localBufferedInputStream = null;
        BufferedOutputStream bos = null;

        try {
            localBufferedInputStream = new BufferedInputStream(new FileInputStream(str));
            localFileOutputStream = new FileOutputStream(path, false);
            bos = new BufferedOutputStream(localFileOutputStream);
            byte[] buf = new byte[1024];
            int len;
            while ((len = localBufferedInputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }

        } catch (IOException e) {

        } finally {
            try {
                if (localBufferedInputStream != null) {
                    localBufferedInputStream.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Only records the state; unlike broadcastState, nothing is sent to listeners.
     */
    public void setState(ConnectionState state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    /**
     * Changes the password through in-band registration on the open connection. When offline, or
     * when ensureConnected cannot connect, it returns without doing anything. Any failure while
     * changing is rethrown as SaslAuthException.
     */
    public void changePassword(String password) throws SaslAuthException {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isConnected()) {
                    AccountManager a = AccountManager.getInstance(this.connection);
                    a.changePassword(password);
                }

            }
        } catch (Exception e) {
            throw new SaslAuthException(e);
        }
    }

    /**
     * Joins a room with history since the given time in milliseconds, without the two-minute
     * rewind that syncUserRooms applies. A time of 0 sets no limit, so the server's default
     * history applies. Join errors are only logged.
     */
    public void joinRoomSince(String RoomID, long lastactivitytime) {

        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isConnected()) {
                try {
                    MultiUserChat mc = new MultiUserChat(connection, RoomID);

                    DiscussionHistory history = new DiscussionHistory();
                    Calendar calendar = Calendar.getInstance();
                    if (lastactivitytime != 0) {
                        calendar.setTimeInMillis(lastactivitytime);
                    }
                    if (lastactivitytime != 0) history.setSince(calendar.getTime());


                    try {
                        mc.join(this.connection.getUser(), null, history, connection.getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Connects if needed, logs in with resource "Smack", runs setupConnection and sends
     * ACTION_LOGIN_CALL to MessageService. When offline it returns without error; when already
     * authenticated it only makes sure the socket is open. A connect failure is thrown by connect
     * before this try block is reached.
     */
    public void login(String account, String password) throws SaslAuthException {
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            connect();
            try {
                {
                    if (!isAuthenticated()) {
                        this.connection.login(account, password, "Smack");
                        setupConnection();
                        appContext.startService(new Intent("com.dorvatec.footballfan.intent.action.ACTION_LOGIN_CALL", null, appContext, MessageService.class));

                    }
                }
            } catch (Exception e) {
                // When SaslAuthException.isSaslError reports true, the connection is only closed,
                // so a credentials error is not retried automatically. Other errors schedule a
                // reconnect. Both paths rethrow.
                SaslAuthException saslEx = new SaslAuthException(e);
                if (saslEx.isSaslError())
                    disconnect();
                else
                    scheduleReconnect();
                throw saslEx;
            }
        }
    }

    /*
     * This method sends a read receipt for the given message
     * */
    public void sendChatMessage(String to, String messageId, int chatType) {
        // Type 1 sends a one-to-one message that carries the ReadReceiptExtension only when read
        // receipts are enabled in preferences. Types 2 and 4 send a room message that always
        // carries it. The body is JSON with the sender's full JID and the current time; any other
        // chat type sends nothing.
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isConnected()) {
                    if (chatType == 1) {
                        JSONObject obj = new JSONObject();
                        obj.put("userJid", connection.getUser());
                        obj.put("time", System.currentTimeMillis());
                        Message message = new Message(to);
                        message.setBody(obj.toString());

                        if (AppPreferences.isReadReceipt(appContext))
                            message.addExtension(new ReadReceiptExtension(messageId));
                        connection.sendPacket(message);
                    } else if (chatType == 4 || chatType == 2) {
                        MultiUserChat mc = new MultiUserChat(connection, to);
                        JSONObject obj = new JSONObject();
                        obj.put("userJid", connection.getUser());
                        obj.put("time", System.currentTimeMillis());

                        Message message = new Message(to, Message.Type.groupchat);
                        message.setBody(obj.toString());
                        message.addExtension(new ReadReceiptExtension(messageId));
                        mc.sendMessage(message);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * This method tells the peer of a chat that the user is typing (composing) or not (active)
     * */
    public void sendChatState(String to, ChatState state) {
        // No network check or reconnect here. When the session is not connected and authenticated,
        // the state update is dropped silently.
        try {
            if (isConnected() && this.connection.isAuthenticated()) {
                Message message = new Message(to, Message.Type.chat);
                message.addExtension(new ChatStateExtension(state));
                connection.sendPacket(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * This method add user to banter room
     * */
    public void joinBanterRoom(String RoomID, String roomName, String password, int supportTeam) {
        // Joins with maxStanzas 0, so no history is replayed. It then announces the join to the
        // room as a roomuseradd header with this user's profile settings and asks MessageService
        // to store a local joinbanter notice. Offline or unconnected calls do nothing.
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isConnected()) {
                try {
                    MultiUserChat mc = new MultiUserChat(connection, RoomID);
                    DiscussionHistory history = new DiscussionHistory();
                    history.setMaxStanzas(0);
                    try {
                        // A failed join is only logged. The announcement is then skipped by the
                        // isJoined check, but the local notice is still recorded.
                        mc.join(connection.getUser(), password, history, connection.getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject obj = new JSONObject();
                    obj.put("type", "header");
                    obj.put("subtype", "roomuseradd");
                    obj.put("supportteam", supportTeam);
                    // username is the bare JID and the join text uses the local part:
                    // fan42@host/Smack gives fan42@host and "fan42 has joined."
                    obj.put("username", this.connection.getUser().split("/")[0]);
                    obj.put("value", this.connection.getUser().split("@")[0] + " has joined.");
                    obj.put("time", System.currentTimeMillis());
                    obj.put("nickname", AppPreferences.getNickname(appContext));
                    obj.put("roomtype", "banter");

                    // Privacy settings are stored as indexes and sent as the matching
                    // privacy_levels strings. Receivers convert them back with indexOf, as
                    // syncUserRooms does.
                    obj.put("profilephoto", Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfilePhoto(appContext)));
                    obj.put("profilestatus", Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileStatus(appContext)));
                    obj.put("lastseen", Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getLastSeen(appContext)));
                    obj.put("readreciept", AppPreferences.isReadReceipt(appContext) ? "Yes" : "No");
                    obj.put("status", AppPreferences.getStatus(appContext));

                    Message message = new Message(RoomID, Message.Type.groupchat);
                    message.setBody(obj.toString());
                    message.setFrom(connection.getUser());
                    mc.addPresenceInterceptor(new DeafOccupantInterceptor());
                    MessageStamper.stamp(message);

                    if (mc.isJoined()) {
                        mc.sendMessage(message);
                    }
                    Intent intent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null, appContext, MessageService.class);
                    intent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(RoomID));
                    intent.putExtra("com.dorvatec.footballfan.MessageBody", appContext.getResources().getString(R.string.joinbanter));
                    // Type 13 with Chat_Type 2 records a banter system notice. Chat_available 1
                    // marks the room available, and Chat_admin 2 marks this user as not an admin,
                    // matching the 1-or-2 admin coding in syncUserRooms.
                    intent.putExtra("com.dorvatec.footballfan.Type", 13);
                    intent.putExtra("com.dorvatec.footballfan.msgid", AppUtils.generateRandomString());
                    intent.putExtra("com.dorvatec.footballfan.time", System.currentTimeMillis());
                    intent.putExtra("com.dorvatec.footballfan.Chat_Type", 2);
                    intent.putExtra("com.dorvatec.footballfan.Chat_Subject", roomName);
                    intent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                    intent.putExtra("com.dorvatec.footballfan.Chat_admin", 2);
                    appContext.startService(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Registers a new account with name and email attributes, then logs in if not yet
     * authenticated and creates the roster and vCard helpers. Unlike login, it does not call
     * setupConnection, so no listeners are attached and the state is not set to CONNECTED. Errors
     * are handled as in login.
     */
    public void createAccount(String account, String password, String nickname, String email) throws SaslAuthException {
        // ensureConnected does not throw. If it cannot connect, the registration call below fails
        // and goes through the catch.
        ensureConnected();
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("name", nickname);
        jsonMap.put("email", email);

        try {
            AccountManager a = AccountManager.getInstance(this.connection);
            a.createAccount(account, password, jsonMap);

            if (!this.connection.isAuthenticated()) {
                this.connection.login(account, password, "Smack");
                rosterManager = new RosterManager(appContext, connection);
                profileManager = new VCardManager(appContext, connection);

            }
        } catch (Exception e) {
            SaslAuthException saslEx = new SaslAuthException(e);
            if (saslEx.isSaslError())
                disconnect();
            else
                scheduleReconnect();
            throw saslEx;
        }
    }

    /**
     * Adds one user to an existing group room. It sends a MUC invitation and a direct chat message
     * with the same invite JSON, records the membership on the server with savebanterroom, stores
     * the user as a room member and inserts a local 'has joined' notice. Any error is logged and
     * ends the method.
     */
    public void createGroupRoom(String groupChatRoomId, String username, String roomName, String banterNickname, int profilePhoto, int profileStatus, int lastSeen, int readReceipt, String status, String avatar, String email, String contactno) {
        try {
            if (!TrafficStatsHelper.isNetworkConnected(appContext))
                return;
            ensureConnected();
            if (!isConnected())
                return;
            String msgid = AppUtils.generateRandomString();
            MultiUserChat mc = new MultiUserChat(connection, groupChatRoomId);

            JSONObject obj = new JSONObject();
            obj.put("type", "header");
            obj.put("subtype", "invite");
            obj.put("roomtype", "group");
            obj.put("value", this.connection.getUser().split("@")[0] + " has added you to group: " + roomName);
            obj.put("time", System.currentTimeMillis());
            obj.put("roomid", groupChatRoomId);
            obj.put("roomname", roomName);
            obj.put("username", this.connection.getUser().split("/")[0]);
            obj.put("banternickname", AppPreferences.getBanterNickname(appContext));
            // The same JSON is sent both as the invitation reason and, below, as a direct chat
            // message to the invitee's bare JID.
            mc.invite(username, obj.toString());

            Message msgobj = new Message(username.split("/")[0], Message.Type.chat);
            msgobj.setPacketID(AppUtils.generateRandomString());
            msgobj.setBody(obj.toString());
            sendMessage(msgobj, null);

            JSONObject room = new JSONObject();
            room.put("supportteam", 0);
            room.put("roomid", groupChatRoomId);
            room.put("status", "active");
            room.put("username", username.split("@")[0]);
            // supportteam 0 is sent for group rooms, and the server's reply is not checked.
            sendApiRequest("savebanterroom", room);

            ContactProviderBatch.upsertRoomUser(appContext,
                    groupChatRoomId,
                    roomName,
                    username.split("/")[0],
                    0,
                    profilePhoto,
                    profileStatus,
                    lastSeen,
                    readReceipt,
                    status,
                    avatar,
                    false, email, contactno,
                    ProfileImageUtils.userStatusToCode("active"));
            // we should get the name from our db
            // if we dont have it then we say this...
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // The notice uses the stored contact name when there is one, else the local part:
            // fan42@host with no stored name gives "fan42 has joined."
            String name = DatabaseHelper.getInstance(appContext).getContactName(username);
            name = (name == null) ?
                    username.split("@")[0] + " has joined." : name + " has joined.";

            // The notice is stored with chat type 4 (group), and a failed batch is ignored.
            ContentValues messageValues = MessageTable.type13Message(groupChatRoomId, name, System.currentTimeMillis(), false, msgid, 3, 4, "", username, 0, 0);
            ops.add(ContentProviderOperation.newInsert(ProviderContract.Message.CONTENT_URI).withValues(messageValues).build());
            try {
                appContext.getContentResolver().applyBatch("com.dorvatec.footballfan.provider", ops);
            } catch (Exception ignore) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a room and everything around it. The room is created and configured as public,
     * persistent, open to non-members and logged, with this user as owner. Local greeting,
     * conversation, contact and own-member rows are written in one batch. The room is then
     * registered with saveroom and, on success, savebanterroom follows plus one invitation per
     * listed user. group 2 means banter and 4 means group.
     */
    public void createRoom(String RoomID, String message, JSONArray userList, JSONObject obj, int group, int admin) {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isAuthenticated()) {
                    String label = null;

                    if (group == 4) {
                        label = "group";
                    } else if (group == 2) {
                        label = "banter";
                    }


                    // Creating a room enters it as owner, and the room stays locked until the
                    // configuration form is submitted. That is why create, subject and
                    // configuration all run before any invitation.
                    MultiUserChat chat = new MultiUserChat(connection, RoomID);
                    List<String> chatOwners = new ArrayList<>();
                    chatOwners.add(connection.getUser());
                    chat.create(RoomID);
                    chat.changeSubject(message);
                    Form form = chat.getConfigurationForm().createAnswerForm();
                    form.setAnswer("muc#roomconfig_publicroom", true);
                    form.setAnswer("muc#roomconfig_roomname", message);
                    form.setAnswer("muc#roomconfig_roomdesc", message);
                    // The owners list holds this user's full JID only. membersonly false lets
                    // invitees enter without first being added to a member list.
                    form.setAnswer("muc#roomconfig_roomowners", chatOwners);
                    form.setAnswer("muc#roomconfig_membersonly", false);
                    form.setAnswer("muc#roomconfig_persistentroom", true);
                    form.setAnswer("x-muc#roomconfig_registration", false);
                    form.setAnswer("muc#roomconfig_enablelogging", true);
                    chat.sendConfigurationForm(form);

                    ArrayList<ContentProviderOperation> bachOperation = new ArrayList<>();
                    // The greeting gets a random message id and the current time.
                    ContentValues values = MessageTable.type13Message(StringUtils.parseBareAddress(RoomID), appContext.getResources().getString(R.string.joinbanter), System.currentTimeMillis(), false, AppUtils.generateRandomString(), 2, group, null, null, 0, 0);
                    bachOperation.add(ContentProviderOperation.newInsert(ProviderContract.Message.CONTENT_URI).withValues(values).build());
                    // unread starts at 1 unless the room is the open chat. Team ids come from obj,
                    // and a missing key stores 0.
                    ContentValues cv = ConversationTable.fullConversation(StringUtils.parseBareAddress(RoomID), message, appContext.getResources().getString(R.string.joinbanter), System.currentTimeMillis(), (MessageService.isActiveChat(RoomID) ? 0 : 1), 2, false, group, obj.optInt("supportteam"), obj.optInt("opponentteam"));
                    bachOperation.add(ContentProviderOperation.newInsert(ProviderContract.Conversation.CONTENT_URI).withValues(cv).build());
                    // The room is stored as a contact with its own bare address as the JID and
                    // with the admin value passed in.
                    bachOperation.add(ContentProviderOperation.newInsert(ProviderContract.Contact.CONTENT_URI).withValues(
                            ContactTable.fullContact(StringUtils.parseBareAddress(RoomID), message, appContext.getString(R.string.default_status), 1, group, 1, 1, StringUtils.parseBareAddress(RoomID), 1, obj.optInt("supportteam"),
                                    obj.optInt("opponentteam"), null, 1, 0, 0, "", 0, StringUtils.parseBareAddress(RoomID), admin)).build());


                    // The creator's own member row is marked as room admin (true) and carries this
                    // user's current profile settings.
                    bachOperation.add(ContentProviderOperation.newInsert(ProviderContract.RoomUser.CONTENT_URI).withValues(RoomUserTable.roomUser(RoomID,
                            AppPreferences.getNickname(appContext), this.connection.getUser().split("/")[0], obj.optInt("supportteam"),
                            AppPreferences.getProfilePhoto(appContext),
                            AppPreferences.getProfileStatus(appContext),
                            AppPreferences.getLastSeen(appContext), AppPreferences.isReadReceipt(appContext) ? 1 : 0, AppPreferences.getStatus(appContext), AppPreferences.getAvatar(appContext), true, AppPreferences.getEmail(appContext), AppPreferences.getMobile(appContext), ProfileImageUtils.userStatusToCode("active"))).build());

                    chat.join(connection.getUser(), null);

                    JSONArray userListJson = new JSONArray();
                    // Every invitee's local part goes into the invited list for saveroom. Group
                    // rooms also get, per invitee, a member row, a roomuseradd announcement in the
                    // room and a local 'has joined' notice. Banter invitees only receive the
                    // invitation sent after saveroom.
                    for (int i = 0; i < userList.length(); i++) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("username", userList.optJSONObject(i).optString("username").split("@")[0]);
                        userListJson.put(jobj);
                        if (group == 4) {
                            bachOperation.add(ContentProviderOperation.newInsert(ProviderContract.RoomUser.CONTENT_URI).withValues(RoomUserTable.roomUser(RoomID,
                                    userList.optJSONObject(i).optString("nickname"),
                                    userList.optJSONObject(i).optString("username").split("/")[0],
                                    obj.optInt("supportteam"),
                                    Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).indexOf(userList.optJSONObject(i).optString("profilephoto")),
                                    Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).indexOf(userList.optJSONObject(i).optString("profilestatus")),
                                    Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).indexOf(userList.optJSONObject(i).optString("lastseen")),
                                    userList.optJSONObject(i).optString("readreciept").equalsIgnoreCase("Yes") ? 1 : 0, userList.optJSONObject(i).optString("status"), userList.optJSONObject(i).optString("avatar"), false,
                                    userList.optJSONObject(i).optString("email"),
                                    userList.optJSONObject(i).optString("contactno"),
                                    ProfileImageUtils.userStatusToCode(userList.optJSONObject(i).optString("userstatus")))).build());

                            String msgid = AppUtils.generateRandomString();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "header");
                            jsonObject.put("subtype", "roomuseradd");
                            jsonObject.put("supportteam", 0);
                            jsonObject.put("username", userList.optJSONObject(i).optString("username").split("/")[0]);
                            jsonObject.put("value",

                                    userList.optJSONObject(i).optString("username").split("@")[0] + " has joined.");
                            jsonObject.put("time", System.currentTimeMillis());
                            jsonObject.put("nickname", userList.optJSONObject(i).optString("nickname"));
                            jsonObject.put("roomtype", label);
                            // If sending throws, the outer catch ends createRoom before the batch
                            // is written or the server learns of the room.
                            sendGroupMessage(RoomID, msgid, jsonObject, null);

                            String name = DatabaseHelper.getInstance(appContext).getContactName(jsonObject.optString("username"));
                            name = (name == null) ?
                                    jsonObject.optString("username").split("@")[0] + " has joined." : name + " has joined.";

                            // The notice uses the announcement's time and id, so the local row and
                            // the room message share msgid.
                            ContentValues messageValues = MessageTable.type13Message(RoomID, name, jsonObject.optLong("time"), false, msgid, 3, group, jsonObject.optString("nickname"), jsonObject.optString("username"), 0, 0);
                            bachOperation.add(ContentProviderOperation.newInsert(ProviderContract.Message.CONTENT_URI).withValues(messageValues).build());

                        }
                    }
                    // All local rows are written only here. If the batch fails, the method returns
                    // before calling saveroom or sending any invitation.
                    try {
                        appContext.getContentResolver().applyBatch("com.dorvatec.footballfan.provider", bachOperation);
                    } catch (Exception ignore) {
                        return;
                    }
                    // The creator is added after the loop, so the invited list sent to saveroom
                    // holds every invitee plus the creator.
                    JSONObject jobj1 = new JSONObject();
                    jobj1.put("username", this.connection.getUser().split("@")[0]);
                    userListJson.put(jobj1);
                    obj.put("roomid", RoomID);
                    obj.put("username", AppPreferences.getUsername(appContext));
                    // The room name is Base64-encoded for saveroom but sent as plain text in the
                    // invitation JSON below.
                    obj.put("roomname", AppUtils.encodeBase64(message));
                    obj.put("invited", userListJson);
                    JSONObject saveBanterObject = sendApiRequest("saveroom", obj);
                    // Invitations are sent only when saveroom reports success. A null result
                    // throws here and is caught by the outer catch.
                    boolean flag = saveBanterObject.optBoolean("success");
                    if (flag) {
                        JSONObject room = new JSONObject();
                        room.put("supportteam", obj.optString("supportteam"));
                        room.put("roomid", RoomID);
                        room.put("username", AppPreferences.getUsername(appContext));
                        room.put("status", "active");
                        sendApiRequest("savebanterroom", room);

                        for (int i = 0; i < userList.length(); i++) {
                            String username = userList.optJSONObject(i).optString("username");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "header");
                            jsonObject.put("subtype", "invite");
                            jsonObject.put("roomtype", label);
                            // Banter and group invitations differ only in the value text.
                            // banternickname is left empty here, unlike in createGroupRoom.
                            if (group == 2) {
                                jsonObject.put("value", "Invitation to join Banter Room: " + message);
                            } else if (group == 4) {
                                jsonObject.put("value", this.connection.getUser().split("@")[0] + " has added you to group: " + message);
                            }
                            jsonObject.put("time", System.currentTimeMillis());
                            jsonObject.put("roomid", RoomID);
                            jsonObject.put("roomname", message);
                            jsonObject.put("username", this.connection.getUser().split("/")[0]);
                            jsonObject.put("banternickname", "");
                            chat.invite(username, jsonObject.toString());

                            Message msgobj = new Message(username.split("/")[0], Message.Type.chat);
                            msgobj.setPacketID(AppUtils.generateRandomString());
                            msgobj.setBody(jsonObject.toString());
                            sendMessage(msgobj, null);
                        }

                    }
                } else {
                    // Not authenticated after ensureConnected here, or offline below: the user
                    // gets a create-failed toast for banter or group, and other types fail
                    // silently.
                    if (group == 2) {
                        AppUtils.showToast(appContext, appContext.getResources().getString(R.string.createbanter));
                    } else if (group == 4) {
                        AppUtils.showToast(appContext, appContext.getResources().getString(R.string.creategroup));
                    }
                }
            } else {
                if (group == 2) {
                    AppUtils.showToast(appContext, appContext.getResources().getString(R.string.createbanter));
                } else if (group == 4) {
                    AppUtils.showToast(appContext, appContext.getResources().getString(R.string.creategroup));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends obj as a group-chat message with the given packet id, but only when the stored status
     * of that id is 0, 4 or 5, the same guard sendMessage uses. Banter messages get supportteam
     * from the sender's row in the room-user table; other room types get an empty string.
     */
    public void sendGroupMessage(String RoomID, String messageID, JSONObject obj, PacketExtension readReceipt) throws XMPPException, SmackException.NotConnectedException {
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isAuthenticated()) {
                if (DatabaseHelper.getInstance(appContext).getMessageStatus(messageID) == 0 ||
                        DatabaseHelper.getInstance(appContext).getMessageStatus(messageID) == 4 ||
                        DatabaseHelper.getInstance(appContext).getMessageStatus(messageID) == 5) {
                    boolean isBanter = obj.optString("roomtype").equals("banter");
                    // now lets get in the supportteam...
                    try {
                        if (isBanter) {

                            obj.put("supportteam", DatabaseHelper.getInstance(appContext).getRoomUserTeam(obj.optString("username"), RoomID));
                        } else {

                            obj.put("supportteam", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MultiUserChat mc = new MultiUserChat(connection, RoomID);
                    Message message = new Message(RoomID, Message.Type.groupchat);
                    message.setPacketID(messageID);
                    message.setBody(obj.toString());
                    // From is set to this user's full JID, and the read receipt extension is
                    // attached as given.
                    message.setFrom(connection.getUser());
                    message.addExtension(readReceipt);
                    MessageStamper.stamp(message);
                    mc.sendMessage(message);
                }
            }
        }
    }

    /**
     * Accepts the contact's presence subscription and, when sendRosterRequest is true, also adds
     * them to the roster under nickname. It needs rosterManager, which exists only after
     * setupConnection or createAccount.
     */
    public void addContact(String to, String nickname, boolean sendRosterRequest) throws SaslAuthException {
        rosterManager.acceptSubscription(to);

        if (sendRosterRequest == true) {
            addRosterItem(to, nickname);
        }
    }

    /**
     * Sends a one-to-one message only when its stored status is 0, 4 or 5, so a message already
     * marked with another status is not sent again. On success the message, its conversation and
     * the provider row are set to status 1. A NotConnectedException sets all three back to 0.
     */
    public void sendMessage(Message message, PacketExtension readReceipt) {
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isConnected() && this.connection.isAuthenticated()) {
                if (DatabaseHelper.getInstance(appContext).getMessageStatus(message.getPacketID()) == 0
                        || DatabaseHelper.getInstance(appContext).getMessageStatus(message.getPacketID()) == 4
                        || DatabaseHelper.getInstance(appContext).getMessageStatus(message.getPacketID()) == 5) {

                    if (readReceipt != null)
                        message.addExtension(readReceipt);
                    try {

                        MessageStamper.stamp(message);
                        // An available presence with no status text is sent right before every
                        // message.
                        Presence presence = new Presence(Presence.Type.available);
                        this.connection.sendPacket(presence);
                        this.connection.sendPacket(message);
                        DatabaseHelper.getInstance(appContext).updateMessageStatus(message.getPacketID(), 1);
                        DatabaseHelper.getInstance(appContext).updateConversationField(message.getTo(), 1);
                        ContactProviderBatch.updateMessageStatus(appContext, message.getPacketID(), 1);
                    } catch (SmackException.NotConnectedException e) {
                        DatabaseHelper.getInstance(appContext).updateMessageStatus(message.getPacketID(), 0);
                        DatabaseHelper.getInstance(appContext).updateConversationField(message.getTo(), 0);
                        ContactProviderBatch.updateMessageStatus(appContext, message.getPacketID(), 0);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Blocks a user in a room. It records the blocked member locally and asks the server with
     * blockuserinroom. On success it optionally posts a local notice, announces roomuserblocked to
     * the room and sets the member's flag to 3. Returns true only when both the server call and
     * the room send succeed; offline or unconnected calls show a toast and return false.
     */
    public boolean blockUserInRoom(String roomId, int roomType, String userJid, boolean isSilent) {
        boolean success = false;
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isConnected()) {
                    long blockedtime = System.currentTimeMillis();

                    // The blocked-member row is written before the server call, so it stays even
                    // when the server rejects the block.
                    ContactProviderBatch.upsertRoomMember(appContext, roomId, userJid, roomType, DatabaseHelper.getInstance(appContext).getNickname(roomId));

                    JSONObject obj = new JSONObject();
                    obj.put("roomid", roomId);
                    obj.put("username", userJid.split("@")[0]);

                    JSONObject object = sendApiRequest("blockuserinroom", obj);
                    if (object.optBoolean("success")) {
                        MultiUserChat mc = new MultiUserChat(connection, roomId);
                        String roomTypeName = null;
                        String name = DatabaseHelper.getInstance(appContext).getContactName(userJid);
                        if (!isSilent) {
                            String body = "";
                            Intent intent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null, appContext, MessageService.class);
                            intent.putExtra("com.dorvatec.footballfan.From", roomId);
                            // Uses the stored contact name when known, else the local part, e.g.
                            // "You have successfully blocked fan42."
                            body = (name == null) ?
                                    "You have successfully blocked " + userJid.split("@")[0] + "." : "You have successfully blocked " + name + ".";
                            intent.putExtra("com.dorvatec.footballfan.MessageBody", body);
                            intent.putExtra("com.dorvatec.footballfan.Type", 13);
                            intent.putExtra("com.dorvatec.footballfan.msgid", AppUtils.generateRandomString());
                            intent.putExtra("com.dorvatec.footballfan.time", System.currentTimeMillis());
                            intent.putExtra("com.dorvatec.footballfan.Chat_Type", roomType);
                            intent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                            appContext.startService(intent);

                        }

                        try {
                            if (roomType == 4) {
                                roomTypeName = "group";
                            } else if (roomType == 2) {
                                roomTypeName = "banter";
                            }

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "header");
                            jsonObject.put("subtype", "roomuserblocked");
                            jsonObject.put("roomtype", roomTypeName);
                            // The room announcement always uses the local part, while
                            // banternickname carries the member's nickname in the room.
                            jsonObject.put("value", "Manager has blocked " + userJid.split("@")[0] + ".");
                            jsonObject.put("time", System.currentTimeMillis());
                            jsonObject.put("blockedusername", userJid);
                            jsonObject.put("username", this.connection.getUser().split("/")[0]);
                            jsonObject.put("banternickname", DatabaseHelper.getInstance(appContext).getRoomUserNickname(userJid));
                            Message message = new Message(roomId, Message.Type.groupchat);
                            message.setBody(jsonObject.toString());
                            // From is set to the room's JID here, unlike sendGroupMessage, which
                            // uses this user's JID.
                            message.setFrom(roomId);
                            MessageStamper.stamp(message);
                            mc.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed room send returns false even though the server has already
                            // recorded the block.
                            return success;
                        }

                        ContactProviderBatch.updateRoomUserFlag(appContext, roomId, userJid, 3);
                        success = true;
                    } else {
                        AppUtils.showToast(appContext, appContext.getResources().getString(R.string.something));
                    }
                } else {
                    AppUtils.showToast(appContext, appContext.getResources().getString(R.string.please_be_online_to_remove_this_user));
                    return success;
                }
            } else {
                AppUtils.showToast(appContext, appContext.getResources().getString(R.string.please_be_online_to_remove_this_user));
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return success;
        }
        return success;
    }

    /**
     * Deletes the room on the server with deletebanterroom. Unless cancel is set, it then
     * announces deletegroup to the room, removes the room locally with contact level 2, optionally
     * posts a local notice, leaves the room and broadcasts it as unavailable and closed. Blocked
     * users are resynced whenever the server call succeeds, with or without cancel.
     */
    public boolean deleteRoom(String RoomID, int chatType, boolean isSilent, boolean cancel) {

        boolean success = false;
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isConnected()) {

                    JSONObject object = new JSONObject();
                    object.put("roomid", RoomID);
                    JSONObject returnObject = sendApiRequest("deletebanterroom", object);

                    String roomTypeName = null;
                    if (chatType == 4) {
                        roomTypeName = "group";
                    } else if (chatType == 2) {
                        roomTypeName = "banter";
                    }
                    if (returnObject.optBoolean("success")) {
                        if (!cancel) {
                            MultiUserChat mc = new MultiUserChat(connection, RoomID);
                            JSONObject obj = new JSONObject();
                            obj.put("type", "header");
                            obj.put("subtype", "deletegroup");
                            obj.put("roomtype", roomTypeName);
                            // Banter rooms get the close text; all other types get the
                            // group-deleted text.
                            obj.put("value", (chatType == 2) ? appContext.getResources().getString(R.string.close_banter_msg) : appContext.getResources().getString(R.string.admin_has_deleted_this_group));
                            obj.put("time", System.currentTimeMillis());
                            obj.put("username", this.connection.getUser().split("/")[0]);
                            obj.put("banternickname", AppPreferences.getBanterNickname(appContext));
                            Message message = new Message(RoomID, Message.Type.groupchat);
                            message.setBody(obj.toString());
                            message.setFrom(RoomID);

                            MessageStamper.stamp(message);
                            // The announcement is sent before leaving, while this user can still
                            // post to the room.
                            mc.sendMessage(message);

                            ContactProviderBatch.deleteRoom(appContext, RoomID);
                            ContactProviderBatch.updateContactLevel(appContext, RoomID, 2);

                            if (!isSilent) {
                                Intent intent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null, appContext, MessageService.class);
                                intent.putExtra("com.dorvatec.footballfan.From", RoomID);
                                intent.putExtra("com.dorvatec.footballfan.MessageBody", (chatType == 2) ? appContext.getResources().getString(R.string.deletebantersave) : appContext.getResources().getString(R.string.deletegroupsave));
                                intent.putExtra("com.dorvatec.footballfan.Type", 13);
                                // The local notice reuses the announcement's packet id.
                                intent.putExtra("com.dorvatec.footballfan.msgid", message.getPacketID());
                                intent.putExtra("com.dorvatec.footballfan.time", System.currentTimeMillis());
                                intent.putExtra("com.dorvatec.footballfan.Chat_Type", chatType);
                                intent.putExtra("com.dorvatec.footballfan.Chat_available", 2);
                                appContext.startService(intent);
                            }
                            mc.leave();

                            Intent intent = new Intent(ChatPacketListener.chatAvailableBroadcast);
                            intent.putExtra("com.dorvatec.footballfan.From", RoomID);
                            // Availability 2 means unavailable, matching the 1-or-2 coding used in
                            // syncUserRooms.
                            intent.putExtra("extra_avaialblestatus", 2);
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            // mark the chat room as closed
                            Intent chatStatusIntent = new Intent(MessageListener.chatStatusBroadcast);
                            // Deleting marks the chat status closed, while leaveRoom sends open.
                            chatStatusIntent.putExtra("extra_chatstatus", "closed");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(chatStatusIntent);
                        }
                        syncBlockedUsers();
                        success = true;
                    } else {
                        AppUtils.showToast(appContext, (chatType == 2) ? appContext.getResources().getString(R.string.banter_delete_error) : appContext.getResources().getString(R.string.group_delete_error));
                        success = false;
                    }
                    return success;
                } else {
                    AppUtils.showToast(appContext, (chatType == 2) ? appContext.getResources().getString(R.string.close_banter_internet_error) : appContext.getResources().getString(R.string.please_be_online_to_delete_this_group));
                    return success;
                }

            } else {
                AppUtils.showToast(appContext, (chatType == 2) ? appContext.getResources().getString(R.string.close_banter_internet_error) : appContext.getResources().getString(R.string.please_be_online_to_delete_this_group));
                return success;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Reads the stored nickname for jid from the local contact table and returns null when no row
     * matches. No network work is done.
     */
    public String getNickname(String jid) {

        Cursor contactCursor = appContext.getContentResolver().query(ProviderContract.Contact.CONTENT_URI, new String[]{"nickname"}, "jid=?", new String[]{jid}, null);
        String name = null;
        if (contactCursor.moveToFirst()) {
            name = contactCursor.getString(contactCursor.getColumnIndex("nickname"));
        }

        contactCursor.close();
        return name;
    }

    /**
     * The account's nickname as stored in its vCard.
     */
    public String getUserName() throws SaslAuthException {
        // Throws SaslAuthException before login, while profileManager does not exist yet.
        if (profileManager != null) {
            return profileManager.getNickname();
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Same lookup as getUserName, but failure is reported as NicknameException.
     */
    public String getNickname() throws NicknameException {
        try {
            return getUserName();
        } catch (SaslAuthException e) {
            throw new NicknameException(e);
        }
    }

    /**
     * Deletes the account on the server when connected, then wipes the local database, disconnects
     * and clears all preferences. When offline it skips the server call and still wipes local
     * data. A server failure throws before anything local is cleared.
     */
    public void clearAccount() throws SaslAuthException {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();

                if (isConnected()) {
                    AccountManager a = AccountManager.getInstance(this.connection);
                    a.deleteAccount();
                }
            }
        } catch (Exception e) {
            throw new SaslAuthException(e);
        }
        DatabaseHelper db = new DatabaseHelper(appContext);
        db.clearAllData();
        disconnect();

        // Preferences, including the stored credentials, are cleared last, after the connection is
        // closed.
        AppPreferences.clearAll(appContext);


    }

    public void addRosterItem(String user, String alias) throws SaslAuthException {
        rosterManager.addRosterEntry(user, alias);
    }

    /**
     * Sends a delivery receipt for compareId. Status 1 sends a normal message to the user;
     * statuses 2 and 4 send a group-chat message to the room. Each carries a JSON body with the
     * sender's full JID and the current time. Other values send nothing, and errors are logged.
     */
    public void sendDeliveryReceipt(String to, String compareId, int status) {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {

                ensureConnected();

                if (isConnected()) {
                    if (status == 1) {
                        JSONObject obj = new JSONObject();
                        obj.put("userJid", connection.getUser());
                        obj.put("time", System.currentTimeMillis());

                        Message message = new Message(to, Message.Type.normal);
                        message.setBody(obj.toString());
                        message.addExtension(new DeliveryReceipt(compareId));
                        connection.sendPacket(message);
                    } else if (status == 4 || status == 2) {
                        MultiUserChat mc = new MultiUserChat(connection, to);
                        JSONObject obj = new JSONObject();
                        obj.put("userJid", connection.getUser());
                        obj.put("time", System.currentTimeMillis());

                        Message message = new Message(to, Message.Type.groupchat);
                        message.setBody(obj.toString());
                        message.addExtension(new DeliveryReceipt(compareId));
                        mc.sendMessage(message);

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors blockUserInRoom. It removes the local blocked-member row and asks the server with
     * unblockuserinroom. On success it optionally posts a local notice, announces
     * roomuserunblocked to the room, tells the unblocked user directly, and stores a member flag
     * derived from the status the server returns.
     */
    public boolean unblockUserInRoom(String roomId, int roomType, String username, boolean isSilent) {
        boolean success = false;
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isConnected()) {
                    long blockedtime = DatabaseHelper.getInstance(appContext).getBlockedTime(username);
                    long unblockedtime = System.currentTimeMillis();
                    // update the room member table
                    ContactProviderBatch.removeRoomMember(appContext, roomId, username, roomType);

                    JSONObject obj = new JSONObject();
                    obj.put("roomid", roomId);
                    obj.put("username", username.split("@")[0]);
                    JSONObject jsonObject = sendApiRequest("unblockuserinroom", obj);
                    if (jsonObject.optBoolean("success")) {
                        MultiUserChat mc = new MultiUserChat(connection, roomId);
                        String name = DatabaseHelper.getInstance(appContext).getContactName(username);
                        if (!isSilent) {
                            String body = "";
                            Intent intent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null, appContext, MessageService.class);
                            intent.putExtra("com.dorvatec.footballfan.From", roomId);
                            body = (name == null) ? "You have successfully unblocked " + username.split("@")[0] + "." : "You have successfully unblocked " + name + ".";
                            intent.putExtra("com.dorvatec.footballfan.MessageBody", body);
                            intent.putExtra("com.dorvatec.footballfan.Type", 13);
                            intent.putExtra("com.dorvatec.footballfan.msgid", AppUtils.generateRandomString());
                            intent.putExtra("com.dorvatec.footballfan.time", System.currentTimeMillis());
                            intent.putExtra("com.dorvatec.footballfan.Chat_Type", roomType);
                            intent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
                            appContext.startService(intent);

                        }
                        try {
                            String roomTypeName = null;
                            if (roomType == 4) {
                                roomTypeName = "group";
                            } else if (roomType == 2) {
                                roomTypeName = "banter";
                            }

                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("type", "header");
                            jsonObj.put("subtype", "roomuserunblocked");
                            jsonObj.put("roomtype", roomTypeName);
                            jsonObj.put("value", "Manager has unblocked " + username.split("@")[0] + ".");
                            jsonObj.put("time", System.currentTimeMillis());
                            jsonObj.put("unblockedusername", username);
                            jsonObj.put("username", this.connection.getUser().split("/")[0]);
                            jsonObj.put("banternickname", DatabaseHelper.getInstance(appContext).getRoomUserNickname(username));
                            Message message = new Message(roomId, Message.Type.groupchat);
                            message.setBody(jsonObj.toString());
                            message.setFrom(roomId);
                            MessageStamper.stamp(message);
                            mc.sendMessage(message);
                            JSONObject jsonObject2 = new JSONObject();
                            String displayName = "";
                            // The direct notice uses subtype roomuserunblocked for banter and
                            // grouproomuserunblocked for group, with roomtype chat in both. For
                            // other room types the notice is sent with an empty JSON body.
                            if (roomType == 2) {
                                jsonObject2.put("type", "header");
                                jsonObject2.put("roomid", roomId);
                                jsonObject2.put("subtype", "roomuserunblocked");
                                jsonObject2.put("roomtype", "chat");
                                // Example: unblocking fan42@host from account me gives "fan42
                                // unblocked by me."
                                jsonObject2.put("value", username.split("@")[0] + " unblocked by " + AppPreferences.getUsername(appContext) + ".");
                                jsonObject2.put("time", System.currentTimeMillis());
                                jsonObject2.put("unblockedusername", username);
                                jsonObject2.put("username", this.connection.getUser().split("/")[0]);
                                displayName = DatabaseHelper.getInstance(appContext).getRoomUserNickname(username);
                                jsonObject2.put("banternickname", displayName);
                            } else if (roomType == 4) {
                                jsonObject2.put("type", "header");
                                jsonObject2.put("roomid", roomId);
                                jsonObject2.put("subtype", "grouproomuserunblocked");
                                jsonObject2.put("roomtype", "chat");
                                jsonObject2.put("value", username.split("@")[0] + " unblocked by " + AppPreferences.getUsername(appContext) + ".");
                                jsonObject2.put("time", System.currentTimeMillis());
                                jsonObject2.put("unblockedusername", username);
                                jsonObject2.put("username", this.connection.getUser().split("/")[0]);
                                displayName = DatabaseHelper.getInstance(appContext).getRoomUserNickname(username);
                                jsonObject2.put("banternickname", displayName);
                            }

                            Message msgobj = new Message(username, Message.Type.chat);
                            msgobj.setPacketID(AppUtils.generateRandomString());
                            msgobj.setBody(jsonObject2.toString());
                            sendMessage(msgobj, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            return success;
                        }
                        // we will get the status of the user, so we can update the local db too...
                        int adminState = ProfileImageUtils.userStatusToCode(jsonObject.optJSONArray("responseData").optJSONObject(0).optString("userstatus"));
                        // The member's flag comes from the userstatus of the first responseData
                        // entry, converted by ProfileImageUtils.userStatusToCode, rather than
                        // being reset to a fixed value.
                        ContactProviderBatch.updateRoomUserFlag(appContext, roomId, username, adminState);

                        success = true;
                    } else {
                        AppUtils.showToast(appContext, appContext.getResources().getString(R.string.something));
                    }
                } else {
                    AppUtils.showToast(appContext, appContext.getResources().getString(R.string.Please_be_online_to_unblock_this_user));
                    return success;
                }
            } else {
                AppUtils.showToast(appContext, appContext.getResources().getString(R.string.Please_be_online_to_unblock_this_user));
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return success;
        }
        return success;
    }

    /**
     * Removes this user from the room on the server with deletebanterroomdetails. Unless cancel is
     * set, it announces roomuserleft, sets the room's contact level and deletes this user's member
     * row. It then optionally posts a local notice, broadcasts the room as unavailable with chat
     * status open, and finally leaves the room.
     */
    public boolean leaveRoom(String RoomID, int chatType, boolean isSilent, boolean cancel) {
        boolean success = false;
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isConnected()) {
                    JSONObject obj = new JSONObject();
                    obj.put("roomid", RoomID);
                    obj.put("username", this.connection.getUser().split("@")[0]);
                    JSONObject jsonObject = sendApiRequest("deletebanterroomdetails", obj);
                    if (jsonObject.optBoolean("success")) {
                        if (!cancel) {
                            MultiUserChat mc = new MultiUserChat(connection, RoomID);
                            String roomTypeName = null;
                            if (chatType == 4) {
                                roomTypeName = "group";
                            } else if (chatType == 2) {
                                roomTypeName = "banter";
                            }
                            try {

                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("type", "header");
                                jsonObject2.put("subtype", "roomuserleft");
                                jsonObject2.put("roomtype", roomTypeName);
                                // Example text: full JID fan42@host/Smack gives "fan42 quit."
                                jsonObject2.put("value", this.connection.getUser().split("@")[0] + " quit.");
                                jsonObject2.put("time", System.currentTimeMillis());
                                jsonObject2.put("username", this.connection.getUser().split("/")[0]);
                                jsonObject2.put("banternickname", AppPreferences.getBanterNickname(appContext));
                                Message message = new Message(RoomID, Message.Type.groupchat);
                                message.setBody(jsonObject2.toString());
                                message.setFrom(RoomID);
                                MessageStamper.stamp(message);
                                mc.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return success;
                            }
                            // Banter rooms get level 1 after leaving and all other types get level
                            // 2, the same values syncUserRooms gives banter and unavailable group
                            // rooms.
                            if (chatType == 2) {
                                ContactProviderBatch.updateContactLevel(appContext, RoomID, 1);
                            } else {
                                ContactProviderBatch.updateContactLevel(appContext, RoomID, 2);
                            }

                            ContactProviderBatch.deleteRoomUser(appContext, RoomID, AppPreferences.getXmppJid(appContext));

                            if (!isSilent) {
                                Intent intent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null, appContext, MessageService.class);
                                intent.putExtra("com.dorvatec.footballfan.From", RoomID);
                                intent.putExtra("com.dorvatec.footballfan.MessageBody", (chatType == 2) ? appContext.getResources().getString(R.string.leavebanter) : appContext.getResources().getString(R.string.leavegroup));
                                intent.putExtra("com.dorvatec.footballfan.Type", 13);
                                intent.putExtra("com.dorvatec.footballfan.msgid", AppUtils.generateRandomString());
                                intent.putExtra("com.dorvatec.footballfan.time", System.currentTimeMillis());
                                intent.putExtra("com.dorvatec.footballfan.Chat_Type", chatType);
                                intent.putExtra("com.dorvatec.footballfan.Chat_available", 2);
                                appContext.startService(intent);

                            }

                            Intent intent = new Intent(ChatPacketListener.chatAvailableBroadcast);
                            intent.putExtra("com.dorvatec.footballfan.From", RoomID);
                            intent.putExtra("extra_avaialblestatus", 2);
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            Intent chatStatusIntent1 = new Intent(MessageListener.chatStatusBroadcast);
                            chatStatusIntent1.putExtra("extra_chatstatus", "open");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(chatStatusIntent1);
                            // The room is left last, after the announcement and the local updates.
                            mc.leave();

                        }
                        success = true;
                    } else {
                        AppUtils.showToast(appContext, appContext.getResources().getString(R.string.something));
                        success = false;
                    }
                    return success;
                } else {
                    AppUtils.showToast(appContext, (chatType == 2) ? appContext.getResources().getString(R.string.leave_banter_internet_error) : appContext.getResources().getString(R.string.please_be_online_to_delete_this_group));
                    return success;
                }
            } else {
                AppUtils.showToast(appContext, (chatType == 2) ? appContext.getResources().getString(R.string.leave_banter_internet_error) : appContext.getResources().getString(R.string.please_be_online_to_delete_this_group));
                return success;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;

    }

    /**
     * Returns the name field of the user's vCard, or null when the lookup fails.
     */
    public String getDisplayName(String fromJID) {
        VCard vCard = null;
        try {
            vCard = profileManager.getVCardOf(fromJID);
        } catch (SaslAuthException e) {
            e.printStackTrace();
        }
        return vCard != null ? vCard.getField("name") : null;
    }

    /**
     * When authenticated, sends available presence with the stored status text, priority 1 and
     * mode available. Otherwise it only tries to connect, without logging in or sending presence.
     */
    public void sendAvailablePresence() {
        try {
            if (isConnected() && this.connection.isAuthenticated()) {
                this.connection.sendPacket(new Presence(Presence.Type.available, AppPreferences.getStatus(appContext), 1, Presence.Mode.available));
            } else if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks a one-to-one contact. It sets the block flag and time locally, records a blocked
     * member with chat type 1, sends userblock to the server and notifies the blocked user with a
     * userblock chat message. The server's reply is not checked.
     */
    public void blockUser(String to, String nickname) {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isAuthenticated()) {
                    long timetemp = System.currentTimeMillis();
                    ContactProviderBatch.updateContactTimes(appContext, to, 1, timetemp, 0L);
                    ContactProviderBatch.upsertRoomMember(appContext, to, to, 1, nickname);

                    JSONObject obj = new JSONObject();
                    obj.put("blockedusername", to.split("@")[0]);
                    obj.put("username", AppPreferences.getUsername(appContext));
                    obj.put("blockedtime", timetemp);
                    obj.put("unblockedtime", 0);
                    sendApiRequest("userblock", obj);


                    JSONObject jobj = new JSONObject();
                    jobj.put("type", "userblock");
                    // Example value: "fan42@host blocked by me." The full address is used, not
                    // just the local part.
                    jobj.put("value", to + " blocked by " + AppPreferences.getUsername(appContext) + ".");
                    jobj.put("time", timetemp);
                    jobj.put("username", this.connection.getUser().split("/")[0]);
                    Message msgobj = new Message(to, Message.Type.chat);
                    msgobj.setPacketID(AppUtils.generateRandomString());
                    msgobj.setBody(jobj.toString());
                    sendMessage(msgobj, null);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VCard getVCard(String user) throws SaslAuthException {
        if (profileManager != null) {
            return this.profileManager.getVCardOf(user);
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Only needs an open connection, not authentication, before sending unavailable presence with
     * mode away.
     */
    public void sendUnavailablePresence() {
        try {
            if (isConnected()) {
                this.connection.sendPacket(new Presence(Presence.Type.unavailable, AppPreferences.getStatus(appContext), 1, Presence.Mode.away));
            } else if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the status cached in preferences. Only when none is stored does it read the status
     * from the vCard and cache it. Returns null when offline, not connected, or when the vCard
     * read fails.
     */
    public String fetchStatus() {
        String status = null;
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isConnected()) {
                if (AppPreferences.getStatus(appContext) != null) {
                    status = AppPreferences.getStatus(appContext);
                } else {
                    try {
                        if (profileManager != null) {
                            status = profileManager.getStatus();
                            AppPreferences.setStatus(appContext, status);
                        } else {
                            throw new SaslAuthException("server not connected");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return status;
    }

    /**
     * Saves the status in the vCard, then resends presence so contacts receive the new text.
     */
    public void setStatus(String status) throws SaslAuthException {
        if (profileManager != null) {
            profileManager.setStatus(status);
            rosterManager.updatePresence(status);
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Same pattern as fetchStatus: the cached avatar link first, the vCard only on a miss.
     */
    public String fetchAvatarLink() {
        String avatarLink = null;
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isConnected()) {
                if (AppPreferences.getAvatar(appContext) != null) {
                    avatarLink = AppPreferences.getAvatar(appContext);
                } else {
                    try {
                        if (profileManager != null) {
                            avatarLink = profileManager.getAvatar();
                            AppPreferences.setAvatar(appContext, avatarLink);
                        } else {
                            throw new SaslAuthException("server not connected");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return avatarLink;
    }

    /**
     * Each privacy setter in this class writes to the vCard and then resends presence with the
     * stored status text.
     */
    public void setReadReceipt(String readReceipt) throws SaslAuthException {
        if (profileManager != null) {
            this.profileManager.setReadReceipt(readReceipt);
            rosterManager.updatePresence(AppPreferences.getStatus(appContext));
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Connects when the socket is closed and the device is online, but never logs in. Callers that
     * need a session check isAuthenticated afterwards, and sendApiRequest logs in by itself.
     * Connect failures are logged and not rethrown.
     */
    public void ensureConnected() {
        if (!isConnected()) {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                try {
                    connect();
                } catch (SaslAuthException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setPrivacyLevel(String privacyLevel) throws SaslAuthException {
        if (profileManager != null) {
            this.profileManager.setPrivacyLevel(privacyLevel);
            rosterManager.updatePresence(AppPreferences.getStatus(appContext));
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Detaches the shared listeners from the current connection, closes it if open and clears the
     * field, so the next connect builds a new connection object. The recorded state is not changed
     * here.
     */
    public void disconnect() {
        if (this.connection != null) {
            this.connection.removePacketListener(this.messageListener);
            this.connection.removePacketListener(this.presenceListener);
            if (connectionListener != null)
                this.connection.removeConnectionListener(connectionListener);
        }

        if (isConnected()) {
            try {
                this.connection.disconnect();
            } catch (SmackException.NotConnectedException ignored) {

            }
        }

        this.connection = null;
    }

    public void setMobilePrivacy(String privacyLevel) throws SaslAuthException {
        if (profileManager != null) {
            this.profileManager.setMobilePrivacy(privacyLevel);
            rosterManager.updatePresence(AppPreferences.getStatus(appContext));
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    public void setPhotoPrivacy(String privacyLevel) throws SaslAuthException {
        if (profileManager != null) {
            this.profileManager.setPhotoPrivacy(privacyLevel);
            rosterManager.updatePresence(AppPreferences.getStatus(appContext));
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Matches device contacts against app users. Each device contact with a phone number becomes a
     * local placeholder keyed by its international number. The local mobile list is then sent to
     * synccontacts, each returned app user is added to the roster and stored or updated, and
     * roster entries without a local display name are removed. The trailing steps follow.
     */
    public void syncContacts() {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isConnected()) {
                    if (!XmppManager.contactSyncing) {
                        XmppManager.contactSyncing = true;

                        ContentResolver cr = appContext.getContentResolver();
                        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                        try {
                        if (cur != null && cur.getCount() > 0) {
                            while (cur.moveToNext()) {
                                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                                // Only contacts flagged with at least one phone number are queried
                                // for numbers, and each number of a contact is handled separately.
                                if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                    if(pCur != null) {
                                        try {
                                        while (pCur.moveToNext()) {
                                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            // Dashes, brackets and spaces are removed before the
                                            // number is classified, e.g. "(012) 345-67" becomes
                                            // "01234567".
                                            phoneNo = phoneNo.replace("-", "");
                                            phoneNo = phoneNo.replace("(", "");
                                            phoneNo = phoneNo.replace(")", "");
                                            phoneNo = phoneNo.trim();
                                            phoneNo = phoneNo.replaceAll(" ", "");
                                            phoneNo = phoneNo.trim();
                                            // The local country code comes from preferences and
                                            // gets a leading plus.
                                            String countryCode = "+" + AppPreferences.getCountryCode(appContext);
                                            // number in international form, used for matching
                                            String phoneWithCc;
                                            // Normalisation with country code 44: "+44123" stays
                                            // as is, "0044123" becomes "+44123", "0123" drops the
                                            // leading zero to give "+44123", and "123" becomes
                                            // "+44123".
                                            if (phoneNo.startsWith("+")) {
                                                phoneWithCc = phoneNo;
                                            } else if (phoneNo.startsWith("00")) {
                                                phoneWithCc = "+" + phoneNo.substring(2);
                                            } else if (phoneNo.startsWith("0")) {
                                                phoneWithCc = countryCode + phoneNo.substring(1);
                                            } else {
                                                phoneWithCc = countryCode + phoneNo;
                                            }
                                            phoneWithCc = phoneWithCc.replaceAll(" ", "");
                                            // Unknown numbers become placeholder contacts whose
                                            // JID is the raw local number on the chat domain;
                                            // synccontacts later matches them. Known numbers only
                                            // get their display name updated.
                                            if (!new DatabaseHelper(appContext).hasContactByCc(phoneWithCc)) {
                                                // insert into the db...
                                                // in next api call it will match...
                                                ContactProviderBatch.insertContactProfile(appContext, phoneNo + "@chat.service.example", name,
                                                        "", 0, 1, 1, 2,
                                                        phoneNo, 1, 0, 0, null, 1, 0, 0, null, 1, phoneWithCc, 0);
                                            } else {
                                                ContactProviderBatch.updateContactByCc(appContext, name, 1, phoneWithCc);
                                            }
                                        }
                                        } finally {
                                            pCur.close();
                                        }
                                    }

                                }
                            }
                        }
                        } finally {
                        if(cur != null) {
                            cur.close();
                        }
                        }

                        // do the api...
                        try {

                            JSONObject obj = new JSONObject();
                            // Sends every stored mobile contact with this user's name. The reply
                            // lists which of them are app users.
                            obj.put("Contact", DatabaseHelper.getInstance(appContext).getMobileContacts());
                            obj.put("username", AppPreferences.getUsername(appContext));
                            JSONObject returnObject = XmppManager.getInstance(appContext).sendApiRequest("synccontacts", obj);

                            if (returnObject.optBoolean("success")) {
                                // Non-app contacts are deleted first; the returned users are then
                                // inserted or updated one by one.
                                DatabaseHelper.getInstance(appContext).deleteNonAppContacts();
                                JSONArray returnArray = returnObject.optJSONArray("responseData");
                                for (int i = 0; i < returnArray.length(); i++) {
                                    JSONObject userobj = returnArray.optJSONObject(i);

                                    String JSON_JID = userobj.optString("jid");
                                    String JSON_NAME = userobj.optString("name");
                                    String mobileWithCc = userobj.optString("mobilewithcc");
                                    String mobile = userobj.optString("mobile");
                                    // Users without mobilewithcc are skipped. optString returns an
                                    // empty string rather than null for a missing key.
                                    if (mobileWithCc == null || mobileWithCc.equals("")) {
                                        continue;
                                    } else {
                                        // A user not yet stored by JID, or by JID plus number,
                                        // gets a new contact row. Otherwise the existing row is
                                        // updated and its mode set to 1. Both paths add the user
                                        // to the roster first, and a roster error is only logged.
                                        if (!new DatabaseHelper(appContext).hasContact(JSON_JID) && !new DatabaseHelper(appContext).isContactPresent(JSON_JID, mobileWithCc)) {
                                            try {
                                                addRosterItem(JSON_JID, userobj.optString("nickname"));
                                                addContact(JSON_JID, userobj.optString("nickname"), true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ContactProviderBatch.insertContactProfile(appContext, JSON_JID, DatabaseHelper.getInstance(appContext).getContactDisplayName(JSON_JID), userobj.optString("status"), 1, 1, 1, 2, mobile, 1, 0, 0, userobj.optString("banternickname"), 1, 0, 0, userobj.optString("avatar"), 1, mobileWithCc, 0);
                                            ContactProviderBatch.updateContactStatus(appContext, DatabaseHelper.getInstance(appContext).getContactNameByPhone(mobile), mobileWithCc);
                                            ContactProviderBatch.deleteContact(appContext, mobileWithCc);
                                        } else {
                                            try {
                                                addRosterItem(JSON_JID, userobj.optString("nickname"));
                                                addContact(JSON_JID, userobj.optString("nickname"), true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ContactProviderBatch.updateContactRecord(appContext, JSON_JID, DatabaseHelper.getInstance(appContext).getContactDisplayName(JSON_JID), userobj.optString("status"), 1, userobj.optString("banternickname"), 1, userobj.optString("avatar"), mobileWithCc);
                                            ContactProviderBatch.updateContactMode(appContext, JSON_JID, 1);
                                            ContactProviderBatch.updateContactStatus(appContext, DatabaseHelper.getInstance(appContext).getContactDisplayName(JSON_JID), mobileWithCc);
                                            ContactProviderBatch.deleteContact(appContext, mobileWithCc);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // An API error clears the flag and broadcasts. Processing then
                            // continues with the roster cleanup and the trailing steps, which
                            // broadcast again.
                            XmppManager.contactSyncing = false;
                            Intent intent = new Intent("com.dorvatec.footballfan.Contact");
                            intent.putExtra("isAddContact", contactSyncing);
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            e.printStackTrace();
                        }

                        // remove roster entries that are not in the local contacts
                        try {
                            // Roster entries with no local display name are removed from the
                            // roster, and their contact mode is set to 0.
                            for (RosterEntry r : rosterManager.getRoster().getEntries()) {
                                String jid = DatabaseHelper.getInstance(appContext).getContactDisplayName(r.getUser());
                                if (jid == null) {
                                    rosterManager.removeEntry(r.getUser());
                                    ContactProviderBatch.updateContactMode(appContext, r.getUser().split("/")[0], 0);
                                }
                            }

                        } catch (Exception e) {
                            XmppManager.contactSyncing = false;
                            Intent intent = new Intent("com.dorvatec.footballfan.Contact");
                            intent.putExtra("isAddContact", contactSyncing);
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            e.printStackTrace();
                        }
                    }
                }
            }
            // mark the contacts as synced
            AppPreferences.setContactSync(appContext, true);
            // Reached even when offline or when a sync was already running. Contacts are marked
            // synced, the watch service is started, blocked users are resynced, and the flag is
            // cleared and broadcast.
            appContext.startService(new Intent(appContext, ContactWatchService.class));

            syncBlockedUsers();
            XmppManager.contactSyncing = false;
            Intent intent = new Intent("com.dorvatec.footballfan.Contact");
            intent.putExtra("isAddContact", contactSyncing);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } catch (Exception e) {
            XmppManager.contactSyncing = false;
            Intent broadcastintent = new Intent("com.dorvatec.footballfan.Contact");
            broadcastintent.putExtra("isAddContact", contactSyncing);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcastintent);

            e.printStackTrace();
        }

    }


    public void setProfileEmail(String profileEmail) throws SaslAuthException {
        if (profileManager != null) {
            this.profileManager.setProfileEmail(profileEmail);
            rosterManager.updatePresence(AppPreferences.getStatus(appContext));
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Runs after login while the state is not CONNECTED and creates the roster and vCard helpers.
     * Unless a password change is pending, it records and broadcasts CONNECTED and attaches the
     * ping, message, presence, group-chat, invitation, connection and roster listeners to the
     * current connection.
     */
    public void setupConnection() {
        if (this.state != ConnectionState.CONNECTED) {
            rosterManager = new RosterManager(appContext, connection);
            profileManager = new VCardManager(appContext, connection);
            // With a password change pending, only the helpers are created. The state stays as it
            // was and no listeners are attached.
            if (!AppPreferences.isChangePassword(appContext)) {


                broadcastState(ConnectionState.CONNECTED);
                setState(ConnectionState.CONNECTED);


                rosterManager = new RosterManager(appContext, connection);
                profileManager = new VCardManager(appContext, connection);

                pingManager = PingManager.getInstanceFor(connection);

                pingManager.registerPingFailedListener(new PingFailedListener() {
                    @Override
                    public void pingFailed() {
                        long now = new Date().getTime();
                        // Allows one reconnect per ten seconds. A failure 4 s after the last
                        // reconnect is ignored; one 12 s after calls scheduleReconnect and resets
                        // the timer.
                        if (now - lastPingTime > 1000 * 10) {
                            scheduleReconnect();
                            lastPingTime = now;
                        }
                    }
                });
                // Chat and normal messages go to messageListener, all presence packets go to
                // presenceListener, and group chat goes to a new ChatPacketListener created for
                // this connection.
                connection.addPacketListener(messageListener, new OrFilter(new MessageTypeFilter(Message.Type.chat), new MessageTypeFilter(Message.Type.normal)));
                connection.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
                connection.addPacketListener(new ChatPacketListener(appContext), new MessageTypeFilter(Message.Type.groupchat));
                MultiUserChat.addInvitationListener(connection, new InvitationListener(appContext));
                connection.addConnectionListener(createConnectionListener());
                rosterManager.getRoster().addRosterListener(rosterListener);

                // Resets MessageService's reconnect counter now that a session is fully set up.
                MessageService.reconnectAttempts = 0;


            }
        }
    }

    public void setJidPrivacy(String privacyLevel) throws SaslAuthException {
        if (profileManager != null) {
            this.profileManager.setJidPrivacy(privacyLevel);
            rosterManager.updatePresence(AppPreferences.getStatus(appContext));
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Post-login sequence run in order on the calling thread: profile, rooms, push token,
     * presence, local cleanup, vCard privacy fields, nickname, status, avatar, offline message
     * sending and contacts. The network steps catch their own errors, so one failing step does not
     * stop the next.
     */
    public void initialise() {
        syncProfile();
        syncUserRooms();
        registerFcmToken();
        sendAvailablePresence();

        String path = Environment.getExternalStorageDirectory().getPath() + File.separator;
        File myFolder = new File(path + "FootballFan/Media/ProfilePictures/");
        try {
            if (myFolder.exists()) {
                myFolder.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file = CacheDirs.getCacheFile(appContext, "ffprofile");
        if (file.exists()) {
            file.delete();
        }
        // Seeds the selectable status list from the status_items resource each time initialise
        // runs.
        List<String> statusItems = Arrays.asList(appContext.getResources().getStringArray(R.array.status_items));
        for (int i = 0; i < statusItems.size(); i++) {
            DatabaseHelper.getInstance(appContext).insertProfileStatus(statusItems.get(i));
        }
        VCard vCard = null;
        try {
            vCard = getOwnVCard();
        } catch (SaslAuthException e) {
            e.printStackTrace();
        }
        if (vCard != null) {
            // The vCard's profilemobile string is stored as its privacy_levels index. A missing
            // vCard or field stores 1, and a string not in the array stores -1.
            if (vCard.getField("profilemobile") != null) {
                AppPreferences.setProfileMobile(appContext, Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).indexOf(vCard.getField("profilemobile")));
            } else {
                AppPreferences.setProfileMobile(appContext, 1);
            }
        } else {
            AppPreferences.setProfileMobile(appContext, 1);
        }

        if (vCard != null) {
            if (vCard.getField("profileemail") != null) {
                AppPreferences.setProfileEmail(appContext, Arrays.asList(appContext.getResources().getStringArray(R.array.privacy_levels)).indexOf(vCard.getField("profileemail")));
            } else {
                AppPreferences.setProfileEmail(appContext, 1);
            }
        } else {
            AppPreferences.setProfileEmail(appContext, 1);
        }
        String nickname = fetchNickname();

        // fetchNickname already caches a non-empty nickname; this stores it again, and an empty
        // result is not saved.
        if (nickname != null && !nickname.equals("")) {
            AppPreferences.setNickname(appContext, nickname);
        }
        String statusText = fetchStatus();
        // An empty or missing status falls back to the default_status resource, which is both
        // stored and added to the status list.
        if (statusText != null && !statusText.equals("")) {
            DatabaseHelper.getInstance(appContext).insertProfileStatus(statusText);
            AppPreferences.setStatus(appContext, statusText);
        } else {
            DatabaseHelper.getInstance(appContext).insertProfileStatus(appContext.getString(R.string.default_status));
            AppPreferences.setStatus(appContext, appContext.getString(R.string.default_status));
        }

        String avatar = fetchAvatarLink();
        if (avatar != null && !avatar.equals(""))
            AppPreferences.setAvatar(appContext, avatar);
        startOfflineMessageService();

        // Contacts are read only when READ_CONTACTS is granted. After a completed first sync only
        // the watch service is started; otherwise a full syncContacts runs.
        if (appContext.getPackageManager().checkPermission("android.permission.READ_CONTACTS", appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            // read the contacts...
            if (AppPreferences.isContactSync(appContext)) {
                appContext.startService(new Intent(appContext, ContactWatchService.class));
            } else {
                syncContacts();
            }
        }

    }

    public void setProfileStatus(String profileStatus) throws SaslAuthException {
        if (profileManager != null) {
            this.profileManager.setProfileStatus(profileStatus);
            rosterManager.updatePresence(AppPreferences.getStatus(appContext));
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Builds a new RosterManager around the current connection on each call, separate from the
     * rosterManager field.
     */
    public RosterManager getRoster() {
        return new RosterManager(appContext, connection);

    }

    public void sendAvatarUpdate(String avatarUrl) throws SaslAuthException {
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            // Publishes the avatar link in the vCard. Offline or unauthenticated calls do nothing,
            // and a missing profileManager throws.
            if (isConnected() && connection.isAuthenticated()) {
                if (profileManager != null)
                    this.profileManager.setAvatar(avatarUrl);
                else
                    throw new SaslAuthException("server not connected");
            }
        }
    }


    /**
     * Unlike fetchStatus and fetchAvatarLink, always reads the vCard instead of preferences, and
     * caches a non-empty result. Returns null on any failure.
     */
    public String fetchNickname() {
        String nickname = null;
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isConnected()) {
                    if (profileManager != null) {
                        nickname = profileManager.getNickname();
                        if (nickname != null && !nickname.isEmpty())
                            AppPreferences.setNickname(appContext, nickname);
                    }
                    else
                        throw new SaslAuthException("server not connected");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickname;
    }

    public void setNickname(String nickname) throws SaslAuthException {
        if (profileManager != null) {
            this.profileManager.setNickname(nickname);
        } else {
            throw new SaslAuthException("server not connected");
        }
    }

    /**
     * Classifies a sender by roster subscription. No entry, or type none, gives type 0 with the
     * vCard name. Type to gives type 1 with the roster name and also accepts their subscription
     * without adding a roster item. Other subscription types leave type and name unset; the JID is
     * always set.
     */
    public QueryParams getContactInfo(String from) throws SaslAuthException {
        QueryParams queryParams = new QueryParams();
        RosterEntry user = this.rosterManager.getEntry(from);

        RosterPacket.ItemType itemType = null;

        if (user != null)
            itemType = user.getType();


        if (user == null || itemType == RosterPacket.ItemType.none) {
            queryParams.setType(0);
            queryParams.setName(this.getDisplayName(from));
        } else if (itemType == RosterPacket.ItemType.to) {
            queryParams.setType(1);
            queryParams.setName(user.getName());
            this.addContact(from, null, false);
        }

        queryParams.setJid(from);

        return queryParams;
    }

    public void startOfflineMessageService() {
        Intent intent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_SEND", null, appContext, OfflineMessageService.class);
        appContext.startService(intent);
    }

    /**
     * Mirrors blockUser. It clears the block flag while keeping the original block time and
     * setting the unblock time to now, removes the blocked-member row, sends userunblock and
     * notifies the user. Offline calls show a connection toast.
     */
    public void unblockUser(String to) {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isAuthenticated()) {
                    long blockTime = DatabaseHelper.getInstance(appContext).getBlockedTime(to);
                    long unblockTime = System.currentTimeMillis();
                    ContactProviderBatch.updateContactTimes(appContext, to, 0, blockTime, unblockTime);
                    ContactProviderBatch.removeRoomMember(appContext, to, to, 1);

                    JSONObject obj = new JSONObject();
                    obj.put("blockedusername", to.split("@")[0]);
                    obj.put("username", AppPreferences.getUsername(appContext));
                    obj.put("blockedtime", blockTime);
                    obj.put("unblockedtime", unblockTime);
                    sendApiRequest("userunblock", obj);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("type", "userunblock");
                    jsonObj.put("value", to + " unblocked by " + AppPreferences.getUsername(appContext) + ".");
                    jsonObj.put("time", blockTime);
                    jsonObj.put("username", this.connection.getUser().split("/")[0]);
                    Message message = new Message(to, Message.Type.chat);
                    message.setPacketID(AppUtils.generateRandomString());
                    message.setBody(jsonObj.toString());
                    sendMessage(message, null);

                }
            } else {
                AppUtils.showToast(appContext, appContext.getResources().getString(R.string.internetconnection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once the socket is open, even before login; isAuthenticated is the check for a usable
     * session.
     */
    public boolean isConnected() {
        return (this.connection != null && this.connection.isConnected());
    }

    /**
     * Copies the chosen image to a uniquely named file in the profile pictures folder and uploads
     * it as a multipart form with cmd avatar and the user's local part. On success, the returned
     * link is published in the vCard when authenticated, the image is copied to the profile
     * picture file and the link is stored. Both the source and the temporary copy are then
     * deleted.
     */
    public void uploadProfilePicture(String filepath) {

        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            try {
                final String imageId = ProfileImageUtils.generateImageName();
                final String newPath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan/Media/ProfilePictures/" + imageId + ".jpg";
                // If the copy fails, nothing is uploaded and no message is shown.
                if (AppUtils.copyImage(filepath, newPath)) {
                    final String charset = "UTF-8";
                    MultipartUploader multipart = new MultipartUploader("https://upload.service.example/handler.php", charset);
                    multipart.addHeader("User-Agent", "CodeJava");
                    multipart.addHeader("Test-Header", "Header-Value");
                    multipart.addFormField("cmd", "avatar");
                    multipart.addFormField("jid", AppPreferences.getUsername(appContext).split("@")[0]);
                    multipart.addFilePart("uploaded", new File(newPath));
                    String response = multipart.finishAndReadResponse();
                    // A reply that is not JSON throws and ends in the failure toast; a reply with
                    // success false shows nothing.
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        try {
                            ensureConnected();
                            // The vCard is updated only with a live session, but the link is
                            // stored locally either way.
                            if (isConnected() && this.connection.isAuthenticated()) {
                                sendAvatarUpdate(obj.optString("link"));
                            }
                            copyImageFromUri(Uri.parse(newPath));
                            // set this link as profile link on local db.
                            AppPreferences.setAvatar(appContext, obj.optString("link"));
                            File fdelete = new File(filepath);
                            if (fdelete.exists()) {
                                fdelete.delete();
                            }
                            File fdelete2 = new File(newPath);
                            if (fdelete2.exists()) {
                                fdelete2.delete();
                            }
                            AppUtils.showToast(appContext, appContext.getResources().getString(R.string.ppsave));
                        } catch (SaslAuthException e) {
                            AppUtils.showToast(appContext, appContext.getResources().getString(R.string.ppsavefailed));
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e) {
                AppUtils.showToast(appContext, appContext.getResources().getString(R.string.ppsavefailed));
            }
        } else {
            AppUtils.showToast(appContext, appContext.getResources().getString(R.string.internetconnection));
        }
    }

    /**
     * Requires an existing, connected and authenticated connection. The null check covers the
     * state left behind by disconnect.
     */
    public boolean isAuthenticated() {
        return (this.connection != null && this.connection.isConnected() && this.connection.isAuthenticated());
    }

    public void setWaitingForNetwork() {
        setState(ConnectionState.WAITING_FOR_NETWORK);
    }

    /**
     * Connection states recorded by setState. Only CONNECTED is also broadcast, from
     * setupConnection.
     */
    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        WAITING_TO_CONNECT,
        WAITING_FOR_NETWORK
    }

    /**
     * Returns this user's vCard. Returns null when offline or not connected, and throws when
     * connected but profileManager has not been created.
     */
    public VCard getOwnVCard() throws SaslAuthException {
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isConnected()) {
                if (profileManager != null)
                    return profileManager.getOwnVCard();
                else
                    throw new SaslAuthException("server not connected");
            }
        }
        return null;
    }

    /**
     * Disconnects and releases Smack's Android support; the singleton itself is kept.
     */
    public void destroy() {
        disconnect();
        this.smackAndroid.onDestroy();
    }

    /**
     * Returns the connection's roster, or null when offline or not connected. A failure is
     * rethrown as SaslAuthException.
     */
    public Roster loadRoster() throws SaslAuthException {
        if (TrafficStatsHelper.isNetworkConnected(appContext)) {
            ensureConnected();
            if (isConnected()) {
                try {
                    return this.connection.getRoster();
                } catch (Exception e) {
                    throw new SaslAuthException(e);
                }
            }
        }
        return null;
    }

    /**
     * Tells the server to drop the push token by sending "none". The token stored in preferences
     * is left unchanged, so a later registerFcmToken call sends it again.
     */
    public void clearFcmToken() {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isAuthenticated()) {
                    JSONObject object = new JSONObject();
                    object.put("username", AppPreferences.getUsername(appContext));
                    object.put("androidfcm", "none");
                    JSONObject obj = sendApiRequest("updateandroidfcm", object);
                    if (obj != null) {
                        obj.optBoolean("success");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the local blocked list with the server's. It clears all blocked contacts, then for
     * each entry records a blocked member keyed by room id and chat type. It sets block times on
     * the contact for one-to-one blocks and on the room otherwise.
     */
    public void syncBlockedUsers() {
        try {
            if (TrafficStatsHelper.isNetworkConnected(appContext)) {
                ensureConnected();
                if (isAuthenticated()) {
                    JSONObject obj = new JSONObject();
                    // Queries by this user's bare JID from preferences.
                    obj.put("jid", AppPreferences.getXmppJid(appContext).split("/")[0]);
                    JSONObject returnObj = sendApiRequest("blockusers", obj);
                    if (returnObj.optBoolean("success")) {
                        // clear all blocked users..
                        DatabaseHelper.getInstance(appContext).clearBlockedContacts();
                        JSONArray remoteUsersArray = returnObj.optJSONArray("responseData");
                        for (int i = 0; i < remoteUsersArray.length(); i++) {
                            JSONObject userObject = remoteUsersArray.optJSONObject(i);
                            // The entry's type string becomes a chat type code; 1 means a
                            // one-to-one block.
                            int chatType = ProfileImageUtils.chatTypeToCode(userObject.optString("type"));
                            // lets insert into the database
                            ContactProviderBatch.upsertRoomMember(appContext,
                                    userObject.optString("roomid"),
                                    userObject.optString("blockedusername"),
                                    chatType,
                                    userObject.optString("roomname"));
                            // add the blocked user to the contacts if it is not there yet
                            if(chatType == 1) {
                                // One-to-one blocks touch contacts only after the first contact
                                // sync. An unknown user gets a placeholder contact row, and a
                                // known one gets the server's block and unblock times.
                                if(AppPreferences.isContactSync(appContext)) {
                                    if (!DatabaseHelper.getInstance(appContext).hasContact(userObject.optString("blockedusername"))) {
                                        ContactProviderBatch.insertContactProfile(appContext, userObject.optString("blockedusername"),
                                                "", "", 1, 1, 1, 2, "", 1, 0, 0, "",
                                                0, 0, 0, null, 0, userObject.optString("mobilewithcc"), 0);
                                    } else {
                                        ContactProviderBatch.updateContactTimes(appContext, userObject.optString("blockedusername"),
                                                1, userObject.optLong("blockedtime"), userObject.optLong("unblockedtime"));
                                    }
                                }
                            }
                            else {
                                ContactProviderBatch.updateContactTimes(appContext, userObject.optString("roomid"),
                                        1, userObject.optLong("blockedtime"), userObject.optLong("unblockedtime"));
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
