/*
 * Creates the messagestatus table and builds its ContentValues. Each row pairs a messageid and a
 * jid with an integer status, and nothing stops one messageid from having several rows with
 * different jids.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * @description Database table for MessageStatus
 */
public class MessageStatusTable {

    public static ContentValues messageStatus(int message_status){
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_status", message_status);

        return contentValues;
    }

    /**
     * Carries both ids, so it can form a complete row on insert. messageStatus above carries only
     * the status and suits updates where the ids are in the where clause.
     */
    public static ContentValues messageStatusWithIds(String message_id, String jid, int message_status){
        ContentValues contentValues = new ContentValues();
        contentValues.put("messageid", message_id);
        contentValues.put("jid", jid);
        contentValues.put("message_status",
                message_status);

        return contentValues;
    }

    public static void createTable(SQLiteDatabase db){
        String createTableString = "";
        createTableString += "CREATE TABLE IF NOT EXISTS messagestatus (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        createTableString += "messageid TEXT,";
        createTableString += "jid TEXT,";
        createTableString += "message_status INTEGER,";
        // deliver_time and seen_time are created, but no builder in this class writes them, so
        // they stay null unless other ContentValues set them.
        createTableString += "deliver_time LONG ,";
        createTableString += "seen_time LONG ";
        createTableString += ")";

        db.execSQL(createTableString);
    }
}
