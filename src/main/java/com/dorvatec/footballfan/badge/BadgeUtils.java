package com.dorvatec.footballfan.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.dorvatec.footballfan.badge.anddoes.AnddoesBadger;
import com.dorvatec.footballfan.badge.broadcast.BadgeBroadcasts;
import com.dorvatec.footballfan.database.DatabaseHelper;

/**
 * Shows a count on the app's launcher icon. The Badger for the current home screen is used when
 * there is one; any other launcher gets the generic badge broadcast. A launcher that supports
 * neither simply shows no badge.
 */
public class BadgeUtils {

    /**
     * Sets the badge to the total of unread messages over all conversations.
     */
    public static void updateBadge(Context context) {
        setBadgeCount(context, (int) DatabaseHelper.getInstance(context).getTotalUnread());
    }

    public static void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }

    /**
     * A count of 0 removes the badge.
     */
    public static void setBadgeCount(Context context, int badgeCount) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no icon to put a badge on.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName componentName = launchIntent.getComponent();

        try {
            Badger badger = new AnddoesBadger();
            if (badger.getSupportedPackages().contains(getHomePackage(context))) {
                badger.updateBadge(context, componentName, badgeCount);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", badgeCount);
                intent.putExtra("badge_count_package_name", componentName.getPackageName());
                intent.putExtra("badge_count_class_name", componentName.getClassName());
                BadgeBroadcasts.sendBadgeBroadcast(context, intent);
            }
        } catch (BadgeException e) {
            // Most launchers show no badges; that is not an error.
            Log.d("BadgeUtils", e.getMessage());
        }
    }

    /**
     * Package of the activity that answers the HOME intent, or null when none does.
     */
    private static String getHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }
}
