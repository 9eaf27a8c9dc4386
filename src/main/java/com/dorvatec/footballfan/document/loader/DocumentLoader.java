/*
 * Loads document entries from the MediaStore Files table off the main thread and hands them to a
 * LoadCallback. onPreExecute runs on the UI thread and copies the filter list into filterArray.
 * doInBackground then queries every external file row, newest first, and readCursor keeps only
 * rows whose path exists on disk and ends with one of those filters. onPostExecute passes the
 * result to the callback on the UI thread. With no filters, no path matches, so the result is
 * empty.
 */
package com.dorvatec.footballfan.document.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorvatec.footballfan.document.loader.callback.LoadCallback;
import com.dorvatec.footballfan.document.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentLoader extends AsyncTask<Void, Void, List<FileItem>> {
    private final Context context;
    private final LoadCallback<FileItem> callback;
    List<String> filters;

    public DocumentLoader(Context context, final LoadCallback<FileItem> callback, List<String> filters){
        this.context = context;
        this.callback = callback;
        this.filters = filters;
    }
    /**
     * Set in onPreExecute and read on the background thread in readCursor. AsyncTask runs these in
     * that order, so the array is always filled before it is read.
     */
    String[] filterArray;

    /**
     * readCursor reads these columns by name, and getColumnIndexOrThrow throws if one of them is
     * left out here. DATE_ADDED is used only for the sort order.
     */
    final String[] projection = new String[] {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,MediaStore.Files.FileColumns.TITLE
    };

    private ArrayList<FileItem> readCursor(Cursor cursor) {
        ArrayList<FileItem> items = new ArrayList<>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                // The null check has to come first, because File needs a path. The exists check
                // drops MediaStore rows whose files are no longer on disk.
                if (path != null && new File(path).exists() && matchesExtension(filterArray,path)) {
                    FileItem item = new FileItem(id, title, path);
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                    if (mimeType == null || TextUtils.isEmpty(mimeType)) {
                        mimeType = "";
                    }
                    item.setMimeType(mimeType);
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                    item.setSize(size);
                    // contains uses FileItem.equals, which compares only the id, so a repeated id
                    // keeps its first row. The scan is linear for each row.
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
            }
        return items;
    }

    protected List<FileItem> queryDocuments(Void[] params) {
        ArrayList<FileItem> items = new ArrayList<>();

        // With no selection, every row is returned, and filtering is done in Java by
        // matchesExtension.
        final String selection = null;
        final String[] selectionArgs = null;
        // Sorts by date added, newest first. readCursor keeps this order in the list it builds.
        final String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                projection, selection, selectionArgs, sortOrder);
        // The query can return null, and the empty list is returned in that case.
        if (cursor != null) {
            items = readCursor(cursor);
            cursor.close();
        }

        return items;

    }

    protected void notifyCallback(List<FileItem> items) {
        super.onPostExecute(items);

        // Without a callback, the result is dropped.
        if (callback != null) {
            callback.onDocumentsLoaded(items);
        }
    }

    //returns whether a file has one of the specified extensions
    boolean matchesExtension(String[] exts, String path)    {
        // The match is a case-sensitive suffix check. For example, with {".pdf"}, "/sdcard/a.pdf"
        // matches but "/sdcard/a.PDF" does not. An empty array always returns false.
        for (String ext : exts) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected List<FileItem> doInBackground(Void... params) {
        return queryDocuments(params);
    }

    @Override
    protected void onPostExecute(List<FileItem> items) {
       notifyCallback(items);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (filters.isEmpty()){
            filterArray = new String[0];
        }else {
            // copies every filter
            filterArray = new String[filters.size()];
            for (int i = 0; i < filters.size(); i++) {
                filterArray[i] = filters.get(i);
            }
        }
    }
}
