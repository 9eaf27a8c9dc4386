/*
 * Lists the device's image albums in a grid and opens the chosen album in
 * WallPaperGalleryChildActivity. A CursorLoader queries the external Files content URI for image
 * rows with a positive size, grouped into one row per bucket_id with a count. The adapter swaps to
 * each cursor the loader delivers and to null on reset. The "activity" extra is passed on to the
 * child; in mode 2 the child is started for a result, and its filePath is passed back to this
 * activity's caller as RESULT_OK.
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

public class WallPaperGalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private static final String TAG = "WallPaperGalleryActivity";
    /**
     * Static reference to the latest instance, set in onCreate.
     */
    public static Activity activity;
    GridView gridView;
    BucketCursorAdapter adapter;
    int activityMode;
    boolean fromMobileActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        activityMode = getIntent().getIntExtra("activity", 0);
        fromMobileActivity = getIntent().getBooleanExtra("isfrom_mobile_activity", false);
        activity = this;
        gridView = (GridView) findViewById(R.id.gridView);
        // Starts with no cursor; rows appear once the loader delivers one.
        adapter = new BucketCursorAdapter(this, null, 0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1050 matches the request code used for mode 2 in onItemClick, and the child's filePath
        // is passed straight back.
        if (resultCode == Activity.RESULT_OK && requestCode == 1050) {
            Intent intent = new Intent();
            intent.putExtra("filePath", data.getStringExtra("filePath"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        Uri images = MediaStore.Files.getContentUri("external");

        // Each grouped row carries its bucket id, bucket name, one file path and the number of
        // files in the album as "count".
        final String columns[] = {MediaStore.Files.FileColumns._ID,
                "bucket_id",
                "bucket_display_name",
                MediaStore.Files.FileColumns.DATA,
                "COUNT(*) AS " + "count"};

        final String order = "datetaken DESC";
        // The closing parenthesis and GROUP BY are injected into the selection to group rows per album
        final String where = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + ") AND " + MediaStore.Files.FileColumns.SIZE + ">0" + ")" + " GROUP BY (" + "bucket_id";
        final String[] whereVal = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        return new CursorLoader(this, images, columns, where, whereVal, order);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader arg0) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        Intent intent = new Intent(this, WallPaperGalleryChildActivity.class);
        // The album is identified to the child by the bucket_id of the clicked row.
        intent.putExtra("albumid", cursor.getString(cursor.getColumnIndex("bucket_id")));
        intent.putExtra("activity", activityMode);
        intent.putExtra("isfrom_mobile_activity", fromMobileActivity);
        if (activityMode == 2)
            startActivityForResult(intent, 1050);
        else
            startActivity(intent);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader callbacks are declared with raw types, so the result is cast back to a cursor
        // loader and cursor here.
        onCursorLoaded((Loader<Cursor>) loader, (Cursor) data);
    }
}
