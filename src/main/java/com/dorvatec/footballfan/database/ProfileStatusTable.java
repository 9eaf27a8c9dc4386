/*
 * Creates the profilestatus table, a list of status texts with an autoincrement key, and builds
 * the ContentValues holding one such text.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ProfileStatusTable {
    public static ContentValues statusValues(String status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        return contentValues;
    }

    public static void createTable(SQLiteDatabase db) {
        String createTableString = "";
        // Has no IF NOT EXISTS, so calling createTable on a database that already has this table
        // throws SQLiteException.
        createTableString += "CREATE TABLE profilestatus (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        createTableString += "status TEXT ";
        createTableString += ")";

        db.execSQL(createTableString);
    }

}
