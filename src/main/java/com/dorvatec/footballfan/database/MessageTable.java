/*
 * Defines the message SQLite table and builds the ContentValues that insert and update its rows.
 * Each insert builder derives the type code from isSend, with the even code for sent rows:
 * replyMessage 1/2, locationMessage 3/4, liveVideoMessage 5/6, thumbLiveMessage 7/8,
 * mediaCaptionMessage 9/10, sharedMediaMessage 11/12. type13Message always writes 13. The isType
 * predicates read that code back from an int or from a cursor row. status also follows isSend on
 * insert (2 when sent, 1 otherwise), and the small builders change single columns afterwards.
 */
package com.dorvatec.footballfan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvatec.footballfan.xmpp.LocationData;

public class MessageTable {
    public static ContentValues receivedStatus() {
        ContentValues contentValues = new ContentValues();
        // Writes status 1, the same value the insert builders give received rows, and no other
        // column.
        contentValues.put("status", 1);

        return contentValues;
    }

    /**
     * Targets message_status, a separate column from status. The insert builders set both, and
     * each can be updated without disturbing the other.
     */
    public static ContentValues messageStatus(int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_status", status);

        return contentValues;
    }

    /**
     * Sets the download flag and media_url in one update. downloadOnly further down changes the
     * flag alone.
     */
    public static ContentValues downloadAndMedia(int download, String media_url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("download", download);
        contentValues.put("media_url", media_url);

        return contentValues;
    }

    /**
     * Replaces media_url only. On a row from replyMessage, this column holds the replied-to media
     * URL, so this overwrites it.
     */
    public static ContentValues mediaUrl(String media_url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("media_url", media_url);

        return contentValues;
    }

    /**
     * Writes the message_live_url and message_thumb_live_url pair, which thumbLiveMessage and
     * liveVideoMessage fill on insert and the other insert builders partly or fully leave null.
     */
    public static ContentValues liveUrls(String live_url, String thumb_live_url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_live_url", live_url);
        contentValues.put("message_thumb_live_url", thumb_live_url);

        return contentValues;
    }

    /**
     * locationData is dereferenced three times with no null check, so a null argument throws
     * NullPointerException before anything is returned. Example: isSend true gives type 4 and
     * status 2, and false gives type 3 and status 1.
     */
    public static ContentValues locationMessage(String jid, String message, long timestamp,
                                                LocationData locationData, boolean isSend,
                                                String message_id, int message_status,
                                                int chattype, String banternickname, String sender,
                                                int recipient_count, int relatedteam) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("message", message);
        contentValues.put("time", timestamp);
        contentValues.put("type", isSend ? 4 : 3);
        contentValues.put("status", isSend ? 2 : 1);
        contentValues.put("latitude",
                locationData.getLatitude());
        contentValues.put("longitude",
                locationData.getLongitude());
        contentValues.put("address",
                locationData.getAddress());
        contentValues.put("message_id", message_id);
        contentValues.put("message_status", message_status);
        contentValues.put("chattype", chattype);
        contentValues.put("banternickname", banternickname);
        contentValues.put("sender", sender);
        contentValues.put("recipient_count", recipient_count);
        contentValues.put("relatedteam", relatedteam);

