/*
 * Shows the device's image and video folders as a grid and passes a picked file path back to its
 * caller. onCreate attaches an empty BucketCursorAdapter and starts loader 0. onCreateLoader
 * queries the external MediaStore files table grouped by bucket, and onLoadFinished swaps the
 * result into the adapter. Tapping a folder opens FanUpdateGalleryChildActivity with request code
 * 201, and a successful result is passed on in the "images" extra before this screen closes. Back
 * and the home arrow report RESULT_CANCELED.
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

import com.dorvatec.footballfan.adapters.BucketCursorAdapter;

public class FanUpdateGalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private Context context;
    GridView gridView;
    BucketCursorAdapter cursorAdapter;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursorAdapter.swapCursor(null);

    }

    /**
     * Both loader callbacks end in CursorAdapter.swapCursor, which, unlike changeCursor, does not
     * close the old cursor; the loader owns and closes the cursors it delivers.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        cursorAdapter.swapCursor(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from request 201 is forwarded. A cancelled child leaves this grid open
        // so the user can choose another folder.
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {

                // A fresh Intent carries only the path string, so the caller reads the same
                // "images" extra that the child set.
                Intent i = new Intent();
                i.putExtra("images", data.getStringExtra("images"));
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);


        gridView = (GridView) findViewById(R.id.gridView);
        // The adapter starts with no cursor and shows rows once loader 0 delivers its first
        // result.
        cursorAdapter = new BucketCursorAdapter(context, null, 0);
        gridView.setAdapter(cursorAdapter);
        gridView.setOnItemClickListener(this);

        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MediaStore.Files.getContentUri("external");

        // COUNT(*) gives the number of files in each bucket as the column "count". The other
        // columns hold the values of a single file from that bucket.
        String[] PROJECTION_BUCKET = {MediaStore.Files.FileColumns._ID,
                ImageColumns.BUCKET_ID,
                ImageColumns.BUCKET_DISPLAY_NAME,
                ImageColumns.DATA,
                "COUNT(*) AS " + "count"};

        // The closing parenthesis before GROUP BY ends the provider's own wrapping of the selection
        String BUCKET_GROUP_BY = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ") AND " + MediaStore.Files.FileColumns.SIZE + ">0" + ") GROUP BY (" + ImageColumns.BUCKET_ID;

        // The two values fill the two ? marks in order, image type first and video type second, so
        // only images and videos larger than zero bytes are grouped. The DATE_TAKEN DESC sort
        // applies to the grouped rows.
        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

        CursorLoader cursorLoader = new CursorLoader(this, uri,
                PROJECTION_BUCKET, BUCKET_GROUP_BY, selectionArgs, ImageColumns.DATE_TAKEN + " DESC");

        return cursorLoader;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the adapter's cursor already moved to this position, so the bucket id it
        // reads belongs to the tapped folder.
        Cursor cursor = (Cursor) cursorAdapter.getItem(position);
        String bucketId = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
        Intent i = new Intent(context, FanUpdateGalleryChildActivity.class);
        i.putExtra("bucket_id", bucketId);
        // Request code 201 must match the check in onActivityResult, or the picked path is never
        // forwarded.
        startActivityForResult(i, 201);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives
        // RESULT_CANCELED with an empty intent.
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        super.onBackPressed();
    }

}
