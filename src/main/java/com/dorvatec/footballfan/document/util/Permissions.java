/*
 * Helps with runtime permissions. One method checks a permission result; the other requests any
 * permissions not yet granted.
 */
package com.dorvatec.footballfan.document.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    /**
     * Only the first result is checked. For example, if two permissions were asked for and only
     * the first was granted, this still returns true. An empty results array returns false.
     */
    public static boolean isRequestGranted(int requestCode, int requestCodePermission,
                                           int[] grantResults) {
        return requestCode == requestCodePermission
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkOrRequestPermissions(Activity activity, int requestCode,
                                                    String ... permissions) {
        boolean granted = true;
        List<String> permLeft = new ArrayList<>();

        for (String permission : permissions) {
            boolean permGranted = android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED;

            // granted becomes false once any permission is missing and stays false.
            granted &= permGranted;
            if (!permGranted) {
                permLeft.add(permission);
            }
        }

        // Requests only the missing permissions and returns false. The caller then waits for the
        // permission result with the same requestCode, which it can check with isRequestGranted.
        if (!granted) {
            ActivityCompat.requestPermissions(activity,
                    permLeft.toArray(new String[permLeft.size()]),
                    requestCode);
            return false;
        }

        return true;
    }
}
