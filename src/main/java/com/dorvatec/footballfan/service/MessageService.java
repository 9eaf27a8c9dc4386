/*
 * Keeps an XMPP session alive in a started-and-bound Android service, and runs all of its work one
 * event at a time on a single background HandlerThread. onStartCommand wraps each start intent in
 * a Message for MessageHandler, which picks a handler by the intent's action: connect, reconnect,
 * presence, network status, incoming message, login or contact sync. Reconnect requests are
 * delayed by a backoff that grows with the static attempt counter. Each new incoming message is
 * written together with its conversation change in one provider batch; it may then raise a
 * notification, a popup, a badge update and a media download, whose progress returns through
 * ProgressReceiver. The static active-chat field, set and cleared by bound clients, decides
 * whether unread counts rise and whether alerts are shown.
 */
package com.dorvatec.footballfan.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.StrictMode;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.PopupNotificationActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.SaslAuthException;
import com.dorvatec.footballfan.badge.BadgeUtils;
import com.dorvatec.footballfan.database.ConversationTable;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.network.NetworkSchedulerService;
import com.dorvatec.footballfan.utils.ActivityLifecycleRouter;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.utils.NotificationHelper;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.LocationData;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;

/**
 * Background service that keeps the XMPP connection and processes connect,
 * reconnect, presence, network status, incoming message and contact sync
 * events on a worker handler thread.
 *
 * <p>{@link #setActiveChat(String)} tells the service which conversation is
 * on screen so that its unread counter is reset and not incremented;
 * {@link #clearActiveChat()} clears it again.
 */
public class MessageService extends Service {

    /** Tag for this service. */
    private static final String TAG = "MessageService";

    /** Parties in the active chat, if any. */
    private static String activeChat;

    /** Manager of the XMPP connection. */
    private XmppManager xmppManager;

    /** A handler into which events in the form of messages may be posted. */
    private MessageHandler messageHandler;

    /** Local looper for the server thread to run on. */
    private Looper looper;

    /** Local binder to maintain reference to this service. */
    private IBinder binder = new LocalBinder();

    /**
     * Local binder that gives bound clients access to this service.
     */
    public class LocalBinder extends Binder {

        /**
         * Grabs a reference to this service.
         * 
         * @return a reference to this service
         */
        public MessageService getService() {
            // Bound clients get this binder from onBind and call this method to reach the running
            // service directly. That is how setActiveChat and clearActiveChat are reached.
            return MessageService.this;
        }
    }

    /** Number of reconnect attempts so far. */
    public static volatile int reconnectAttempts = 0;

    /** System notification service to publish notifications. */
    private NotificationManager notificationManager;

