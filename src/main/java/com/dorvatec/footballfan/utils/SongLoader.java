/*
 * Queries the media store for external audio files and returns a list of maps holding each
 * readable file's display name and path.
 */
package com.dorvatec.footballfan.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SongLoader {
    private ArrayList<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();

    final String sdcardPath = new String("/sdcard/");

    public SongLoader() {

    }

    public ArrayList<HashMap<String, String>> loadSongs(Context context) {
        // A new list is built and returned on every call.
        ArrayList<HashMap<String, String>> someSongsList = new ArrayList<>();
        HashMap<String, String> map;
        Cursor cursor = null;
        String columns[] = new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};


        ContentResolver contentResolver = context.getContentResolver();
        cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

        int count = cursor.getCount();
        int songTitle;
        int songPath;
        System.out.println("total no of songs are=" + count);

        try {
        while (cursor.moveToNext()) {
            map = new HashMap<String, String>();
            File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            // Rows whose file cannot be read, for example because it was deleted or permission is
            // missing, are left out of the result.
            if (file.canRead()) {
                songTitle = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                songPath = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                // "songTitle" and "songPath" are the keys that callers read from each map.
                map.put("songTitle", cursor.getString(songTitle));
                map.put("songPath", cursor.getString(songPath));
                someSongsList.add(map);
            }
        }

        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return someSongsList;
    }

}
