/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications for chat
 * messages and group invites. A push with a data payload schedules FCMJobService through
 * FirebaseJobDispatcher. A push with a notification payload is sent to the message path or the
 * invite path according to its "subtype" data key. Both paths work out a display name from the
 * conversation table, contact names and share settings. They then apply the per-chat-type notify
 * preference, the mute flag and the account-setup flags before posting through NotificationHelper,
 * with a PendingIntent that opens MainActivity on that chat. Refreshed FCM tokens are stored in
 * AppPreferences.
 */
package com.dorvatec.footballfan.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.NotificationHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.Map;

public class NotificationService extends FirebaseMessagingService {

    private static final String TAG = "NotificationService";


    /**
     * Reached only with a non-empty subtype, and only "invite" with roomtype "group" can produce a
     * notification; anything else returns without effect. With roomtype "group", getChatType
     * returns 4, so the group notify setting decides.
     */
    private void showInviteNotification(String title, String message, Map<String, String> data) {
        if (data.get("subtype").equals("invite")) {

            if ("group".equals(data.get("roomtype"))) {
                int msgType = getMessageType(data.get("type"));
                int chatType = getChatType(data.get("roomtype"));
                String to = data.get("roomid");
                String from = data.get("username");
                String nick = title;
                // A stored conversation row supplies the nickname for this room; without one, the
                // push title stays as the name.
                Cursor cursor = this.getContentResolver().query(ProviderContract.Conversation.CONTENT_URI, new String[]{
                        "_id", "nickname"}, "name=?", new String[]{to}, null);

                if (cursor.moveToFirst()) {
                    nick = cursor.getString(cursor.getColumnIndex("nickname"));
                } else {

                    if (chatType == 1) {

                        nick = XmppManager.getInstance(this).getNickname(to);
                    }


                }
                cursor.close();
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.putExtra("com.dorvatec.footballfan.To", to);
                intent1.putExtra("com.dorvatec.footballfan.Nickname", nick);
                intent1.putExtra("roomtype", data.get("roomtype"));
                intent1.putExtra("com.dorvatec.footballfan.chattype", chatType);
                // Request code 1 with FLAG_UPDATE_CURRENT means notifications from this service
                // share one PendingIntent, and building a new one rewrites its extras, so a tap
                // opens the chat that was set most recently.
                PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 1, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Share-info rules: 1 uses the saved contact name, or for a single chat the
                // identity built from the part before "@". Any value other than 0 or 1 always uses
                // that identity, and 0 keeps the name found so far.
                if (DatabaseHelper.getInstance(this).getShareInfo(to) == 1) {
                    if (DatabaseHelper.getInstance(this).getContactName(to) != null) {
                        nick = DatabaseHelper.getInstance(this).getContactName(to);
                    } else if (chatType != 2 && chatType != 4) {
                        String user = to.split("@")[0];
                        nick = AppUtils.identity(user);
                    }
                } else if (DatabaseHelper.getInstance(this).getShareInfo(to) != 0) {

                    String user = to.split("@")[0];
                    nick = AppUtils.identity(user);
                }
                // notify setting: 0 = all, 1 = saved contacts only, 2 = off
                boolean flag = true;
                // Single chats check the peer (to) against saved contacts, while group and banter
                // chats check the sender (from). A setting outside 0 to 2 leaves flag true.
                if (chatType == 1) {
                    if (AppPreferences.getMsgNotify(this) == 0) {
                        flag = true;
                    } else if (AppPreferences.getMsgNotify(this) == 1) {
                        if (DatabaseHelper.getInstance(this).getContactName(to) != null) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                    } else if (AppPreferences.getMsgNotify(this) == 2) {
                        flag = false;
                    }
                } else if (chatType == 4) {
                    if (AppPreferences.getGrpNotify(this) == 0) {
                        flag = true;
                    } else if (AppPreferences.getGrpNotify(this) == 1) {
                        if (DatabaseHelper.getInstance(this).getContactName(from) != null) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                    } else if (AppPreferences.getGrpNotify(this) == 2) {
                        flag = false;
                    }
                } else if (chatType == 2) {
                    if (AppPreferences.getBanterNotify(this) == 0) {
                        flag = true;
                    } else if (AppPreferences.getBanterNotify(this) == 1) {
                        if (DatabaseHelper.getInstance(this).getContactName(from) != null) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                    } else if (AppPreferences.getBanterNotify(this) == 2) {
                        flag = false;
                    }
                } else {
                    flag = false;
                }

                // Muted chats never notify, and neither do accounts still in setup: a pending
                // password change, unverified OTP, no mobile number or no primary team.
                if (flag && DatabaseHelper.getInstance(this).getMute(to) == 0) {
                    if (!AppPreferences.isChangePassword(this) && AppPreferences.isOtpVerified(this)
                            && AppPreferences.isMobileEntered(this) && AppPreferences.isPrimaryTeam(this)) {
                        NotificationHelper.showNotification(this, nick, message, 2, pendingIntent1);
                    }
                }
            }
        }
    }