    /**
     * {@inheritDoc} <p>Initializes the worker thread and its handler, the
     * XMPP connection manager and the notification manager, and schedules
     * the network status job.
     */
    @Override
    public void onCreate() {
        // The superclass runs first. The worker, the XMPP manager and the notification manager
        // must all exist before onStartCommand or a bound client can use messageHandler or
        // notificationManager.
        super.onCreate();

        // Every event from onStartCommand, and the setActiveChat work, is handled on this one
        // thread, in queue order. Events therefore never run concurrently with each other.
        HandlerThread worker = new HandlerThread(TAG);
        worker.start();
        // The looper is kept in a field so that onDestroy can quit it and end the worker thread.
        looper = worker.getLooper();
        messageHandler = new MessageHandler(looper);

        // The shared singleton is fetched, so this service and other callers of getInstance work
        // on the same connection state.
        xmppManager = XmppManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // --- Network-change observer ---
        // Network statuses are notified through a JobScheduler job, scheduled
        // with a minimum latency of 1 second and a deadline of 2 seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A one-shot job with id 0 is built. Scheduling it again under the same id replaces
            // any pending one. The deadline makes it run between 1000 and 2000 ms after
            // scheduling, even if the network constraint is not met. Persisting it keeps it across
            // a reboot.
            JobInfo jobInfo = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                    .setRequiresCharging(false)
                    .setMinimumLatency(1000)
                    .setOverrideDeadline(2000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true).build();

            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // getSystemService can return null, so the job is only scheduled when the scheduler is
            // available.
            if (jobScheduler != null) {
                jobScheduler.schedule(jobInfo);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public IBinder onBind(Intent arg0) {
        // Every client receives the same LocalBinder instance, so all bound callers share one
        // service object.
        return binder;
    }

    /** {@inheritDoc} */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The Message is taken from the handler's pool, so it already targets messageHandler and
        // the worker thread.
        Message msg = messageHandler.obtainMessage();
        msg.arg1 = startId;
        // Under START_STICKY the system restarts a killed service with a null intent. Such a
        // restart is turned into a CONNECT event, so the session is brought back up.
        msg.obj = intent == null ? new Intent("com.dorvatec.footballfan.intent.action.CONNECT") : intent;

        String action = ((Intent) msg.obj).getAction();
        // A RECONNECT is tagged with what = 1 so that handleNetworkStatus can cancel still-pending
        // delayed reconnects with removeMessages(1).
        if (action != null && action.equals("com.dorvatec.footballfan.intent.action.RECONNECT")) {
            msg.what = 1;
            // The delay comes from nextReconnectDelay, which also counts the attempt. For example,
            // the seventh reconnect request in a row waits 60000 ms.
            messageHandler.sendMessageDelayed(msg, nextReconnectDelay());
        } else {
            // All other actions go to the back of the queue at once and are handled in arrival
            // order.
            messageHandler.sendMessage(msg);
        }

        // START_STICKY asks the system to recreate the service after it is killed. That restart is
        // what produces the null intent handled above.
        return START_STICKY;
    }

    /**
     * Marks the given conversation as the one on screen, cancels all
     * notifications and resets its unread counter.
     *
     * @param jids name of the active conversation
     */
    public void setActiveChat(String jids) {
        // The chat is recorded before anything else, so a message handled next on the worker
        // already sees it as active and does not raise its unread count.
        activeChat = jids;
        // This removes every notification the app has posted, not only the ones for this
        // conversation.
        notificationManager.cancelAll();
        final String finalJids = jids;
        // The unread reset is posted to the worker thread. The provider query stays off the
        // caller's thread, and the reset runs after any message already queued for this chat.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                String[] selectionArgs = new String[]{

                        finalJids

                };
                // The conversation is looked up by its name column, which holds the same value
                // that handleIncomingMessage stores from the sender JID.
                Cursor cursor = getContentResolver().query(

                        ProviderContract.Conversation.CONTENT_URI,
                        new String[]{"unread"},
                        "name=?", selectionArgs, null);
                // When no conversation row exists yet, nothing is updated.
                if (cursor.moveToFirst()) {
                    // The row is written only when the counter is above zero, which avoids a
                    // provider update and change notification for a chat that is already read.
                    if (cursor.getInt(cursor.getColumnIndex("unread")) > 0) {
                        ContentValues values = new ContentValues();
                        values.put("unread", 0);
                        getContentResolver().update(

                                ProviderContract.Conversation.CONTENT_URI, values,
                                "name=?", selectionArgs);
                    }

                }
                // The cursor is closed on both paths, whether or not a row was found.
                cursor.close();
            }
        });
    }

    /**
     * Once this is cleared, later messages for that conversation raise its unread count again and
     * may notify.
     */
    public void clearActiveChat() {
        activeChat = null;
    }

    /**
     * Returns whether the given party match that in the active conversation.
     *
     * @param jid full bare Jabber ID of the candidate party
     * @return <tt>true</tt> if the candidate party match that in the active
     * conversation;
     * <tt>false</tt> otherwise
     */
    public static boolean isActiveChat(final String jid) {
        // The candidate must not be null. While no chat is active this returns false, because
        // equals(null) is false.
        return jid.equals(activeChat);
    }

    /**
     * This thread-based handler will deal with received events and determine
     * from the event how to proceed.
     */
    private final class MessageHandler extends Handler {

        /**
         * The handler is bound to the worker's looper, so handleMessage always runs on the worker
         * thread, never on the main thread.
         */
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Processes an event from the thread queue.
         */
        @Override
        public void handleMessage(Message msg) {

            // msg.obj is always an Intent, because onStartCommand never leaves it null.
            Intent intent = (Intent) msg.obj;
            String action = intent.getAction();

            // An intent without an action is dropped without any work.
            if (action == null) {
                return;
            }
            if (action.equals("com.dorvatec.footballfan.intent.action.CONNECT")) {
                // The connect result is ignored here. Only reconnectNow uses it to reset the
                // backoff counter.
                connect();
            } else if (action.equals("com.dorvatec.footballfan.intent.action.RECONNECT")) {
                // This branch handles both delayed RECONNECT messages and an immediate RECONNECT
                // posted by other code.
                reconnectNow();
            } else if (action.equals("com.dorvatec.footballfan.intent.action.PRESENCE_RECEIVED")) {
                dispatchPresence(intent);
            } else if (action.equals("com.dorvatec.footballfan.intent.action.NETWORK_STATUS")) {
                // The outer-class method is named explicitly to reach handleNetworkStatus from
                // this inner handler.
                MessageService.this.handleNetworkStatus(intent);
            } else if (action.equals("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED")) {
                handleIncomingMessage(intent);
            } else if (action.equals("com.dorvatec.footballfan.intent.action.ACTION_LOGIN_CALL")) {
                // Any failure of initialise is printed and swallowed, so the worker keeps
                // processing later events.
                try {

                    xmppManager.initialise();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else if (action.equals("com.dorvatec.footballfan.intent.action.CONTACT_SYNC")) {
                // This runs the contact sync on the worker thread.
                syncContacts();
            }
        }
    }

    /**
     * The counter is raised before it is compared. From zero, calls one to six return 10 s, calls
     * seven to eleven return 60 s, and every call from the twelfth on returns 300 s.
     */
    private long nextReconnectDelay() {
        reconnectAttempts += 1;
        if (reconnectAttempts <= 6)
            return 10000L;
        else if (reconnectAttempts <= 11) {
            return 60000;
        } else {
            return 300000;
        }
    }

    /**
     * The counter resets only when connect reports success. Failed attempts therefore keep pushing
     * later reconnects toward the five-minute delay.
     */
    private void reconnectNow() {
        if (connect()) {
            MessageService.reconnectAttempts = 0;
        }
    }

    /**
     * Handles a presence subscription request sent by the contact with the
     * given JID.
     *
     * @param intent intent with the contact's details
     */
    private void acceptSubscription(Intent intent) {
        // The sender JID comes from the From extra. The only action taken is to ask XmppManager
        // for that contact's info. A SaslAuthException is printed and then ignored.
        String jid = intent.getStringExtra("com.dorvatec.footballfan.From");
        try {
            xmppManager.getContactInfo(jid);
        } catch (SaslAuthException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the stored status of a contact on receipt of an available
     * presence.
     *
     * @param intent intent with the contact's details
     */
    private void updatePresence(Intent intent) {
        // JID and status come from the intent. A presence without a Status extra changes nothing
        // in storage.
        String jid = intent.getStringExtra("com.dorvatec.footballfan.From");
        String status = intent.getStringExtra("com.dorvatec.footballfan.Status");

        // The nickname stays null and is passed as null to all three updates below.
        String nickname = null;

        try {
            // The contact-type lookup is wrapped so that any exception is printed and the status
            // update still goes ahead.
            DatabaseHelper.getInstance(this).getContactType(jid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same status string, with zeros for the numeric fields, is written to three stores:
        // contact info, contact details and room user details.
        if (status != null) {
            ContactProviderBatch.updateContactInfo(this, jid, status, nickname);
            ContactProviderBatch.updateContactDetails(this, jid, status, 0, 0, 0, 0, nickname);
            ContactProviderBatch.updateRoomUserDetails(this, jid, status, 0, 0, 0, 0, nickname);
        }
    }

    /**
     * The stored credentials are read fresh on every call. A null or empty username or password
     * returns false without touching the connection.
     */
    private boolean connect() {
        final String username = AppPreferences.getUsername(this);
        final String password = AppPreferences.getPassword(this);

        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            return false;
        }

        try {

            // An unauthenticated manager logs in. An authenticated one only has its connection set
            // up again. Both count as success if no exception is thrown.
            if (!xmppManager.isAuthenticated()) {
                xmppManager.login(username, password);
                return true;
            } else if (xmppManager.isAuthenticated()) {
                xmppManager.setupConnection();
                return true;
            }
        } catch (SaslAuthException e) {
            // A SASL failure is reported as a failed connect, so reconnectNow keeps the backoff
            // counter.
            return false;
        }

        return false;
    }

    /**
     * A missing NetworkConnected extra reads as false and is treated as a network loss.
     */
    private void handleNetworkStatus(Intent intent) {
        if (intent.getBooleanExtra("com.dorvatec.footballfan.NetworkConnected", false)) {
            // Network became available: reconnect now.
            reconnectNow();
        } else {
            // Every pending delayed reconnect is removed, so none fires while offline. The attempt
            // counter itself is left unchanged.
            messageHandler.removeMessages(1);
            // The manager is put into its waiting state until a later connected status triggers
            // reconnectNow.
            xmppManager.setWaitingForNetwork();
        }
    }

    private void syncContacts() {
        // The singleton is fetched again here. It is the same instance already held in
        // xmppManager.
        XmppManager.getInstance(this).syncContacts();
    }

    /**
     * Processes a given message stanza.
     *
     * @param intent intent with the message stanza
     */
    private void handleIncomingMessage(Intent intent) {
        // A new NotificationHelper is stored in the field for each incoming message.
        notifier = new NotificationHelper(this);
        // Every numeric extra defaults to 0 when absent, and every string extra to null. The field
        // named type comes from the msgcaption extra.
        final int msgType = intent.getIntExtra("com.dorvatec.footballfan.Type", 0);
        final String fromJid = intent.getStringExtra("com.dorvatec.footballfan.From");
        final String message = intent.getStringExtra("com.dorvatec.footballfan.MessageBody");
        final String type = intent.getStringExtra("com.dorvatec.footballfan.msgcaption");
        final String msgId = intent.getStringExtra("com.dorvatec.footballfan.msgid");
        final String fromNickname = intent.getStringExtra("com.dorvatec.footballfan.FromNickname");
        final String senderJid = intent.getStringExtra("com.dorvatec.footballfan.sender");
        final String replySender = intent.getStringExtra("com.dorvatec.footballfan.replysender");
        final String replyMsgId = intent.getStringExtra("com.dorvatec.footballfan.reply.msgid");
        final int replyMsgType = intent.getIntExtra("com.dorvatec.footballfan.reply.msgtype", 0);
        final String replyMessage = intent.getStringExtra("com.dorvatec.footballfan.reply.msg");
        final int chatType = intent.getIntExtra("com.dorvatec.footballfan.Chat_Type", 0);
        final int chatAvailable = intent.getIntExtra("com.dorvatec.footballfan.Chat_available", 0);
        final int chatAdmin = intent.getIntExtra("com.dorvatec.footballfan.Chat_admin", 0);
        final int supportteam = intent.getIntExtra("com.dorvatec.footballfan.supportteam", 0);
        final int opponentTeam = intent.getIntExtra("com.dorvatec.footballfan.opponentteam", 0);
        final int relatedTo = intent.getIntExtra("com.dorvatec.footballfan.relatedteam", 0);

        final String filePath = intent.getStringExtra("com.dorvatec.footballfan.FilePath");
        final String thumb64 = intent.getStringExtra("com.dorvatec.footballfan.Live.FilePath");
        final String live_thumb64 = intent.getStringExtra("com.dorvatec.footballfan.Thumb.Live.FilePath");
        long time = intent.getLongExtra("com.dorvatec.footballfan.time", 0L);
        LocationData locationData = intent.getParcelableExtra("com.dorvatec.footballfan.Location");
        // The stanza id is checked against stored messages, so a message delivered twice is stored
        // and announced only once.
        final boolean messageExists = DatabaseHelper.getInstance(this).messageIdExists(msgId);
        if (messageExists) {
            return;
        }
        // Chat type 3 is dropped before anything is written or shown.
        if (chatType == 3) {
            return;
        }
        // The message type picks the builder. Each predicate covers a pair of type values, except
        // type 13, which has its own builder.
        boolean typeOneOrTwo = MessageTable.isTypeOneOrTwo(msgType);
        ContentValues messageValue = null;
        if (typeOneOrTwo) {
            // This builder carries reply fields as well as location data, so a type 1 or 2 message
            // can quote an earlier one.
            messageValue = MessageTable.replyMessage(fromJid, message, time, false,
                    msgId, 2, chatType, fromNickname, senderJid,
                    0, replySender, replyMsgType, filePath, replyMsgId,
                    replyMessage, locationData, relatedTo);

        } else if (MessageTable.isTypeThreeOrFour(msgType)) {
            // location type
            messageValue = MessageTable.locationMessage(fromJid, message, time, locationData, false,
                    msgId, 2, chatType, fromNickname, senderJid, 0, relatedTo);
        } else if (MessageTable.isTypeFiveOrSix(msgType)) {
            messageValue = MessageTable.liveVideoMessage(fromJid, message, time, false,
                    filePath, msgId, 2,

                    thumb64, type, chatType, fromNickname, senderJid, 0, live_thumb64, 0, relatedTo);

        } else if (MessageTable.isTypeSevenOrEight(msgType)) {
            messageValue = MessageTable.thumbLiveMessage(fromJid, message, time, false,
                    filePath, msgId, 2,

                    thumb64, type, chatType, fromNickname, senderJid, 0, live_thumb64, 0, relatedTo);

        } else if (MessageTable.isTypeNineOrTen(msgType)) {
            messageValue = MessageTable.mediaCaptionMessage(fromJid, message, time, false,
                    filePath, msgId, 2,

                    thumb64, type, chatType, fromNickname, senderJid, 0, 0, relatedTo);
        } else if (MessageTable.isTypeElevenOrTwelve(msgType)) {
            messageValue = MessageTable.sharedMediaMessage(fromJid, message, time, false,
                    filePath, msgId, 2,

                    thumb64, type, chatType, fromNickname, senderJid, 0, 0, relatedTo);
        } else if (MessageTable.isTypeThirteen(msgType)) {
            messageValue = MessageTable.type13Message(fromJid, message, time, false,
                    msgId, 2, chatType, fromNickname, senderJid, 0, relatedTo);
        }
        // The message insert is queued first. The conversation update or insert follows, and both
        // go to the provider in a single applyBatch call.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation
                .newInsert(ProviderContract.Message.CONTENT_URI).withValues(messageValue)

                .build());

        // update last message and unread value in conversation
        String[] selectionArgs = new String[]{

                fromJid

        };

        // The conversation is matched by name against the sender JID. Its id, unread count and
        // nickname are read in one query.
        Cursor conversationCursor = getContentResolver().query(
                ProviderContract.Conversation.CONTENT_URI,
                new String[]{"_id",
                        "unread",
                        "nickname"}, "name=?",

                selectionArgs, null);
        // These defaults stay in place only if the lookup below finds no row and the name fetch
        // fails.
        String conversationName = "";
        int unreadValue = 0;
        if (conversationCursor.moveToFirst()) {
            unreadValue = conversationCursor.getInt(conversationCursor.getColumnIndex("unread"));
            conversationName = conversationCursor.getString(conversationCursor.getColumnIndex("nickname"));
            // The update targets the row's own content URI, built by appending its _id.
            Uri uri = ContentUris.withAppendedId(ProviderContract.Conversation.CONTENT_URI, conversationCursor.getInt(conversationCursor.getColumnIndex("_id")));
            // The last-message values use the stanza time, while a new conversation below uses the
            // current clock.
            ContentValues updatedConversationValues = ConversationTable.latestMessage(message, time, false, 2);

            if (!isActiveChat(fromJid)) {
                // The count is incremented before it is stored. For example, 3 becomes 4, and that
                // 4 is also the number shown in the alert text. For the active chat, the stored
                // value is left as is.
                updatedConversationValues.put("unread", ++unreadValue);
            }
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(updatedConversationValues).build());

            if (chatType == 2 || chatType == 4) {
                // Chat types 2 and 4 update the contact's availability bit right away. This
                // happens outside the batch, so it takes effect even if the batch later fails.
                ContactProviderBatch.updateContactBit(this, fromJid, chatAvailable);
            }
        } else {
            // no conversation yet: build instructions to create a new one
            try {
                // A one-to-one chat (type 1) takes its name from the XMPP nickname lookup. All
                // other types use the Chat_Subject extra.
                if (chatType == 1) {
                    conversationName = XmppManager.getInstance(this).getNickname(fromJid);
                } else {
                    conversationName = intent.getStringExtra("com.dorvatec.footballfan.Chat_Subject");
                }
            } catch (Exception e) {
                // If the name lookup throws, the cursor is closed and the method returns, so the
                // message is not stored at all.
                conversationCursor.close();
                return;
            }
            if (!isActiveChat(fromJid)) {
                // A new conversation starts at 1 unread, or at 0 when it is already the active
                // chat.
                unreadValue = 1;
            }

            ContentValues values = ConversationTable.fullConversation(fromJid, conversationName, message, System.currentTimeMillis(), unreadValue, 2, false, chatType, supportteam, opponentTeam);

            operations.add(ContentProviderOperation.newInsert(

                    ProviderContract.Conversation.CONTENT_URI)

                    .withValues(values

                    )
                    .build());

            // Types 1, 2 and 4 create a contact row when none exists. This write happens right
            // away, outside the batch.
            if (chatType == 2 || chatType == 4 || chatType == 1) {
                if (!DatabaseHelper.getInstance(this).hasContact(fromJid)) {
                    String profileAvatar = "";
                    if (chatType == 1) {
                        VCard callback = null;
                        try {

                            // Only one-to-one chats fetch the vCard. On a SASL failure or a
                            // missing avatar field, the avatar stays the empty string.
                            callback = xmppManager.getVCard(fromJid);
                        } catch (SaslAuthException e) {
                        }
                        if (callback != null && callback.getField("avatar") != null) {
                            profileAvatar = callback.getField("avatar");
                        }
                    }
                    ContactProviderBatch.insertContactProfile(this, fromJid, conversationName,
                            getString(R.string.default_status), 1, chatType, chatAvailable, chatAdmin, fromJid, 1, supportteam, opponentTeam,
                            fromNickname, 1, 0, 0, profileAvatar, 0, fromJid, 0);

                }
            }

        }
        // The cursor is closed before the batch runs. Both the existing-row path and the new-row
        // path reach this point.
        conversationCursor.close();

        Exception batchError = null;
        try {
            // The batch goes to the app's provider authority. Any failure is printed and
            // remembered below.
            getContentResolver().applyBatch("com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
            e.printStackTrace();
            batchError = e;
        }

        // After a failed batch there is no alert, no badge update and no download for this
        // message.
        if (batchError != null) {
            return;
        }

        // Notify user about message in non-active chat
        if (isActiveChat(fromJid) || MessageTable.isTypeThirteen(msgType)) {
            // Only these preference calls run when the chat is active or the message is type 13.
            // No notification or popup is raised from this branch.
            if (!AppPreferences.isChangePassword(this) && AppPreferences.isPrimaryTeam(this)
                    && AppPreferences.isContOne(this) && AppPreferences.playAlert(this)) {
                AppPreferences.getMobile(this);
            }
        } else {
            // This intent opens the conversation. It becomes the notification's tap target.
            Intent chatIntent = ChatActivity.openChat(this, fromJid, conversationName);
            String alertText = message;
            // With one unread the alert shows the message body. With more it shows a count: an
            // unread value of 3 gives the number 3 followed by the new_messages string.
            if (unreadValue != 1) {
                alertText = String.format("%s %s", unreadValue,
                        getString(R.string.new_messages));
            }


            // The title starts as the conversation name. A share-info of 1 prefers the saved
            // contact name. If there is no saved name, chat types other than 2 and 4 fall back to
            // the identity of the JID's local part, for example user from user@host. Any other
            // non-zero share-info always uses that identity.
            String alertTitle = conversationName;
            if (DatabaseHelper.getInstance(this).getShareInfo(fromJid) == 1) {
                if (DatabaseHelper.getInstance(this).getContactName(fromJid) != null) {
                    alertTitle = DatabaseHelper.getInstance(this).getContactName(fromJid);
                } else if (chatType != 2 && chatType != 4) {
                    alertTitle = AppUtils.identity(fromJid.split("@")[0]);
                }
            } else if (DatabaseHelper.getInstance(this).getShareInfo(fromJid) != 0) {
                alertTitle = AppUtils.identity(fromJid.split("@")[0]);
            }


            // 0 = all, 1 = contacts only, 2 = none; other chat types never notify
            boolean showNotification = false;

            if (chatType == 1) { // individual

                // In one-to-one chats the contacts-only setting checks whether the sender JID
                // itself has a saved contact name.
                int individualNotify = AppPreferences.getMsgNotify(this);
                if (individualNotify == 1) {
                    showNotification = DatabaseHelper.getInstance(this).getContactName(fromJid) != null;
                } else {
                    showNotification = individualNotify != 2;
                }

            } else if (chatType == 4) { // group chat

                int roomNotify = AppPreferences.getGrpNotify(this);
                if (roomNotify == 1) {
                    // In group chats the contacts-only filter checks the member who sent the
                    // message (senderJid), not the room JID.
                    showNotification = DatabaseHelper.getInstance(this).getContactName(senderJid) != null;
                } else {
                    showNotification = roomNotify != 2;
                }

            } else if (chatType == 2) {

                int banterNotify = AppPreferences.getBanterNotify(this);
                if (banterNotify == 1) {
                    // Type 2 chats use their own preference, with the same member-based
                    // contacts-only check as groups.
                    showNotification = DatabaseHelper.getInstance(this).getContactName(senderJid) != null;
                } else {
                    showNotification = banterNotify != 2;
                }

            }

            if (showNotification) {
                // Only a conversation whose mute value is 0 goes on to alerts and popups.
                int isMute = DatabaseHelper.getInstance(this).getMute(fromJid);

                if (isMute == 0) {
                    // Group and type 2 alerts are prefixed with the sender's saved name, or else
                    // with the local part of the sender's JID. The prefix is added only when
                    // unreadValue is 1, giving for example user: hello. A count-style text is left
                    // as is.
                    if (chatType == 4 || chatType == 2) {
                        StringBuilder prefix = new StringBuilder();

                        if (DatabaseHelper.getInstance(this).getContactName(senderJid) != null) {
                            prefix.append(DatabaseHelper.getInstance(this).getContactName(senderJid)).append(": ");
                        } else {
                            prefix.append(senderJid.split("@")[0]).append(": ");
                        }
                        if (unreadValue == 1)
                            alertText = prefix.append(alertText).toString();
                    }

                    // The notification is shown only when all three preference checks pass.
                    // playAlert is called just before it is posted.
                    if (!AppPreferences.isChangePassword(this) && AppPreferences.isPrimaryTeam(this)
                            && AppPreferences.isContOne(this)) {
                        AppPreferences.playAlert(this);
                        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so the
                        // shared PendingIntent always carries the extras of the latest chat.
                        NotificationHelper.showNotification(this, alertTitle, alertText, R.drawable.ic_launcher,
                                PendingIntent.getActivity(this, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    }

                    // The popup setting of this kind of chat: 1 only while the screen is on, 2
                    // only while it is off, 3 always.
                    int popupMode = chatType == 1 ? AppPreferences.getMsgPopup(this)
                            : chatType == 4 ? AppPreferences.getGrpPopup(this) : AppPreferences.getBanterPopup(this);
                    // isInteractive tells whether the device screen is on. That decides popup
                    // modes 1 and 2.
                    boolean screenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
                    // Mode 3 always opens the popup. Mode 1 with the screen off, or mode 2 with it
                    // on, opens nothing. Any other value never opens it.
                    if (popupMode == 3 || (popupMode == 1 && screenOn) || (popupMode == 2 && !screenOn)) {
                        // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
                        // start the popup activity from here.
                        startActivity(new Intent(this, PopupNotificationActivity.class)
                                .putExtra("com.dorvatec.footballfan.To", fromJid)
                                .putExtra("com.dorvatec.footballfan.Nickname", conversationName)
                                .putExtra("com.dorvatec.footballfan.chattype", chatType)
                                .putExtra("com.dorvatec.footballfan.MessageBody", message)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        }

        try {

            // The badge is set after the batch, so the total includes this message's unread
            // increment. A failure is printed and ignored.
            BadgeUtils.setBadgeCount(this, (int) DatabaseHelper.getInstance(this).getTotalUnread());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Download Image and file if required
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network, or it is not connected, no automatic download starts.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {

                try {

                    // The network falls into one of three cases: Wi-Fi, mobile without roaming, or
                    // roaming. A roaming mobile connection takes the roaming branch.
                    boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                    boolean isMobileData = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
                    boolean isRoaming = activeNetwork.isRoaming();
                    boolean isDownloadSettingsEnabled = false;
                    if (isWiFi) {
                        if (AppPreferences.getWifiDataMedia(this) != null) {
                            try {

                                // The preference is a JSON array of booleans. Index 0 covers types
                                // 5/6, index 1 types 9/10, index 2 types 7/8, and index 3 types
                                // 11/12. Other message types never download. For example,
                                // [true,false,false,false] downloads only types 5/6. A parse or
                                // index error leaves downloading off.
                                JSONArray jsonArray = new JSONArray(AppPreferences.getWifiDataMedia(this));
                                if (MessageTable.isTypeFiveOrSix(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(0);
                                } else if (MessageTable.isTypeNineOrTen(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(1);
                                } else if (MessageTable.isTypeSevenOrEight(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(2);
                                } else if (MessageTable.isTypeElevenOrTwelve(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(3);
                                } else {
                                    isDownloadSettingsEnabled = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (isMobileData && !isRoaming) {
                        if (AppPreferences.getMobileDataMedia(this) != null) {
                            try {

                                // The mobile-data array uses the same index layout as the Wi-Fi
                                // one.
                                JSONArray jsonArray = new JSONArray(AppPreferences.getMobileDataMedia(this));

                                if (MessageTable.isTypeFiveOrSix(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(0);
                                } else if (MessageTable.isTypeNineOrTen(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(1);
                                } else if (MessageTable.isTypeSevenOrEight(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(2);
                                } else if (MessageTable.isTypeElevenOrTwelve(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(3);
                                } else {
                                    isDownloadSettingsEnabled = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (isRoaming) {
                        if (AppPreferences.getRoamingDataMedia(this) != null) {
                            try {

                                // The roaming array uses the same index layout. A network that is
                                // neither Wi-Fi, mobile nor roaming leaves downloading off.
                                JSONArray jsonArray = new JSONArray(AppPreferences.getRoamingDataMedia(this));
                                if (MessageTable.isTypeFiveOrSix(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(0);
                                } else if (MessageTable.isTypeNineOrTen(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(1);
                                } else if (MessageTable.isTypeSevenOrEight(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(2);
                                } else if (MessageTable.isTypeElevenOrTwelve(msgType)) {
                                    isDownloadSettingsEnabled = jsonArray.getBoolean(3);
                                } else {
                                    isDownloadSettingsEnabled = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (isDownloadSettingsEnabled) { // start downloading
                        // The file extension depends on the type: .jpg for 5/6, .mp4 for 7/8 and
                        // .mp3 for 9/10. Types 11/12 take their extension from MediaTypeUtils
                        // applied to the download URL.
                        String generateImageName = ProfileImageUtils.generateImageName();
                        String localPath = null;
                        if (MessageTable.isTypeFiveOrSix(msgType)) {
                            localPath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan" + "/Sent2FootBallFan/" + generateImageName + ".jpg";
                        } else if (MessageTable.isTypeSevenOrEight(msgType)) {
                            localPath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan" + "/Sent2FootBallFan/" + generateImageName + ".mp4";
                        } else if (MessageTable.isTypeNineOrTen(msgType)) {
                            localPath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan" + "/Sent2FootBallFan/" + generateImageName + ".mp3";
                        } else if (MessageTable.isTypeElevenOrTwelve(msgType)) {
                            localPath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan" + "/Sent2FootBallFan/" + generateImageName + "." + MediaTypeUtils.getFileType(thumb64);
                        }
                        // mark the message as waiting and start the download service
                        if (localPath != null) {

                            // The row is set to download state 2 before the service starts.
                            // ProgressReceiver later changes it to 1 on completion or 0 on
                            // failure.
                            DatabaseHelper.getInstance(this).updateMessageDownload(msgId, 2);
                            File file = new File(localPath);
                            Intent imageDownloader = new Intent(this, DownloadService.class);
                            imageDownloader.putExtra("position", 0);
                            imageDownloader.putExtra("msgid", msgId);
                            // The download URL is the value read earlier from the Live.FilePath
                            // extra.
                            imageDownloader.putExtra("url", thumb64);
                            imageDownloader.putExtra("filepath", file.getAbsolutePath());
                            // new Handler() is created on the worker thread, so the receiver's
                            // callbacks also run on the worker thread.
                            imageDownloader.putExtra("receiver", new ProgressReceiver(new Handler(), this));
                            this.startService(imageDownloader);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * The ResultReceiver is passed to DownloadService and turns its progress reports into
     * download-state updates on the message row.
     */
    private class ProgressReceiver extends ResultReceiver {
        Context context;

        public ProgressReceiver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress update from the download service
            if (resultCode == 8344) {
                // Only progress, position, msgid and filepath are read from the bundle. Position
                // is read but not used below.
                int progress = resultData.getInt("progress");
                int position = resultData.getInt("position");
                String msgid = resultData.getString("msgid");
                String filepath = resultData.getString("filepath");
                // Only completion (100) and failure (-1) write to the database. Intermediate
                // progress values cause no update.
                if (progress == 100) {
                    // On completion the row is set to state 1 and stores the local file path. A
                    // null or empty message id skips the write.
                    if (msgid != null && !msgid.equals("")) {
                        DatabaseHelper.getInstance(context).updateMessageDownloadAndText(msgid,
                                1, filepath);
                    }
                } else if (progress == -1) {
                    // The download failed: the row shows its download button again.
                    DatabaseHelper.getInstance(context).updateMessageDownload(msgid, 0);
                }
            }
        }
    }

    private void dispatchPresence(Intent intent) {
        // The Type extra must hold the ordinal of a Presence.Type, because it is used as an index
        // into Presence.Type.values().
        int presenceType = intent.getIntExtra("com.dorvatec.footballfan.Type", -1);
        Presence.Type type = Presence.Type.values()[presenceType];

        // Subscription requests and available presences are handled. Every other presence type is
        // ignored.
        switch (type) {
            case subscribe:
                acceptSubscription(intent);
                break;
            case available:
                updatePresence(intent);
                break;
            default:
                break;
        }
    }

    /** Local builder of notifications. */
    NotificationHelper notifier;

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // The superclass runs first, then cleanup follows.
        super.onDestroy();
        // OfflineMessageService is started with the destroy action only while some activity is
        // resumed.
        if (ActivityLifecycleRouter.hasResumedActivity()) {
            startService(
                    new Intent("com.dorvatec.footballfan.intent.action.ACTION_DESTROY_CALL", null, this, OfflineMessageService.class));
        }
        // StrictMode is relaxed for the calling thread, so any disk or network work that destroy
        // performs here is not flagged.
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);

        // The XMPP manager is shut down first. Quitting the looper then discards every message
        // still queued, including delayed reconnects, and ends the worker thread.
        xmppManager.destroy();
        looper.quit();
    }
}
