package com.dorvatec.footballfan;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Test side: the phone's media store, which Robolectric lacks. One table of files, as the external
 * volume's "files" view; the audio URI sees its audio rows. Queries run as the media provider runs
 * them (the selection in parentheses, so the gallery's "GROUP BY" in its selection works). Register
 * it with Robolectric.setupContentProvider(PhoneMediaProvider.class, MediaStore.AUTHORITY) and add
 * the files the test makes with add().
 */
public class PhoneMediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Adds a file of the given MediaStore media type (0 for a document) to the album.
     */
    public static Uri add(ContentResolver resolver, File file, int mediaType, String mimeType, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Files.FileColumns.TITLE, file.getName().replaceAll("\\.[^.]*$", ""));
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put("datetaken", System.currentTimeMillis());
        values.put("bucket_id", album.hashCode());
        values.put("bucket_display_name", album);
        values.put("duration", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? 2000 : 0);
        return resolver.insert(MediaStore.Files.getContentUri("external"), values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER,"
                + " datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER)");
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("files", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String where = selection == null ? "1" : "(" + selection + ")";
        if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            where = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " AND " + where;
        }
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
                + " FROM files WHERE " + where + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
