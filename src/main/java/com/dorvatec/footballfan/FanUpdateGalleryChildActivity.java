/*
 * Lists the images and videos of one MediaStore bucket, named by the "bucket_id" extra, and
 * returns the path of the tapped file. onCreate reads the id before it starts loader 0.
 * onCreateLoader filters the external files table by media type, bucket and a size above zero, and
 * onLoadFinished hands the cursor to a MediaGridAdapter. A tap sets RESULT_OK with the path in
 * "images" and finishes the screen. Back and home set RESULT_CANCELED.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorvatec.footballfan.adapters.MediaGridAdapter;

public class FanUpdateGalleryChildActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private Context context;
    GridView gridView;
    MediaGridAdapter cursorAdapter;
    private String bucketId;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursorAdapter.swapCursor(null);

    }

    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        cursorAdapter.swapCursor(data);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read before initLoader because onCreateLoader binds it as the query's third
        // argument.
        bucketId = getIntent().getStringExtra("bucket_id");
        setContentView(R.layout.activity_gallerychild);

        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);


        gridView = (GridView) findViewById(R.id.gridView);
        cursorAdapter = new MediaGridAdapter(context, null, 0);
        gridView.setAdapter(cursorAdapter);
        gridView.setOnItemClickListener(this);

        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] PROJECTION_BUCKET = {MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,};

        String BUCKET_GROUP_BY = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ") AND " + ImageColumns.BUCKET_ID + " =?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0";
        // The three values bind to the ? marks in order: image type, video type, then bucket id.
        // If the selection string is reordered, this array must change with it. Rows are sorted
        // with higher _ID values first.
        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), bucketId};

        CursorLoader cursorLoader = new CursorLoader(context, uri,
                PROJECTION_BUCKET, BUCKET_GROUP_BY, selectionArgs, MediaStore.Files.FileColumns._ID + " DESC");
        return cursorLoader;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's own cursor is moved to the tapped position before reading DATA, the file's
        // path on disk.
        Cursor cursor = cursorAdapter.getCursor();
        cursor.moveToPosition(position);
        Intent i = new Intent();
        i.putExtra("images", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        // The result is set before finish so that FanUpdateGalleryActivity receives it under
        // request code 201 and passes it on.
        setResult(RESULT_OK, i);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed already sets the cancelled result and finishes the screen; the super
            // call still runs afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
