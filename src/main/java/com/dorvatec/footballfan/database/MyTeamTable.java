/*
 * Defines the myteam table and builds its ContentValues. myTeamFull fills every column except _id
 * for insert. myTeamCategory replaces all of them except teamid on the rows an update selects.
 * teamLogo changes the logo alone.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class MyTeamTable {
    /**
     * multicheck is stored as given; nothing here limits its range or ties it to the category.
     */
    public static ContentValues myTeamFull(int teamid, int categoryid, String teamname, String teamlogo, int multicheck) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("teamid", teamid);
        contentValues.put("categoryid", categoryid);
        contentValues.put("teamname", teamname);
        contentValues.put("teamlogo", teamlogo);
        contentValues.put("multicheck", multicheck);
        return contentValues;
    }

    /**
     * Leaves teamid out, so a row keeps its team id while its category, name, logo and multicheck
     * are replaced.
     */
    public static ContentValues myTeamCategory(int categoryid, String teamname, String teamlogo, int multicheck) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryid", categoryid);
        contentValues.put("teamname", teamname);
        contentValues.put("teamlogo", teamlogo);
        contentValues.put("multicheck", multicheck);
        return contentValues;
    }

    public static ContentValues teamLogo(String teamLogo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("teamlogo", teamLogo);
        return contentValues;
    }

    public static void createTable(SQLiteDatabase db) {
        String createTableString = "";
        // No uniqueness rule on teamid or categoryid, so inserting the same team twice gives two
        // rows, and an update matching on teamid changes both.
        createTableString += "CREATE TABLE IF NOT EXISTS myteam (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        createTableString += "categoryid INTEGER,";
        createTableString += "teamid INTEGER,";
        createTableString += "teamname TEXT,";
        createTableString += "teamlogo TEXT,";
        createTableString += "multicheck INTEGER ";
        createTableString += ")";

        db.execSQL(createTableString);
    }

}
