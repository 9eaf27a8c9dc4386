/*
 * Delivers badge intents to matching receivers. A lookup never yields null, each match gets its
 * own package-targeted copy, and an empty lookup becomes a BadgeException. On API 26 and above a
 * generic badge action is tried first, with the caller's intent as the fallback.
 */
package com.dorvatec.footballfan.badge.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.dorvatec.footballfan.badge.BadgeException;

import java.util.Collections;
import java.util.List;

public class BadgeBroadcasts {
    public static List<ResolveInfo> queryBroadcastReceivers(Context context, Intent intent){
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        // Null becomes an empty list, so callers can check the size and iterate without a null
        // check.
        if(receivers == null){
            receivers = Collections.emptyList();
        }
        return receivers;
    }

    public static void broadcastToReceivers(Context context, Intent intent) throws BadgeException {
        List<ResolveInfo> resolveInfoList  = queryBroadcastReceivers(context, intent);
        if(resolveInfoList.size() == 0){
            throw  new BadgeException("unable to resolve intent: " + intent.toString());
        }

        for(ResolveInfo info : resolveInfoList){
            // A fresh copy per receiver stops one receiver's setPackage from leaking into the
            // next. Setting the package makes each broadcast explicit.
            Intent broadcastIntent = new Intent(intent);
            if(info != null) {
                broadcastIntent.setPackage(info.activityInfo.packageName);
                context.sendBroadcast(broadcastIntent);
            }
        }
    }

    public static void sendBadgeBroadcast(Context context, Intent intent)
            throws BadgeException {
        boolean broadcastedToBadgeReceiver = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The copy keeps the original extras; only the action changes.
                Intent badgeIntent = new Intent(intent);
                badgeIntent.setAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
                broadcastToReceivers(context, badgeIntent);
                // Set only after broadcastToReceivers returns, so an empty lookup leaves it false.
                broadcastedToBadgeReceiver = true;
            } catch (BadgeException e) {
                // ignore, handled in block below
            }
        }
        // Also reached below API 26. A failure here propagates to the caller.
        if (!broadcastedToBadgeReceiver) {
            broadcastToReceivers(context, intent);
        }
    }
}
