/*
 * Shows an about-and-help screen of five cards. Two cards open local activities directly. The
 * other three open WebviewActivity with a page address and a title, but only when
 * TrafficStatsHelper reports a network connection; otherwise a long toast with the
 * internet-connection message appears. The action bar's up arrow finishes the activity.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dorvatec.footballfan.utils.TrafficStatsHelper;

public class AboutandHelpActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Bound in onCreate, where each card gets its own click listener.
	 */
	CardView appInfoCard, faqCard, termsCard, privacyCard, helpVideoCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settinghelp);
    /*enable back button*/
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
		appInfoCard = (CardView) findViewById(R.id.appinfo);
		faqCard = (CardView) findViewById(R.id.faq);
		termsCard = (CardView) findViewById(R.id.termspp);
		privacyCard = (CardView) findViewById(R.id.pp);
		helpVideoCard = (CardView) findViewById(R.id.helpvideo);
		helpVideoCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutandHelpActivity.this, HelpVideoActivity.class);
				startActivity(intent);
			}
		});
		appInfoCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutandHelpActivity.this, AppInfoActivity.class);
				startActivity(intent);
			}
		});
		faqCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked on every tap, not once in onCreate, so a connection lost
				// or regained while this screen is open is respected.
				if (TrafficStatsHelper.isNetworkConnected(AboutandHelpActivity.this)) {
					Intent intent = new Intent(AboutandHelpActivity.this, WebviewActivity.class);
					// The "weburl" extra carries the page address and "websubject" the title text
					// passed along to WebviewActivity.
					intent.putExtra("weburl", "http://site.example/faq.html");
					intent.putExtra("websubject", "Help");
					startActivity(intent);
				} else {
					Toast.makeText(AboutandHelpActivity.this, R.string.internetconnection,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		termsCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TrafficStatsHelper.isNetworkConnected(AboutandHelpActivity.this)) {
					Intent intent = new Intent(AboutandHelpActivity.this, WebviewActivity.class);
					intent.putExtra("weburl", "http://site.example/termscondition.html");
					intent.putExtra("websubject", "Terms & Conditions");
					startActivity(intent);
				} else {
					Toast.makeText(AboutandHelpActivity.this, R.string.internetconnection,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		privacyCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TrafficStatsHelper.isNetworkConnected(AboutandHelpActivity.this)) {
					Intent intent = new Intent(AboutandHelpActivity.this, WebviewActivity.class);
					intent.putExtra("weburl", "http://site.example/privacypolicy.html");
					intent.putExtra("websubject", "Privacy Policy");
					startActivity(intent);
				} else {
					Toast.makeText(AboutandHelpActivity.this, R.string.internetconnection,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
			// This is the id the up arrow enabled in onCreate reports; finish pops this activity
			// instead of starting a new one.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
