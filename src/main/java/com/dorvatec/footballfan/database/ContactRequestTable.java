/*
 * Defines the contactrequest SQLite table and builds the ContentValues used to change its status
 * column. createTable must have run on the database before any row built here is written.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ContactRequestTable {
    public static ContentValues acceptedStatus() {
        ContentValues contentValues = new ContentValues();
        // Always writes 2 and no other column, so an update applies it only to the status of the
        // rows its where clause selects.
        contentValues.put("status", 2);

        return contentValues;
    }

    public static void createTable(SQLiteDatabase db) {
        String createTableString = "";
        createTableString += "CREATE TABLE IF NOT EXISTS contactrequest (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        createTableString += "jid TEXT,";
        createTableString += "nickname TEXT,";
        createTableString += "status INTEGER ";
        createTableString += ")";
        db.execSQL(createTableString);
    }
}
