/*
 * Splash screen that sets up notifications and app state, then, when launched with chat extras,
 * opens the matching chat after a fixed delay. onCreate cancels shown notifications, calls
 * NotificationHelper and, on API 26 and later, registers the default channel. It also warns when
 * offline, calls the badge and cache helpers, and stores a Base64-decoded "q" link parameter.
 * Extras with a non-empty subtype go to handleInviteIntent and all others to handleRoomIntent;
 * each resolves a chat type, a target id and a display name, then posts startChat on
 * splashHandler. onDestroy drops any chat still pending on that handler.
 */
package com.dorvatec.footballfan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dorvatec.footballfan.badge.BadgeUtils;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.NotificationHelper;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.Calendar;

public class StartupActivity extends AppCompatActivity {
    private static final String logTag = "StartupActivity";
    /**
     * Delay in milliseconds between onCreate and opening a chat from an invite or room launch.
     */
    private final int splashDelayMs = 3000;
    NotificationManager notificationManager;
    private Context context;
    /**
     * Created with the activity on the main thread, so posted runnables run there; onDestroy
     * clears it.
     */
    private final Handler splashHandler = new Handler();

    private void handleInviteIntent(Bundle extras) {
        // Acts only when subtype is "invite" and roomtype is "group"; any other subtype reaching
        // here schedules no chat. With roomtype "group", chatTypeOf returns 4, so the target comes
        // from "roomid" and the one-to-one nickname lookup below never runs.
        if (extras.get("subtype").equals("invite") && "group".equals(extras.get("roomtype"))) {
            final int chatType = chatTypeOf(extras.getString("roomtype"));
            String displayName = extras.getString("title");
            final String otherPartyName = extras.getString(chatType == 4
                    || chatType == 2 ? "roomid" : "username");

            // A stored conversation with this name supplies its nickname, which replaces the title
            // from the extras.
            Cursor roomNameCursor = getContentResolver().query(
                    ProviderContract.Conversation.CONTENT_URI,
                    new String[]{"_id", "nickname"},
                    "name=?",
                    new String[]{otherPartyName}, null);
            if (roomNameCursor.moveToFirst())
                displayName = roomNameCursor.getString(roomNameCursor
                        .getColumnIndex("nickname"));
            else {
                if (chatType == 1)
                    displayName = XmppManager.getInstance(StartupActivity.this).getNickname(otherPartyName);
            }
            roomNameCursor.close();
            ProfileImageUtils.profileChanged = true;
            // Copied into final locals so the delayed anonymous Runnable can capture them.
            final String finalDisplayName = displayName;
            final String taskRoomType = extras.getString("roomtype");
            // startChat waits splashDelayMs so the splash stays visible; if the activity is
            // destroyed first, onDestroy removes this runnable.
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startChat(otherPartyName, finalDisplayName, taskRoomType, chatType);
                }
            }, splashDelayMs);
        }

    }

    private void startChat(String otherPartyName, String displayName, String roomType, int chatType) {
        // The CONNECT action is delivered to MessageService along with the start;
        // UpdateMaintenance is started with no action.
        startService(new Intent("com.dorvatec.footballfan.intent.action.CONNECT", null, context, MessageService.class));
        startService(new Intent(context, UpdateMaintenance.class));

        // To carries the room id or username, Nickname the resolved display name and chattype the
        // value from chatTypeOf.
        Intent chatActivity = new Intent(context, MainActivity.class);
        chatActivity.putExtra("com.dorvatec.footballfan.To", otherPartyName);
        chatActivity.putExtra("com.dorvatec.footballfan.Nickname", displayName);
        chatActivity.putExtra("com.dorvatec.footballfan.chattype", chatType);
        chatActivity.putExtra("roomtype", roomType);
        startActivity(chatActivity);
    }

    // Maps a room type to its chat type: banter 2, group 4, anything else one-to-one (1).
    private int chatTypeOf(String name) {

        switch (name) {
            case "banter":
                return 2;
            case "group":
                return 4;
            default:
                return 1;
        }
    }

    private void handleRoomIntent(Bundle extras) {
        // Runs for any non-null roomtype. Example: "banter" gives chat type 2 and reads the target
        // from "roomid"; an unlisted type such as "chat" gives 1, reads "username" and, when no
        // conversation row matches, asks XmppManager for the nickname.
        if (extras.getString("roomtype") != null) {
            final int chatType = chatTypeOf(extras.getString("roomtype"));
            String displayName = extras.getString("title");
            final String otherPartyName = extras.getString(chatType == 4
                    || chatType == 2 ? "roomid" : "username");

            Cursor roomNameCursor = getContentResolver().query(
                    ProviderContract.Conversation.CONTENT_URI,
                    new String[]{"_id", "nickname"},
                    "name=?",
                    new String[]{otherPartyName}, null);
            if (roomNameCursor.moveToFirst())
                displayName = roomNameCursor.getString(roomNameCursor
                        .getColumnIndex("nickname"));
            else {
                if (chatType == 1)
                    displayName = XmppManager.getInstance(StartupActivity.this).getNickname(otherPartyName);
            }
            roomNameCursor.close();
            ProfileImageUtils.profileChanged = true;
            final String finalDisplayName = displayName;
            final String taskRoomType = extras.getString("roomtype");
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startChat(otherPartyName, finalDisplayName, taskRoomType, chatType);
                }
            }, splashDelayMs);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        context = this;
        // The Class-based getSystemService overload exists only from API 23, so older devices look
        // the service up by name.
        notificationManager = (NotificationManager) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                getSystemService(NotificationManager.class) : context.getSystemService(Context.NOTIFICATION_SERVICE));

        // Cancels any notifications still showing from this app; a failure is printed and startup
        // goes on.
        try {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationHelper.createNotificationChannel(context);
        ProfileImageUtils.debugEnabled = false;
        // Only a toast; startup continues while offline.
        if (!TrafficStatsHelper.isNetworkConnected(context)) {
            AppUtils.showToast(context, getString(R.string.internetconnection));
        }
        // Text, badge and cache work share one try, so an exception skips the remaining steps in
        // it but not the channel setup and intent handling below.
        try {
            TextView textView = (TextView) findViewById(R.id.copy);
            textView.setText("\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " Football Fan. All rights reserved.");
            BadgeUtils.clearBadge(context);
            BadgeUtils.updateBadge(context);
            AppUtils.clearCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // NotificationChannel requires API 26. Registering a channel id that already exists adds
        // no duplicate, so this can repeat on every launch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final String channelId = getString(R.string.default_notification_channel_id);
            final String channelName = getString(R.string.noti_channel_default);
            final NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A shared fan-update link: MainActivity opens the update that its q names.
        if (getIntent().getData() != null && getIntent().getData().getQueryParameter("q") != null) {
            AppPreferences.setFanUpdateObject(context, AppUtils.decodeBase64(getIntent().getData().getQueryParameter("q")));
        }
        // Example: subtype "invite" goes to handleInviteIntent; a missing, null or empty subtype
        // goes to handleRoomIntent, which then needs roomtype.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("subtype") && getIntent().getExtras().get("subtype") != null && !getIntent().getExtras().get("subtype").equals(""))
                handleInviteIntent(getIntent().getExtras());
            else
                handleRoomIntent(getIntent().getExtras());
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so a queued startChat cannot
        // open MainActivity after this activity is gone.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
