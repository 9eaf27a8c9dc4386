/*
 * Lists the song maps returned by SongLoader.loadSongs in a ListView, showing each map's
 * "songTitle" value. It hands the tapped row's position back to the caller as the "songIndex"
 * extra of a RESULT_OK result, then finishes. Only the index travels back, so it refers to the
 * order loadSongs produced.
 */
package com.dorvatec.footballfan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorvatec.footballfan.utils.SongLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioListActivity extends android.support.v7.app.AppCompatActivity {
	ListView listView;

	/**
	 * Replaced in onCreate by the loader's list; menuItems then holds the same map objects.
	 */
	public ArrayList<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audiolist);
    /*enable back button*/
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
		listView = (ListView) findViewById(R.id.list);
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
    /*get all songs*/
		SongLoader songLoader = new SongLoader();
		this.songs = songLoader.loadSongs(this);
		// Copies the song maps one by one into the list the adapter reads.
		for (int i = 0; i < songs.size(); i++) {
			menuItems.add(songs.get(i));
		}
		SimpleAdapter adapter = new SimpleAdapter(this,
				menuItems,
				R.layout.audiolist_item,
				new String[]{"songTitle"},
				new int[]{R.id.songTitle});
		listView.setAdapter(adapter);
    /*click on song*/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*on selecting a song from playlist*/
				Intent in = new Intent(getApplicationContext(), ChatActivity.class);
				// Position counts from 0 and matches the index in songs, since no header views are
				// added to this list.
				in.putExtra("songIndex", position);
				// The ChatActivity class set on the intent starts nothing here; the intent only
				// carries the extra back to whichever activity started this one for a result.
				setResult(Activity.RESULT_OK, in);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
