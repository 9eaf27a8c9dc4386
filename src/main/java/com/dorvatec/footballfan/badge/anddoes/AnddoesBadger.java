/*
 * Badge updater that broadcasts a counter-change action carrying the target activity's package,
 * class name and count, and reports a single supported launcher package.
 */
package com.dorvatec.footballfan.badge.anddoes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvatec.footballfan.badge.Badger;
import com.dorvatec.footballfan.badge.BadgeException;
import com.dorvatec.footballfan.badge.broadcast.BadgeBroadcasts;

import java.util.Arrays;
import java.util.List;

public class AnddoesBadger implements Badger {
    @Override
    public void updateBadge(Context context, ComponentName activityName, int badgeCount) throws BadgeException {
        Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        // Package and class are both taken from the component, so the receiver can tell which
        // launcher icon the count belongs to.
        intent.putExtra("package",activityName.getPackageName());
        intent.putExtra("count",badgeCount);
        intent.putExtra("class",activityName.getClassName());
        // Throws BadgeException when no installed receiver matches the action.
        BadgeBroadcasts.broadcastToReceivers(context, intent);
    }

    @Override
    public List<String> getSupportedPackages() {
        return Arrays.asList("com.anddoes.launcher");
    }
}
