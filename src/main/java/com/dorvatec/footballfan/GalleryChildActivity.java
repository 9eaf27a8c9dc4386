/*
 * Queries MediaStore for the files of the album whose bucket id arrives as the "albumid" extra and
 * shows them through a MediaSelectionAdapter that tracks checked items. Both onItemClick and
 * onShareSelected turn cursor rows into file paths and start GalleryReviewActivity with the
 * recipient extras this screen received; they differ in which paths they send and in the toolbar
 * title colour. Both read the adapter's cursor, so they work only after the loader has delivered
 * one.
 */
package com.dorvatec.footballfan;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorvatec.footballfan.adapters.MediaSelectionAdapter;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.views.GalleryActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images and videos of one album. A single tap previews one item, and onShareSelected
 * passes the checked items on to GalleryReviewActivity.
 */
public class GalleryChildActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, GalleryActionListener {

    /**
     * GalleryReviewActivity finishes this screen through this field after a send.
     */
    public static Activity instance;
    private String albumId;
    GridView gridView;
    MediaSelectionAdapter adapter;
    public int chatType, shareInfo, relatedTeam;
    private String toUser, nickname;

    public void swapCursor(Loader<Cursor> l, Cursor c) {
        adapter.swapCursor(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toUser = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        nickname = getIntent().getStringExtra("com.dorvatec.footballfan.Nickname");
        chatType = getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 0);
        shareInfo = getIntent().getIntExtra("com.dorvatec.footballfan.shareinfo", 0);
        relatedTeam = getIntent().getIntExtra("com.dorvatec.footballfan.realtedteam", 0);
        // Bucket id chosen in GalleryActivity; it fills the third placeholder of the selection.
        albumId = getIntent().getStringExtra("albumid");
        setContentView(R.layout.activity_gallerychild);
        instance = this;
        if (nickname != null)
            getSupportActionBar().setTitle("Send to " + nickname);
        else
            getSupportActionBar().setTitle("Send to " + toUser.split("@")[0]);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        // Finding the grid view
        gridView = findViewById(R.id.gridView);

        // Unlike the album grid, this screen never calls setAdapter or setOnItemClickListener on
        // the grid itself; it hands the grid and this listener to the adapter instead.
        adapter = new MediaSelectionAdapter(this, savedInstanceState, this, null, 0);
        adapter.setListView(gridView);
        adapter.setItemClickListener(this);

        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * A plain filter despite its name: image or video type, the given album, and a size above
     * zero, with no grouping added.
     */
    private static final String BUCKET_GROUP_BY = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND bucket_id =? AND " + MediaStore.Files.FileColumns.SIZE + ">0";

    public Loader onCreateLoader(int id, Bundle args) {
        // Images and videos of the selected album
        Uri images = MediaStore.Files.getContentUri("external");

        String[] projection = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, "duration" };
        // Order must match the placeholders: image type, video type, then album id.
        String[] selectionArgs = new String[] { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                albumId };
        // Files with higher IDs come first.
        return new CursorLoader(this, images, projection, BUCKET_GROUP_BY, selectionArgs, MediaStore.Files.FileColumns._ID + " DESC");
    }


    public void onLoadFinished(Loader loader, Object data) {
        // Swap the new cursor in.
        swapCursor(loader, (Cursor) data);
    }


    public void onLoaderReset(Loader loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        adapter.swapCursor(null);
    }

    @Override
	public void onShareSelected() {
		// The checked IDs are used as cursor positions: each is narrowed to an int and passed to
		// moveToPosition, so checked IDs {4, 1} read rows 4 and 1, in the collection's iteration
		// order.
		List<Long> selectedPositions = new ArrayList<Long>(adapter.getCheckedIds());
		ArrayList<String> images = new ArrayList<String>();
		Cursor cursor = adapter.getCursor();
		int index = 0;
		for (Long position : selectedPositions) {
			final int pos = position.intValue();
			cursor.moveToPosition(pos);
			// index always equals the list size here, so each path is appended in the order the
			// IDs were visited.
			images.add(index, cursor.getString(cursor
					.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
			index+=1;
		}

		Intent i = new Intent(this, GalleryReviewActivity.class);
		i.putExtra("images", images);
	    i.putExtra("title", nickname);
		// Toolbar styling for the review screen; the title colour is black here but white for a
		// single tap.
		i.putExtra("toolbarColorId", R.color.header_color);
		i.putExtra("toolbarTitleColor", ProfileImageUtils.ColorMode.BLACK);
		// The review opens on the first path of the list.
		i.putExtra("selectedImgPos", 0);
		i.putExtra("bgColor", ProfileImageUtils.ColorMode.WHITE);
		i.putExtra("com.dorvatec.footballfan.To", toUser);
		i.putExtra("com.dorvatec.footballfan.Nickname", nickname);
		i.putExtra("com.dorvatec.footballfan.chattype", chatType);
		i.putExtra("com.dorvatec.footballfan.shareinfo", shareInfo);
		i.putExtra("com.dorvatec.footballfan.realtedteam", relatedTeam);
		startActivity(i);

	}
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        // Home goes back, and the item still reaches the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /********************
     * 
     * This click to choose individual image and enlarge it for previewing
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    	// Reads the loader's cursor directly, so a load must have finished before a tap arrives.
    	final Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		// The tapped item is also marked checked, so it shows as selected when the user returns to
		// this grid.
		adapter.setItemChecked(position, true);
	
		// Sends a one-item list holding only the tapped file's path.
		ArrayList<String> images = new ArrayList<String>();
		images.add(0, cursor.getString(cursor
				.getColumnIndex(MediaStore.Files.FileColumns.DATA)));

		Intent i = new Intent(this, GalleryReviewActivity.class);
		i.putExtra("images", images);
	    i.putExtra("title", nickname);
		i.putExtra("toolbarColorId", R.color.header_color);
		i.putExtra("toolbarTitleColor", ProfileImageUtils.ColorMode.WHITE);
		i.putExtra("selectedImgPos", 0);
		i.putExtra("bgColor", ProfileImageUtils.ColorMode.WHITE);
		i.putExtra("com.dorvatec.footballfan.To", toUser);
		i.putExtra("com.dorvatec.footballfan.shareinfo", shareInfo);
		i.putExtra("com.dorvatec.footballfan.Nickname", nickname);
		i.putExtra("com.dorvatec.footballfan.chattype", chatType);
		i.putExtra("com.dorvatec.footballfan.realtedteam", relatedTeam);
		startActivity(i);
    }
}
