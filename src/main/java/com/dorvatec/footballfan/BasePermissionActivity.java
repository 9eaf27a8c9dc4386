/*
 * Wraps Android runtime permission requests for subclasses and reports the outcome through
 * onPermissionGranted or onPermissionDenied with the caller's request code.
 * checkAndRequestPermissions checks the current state first. When all permissions are already
 * granted it calls onPermissionGranted at once; otherwise it asks the system, sometimes after a
 * rationale dialog, and the system's answer comes back through onRequestPermissionsResult.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public abstract class BasePermissionActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so calls that use it before then see null.
     */
    Context activityContext;

    public abstract void onPermissionGranted(int permissionCode);
    public abstract void onPermissionDenied(int permissionCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // entry is granted; for example {0, -1} sums to -1 and counts as denied.
        int sum = 0;
        for (int i : grantResults) {
            sum += i;
        }

        // An empty result array, as when the request is interrupted, is treated as denied even
        // though its sum is 0.
        if(grantResults.length > 0 && sum == 0) {
            onPermissionGranted(requestCode);
        }
        else {
            onPermissionDenied(requestCode);
        }
    }

    /* the permissions to check */
    /* the message for the request dialog to user */
    /* the request code */
    public void checkAndRequestPermissions(final String[] permissions, int description, final int requestCode){
        // Same summing rule as above; an empty permissions array sums to 0 and goes straight to
        // onPermissionGranted.
        int result = 0;
        boolean bRequestPermission = false;

        for (String p : permissions) {
            result += ContextCompat.checkSelfPermission(activityContext, p);
            bRequestPermission = bRequestPermission || ActivityCompat.shouldShowRequestPermissionRationale(this, p);
        }

        /* at least one permission is not granted */
        if(result != PackageManager.PERMISSION_GRANTED) {
            // The dialog is shown when the system suggests a rationale for any one of the
            // permissions, and description is a string resource id. Dismissing the dialog without
            // pressing ENABLE triggers neither callback.
            if (bRequestPermission) {
                AlertDialog.Builder d = new AlertDialog.Builder(activityContext);
                d.setTitle("Permission Check").setMessage(description).setCancelable(true);

                d.setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BasePermissionActivity.this,
                                permissions,
                                requestCode);
                    }
                });
                d.create().show();
            }
            else{
                ActivityCompat.requestPermissions(BasePermissionActivity.this,
                        permissions,
                        requestCode);
            }
        }
        else{
            onPermissionGranted(requestCode);
        }
    }
}
