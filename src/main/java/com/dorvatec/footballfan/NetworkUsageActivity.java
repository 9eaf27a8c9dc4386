/*
 * Shows the amount of data sent and received, read from a snapshot that TrafficStatsHelper stored
 * earlier, in kilobytes. onCreate binds the two text views and then fills them once; the toolbar's
 * up arrow closes the screen.
 */
package com.dorvatec.footballfan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorvatec.footballfan.utils.TrafficStatsHelper;

public class NetworkUsageActivity extends AppCompatActivity {

    TextView transmittedView, receivedView;

    private void showTrafficUsage() {

        TrafficStatsHelper.TrafficSnapshot snapshot = TrafficStatsHelper.getStoredTrafficStats(this);

        // With no stored snapshot the views keep their layout text.
        if (snapshot != null) {

            String unit = " " + NetworkUsageActivity.this.getString(R.string.traffic_unit);

            // Integer division drops the remainder, so 5000 bytes shows as 4 followed by the unit
            // string.
            String transmitted = Long.toString(snapshot.transmitted / 1024) + unit;
            String received = Long.toString(snapshot.received / 1024) + unit;

            transmittedView.setText(transmitted);
            receivedView.setText(received);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networkusage);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        transmittedView = (TextView) findViewById(R.id.transmitted_value);
        receivedView = (TextView) findViewById(R.id.received_value);

        showTrafficUsage();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow simply closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
