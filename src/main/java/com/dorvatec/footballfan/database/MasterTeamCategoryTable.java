/*
 * Defines the masterteamcategory table and builds its ContentValues. categoryValues fills a full
 * row, including categoryid, for insert. categoryNameLogo rewrites the name and logo of whatever
 * rows the caller's where clause selects.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class MasterTeamCategoryTable {
    public static ContentValues categoryValues(int categoryid, String categoryname, String categorylogo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryid", categoryid);
        contentValues.put("categoryname", categoryname);
        contentValues.put("categorylogo", categorylogo);

        return contentValues;
    }

    /**
     * Leaves categoryid out, so an update built from this cannot move a row to another id.
     */
    public static ContentValues categoryNameLogo(String categoryname, String categorylogo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryname", categoryname);
        contentValues.put("categorylogo", categorylogo);
        return contentValues;
    }

    public static void createTable(SQLiteDatabase db) {
        String createTableString = "";
        createTableString += "CREATE TABLE IF NOT EXISTS masterteamcategory (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        // categoryid is a plain INTEGER column separate from the _id key, with no uniqueness rule,
        // so inserting the same category twice yields two rows.
        createTableString += "categoryid INTEGER,";
        createTableString += "categoryname TEXT,";
        createTableString += "categorylogo TEXT ";
        createTableString += ")";

        db.execSQL(createTableString);
    }
}
