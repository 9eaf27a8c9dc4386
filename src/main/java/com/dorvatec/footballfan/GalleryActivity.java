/*
 * Lists the device's image and video albums in a grid so the user can pick media to send to one
 * chat partner. onCreate reads the recipient extras, attaches a BucketCursorAdapter with no cursor
 * and starts loader 0. onCreateLoader builds a MediaStore query that returns one row per album,
 * and onLoadFinished and onLoaderReset swap cursors in and out of the adapter. Tapping an album
 * opens GalleryChildActivity with that album's bucket id and the same recipient extras.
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

import com.dorvatec.footballfan.adapters.BucketCursorAdapter;

public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * Set to the most recently created screen in onCreate; GalleryReviewActivity finishes it
     * through this field once media has been sent.
     */
    public static Activity instance;
    GridView gridView;
    BucketCursorAdapter adapter;
    public int chatType, shareInfo,  relatedTeam;
    private String toUser, nickname;


    /**
     * The old cursor is not closed here, because the loader that produced it owns and closes it.
     */
    public void swapCursor(Loader<Cursor> l, Cursor c) {
        adapter.swapCursor(c);
    }

    /**
     * Sets the layout when the activity is created
     * 
     * @param savedInstanceState
     *            saved state of the instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toUser = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        nickname = getIntent().getStringExtra("com.dorvatec.footballfan.Nickname");
        chatType = getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 0);
        shareInfo = getIntent().getIntExtra("com.dorvatec.footballfan.shareinfo", 0);
        relatedTeam = getIntent().getIntExtra("com.dorvatec.footballfan.realtedteam", 0);
        setContentView(R.layout.activity_gallery);
        instance = this;
        // Without a nickname the title uses the part of the To extra before "@", so "fan42@host"
        // gives "Send to fan42"; in that case the To extra must be present.
        if (nickname != null)
            getSupportActionBar().setTitle("Send to " + nickname);
        else
            getSupportActionBar().setTitle("Send to " + toUser.split("@")[0]);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        // Finding the grid view
        gridView = findViewById(R.id.gridView);

        // Starts with no cursor, so the grid stays empty until the loader delivers one.
        adapter = new BucketCursorAdapter(this, null, 0);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(this);

        // Loader id 0 is the only loader here; if one with that id already exists it is reused
        // rather than created again.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * COUNT(*) becomes the count column, the number of matching files in each album, while _ID and
     * DATA come from one file of the group.
     */
    private static final String[] PROJECTION_BUCKET = { MediaStore.Files.FileColumns._ID,
            "bucket_id", "bucket_display_name",
            MediaStore.Files.FileColumns.DATA, "COUNT(*) AS count" };
    // Groups the rows by album through the selection string
    private static final String BUCKET_GROUP_BY = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.Files.FileColumns.SIZE + ">0) GROUP BY (bucket_id";

    public Loader onCreateLoader(int id, Bundle args) {

        Uri images = MediaStore.Files.getContentUri("external");

        // Covers every external file that is an image or video with a size above zero, newest
        // datetaken first.
        return new CursorLoader(this, images, PROJECTION_BUCKET, BUCKET_GROUP_BY, new String[] {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) }, "datetaken DESC");
    }

    public void onLoadFinished(Loader loader, Object data) {

        swapCursor(loader, (Cursor) data);
    }

    /**
     * Loader reset, throw away our Cursor if we are using one.
     */
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // toolbar items press events
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /***
     * Opens an activity with all  images in a selected album
     * 
     * @param parent - parent view
     * @param v  - view
     * @param position  - index of the album
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // getItem returns the adapter's cursor already moved to the tapped row, so bucket_id is
        // read from the chosen album.
        Cursor cursor = (Cursor) adapter.getItem(position);
        // The recipient and chat extras are forwarded unchanged so the later screens can address
        // the message.
        final Intent intent = new Intent(this, GalleryChildActivity.class);
        intent.putExtra("albumid", cursor.getString(cursor.getColumnIndex("bucket_id")));
        intent.putExtra("com.dorvatec.footballfan.To",toUser);
        intent.putExtra("com.dorvatec.footballfan.Nickname",nickname);
        intent.putExtra("com.dorvatec.footballfan.chattype",chatType);
        intent.putExtra("com.dorvatec.footballfan.shareinfo",shareInfo );
        intent.putExtra("com.dorvatec.footballfan.realtedteam",relatedTeam);
        startActivity(intent);
    }
}
