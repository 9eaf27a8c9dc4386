/*
 * Checks Android runtime permissions and reports the outcome for each request code to the abstract
 * hooks onPermissionsGranted and onPermissionsDenied. checkPermissions sums the
 * checkSelfPermission results, where granted is 0. A zero sum calls the granted hook at once.
 * Otherwise it shows a rationale dialog or requests the permissions directly, and the platform
 * answer reaches one of the hooks through onRequestPermissionsResult.
 */
package com.dorvatec.footballfan.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Permission check fragment
 */
public abstract class PermissionFragment extends android.support.v4.app.Fragment {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The sum is 0 only when every entry is granted. For example, {0, 0} calls
        // onPermissionsGranted and {0, -1} calls onPermissionsDenied. An empty array counts as
        // denied because of the length check.
        int total = 0;
        for (int i : grantResults) {
            total = total + i;
        }
        if (grantResults.length > 0 && total == 0) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * description is a string resource id for the dialog message. The fragment must be attached,
     * since getActivity() supplies the context. An empty permissions array sums to 0 and reports
     * granted without making a request.
     */
    public void checkPermissions(final String[] permissions, int description, final int requestCode) {
        int total = 0;
        boolean showAll = false;
        for (String permission : permissions) {
            total = total + ContextCompat.checkSelfPermission(getActivity(), permission);
            // showAll turns true at the first permission for which shouldShowRequestPermissionRationale returns true and stays true
            // for the rest of the loop.
            if (!showAll && !shouldShowRequestPermissionRationale(permission)) {
                showAll = false;
            } else {
                showAll = true;
            }
        }
        if (total == 0) {
            onPermissionsGranted(requestCode);
        } else if (showAll) {
            // Dismissing the cancelable dialog without pressing ENABLE makes no request, so
            // neither hook runs.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
     * Called either directly from checkPermissions when everything is already granted, or later
     * from onRequestPermissionsResult.
     */
    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);
}