    /**
     * Hands follow-up work for data pushes to FCMJobService through the Google Play driver;
     * mustSchedule throws instead of returning a result code when scheduling fails.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                .setService(FCMJobService.class)
                .setTag("my-job-tag")
                .build());
    }

    /**
     * Group (4) and banter (2) chats are keyed by roomid and single chats by the sender's
     * username, so "to" names the conversation and "from" names the sender.
     */
    private void showMessageNotification(String title, String message, Map<String, String> data) {
        int msgType = getMessageType(data.get("type"));
        int chatType = getChatType(data.get("roomtype"));
        String to = null;
        if (chatType == 2 || chatType == 4) {
            to = data.get("roomid");
        } else {
            to = data.get("username");
        }
        String from = data.get("username");
        String nick = title;
        // The stored nickname replaces the title when a conversation row exists; for a single chat
        // with no row, the peer's XMPP nickname is used instead.
        Cursor cursor = this.getContentResolver().query(ProviderContract.Conversation.CONTENT_URI, new String[]{
                "_id", "unread", "nickname"}, "name=?", new String[]{to}, null);

        if (cursor.moveToFirst()) {

            int mCount = cursor.getInt(cursor.getColumnIndex("unread"));
            nick = cursor.getString(cursor.getColumnIndex("nickname"));
            MessageService.isActiveChat(to);
        } else {
            if (chatType == 1) {
                nick = XmppManager.getInstance(this).getNickname(to);
            }
            MessageService.isActiveChat(to);
        }
        cursor.close();
        // Nothing is posted while the conversation is open or when MessageTable.isTypeThirteen
        // accepts the type; 13 is also what getMessageType returns for any unrecognised push type.
        if (MessageService.isActiveChat(to) || MessageTable.isTypeThirteen(msgType)) {

            if (!AppPreferences.isChangePassword(this) && AppPreferences.isOtpVerified(this)
                    && AppPreferences.isMobileEntered(this) && AppPreferences.isPrimaryTeam(this)) {
                AppPreferences.isContOne(this);
            }

        } else {
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.putExtra("com.dorvatec.footballfan.To", to);
            intent1.putExtra("com.dorvatec.footballfan.Nickname", nick);
            intent1.putExtra("roomtype", data.get("roomtype"));
            intent1.putExtra("com.dorvatec.footballfan.chattype", chatType);
            PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 1, intent1,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // Same share-info name rules as the invite path.
            if (DatabaseHelper.getInstance(this).getShareInfo(to) == 1) {
                if (DatabaseHelper.getInstance(this).getContactName(to) != null) {
                    nick = DatabaseHelper.getInstance(this).getContactName(to);
                } else if (chatType != 4 && chatType != 2) {
                    String user = to.split("@")[0];
                    nick = AppUtils.identity(user);
                }
            } else if (DatabaseHelper.getInstance(this).getShareInfo(to) != 0) {

                String user = to.split("@")[0];
                nick = AppUtils.identity(user);
            }
            // notify setting: 0 = all, 1 = saved contacts only, 2 = off
            boolean flag = true;
            // Same preference checks as the invite path: the peer is tested for single chats and
            // the sender for group and banter chats.
            if (chatType == 1) {
                if (AppPreferences.getMsgNotify(this) == 0) {
                    flag = true;
                } else if (AppPreferences.getMsgNotify(this) == 1) {
                    if (DatabaseHelper.getInstance(this).getContactName(to) != null) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else if (AppPreferences.getMsgNotify(this) == 2) {
                    flag = false;
                }
            } else if (chatType == 4) {
                if (AppPreferences.getGrpNotify(this) == 0) {
                    flag = true;
                } else if (AppPreferences.getGrpNotify(this) == 1) {
                    if (DatabaseHelper.getInstance(this).getContactName(from) != null) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else if (AppPreferences.getGrpNotify(this) == 2) {
                    flag = false;
                }
            } else if (chatType == 2) {
                if (AppPreferences.getBanterNotify(this) == 0) {
                    flag = true;
                } else if (AppPreferences.getBanterNotify(this) == 1) {
                    if (DatabaseHelper.getInstance(this).getContactName(from) != null) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else if (AppPreferences.getBanterNotify(this) == 2) {
                    flag = false;
                }
            } else {
                flag = false;
            }
            if (flag && DatabaseHelper.getInstance(this).getMute(to) == 0) {
                // In group and banter chats the title names the room, so the sender is put in
                // front of the body. A sender "user42@host" with no saved name and body "Goal!"
                // gives "user42: Goal!".
                if (chatType == 4) {
                    String nickname = null;
                    if (DatabaseHelper.getInstance(this).getContactName(from) != null) {
                        nickname = DatabaseHelper.getInstance(this).getContactName(from);
                    } else {
                        nickname = from.split("@")[0];
                    }
                    message = nickname + ": " + message;

                } else if (chatType == 2) {
                    String nickname = null;
                    if (DatabaseHelper.getInstance(this).getContactName(from) != null) {
                        nickname = DatabaseHelper.getInstance(this).getContactName(from);
                    } else {
                        nickname = from.split("@")[0];
                    }
                    message = nickname + ": " + message;

                }

                // As in the invite path, setup must be complete before NotificationHelper posts
                // the notification.
                if (!AppPreferences.isChangePassword(this) && AppPreferences.isOtpVerified(this)
                        && AppPreferences.isMobileEntered(this) && AppPreferences.isPrimaryTeam(this)) {
                    NotificationHelper.showNotification(this, nick, message, 2, pendingIntent1);
                }
            }
        }

    }

    // 1 = single chat, 2 = banter, 4 = group
    private int getChatType(String type) {
        // Any value other than "group" or "banter" maps to 1; a null type throws in the String
        // switch, so payloads need roomtype.
        int chatType = 1;
        switch (type) {
            case "group":
                chatType = 4;
                break;
            case "banter":
                chatType = 2;
                break;
        }
        return chatType;
    }

    /**
     * Maps the push "type" to a message type: text 1, image 5, video 7, anything else 13. A null
     * type throws in the switch, as in getChatType.
     */
    private int getMessageType(String type) {
        int msgType = 13;
        switch (type) {
            case "text":
                msgType = 1;
                break;
            case "image":
                msgType = 5;
                break;
            case "video":
                msgType = 7;
                break;
        }
        return msgType;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> map = remoteMessage.getData();
            for (String key : map.keySet()) {
                String value = map.get(key);
            }
            // Any data payload schedules the job, whether or not a notification payload is also
            // present.
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A missing, null or empty subtype marks a plain chat message; any other subtype goes
            // to the invite path, which acts only on "invite".
            if (!remoteMessage.getData().containsKey("subtype") || remoteMessage.getData().get("subtype") == null || remoteMessage.getData().get("subtype").equals("")) {
                showMessageNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
            } else {
                showInviteNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
            }

        }

    }

    @Override
    public void onNewToken(String s) {
        // Persists the refreshed FCM token through AppPreferences.
        AppPreferences.setAndroidFcm(this, s);
    }
}
