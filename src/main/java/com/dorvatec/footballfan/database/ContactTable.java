/*
 * Defines the contact SQLite table and supplies ContentValues builders for it, each filling a
 * fixed set of that table's columns. fullContact and contactSummary carry the jid, so they suit
 * inserting a row. The other builders carry one to three columns and change only those when passed
 * to an update with the caller's where clause. Every key written here matches a column in
 * createTable, so createTable must run first. Columns a builder leaves out stay null on insert and
 * keep their value on update.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ContactTable {
    /**
     * Holds only mute, so an update leaves blocked and the two block times as they were.
     */
    public static ContentValues muteValues(int muteStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("mute", muteStatus);

        return contentValues;
    }

    public static ContentValues teamValues(int my_team, int opponent_team) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("supportteam", my_team);
        contentValues.put("opponentteam", opponent_team);

        return contentValues;
    }

    /**
     * Writes the flag and both times in one set so they change together. The long times go into
     * columns declared LONG, which SQLite gives numeric affinity, so they are kept as integers.
     */
    public static ContentValues blockValues(int blocked, long blockedtime, long unblockedtime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("blocked", blocked);
        contentValues.put("blockedtime", blockedtime);
        contentValues.put("unblockedtime", unblockedtime);

        return contentValues;
    }

    /**
     * Writes nickname alone. nicknameShareInfo below uses the same key and adds share_info for
     * when both change in one update.
     */
    public static ContentValues nicknameValues(String nickname) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nickname",
                nickname);

        return contentValues;
    }

    public static ContentValues nicknameShareInfo(String nickname, int share_info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nickname",
                nickname);
        contentValues.put("share_info",
                share_info);
        return contentValues;
    }

    /**
     * Writes status as text together with the profilephoto, profilestatus, lastseen and
     * readreceipt ints and the avatar. RoomUserTable.userPresence writes the same six keys to the
     * roomuser table.
     */
    public static ContentValues presenceValues(String status,
                                               int profile_photo, int profile_status,
                                               int last_seen, int read_receipt, String avatar) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status",
                status);
        contentValues.put("profilephoto", profile_photo);
        contentValues.put("profilestatus", profile_status);
        contentValues.put("lastseen", last_seen);
        contentValues.put("readreceipt", read_receipt);
        contentValues.put("avatar", avatar);

        return contentValues;
    }

    /**
     * Takes the status and avatar subset of presenceValues and leaves the four int presence
     * columns untouched on update.
     */
    public static ContentValues statusAvatar(String status, String avatar) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        contentValues.put("avatar", avatar);
        return contentValues;
    }

    /**
     * Fills every column except _id, lastseen, profilephoto, profilestatus, readreceipt,
     * blockedtime and unblockedtime. On insert those stay null until presenceValues or blockValues
     * writes them. email is not a parameter: it is always set to the empty string.
     */
    public static ContentValues fullContact(String jid, String nickname,
                                            String status, int hasApp, int contactType,
                                            int is_user_chat_available, int is_group_admin,
                                            String contact_no, int can_join, int my_team,
                                            int opponent_team, String banternickname,
                                            int share_info, int blocked, int mute,
                                            String avatar, int is_my_contact, String contactwithcc, int fancount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("nickname", nickname);
        contentValues.put("status", status);
        contentValues.put("hasapp", hasApp);
        contentValues.put("contacttype", contactType);
        contentValues.put("ischatavailable",
                is_user_chat_available);
        contentValues.put("isadmin", is_group_admin);
        contentValues.put("contactno", contact_no);
        contentValues.put("canjoin", can_join);
        contentValues.put("supportteam", my_team);
        contentValues.put("opponentteam", opponent_team);
        contentValues.put("banternickname", banternickname);
        contentValues.put("share_info", share_info);
        contentValues.put("blocked", blocked);
        contentValues.put("mute", mute);
        contentValues.put("avatar", avatar);
        contentValues.put("email", "");
        contentValues.put("ismycontact", is_my_contact);
        contentValues.put("contactwithcc", contactwithcc);
        contentValues.put("fancount", fancount);
        return contentValues;
    }

    /**
     * Holds the jid, nickname, status, hasapp, banternickname, share_info, avatar and
     * contactwithcc subset of fullContact, and again forces email to the empty string. Used in an
     * update, it leaves the team, block, mute, contact-type and count columns as they were.
     */
    public static ContentValues contactSummary(String jid, String nickname,
                                               String status, int hasApp, String banterNickNane,
                                               int share_info, String avatar, String contactwithcc) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("nickname", nickname);
        contentValues.put("status", status);
        contentValues.put("hasapp", hasApp);
        contentValues.put("banternickname", banterNickNane);
        contentValues.put("share_info", share_info);
        contentValues.put("email", "");
        contentValues.put("avatar", avatar);
        contentValues.put("contactwithcc", contactwithcc);
        return contentValues;
    }

    /**
     * IF NOT EXISTS makes a repeat call harmless, but it also means a table that already exists
     * keeps its old columns. A column added to this string therefore reaches only newly created
     * databases.
     */
    public static void createTable(SQLiteDatabase db) {
        String createTableString = "";
        createTableString += "CREATE TABLE IF NOT EXISTS contact (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        createTableString += "jid TEXT,";
        createTableString += "nickname TEXT,";
        createTableString += "status TEXT,";
        createTableString += "hasapp INTEGER,";
        createTableString += "contacttype INTEGER,";
        createTableString += "ischatavailable INTEGER,";
        createTableString += "isadmin INTEGER,";
        createTableString += "contactno TEXT,";
        createTableString += "canjoin INTEGER,";
        createTableString += "supportteam INTEGER,";
        createTableString += "opponentteam INTEGER,";
        createTableString += "banternickname TEXT,";
        createTableString += "share_info INTEGER,";
        createTableString += "lastseen INTEGER,";
        createTableString += "profilephoto INTEGER,";
        createTableString += "profilestatus INTEGER,";
        createTableString += "readreceipt INTEGER,";
        createTableString += "blocked INTEGER,";
        createTableString += "mute INTEGER,";
        createTableString += "blockedtime LONG,";
        createTableString += "unblockedtime LONG,";
        createTableString += "avatar TEXT,";
        createTableString += "email TEXT,";
        createTableString += "ismycontact INTEGER,";
        createTableString += "contactwithcc TEXT,";
        // The last column has no trailing comma because the next piece closes the list. A column
        // appended after it needs a comma added here.
        createTableString += "fancount INTEGER ";
        createTableString += ")";
        db.execSQL(createTableString);
    }

    /**
     * Single-column builder, like canJoin, myContact, shareInfo and fanCount below. Each maps one
     * int to one column for an update and touches nothing else.
     */
    public static ContentValues chatAvailable(int isChatAvailable) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ischatavailable",
                isChatAvailable);

        return contentValues;
    }

    public static ContentValues canJoin(int can_join) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("canjoin",
                can_join);
        return contentValues;
    }

    public static ContentValues myContact(int isMyContact) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ismycontact",
                isMyContact);
        return contentValues;
    }

    public static ContentValues shareInfo(int share_info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("share_info", share_info);
        return contentValues;
    }

    public static ContentValues fanCount(int fancount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("fancount", fancount);
        return contentValues;
    }
}
