/*
 * Shows the images of one media album in a grid and turns a tapped image into a square-cropped
 * copy, which is then used according to pickMode. A loader queries the MediaStore for the album
 * and feeds the cursor to the adapter. onItemClick copies the tapped file into the app's media
 * folder with copyFile and opens UCrop on that copy. onActivityResult then does one of three
 * things with the result: it stores it as the chat wallpaper, returns its path to the caller, or
 * uploads it as the profile picture. The crop writes over the copy, not over the gallery file.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dorvatec.footballfan.adapters.MediaSelectionAdapter;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.CacheDirs;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.views.MediaSelectionListener;
import com.dorvatec.footballfan.xmpp.XmppManager;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallPaperGalleryChildActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks,AdapterView.OnItemClickListener,MediaSelectionListener {

    private static final String TAG = "WallPaperGalleryChildActivity";
    /**
     * MediaStore bucket id of the album to list, taken from the albumid extra; it fills the second
     * placeholder of the query.
     */
    private String albumId;
    /**
     * Chooses what happens to the picked image. Values 1, 2 and 3 are handled, and any other
     * value, including the default 0, makes taps do nothing.
     */
    int pickMode;
    MediaSelectionAdapter galleryAdapter;
    GridView gridView;
    boolean isFromMobileActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        albumId = intent.getStringExtra("albumid");
        pickMode = intent.getIntExtra("activity", 0);
        isFromMobileActivity = getIntent().getBooleanExtra("isfrom_mobile_activity", false);
        setContentView(R.layout.activity_gallerychild);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        gridView = findViewById(R.id.gridView);

        galleryAdapter = new MediaSelectionAdapter(WallPaperGalleryChildActivity.this, savedInstanceState, this, null, 0);
        galleryAdapter.setListView(gridView);
        galleryAdapter.setItemClickListener(this);


        // Starts loader 0; the query is built in onCreateLoader and its cursor arrives in
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, "duration"};

        // Rows must be images, belong to the album and have a size above zero, so empty entries
        // are left out. The two placeholders are filled in order from selectionArgs.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Images.Media.BUCKET_ID + " =? AND " + MediaStore.MediaColumns.SIZE + ">0";
        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), albumId};

        // Sorted by _ID descending, so rows with the highest ids come first in the grid.
        return new CursorLoader(WallPaperGalleryChildActivity.this, contentUri, projection, selection, selectionArgs,
                MediaStore.Files.FileColumns._ID + " DESC");
    }

    @Override
    public void onLoadFinished(android.content.Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers the data as Object, hence the cast.
        swapAdapterCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(android.content.Loader loader) {
        // Drops the adapter's cursor once the loader's data is no longer valid.
        galleryAdapter.swapCursor(null);

    }

    public void swapAdapterCursor(Loader<Cursor> loader, Cursor data) {
        galleryAdapter.swapCursor(data);
    }


    @Override
    public void onShareSelected() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop is handled; a cancelled crop leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // This is the copy made in onItemClick, now overwritten with the cropped image.
            final Uri resultUri = UCrop.getOutput(data);

            if (pickMode == 1) {
                AppPreferences.setWallpaperType(WallPaperGalleryChildActivity.this, 1);
                AppPreferences.setWallpaper(WallPaperGalleryChildActivity.this, resultUri.getPath());

                Intent intent = new Intent(WallPaperGalleryChildActivity.this, ChatsSettingActivity.class);
                // If ChatsSettingActivity is already in the back stack, the activities above it
                // are cleared instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
            else if (pickMode == 2) {
                Intent bgIntent = new Intent();
                // The caller reads the cropped file path from the filePath extra.
                bgIntent.putExtra("filePath", resultUri.getPath());
                setResult(RESULT_OK, bgIntent);
            }
            else if (pickMode == 3) {
                XmppManager.getInstance(WallPaperGalleryChildActivity.this).uploadProfilePicture(resultUri.getPath());
                // Also finishes WallPaperGalleryActivity through its static activity field, so
                // both screens close together.
                WallPaperGalleryActivity.activity.finish();
            }
            else
                return;

            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String filePath = null;
        String fileName;
        File sourceFile;
        Cursor cursor = galleryAdapter.getCursor();
        // Grid positions match cursor rows, so position i selects the row of the tapped image.
        cursor.moveToPosition(i);
        if (pickMode == 1){
            fileName = ProfileImageUtils.generateImageName();
            // For example, a generated name n gives <external storage>/FootballFan/Media/n.jpg;
            // modes 2 and 3 use the ProfilePictures subfolder instead.
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan/Media/" + fileName + ".jpg";

            // The DATA column holds the file's path on disk.
            sourceFile = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            filePath = copyFile(Uri.fromFile(sourceFile), filePath);
        }
        else if (pickMode == 2){
            fileName = ProfileImageUtils.generateImageName();
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan/Media/ProfilePictures/" + fileName + ".jpg";
            sourceFile = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            filePath = copyFile(Uri.fromFile(sourceFile), filePath);
        }
        else if (pickMode == 3){ // Profile picture
            fileName = ProfileImageUtils.generateImageName();
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "FootballFan/Media/ProfilePictures/" + fileName + ".jpg";
            sourceFile = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            filePath = copyFile(Uri.fromFile(sourceFile), filePath);
        }


        // This is false when pickMode is not 1 to 3 or when copyFile failed and returned null.
        if (filePath != null){
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(WallPaperGalleryChildActivity.this, android.R.color.black));
            options.setStatusBarColor(ContextCompat.getColor(WallPaperGalleryChildActivity.this, android.R.color.black));
            // Source and destination are the same Uri, so UCrop writes its result over the copy.
            Uri sourceUri = Uri.fromFile(new File(filePath));
            // The 1:1 ratio forces a square crop. start launches UCrop for a result, which comes
            // back to onActivityResult with UCrop.REQUEST_CROP.
            UCrop.of(sourceUri, sourceUri).withOptions(options).withAspectRatio(1, 1).start(this);
        }
    }

    /**
     * Copies in 1024-byte chunks and truncates any existing destination. destUrl is returned on
     * success; null is returned when the copy failed.
     */
    public String copyFile(Uri sourceUri, String destUrl) {

        CacheDirs.createAppDirectories();
        // Creates any missing folders on the destination path, such as ProfilePictures, before the
        // output stream opens the file.
        new File(destUrl).getParentFile().mkdirs();

        String sourcePath = sourceUri.getPath();
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try {

            byte[] buffer = new byte[1024];

            inStream = new BufferedInputStream(new FileInputStream(sourcePath));
            outStream = new BufferedOutputStream(new FileOutputStream(destUrl, false));

            // read returns up to 1024 bytes, or -1 at the end. Only buffLength bytes are written,
            // so a short last chunk adds no stale bytes; a 2500-byte file is copied as 1024, 1024
            // and 452.
            int buffLength = inStream.read(buffer);
            while (buffLength != -1) {
                outStream.write(buffer, 0, buffLength);
                buffLength = inStream.read(buffer);
            }
            outStream.flush();

        } catch (IOException e) {
            // a failed copy returns null so no crop is opened on it
            Toast.makeText(WallPaperGalleryChildActivity.this, "Could not copy the image", Toast.LENGTH_SHORT).show();
            destUrl = null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            } catch (IOException e1) {
                // closing errors are ignored
            }
        }

        return destUrl;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
