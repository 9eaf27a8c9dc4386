/*
 * Defines the conversation SQLite table and builds the ContentValues that insert and refresh its
 * rows. fullConversation fills a whole row for insert, storing the jid in the name column.
 * latestMessage updates the preview text, time, type and message_status together. The remaining
 * builders change one or two columns. type is derived from a boolean wherever it is written: 2 for
 * a group and 1 otherwise.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ConversationTable {
    public static ContentValues messageStatusValues(int messageStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_status", messageStatus);
        return contentValues;
    }

    public static ContentValues teamValues(int my_team, int opponent_team) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("supportteam", my_team);
        contentValues.put("opponentteam", opponent_team);
        return contentValues;
    }

    public static ContentValues nicknameValues(String nickname) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nickname",
                nickname);
        return contentValues;
    }

    public static ContentValues latestMessage(String latestMessage, long time,
                                               boolean isGroup,
                                               int messageStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("latestmessage", latestMessage);
        contentValues.put("time", time);
        // Rewriting type on each refresh keeps it in step with the chat kind. For example, isGroup
        // true stores 2 and false stores 1, the same mapping fullConversation uses.
        contentValues.put("type", isGroup ? 2 : 1);
        contentValues.put("message_status", messageStatus);
        return contentValues;
    }

    /**
     * unread is set only here; no builder in this class changes it afterwards, so any change to it
     * must come from ContentValues built elsewhere.
     */
    public static ContentValues fullConversation(String jid, String nickname,
                                                 String latestMessage, long timeStamp,
                                                 int unread, int message_status,
                                                 boolean isGroup, int chattype,
                                                 int my_team, int opponent_team) {
        ContentValues contentValues = new ContentValues();
        // The jid parameter goes into name, not jid: this table has no jid column, so lookups by
        // jid must match on name.
        contentValues.put("name", jid);
        contentValues.put("nickname",
                nickname);
        contentValues.put("latestmessage",
                latestMessage);
        contentValues.put("time", timeStamp);
        contentValues.put("unread", unread);
        contentValues.put("message_status",
                message_status);
        contentValues.put("type",
                isGroup ? 2 : 1);
        contentValues.put("chattype", chattype);
        contentValues.put("supportteam", my_team);
        contentValues.put("opponentteam", opponent_team);

        return contentValues;
    }

    /**
     * time is declared LONG, which SQLite gives numeric affinity, so the long timestamps from
     * latestMessage and fullConversation are stored as integers and sort numerically.
     */
    public static void createTable(SQLiteDatabase db) {
        String createTableString = "";
        createTableString += "CREATE TABLE IF NOT EXISTS conversation (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        createTableString += "name TEXT,";
        createTableString += "nickname TEXT,";
        createTableString += "latestmessage TEXT,";
        createTableString += "unread INTEGER,";
        createTableString += "time LONG,";
        createTableString += "message_status INTEGER,";
        createTableString += "type INTEGER,";
        createTableString += "chattype INTEGER,";
        createTableString += "supportteam INTEGER,";
        createTableString += "opponentteam INTEGER ";
        createTableString += ")";


        db.execSQL(createTableString);
    }
}
