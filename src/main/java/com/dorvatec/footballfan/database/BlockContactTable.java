/*
 * Defines the blockcontact SQLite table and builds ContentValues for it: a full row with every
 * column except _id, and a partial set holding only the contact type and room name.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class BlockContactTable {
    public BlockContactTable(){}

    public static void createTable(SQLiteDatabase db){
        // IF NOT EXISTS makes repeated calls harmless. AUTOINCREMENT keeps _id values from being
        // reused after rows are deleted.
        String sql = "CREATE TABLE IF NOT EXISTS blockcontact (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "jid TEXT,"
                + "contacttype INTEGER,"
                + "roomjid TEXT,"
                + "roomname TEXT )";
        db.execSQL(sql);
    }

    /**
     * Keys must match the column names in createTable exactly, or an insert fails on an unknown
     * column.
     */
    public static ContentValues createBlockContactValues(String _jid,int _contacttype,String _roomjid, String _roomname){
        ContentValues values = new ContentValues();

        values.put("jid", _jid);
        values.put("contacttype", _contacttype);
        values.put("roomjid",_roomjid);
        values.put("roomname",_roomname);

        return values;
    }

    /**
     * jid and roomjid are left out, so an update with these values keeps those columns unchanged.
     */
    public static ContentValues createContactTypeValues(int _contacttype, String _roomname){
        ContentValues values = new ContentValues();
        values.put("contacttype", _contacttype);
        values.put("roomname",_roomname);

        return  values;
    }
}
