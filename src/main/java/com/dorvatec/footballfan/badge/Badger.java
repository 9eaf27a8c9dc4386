/*
 * Contract for badge updaters: an implementation pushes a count for one activity component and
 * names the launcher packages it handles.
 */
package com.dorvatec.footballfan.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
    void updateBadge(Context context, ComponentName activityName, int badgeCount) throws BadgeException;
    List<String> getSupportedPackages();

}