        return contentValues;
    }

    /**
     * Reads type from the cursor's current row. getColumnIndex returns -1 when the cursor has no
     * type column, and getInt then fails, so the query must select type and the cursor must be
     * positioned on a row. The other cursor overloads below share this rule.
     */
    public static boolean isTypeThreeOrFour(Cursor cursor) {
        return MessageTable
                .isTypeThreeOrFour(cursor.getInt(cursor
                        .getColumnIndex("type")));
    }

    /**
     * True only for 3 and 4, the codes locationMessage writes. replyMessage also calls this on
     * replyMessageType to decide whether to copy coordinates.
     */
    public static boolean isTypeThreeOrFour(int message_type) {
        return (message_type == 3
                || message_type == 4);
    }

    /**
     * Cursor form of the 5-or-6 check.
     */
    public static boolean isTypeFiveOrSix(Cursor cursor) {
        return MessageTable
                .isTypeFiveOrSix(cursor.getInt(cursor
                        .getColumnIndex("type")));
    }

    /**
     * True only for 5 and 6, the codes liveVideoMessage writes.
     */
    public static boolean isTypeFiveOrSix(int message_type) {
        return (message_type == 5
                || message_type == 6);
    }

    /**
     * Cursor form of the 7-or-8 check.
     */
    public static boolean isTypeSevenOrEight(Cursor cursor) {
        return MessageTable
                .isTypeSevenOrEight(cursor
                        .getInt(cursor
                                .getColumnIndex("type")));
    }

    /**
     * True only for 7 and 8, the codes thumbLiveMessage writes. These rows share every column with
     * liveVideoMessage rows, so this code is what tells them apart.
     */
    public static boolean isTypeSevenOrEight(int message_type) {
        return (message_type == 7
                || message_type == 8);
    }

    /**
     * Cursor form of the 9-or-10 check.
     */
    public static boolean isTypeNineOrTen(Cursor cursor) {
        return MessageTable
                .isTypeNineOrTen(cursor
                        .getInt(cursor
                                .getColumnIndex("type")));
    }

    /**
     * True only for 9 and 10, the codes mediaCaptionMessage writes.
     */
    public static boolean isTypeNineOrTen(int message_type) {
        return (message_type == 9
                || message_type == 10);
    }

    /**
     * Cursor form of the 11-or-12 check.
     */
    public static boolean isTypeElevenOrTwelve(Cursor cursor) {
        return MessageTable
                .isTypeElevenOrTwelve(cursor
                        .getInt(cursor
                                .getColumnIndex("type")));
    }

    /**
     * True only for 11 and 12, the codes sharedMediaMessage writes.
     */
    public static boolean isTypeElevenOrTwelve(int message_type) {
        return (message_type == 11
                || message_type == 12);
    }
    /**
     * Only type13Message produces 13, and it does so for sent and received rows alike.
     */
    public static boolean isTypeThirteen(int message_type) {
        return (message_type == 13);
    }

    public static boolean isTypeThirteen(Cursor cursor) {
        return isTypeThirteen(cursor
                .getInt(cursor
                        .getColumnIndex("type")));
    }

    /**
     * True for 2, 4, 6, 8, 10 and 12, which covers every code an insert builder writes when isSend
     * is true. 13 is in neither this set nor the set isOddType checks.
     */
    public static boolean isEvenType(int messageType){
        return (messageType == 2
                || messageType == 4
                || messageType == 6
                || messageType == 8
                || messageType == 10
                || messageType == 12);
    }
    /**
     * Reads type from the cursor and applies the int check, so a change to the even set affects
     * both overloads.
     */
    public static boolean isEvenType(Cursor cursor){
        int message_type = cursor.getInt(cursor
                .getColumnIndex("type"));
        return isEvenType(message_type);
    }

    /**
     * Mirror of isEvenType for 1 through 11. Any value outside 1 to 12, such as 13 or 0, makes
     * both methods return false.
     */
    public static boolean isOddType(int messageType){
        return (messageType == 1
                || messageType == 3
                || messageType == 5
                || messageType == 7
                || messageType == 9
                || messageType == 11);
    }
    public static boolean isOddType(Cursor cursor){
        int message_type = cursor.getInt(cursor
                .getColumnIndex("type"));
        return isOddType(message_type);
    }


    public static boolean isTypeOneOrTwo(int message_type) {
        return (message_type == 1
                || message_type == 2);
    }
    /**
     * Repeats the int comparison inline instead of calling the int overload, so the two must be
     * changed together if the codes move.
     */
    public static boolean isTypeOneOrTwo(Cursor cursor) {
        int message_type = cursor.getInt(cursor
                .getColumnIndex("type"));
        return (message_type == 1
                || message_type == 2);
    }

    /**
     * type is always 13 whatever isSend is, so isEvenType and isOddType cannot tell sent from
     * received for these rows. Only status (2 or 1) records the direction.
     */
    public static ContentValues type13Message(String jid, String message,
                                              long time, boolean isSend, String messageId,
                                              int messageStatus, int chatType,
                                              String banterNickname, String sender, int recipientCount,
                                              int related_team) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("message", message);
        contentValues.put("time", time);
        contentValues.put("type", 13);
        contentValues.put("status", isSend ? 2 : 1);
        contentValues.put("message_id", messageId);
        contentValues.put("message_status", messageStatus);
        contentValues.put("chattype", chatType);
        contentValues.put("banternickname", banterNickname);
        contentValues.put("sender", sender);
        contentValues.put("recipient_count", recipientCount);
        contentValues.put("relatedteam", related_team);
        return contentValues;
    }

    /**
     * Stored as type 2 when sent and 1 otherwise, so isTypeOneOrTwo picks out replies.
     * message fills "message" and replyMessage fills "reply_message". locationData may be null
     * unless replyMessageType is 3 or 4.
     */
    public static ContentValues replyMessage(String jid, String message,
                                             long time, boolean isSend, String messageId,
                                             int messageStatus, int chatType, String banterNickname,
                                             String sender, int recipientCount, String replySender,
                                             int replyMessageType, String replyMediaUrl,
                                             String replyMessageId, String replyMessage,
                                             LocationData locationData, int related_team) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("message", message);
        contentValues.put("time", time);
        contentValues.put("type", isSend ? 2 : 1);
        contentValues.put("status", isSend ? 2 : 1);
        contentValues.put("message_id", messageId);
        contentValues.put("message_status", messageStatus);
        contentValues.put("chattype", chatType);
        contentValues.put("banternickname", banterNickname);
        contentValues.put("sender", sender);
        contentValues.put("recipient_count", recipientCount);
        contentValues.put("relatedteam", related_team);

        // The reply_ columns describe the message being answered. The row's own type stays 1 or 2
        // whatever replyMessageType holds.
        contentValues.put("reply_sender", replySender);
        contentValues.put("reply_messagetype", replyMessageType);
        contentValues.put("reply_messageid", replyMessageId);
        // replyMediaUrl goes into media_url, so a later mediaUrl, downloadAndMedia or
        // statusAndMedia update on this row replaces it.
        contentValues.put("media_url", replyMediaUrl);
        contentValues.put("reply_message", replyMessage);
        // Location is only stored when the replied-to message is a location message
        if (MessageTable.isTypeThreeOrFour(replyMessageType)) {
            contentValues.put("latitude", locationData.getLatitude());
            contentValues.put("longitude", locationData.getLongitude());
            contentValues.put("address", locationData.getAddress());
        }
        return contentValues;
    }

    /**
     * jid, message and type are NOT NULL, so SQLite rejects an insert whose values lack one of
     * them or hold null there. Every insert builder sets all three keys, but a null jid or message
     * argument still makes the insert fail. Like every table here except profilestatus, this uses
     * IF NOT EXISTS, so an existing table keeps its old columns.
     */
    public static void createTable(SQLiteDatabase db) {
        String createTableString = "";
        createTableString += "CREATE TABLE IF NOT EXISTS message (";
        createTableString += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        createTableString += "jid TEXT NOT NULL ,";
        createTableString += "message TEXT NOT NULL ,";
        createTableString += "type INTEGER NOT NULL ,";
        createTableString += "status INTEGER,";
        createTableString += "time LONG,";
        // DOUBLE gives real affinity for the coordinates, LONG gives numeric affinity for time,
        // and LONGTEXT on media_url gives text affinity, following SQLite's type-name rules.
        createTableString += "latitude DOUBLE,";
        createTableString += "longitude DOUBLE,";
        createTableString += "address TEXT,";
        createTableString += "media_url LONGTEXT,";
        createTableString += "message_id TEXT,";
        createTableString += "message_status INTEGER,";
        createTableString += "message_live_url TEXT,";
        createTableString += "message_caption TEXT,";
        createTableString += "chattype INTEGER,";
        createTableString += "banternickname TEXT,";
        createTableString += "sender TEXT,";
        createTableString += "recipient_count INTEGER,";
        createTableString += "reply_sender TEXT,";
        createTableString += "reply_messagetype INTEGER,";
        createTableString += "reply_messageid TEXT,";
        createTableString += "reply_mediaurl TEXT,";
        createTableString += "reply_message TEXT,";
        createTableString += "message_thumb_live_url TEXT,";
        createTableString += "download INTEGER,";
        createTableString += "relatedteam INTEGER ";
        createTableString += ")";
        db.execSQL(createTableString);
    }

    /**
     * Writes status 3, a value none of the insert builders use, so only an update moves a row to
     * it.
     */
    public static ContentValues deliveredStatus() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 3);

        return contentValues;
    }

    /**
     * message holds sharedMedia, and type is 12 when sent and 11 otherwise. Unlike
     * thumbLiveMessage and liveVideoMessage, it does not set message_thumb_live_url, which stays
     * null on insert until liveUrls writes it.
     */
    public static ContentValues sharedMediaMessage(String jid, String sharedMedia,
                                                   long timeStamp, boolean isSend,
                                                   String mediaUrl, String messageId, int messageStatus,
                                                   String liveUrl,
                                                   String messageCaption, int chattype,
                                                   String banternickname, String sender,
                                                   int recipientCount, int download, int relatedteam) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("message", sharedMedia);
        contentValues.put("time", timeStamp);
        contentValues.put("type", isSend ? 12 : 11);
        contentValues.put("status", isSend ? 2
                : 1);
        contentValues.put("message_id", messageId);
        contentValues.put("message_status", messageStatus);
        contentValues.put("media_url", mediaUrl);
        contentValues.put("message_live_url", liveUrl);
        contentValues.put("message_caption",
                messageCaption);
        contentValues.put("chattype", chattype);
        contentValues.put("banternickname", banternickname);
        contentValues.put("sender", sender);
        contentValues.put("recipient_count", recipientCount);
        contentValues.put("download", download);
        contentValues.put("relatedteam", relatedteam);
        return contentValues;
    }

    /**
     * Fills the same columns as liveVideoMessage and differs only in the type code: 8 or 7 instead
     * of 6 or 5.
     */
    public static ContentValues thumbLiveMessage(String jid, String messageJson,
                                                 long timeStamp, boolean isSend, String mediaUrl,
                                                 String messageId, int messageStatus, String liveUrl,
                                                 String messageCaption, int chattype,
                                                 String banternickname, String sender,
                                                 int recipientCount,
                                                 String thumb_live_url, int download, int relatedteam) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("message", messageJson);
        contentValues.put("time", timeStamp);
        contentValues.put("type", isSend ? 8 : 7);
        contentValues.put("status", isSend ? 2
                : 1);
        contentValues.put("message_id", messageId);
        contentValues.put("message_status", messageStatus);
        contentValues.put("media_url", mediaUrl);
        contentValues.put("message_live_url", liveUrl);
        contentValues.put("message_caption",
                messageCaption);
        contentValues.put("chattype", chattype);
        contentValues.put("banternickname", banternickname);
        contentValues.put("sender", sender);
        contentValues.put("recipient_count", recipientCount);
        contentValues.put("message_thumb_live_url",
                thumb_live_url);
        contentValues.put("download", download);
        contentValues.put("relatedteam", relatedteam);
        return contentValues;
    }

    /**
     * Example: isSend false yields type 5 and status 1, and isTypeFiveOrSix then returns true for
     * the stored row.
     */
    public static ContentValues liveVideoMessage(String jid, String messageJson,
                                                 long timeStamp, boolean isSend, String mediaUrl,
                                                 String messageId, int messageStatus, String liveUrl,
                                                 String messageCaption,
                                                 int chattype, String banternickname,
                                                 String sender, int recipientCount,
                                                 String thumb_live_url, int download, int relatedteam) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("message", messageJson);
        contentValues.put("time", timeStamp);
        contentValues.put("type", isSend ? 6 : 5);
        contentValues.put("status", isSend ? 2
                : 1);
        contentValues.put("message_id", messageId);
        contentValues.put("message_status", messageStatus);
        contentValues.put("media_url", mediaUrl);
        contentValues.put("message_live_url", liveUrl);
        contentValues.put("message_caption",
                messageCaption);
        contentValues.put("chattype", chattype);
        contentValues.put("banternickname", banternickname);
        contentValues.put("sender", sender);
        contentValues.put("recipient_count", recipientCount);
        contentValues.put("message_thumb_live_url",
                thumb_live_url);
        contentValues.put("download", download);
        contentValues.put("relatedteam", relatedteam);
        return contentValues;
    }



    /**
     * Writes the same columns as sharedMediaMessage with codes 10 when sent and 9 otherwise. It
     * also leaves message_thumb_live_url unset.
     */
    public static ContentValues mediaCaptionMessage(String jid,
                                    String messageJson, long timeStamp, boolean isSend,
                                    String mediaUrl, String messageId, int messageStatus, String liveUrl,
                                    String messageCaption, int chattype, String banternickname, String sender,
                                    int recipientCount, int download, int relatedteam) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jid", jid);
        contentValues.put("message", messageJson);
        contentValues.put("time", timeStamp);
        contentValues.put("type", isSend ? 10 : 9);
        contentValues.put("status", isSend ? 2 : 1);
        contentValues.put("message_id", messageId);
        contentValues.put("message_status",
                messageStatus);
        contentValues.put("media_url", mediaUrl);
        contentValues.put("message_live_url",
                liveUrl);
        contentValues.put("message_caption",
                messageCaption);
        contentValues.put("chattype", chattype);
        contentValues.put("banternickname",
                banternickname);
        contentValues.put("sender", sender);
        contentValues.put("recipient_count",
                recipientCount);
        contentValues.put("download",
                download);
        contentValues.put("relatedteam",
                relatedteam);
        return contentValues;
    }

    /**
     * Overwrites only "download"; the media_url of the matched row keeps its value.
     */
    public static ContentValues downloadOnly(int download) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("download", download);

        return contentValues;
    }

    /**
     * Writes message_status together with media_url, the column the "text" updates of
     * DatabaseHelper point at.
     */
    public static ContentValues statusAndMedia(int message_status, String media_url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_status", message_status);
        contentValues.put("media_url", media_url);

        return contentValues;
    }
}
