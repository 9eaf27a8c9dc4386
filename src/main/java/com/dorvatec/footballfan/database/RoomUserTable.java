/*
 * Defines the roomuser table, where each row links a roomid and a userjid with that user's
 * nickname, team, admin flag and presence fields. roomUser fills a complete row for insert.
 * userTeamAdmin and userPresence replace the membership or presence fields of existing rows.
 * userStatus changes one column. isadmin is encoded from a boolean in both builders that write it,
 * as 1 for true and 2 for false.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class RoomUserTable {
    /**
     * Writes userstatus alone; userTeamAdmin and roomUser also set it alongside other columns.
     */
    public static ContentValues userStatus(int userStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userstatus", userStatus);

        return contentValues;
    }

    /**
     * Uses the same six keys as ContactTable.presenceValues, applied to roomuser instead of
     * contact.
     */
    public static ContentValues userPresence(String status, int profile_photo, int profile_status,
                                                int last_seen, int read_receipt, String avatar) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        contentValues.put("profilephoto", profile_photo);
        contentValues.put("profilestatus", profile_status);
        contentValues.put("lastseen", last_seen);
        contentValues.put("readreceipt", read_receipt);
        contentValues.put("avatar", avatar);

        return contentValues;
    }

    public static ContentValues userTeamAdmin(String nickname, int teamid, boolean isAdmin, int userStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nickname", nickname);
        contentValues.put("userteam", teamid);
        // false maps to 2, not 0, so a query testing isadmin = 0 matches none of the rows these
        // builders wrote. For example, isAdmin false stores 2.
        contentValues.put("isadmin", isAdmin ? 1 : 2);
        contentValues.put("userstatus", userStatus);
        return contentValues;
    }

    /**
     * Fills every column but _id: teamId goes into userteam, userJid into userjid, and email and
     * contactno come from parameters, unlike ContactTable, which forces email to the empty string.
     */
    public static ContentValues roomUser(String roomid, String nickname,
                                       String userJid, int teamId,
                                       int profile_photo, int profile_status,
                                       int last_seen, int read_receipt,
                                       String status, String avatar,
                                       boolean isAdmin, String email,
                                       String contactno, int userStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("roomid", roomid);
        contentValues.put("nickname", nickname);
        contentValues.put("userjid", userJid);
        contentValues.put("userteam", teamId);
        contentValues.put("profilephoto", profile_photo);
        contentValues.put("profilestatus", profile_status);
        contentValues.put("lastseen", last_seen);
        contentValues.put("readreceipt", read_receipt);
        contentValues.put("status", status);
        contentValues.put("avatar", avatar);
        contentValues.put("isadmin", isAdmin ? 1 : 2);
        contentValues.put("email", email);
        contentValues.put("contactno", contactno);
        contentValues.put("userstatus", userStatus);
        return contentValues;
    }

    /**
     * No uniqueness rule on roomid and userjid, so inserting the same member twice gives two rows,
     * and an update matching both columns then changes every copy.
     */
    public static void createTable(SQLiteDatabase db) {
        String createTableString = "";
        createTableString += "CREATE TABLE IF NOT EXISTS roomuser (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        createTableString += "roomid TEXT,";
        createTableString += "nickname TEXT,";
        createTableString += "userjid TEXT,";
        createTableString += "userteam INTEGER,";
        createTableString += "lastseen INTEGER,";
        createTableString += "profilephoto INTEGER,";
        createTableString += "profilestatus INTEGER,";
        createTableString += "readreceipt INTEGER,";
        createTableString += "status TEXT,";
        createTableString += "avatar TEXT,";
        createTableString += "isadmin INTEGER,";
        createTableString += "contactno TEXT,";
        createTableString += "email TEXT,";
        createTableString += "userstatus INTEGER ";
        createTableString += ")";
        db.execSQL(createTableString);
    }
}
