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
import android.support.v4.app.aa;

import com.dorvatec.footballfan.R;

import java.util.Random;

/**
 * Creates the message channel when constructed and posts notifications on it.
 */
public class NotificationHelper extends ContextWrapper {

    private static NotificationManager notificationManager;
    static NotificationChannel channel;


    public NotificationHelper(Context context) {
        super(context);
        createNotificationChannel2(context);
    }


    /**
     * Uses channel "com.dorvatec.footballfan.message". On Android O and later, that channel must exist
     * (constructor or createNotificationChannel2) before notifying.
     */
    public static aa.c_2 buildNotification(Context context,String title, String message, PendingIntent intent) {

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        aa.d_2 test = new aa.d_2();
        aa.c_2 n = new aa.c_2(context, "com.dorvatec.footballfan.message")
                .a(R.drawable.ic_launcher)
                .a((CharSequence) title)
                .b(message).a(sound).a(intent)
                .c(android.support.v4.content.c_2.c(context, R.color.colorPrimary))
                .a(true);
        return n;
    }

    public static void createNotificationChannel2(Context c) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channels exist only from API 26; on earlier versions nothing happens. Once a channel is
        // created, the system keeps its sound and importance even if this code runs again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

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

        Notification n = buildNotification(context, title, message, pendingIntent).a();

        // Random id from 1 to 80000 (0x13880 = 80000), so each call usually adds a notification
        // rather than replacing one; ids can still collide.
        int m = (new Random()).nextInt(0x13880) + 1;

        getNotificationManager(context).notify(
                "Football Fan",
                m,
                n
        );
    }


    private static NotificationManager getNotificationManager(Context context) {

        // Caches the first manager fetched; later contexts reuse it.
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
