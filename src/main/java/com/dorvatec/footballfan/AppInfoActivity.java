package com.dorvatec.footballfan;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppInfoActivity extends android.support.v7.app.AppCompatActivity {
	TextView versionText, updateDateText;
	/**
	 * A literal, not read from the installed package, so the label shows exactly this text.
	 */
	String versionName = "1.5";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);
    /*enable back button*/
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
    /*TextView*/
		versionText = (TextView) findViewById(R.id.version);
		versionText.setText("Version: " + versionName);

		TextView copyRightText = (TextView) findViewById(R.id.copyright);
		// The year is read from the device clock each time the screen is created.
		copyRightText.setText("© " + Calendar.getInstance().get(Calendar.YEAR) + " Example Apps. All rights reserved.");

		updateDateText = (TextView) findViewById(R.id.updatedate);
		Date date = BuildInfo.BUILD_DATE;
		// Locale.ENGLISH keeps the month abbreviation in English whatever the device language:
		// two-digit day, three-letter month, four-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		String dateString = formatter.format(date);
		updateDateText.setText(dateString);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

}
