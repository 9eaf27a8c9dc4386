package com.dorvatec.footballfan.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.c_2;
import android.support.v7.app.d_2;

import com.dorvatec.footballfan.utils.CountListener;

/**
 * Permission check fragment
 */
public abstract class CallbackPermissionFragment extends android.support.v4.app.i {

    Context context;
    /**
     * Only the listener from the latest checkPermissions call is kept, so results of an earlier
     * request still pending go to it.
     */
    CountListener permissionListener;

    /**
     * check permissions callback
     */
    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        // Each result is 0 when granted and -1 when denied. Only a zero sum with a non-empty array
        // counts as granted and calls onCountIncreased; anything else calls onCountDecreased. With
        // no listener set, the result is dropped.
        super.a(requestCode, permissions, grantResults);
        int total = 0;
        for (int i : grantResults) {
            total = total + i;
        }
        if (permissionListener != null) {
            if (grantResults.length > 0 && total == 0) {
                permissionListener.onCountIncreased(requestCode);
            } else {
                permissionListener.onCountDecreased(requestCode);
            }
        }

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        context = m();
    }

    /**
     * Reads context, which is set only in a(Bundle), so this must not be called before that has
     * run. A zero sum from c_2.b over all permissions, including an empty array, calls
     * onCountIncreased at once without a request.
     */
    public void checkPermissions(final String[] permissions, int description,
                                 final int requestCode, CountListener listener) {
        permissionListener = listener;
        int total = 0;
        boolean showAll = false;
        for (String permission : permissions) {
            total = total + c_2.b(context, permission);
            // showAll becomes true once b_ returns true for any permission. The description dialog
            // then comes first, and the request is made only from ENABLE.
            if (!showAll && !b_(permission)) {
                showAll = false;
            } else {
                showAll = true;
            }
        }
        if (total == 0) {
            permissionListener.onCountIncreased(requestCode);
        } else if (showAll) {
            d_2.a_2 dialog = new d_2.a_2(context);
            dialog.a("Permission Check").b(description).a(true);
            dialog.a("ENABLE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    a(permissions, requestCode);
                }
            });
            dialog.b().show();
        } else {
            a(permissions, requestCode);
        }

    }

    /**
     * Same flow as the overload above, but the dialog text is given as a String instead of an int.
     */
    public void checkPermissions(final String[] permissions, String description,
                                 final int requestCode, CountListener listener) {
        permissionListener = listener;
        int total = 0;
        boolean showAll = false;
        for (String permission : permissions) {
            total = total + c_2.b(context, permission);
            if (!showAll && !b_(permission)) {
                showAll = false;
            } else {
                showAll = true;
            }
        }
        if (total == 0) {
            permissionListener.onCountIncreased(requestCode);
        } else if (showAll) {
            d_2.a_2 dialog = new d_2.a_2(context);
            dialog.a("Permission Check").b(description).a(true);
            dialog.a("ENABLE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    a(permissions, requestCode);
                }
            });
            dialog.b().show();
        } else {
            a(permissions, requestCode);
        }

    }
}
