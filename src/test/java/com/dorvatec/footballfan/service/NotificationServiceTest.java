package com.dorvatec.footballfan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.Fans;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.Phones;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.NotificationHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * Push when offline: the backend pushes a message or a room invite for a user without a session
 * to the token the app sent it (stubs/server writes the push to its outbox, see ffapi_push.lua);
 * the test hands it to NotificationService as the push service would.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Phones.Peer bobPhone;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        // NotificationHelper keeps the first NotificationManager it was given.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
    }

    @After
    public void tearDown() throws Exception {
        if (bobPhone != null) bobPhone.close();
        ServerAccounts.reset();
    }

    @Test
    public void pushesWhileOfflineNotifyAndOpenTheirChat() throws Exception {
        String bob = Fans.register(context);
        String me = Fans.register(context);
        String bobJid = bob + "@" + Fans.DOMAIN;
        String myJid = me + "@" + Fans.DOMAIN;
        AppPreferences.setMobileEntered(context, true);
        AppPreferences.setOtpVerified(context, true);
        // The login sends the push token (XmppManager.initialise); then the app is closed.
        ServiceController<MessageService> service = ServerAccounts.connect(context);
        assertTrue(ServerAccounts.waitFor(() -> {
            ServerAccounts.deliverStartedIntents(service);
            return AppPreferences.getAndroidFcm(context) != null;
        }));
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "looper")).idle();
        service.destroy();
        File outbox = new File("stubs/server/data/outbox/" + AppPreferences.getAndroidFcm(context) + ".json");
        outbox.delete();
        bobPhone = new Phones.Peer(bob);

        bobPhone.sendText(myJid, "Two nil!");
        Notification alert = push(outbox);
        assertEquals("Two nil!", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        alert.contentIntent.send();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent chat = shadowOf(activity.get()).getNextStartedActivity();
        activity.pause().stop().destroy();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobJid, chat.getStringExtra("com.dorvatec.footballfan.To"));
        assertEquals(1, chat.getIntExtra("com.dorvatec.footballfan.chattype", 0));

        // The data payload scheduled FCMJobService; the system runs it, and it is done at once.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = null;
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getService().getClassName().equals(FCMJobService.class.getName())) {
                job = pending;
            }
        }
        FCMJobService jobService = Robolectric.setupService(FCMJobService.class);
        assertFalse(jobService.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                job.getTransientExtras(), null, 0, true, false, false, null, null, null)));

        // A group invite: silent while group notifications are off, shown with the room's name
        // when they are on.
        AppPreferences.setGrpNotify(context, 2);
        String room = "derby" + bob + "@conference.xmpp.example";
        Message invite = new Message(myJid, Message.Type.chat);
        invite.setBody(new JSONObject().put("type", "header").put("subtype", "invite").put("roomtype", "group")
                .put("value", bob + " has added you to group: Derby").put("time", System.currentTimeMillis())
                .put("roomid", room).put("roomname", "Derby").put("username", bobJid).toString());
        bobPhone.connection.sendPacket(invite);
        assertNull(push(outbox));
        AppPreferences.setGrpNotify(context, 0);
        bobPhone.connection.sendPacket(invite);
        alert = push(outbox);
        assertEquals("Derby", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(room, tap.getStringExtra("com.dorvatec.footballfan.To"));
        assertEquals(4, tap.getIntExtra("com.dorvatec.footballfan.chattype", 0));
    }

    /**
     * Waits for the backend's push, hands it to NotificationService as the push service does
     * (its extras: the notification's gcm.notification.* keys and the data) and returns the
     * notification that came of it, or null.
     */
    private Notification push(File outbox) throws Exception {
        assertTrue(ServerAccounts.waitFor(outbox::exists));
        JSONObject push = new JSONObject(new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
        assertTrue(outbox.delete());
        Bundle extras = new Bundle();
        extras.putString("gcm.notification.title", push.getJSONObject("notification").getString("title"));
        extras.putString("gcm.notification.body", push.getJSONObject("notification").getString("body"));
        JSONObject data = push.getJSONObject("data");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            extras.putString(key, data.getString(key));
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(extras));
        return shadowOf(notifications).getAllNotifications().isEmpty() ? null
                : shadowOf(notifications).getAllNotifications().get(0);
    }
}
