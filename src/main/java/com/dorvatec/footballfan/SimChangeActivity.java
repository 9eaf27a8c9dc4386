/*
 * Offers two ways forward once the current SIM serial has been read: keep the existing account, or
 * discard it and start over. Keep stores the newly read serial in preferences and opens
 * MainActivity. The other button deletes all local database data, disconnects the shared
 * XmppManager, clears every preference and opens MobileActivity. Both paths finish this activity,
 * so back does not return here.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

public class SimChangeActivity extends AppCompatActivity {

    String simSerialNumber;

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void openMobileActivity()
    {
        startActivity(new Intent(this, MobileActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simchange);


        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getNetworkOperatorName();

        // Read once in onCreate; the Keep handler saves this value rather than reading the SIM
        // again.
        simSerialNumber=telephonyManager.getSimSerialNumber();

        Button sameNo = (Button) findViewById(R.id.sameno);
        // Shows only the part of the stored username before its first "@", passed through
        // AppUtils.identity; a username with no "@" is used whole.
        sameNo.setText("Keep " + AppUtils.identity(AppPreferences.getUsername(this).split("@")[0]));
        sameNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPreferences.setSimSerial(SimChangeActivity.this,simSerialNumber);
                openMainActivity();

            }
        });

        Button changeNo = (Button) findViewById(R.id.changeno);
        changeNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatabaseHelper dbhelper = new DatabaseHelper(SimChangeActivity.this);
                // Local data and the XMPP connection are dropped first. Clearing preferences
                // afterwards also removes the saved SIM serial and the stored username.
                dbhelper.clearAllData();
                XmppManager xmppManager =XmppManager.getInstance(SimChangeActivity.this);
                xmppManager.disconnect();
                AppPreferences.clearAll(SimChangeActivity.this);
                openMobileActivity();
            }
        });

    }
}
