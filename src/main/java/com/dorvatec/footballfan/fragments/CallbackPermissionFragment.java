/*
 * Checks a set of Android runtime permissions and reports the outcome for a request code to a
 * CountListener. onCountIncreased means every permission is granted and onCountDecreased means at
 * least one is not. checkPermissions stores the listener and sums the
 * ContextCompat.checkSelfPermission results. It then reports at once, shows a rationale dialog
 * whose ENABLE button makes the request, or makes the request directly. The platform's answer
 * comes back through onRequestPermissionsResult, which uses the same stored listener, so a
 * checkPermissions call must come first.
 */
package com.dorvatec.footballfan.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.dorvatec.footballfan.utils.CountListener;

/**
 * Permission check fragment
 */
public abstract class CallbackPermissionFragment extends android.support.v4.app.Fragment {

    /**
     * Taken from getActivity() in onCreate and null until then; both checkPermissions overloads
     * read it for the permission check and the dialog.
     */
    Context context;
    /**
     * Replaced on every checkPermissions call. A result for an earlier request that is still
     * pending therefore goes to the most recently passed listener.
     */
    CountListener permissionListener;

    /**
     * check permissions callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // entry is granted. For example, {0, -1} sums to -1 and reports decreased. An empty array
        // also sums to 0, but the length check sends it to onCountDecreased.
        int total = 0;
        for (int i : grantResults) {
            total = total + i;
        }
        // Without an earlier checkPermissions call there is no listener, and the result is
        // dropped.
        if (permissionListener != null) {
            if (grantResults.length > 0 && total == 0) {
                permissionListener.onCountIncreased(requestCode);
            } else {
                permissionListener.onCountDecreased(requestCode);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Reads context, which is set only in onCreate(Bundle), so this must not be called before that has
     * run. A zero sum from ContextCompat.checkSelfPermission over all permissions, including an empty array, calls
     * onCountIncreased at once without a request.
     */
    public void checkPermissions(final String[] permissions, int description,
                                 final int requestCode, CountListener listener) {
        permissionListener = listener;
        int total = 0;
        boolean showAll = false;
        for (String permission : permissions) {
            total = total + ContextCompat.checkSelfPermission(context, permission);
            // showAll becomes true once shouldShowRequestPermissionRationale returns true for any permission. The description dialog
            // then comes first, and the request is made only from ENABLE.
            if (!showAll && !shouldShowRequestPermissionRationale(permission)) {
                showAll = false;
            } else {
                showAll = true;
            }
        }
        if (total == 0) {
            permissionListener.onCountIncreased(requestCode);
        } else if (showAll) {
            // The dialog can be cancelled. Dismissing it without pressing ENABLE makes no request,
            // so the listener gets no callback for this request code.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Permission Check").setMessage(description).setCancelable(true);
            dialog.setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(permissions, requestCode);
                }
            });
            dialog.create().show();
        } else {
            requestPermissions(permissions, requestCode);
        }

    }

    /**
     * Behaves the same as the int overload, except that the dialog message is literal text instead
     * of a string resource id.
     */
    public void checkPermissions(final String[] permissions, String description,
                                 final int requestCode, CountListener listener) {
        permissionListener = listener;
        int total = 0;
        boolean showAll = false;
        for (String permission : permissions) {
            total = total + ContextCompat.checkSelfPermission(context, permission);
            if (!showAll && !shouldShowRequestPermissionRationale(permission)) {
                showAll = false;
            } else {
                showAll = true;
            }
        }
        if (total == 0) {
            permissionListener.onCountIncreased(requestCode);
        } else if (showAll) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Permission Check").setMessage(description).setCancelable(true);
            dialog.setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(permissions, requestCode);
                }
            });
            dialog.create().show();
        } else {
            requestPermissions(permissions, requestCode);
        }

    }
}
