/*
 * Builds and posts high-importance message notifications on a single channel, creating that
 * channel on Android O and later. One NotificationManager is cached for all calls. Constructing
 * the helper creates the channel, and the static methods can be used without an instance once the
 * channel exists.
 */
package com.dorvatec.footballfan.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorvatec.footballfan.R;

import java.util.Random;

public class NotificationHelper extends ContextWrapper {

    /**
     * Taken from the first context that asks for it and reused for every later call.
     */
    private static NotificationManager notificationManager;
    /**
     * Holds the channel most recently created by createNotificationChannel.
     */
    static NotificationChannel channel;


    public NotificationHelper(Context context) {
        super(context);
        createNotificationChannel(context);
    }


    /**
     * Uses channel "com.dorvatec.footballfan.message". On Android O and later, that channel must exist
     * (constructor or createNotificationChannel) before notifying.
     */
    public static NotificationCompat.Builder buildNotification(Context context,String title, String message, PendingIntent intent) {

        // Before Android O this builder sound plays; on O and later the channel's sound is used
        // instead.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder n = new NotificationCompat.Builder(context, "com.dorvatec.footballfan.message")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message).setSound(sound).setContentIntent(intent)
                .setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary))
                .setAutoCancel(true);
        return n;
    }

    public static void createNotificationChannel(Context c) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel uses high importance, lights, vibration, a badge and the default sound,
            // and shows only private content on the lock screen.
            channel = new NotificationChannel("com.dorvatec.footballfan.message", "Message", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.YELLOW);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setSound(sound, null);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager(c).createNotificationChannel(channel);
        }
    }


    public static void showNotification(Context context, String title, String message, int smallIcon, PendingIntent pendingIntent) {

        Notification n = buildNotification(context, title, message, pendingIntent).build();

        // Random id from 1 to 80000, so each post usually gets a new id and does not replace an
        // earlier notification; when ids collide, the newer one replaces the older under the same
        // tag.
        int m = (new Random()).nextInt(0x13880) + 1;

        // The tag and id together identify the notification for later updates or cancellation.
        getNotificationManager(context).notify(
                "Football Fan",
                m,
                n
        );
    }


    /**
     * Lazily fetched once; later contexts passed in are not used to look it up.
     */
    private static NotificationManager getNotificationManager(Context context) {

        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
