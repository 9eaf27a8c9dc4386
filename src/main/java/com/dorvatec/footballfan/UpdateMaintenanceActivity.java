/*
 * Shows a blocking notice that is either a maintenance message or an update prompt, chosen from
 * stored preferences. onCreate binds the three labels and then fills them. Maintenance is checked
 * first, so it wins when both flags are set, and when neither is set the layout's own text stays.
 * Tapping the update label opens the Play Store listing through AppUtils.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;

public class UpdateMaintenanceActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    private TextView titleLabel;
    private TextView messageLabel;
    private TextView updateLabel;

    private void showUpdateMessage(Intent intent) {
        this.titleLabel.setText(R.string.update_title);
        // The message body comes from stored preferences and not from the intent.
        this.messageLabel.setText(AppPreferences.getUpdateMsg(this));
        // Only the update path makes the store link visible. Maintenance offers no action.
        this.updateLabel.setVisibility(View.VISIBLE);
    }

    private void showMaintenanceMessage(Intent intent) {
        this.titleLabel.setText(R.string.maintenance_title);
        this.messageLabel.setText(AppPreferences.getMaintenanceMsg(this));
    }

    private void bindViews() {
        this.titleLabel = (TextView) findViewById(R.id.label_title);
        this.messageLabel = (TextView) findViewById(R.id.label_message);
        this.updateLabel = (TextView) findViewById(R.id.label_update);
        // The activity itself handles the click, and onClick reacts only to this label's id.
        this.updateLabel.setOnClickListener(this);
    }

    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.label_update) {
            AppUtils.openPlayStore(this);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_maintenance);
        bindViews();
        Intent intent = getIntent();
        // Maintenance takes priority over an update when both flags are stored.
        if (AppPreferences.isMaintenance(this)) {
            showMaintenanceMessage(intent);
        } else if (AppPreferences.isUpdate(this)) {
            showUpdateMessage(intent);
        }
    }
}
