/*
 * Stores the app's contacts, chat messages, conversations, chat rooms, teams and profile statuses
 * in one SQLite database, and answers the lookups and updates the rest of the app needs on that
 * data. Most reads run raw SQL on the readable database. Some reads, and every per-message or
 * per-conversation update, go through the app's content provider URIs instead. Those updates first
 * query the provider for the row's _id and then apply a one-operation batch to that row's URI. A
 * single shared instance holds a Context, which it uses for content resolver calls, stored
 * preferences and permission checks. Every method opens and closes its own cursors, except
 * isMessageFailed and isDownloaded, which read the current row of a cursor that the caller owns.
 */
package com.dorvatec.footballfan.database;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.ActivityCompat;

import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.model.CountryLabel;
import com.dorvatec.footballfan.model.MatchInfo;
import com.dorvatec.footballfan.model.PickerConfig;
import com.dorvatec.footballfan.model.TeamItem;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the schema and the app-level queries together. Lookups that find no row return 0, null,
 * false or an empty list rather than throwing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opens the database file footballfan.db at schema version 4, so SQLiteOpenHelper calls
     * onCreate for a new file and onUpgrade for a file written at a lower version. The public
     * constructor keeps whatever Context it is given, so code that bypasses getInstance may hold
     * an Activity.
     */
    public DatabaseHelper(Context context) {
        super(context, "footballfan.db", null, 4);
        this.context = context;
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two helpers
     * over the same file. The first caller's application context is kept for the life of the
     * process; later callers' contexts are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the singleton does
            // not keep an Activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the canjoin flag of the contact row for jid, or 0 when there is no such row. LIMIT 1
     * means the loop reads at most one value.
     */
    public int getCanJoin(String jid) {
        int can_join = 0;
        String selectQuery = "SELECT canjoin FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            can_join = contactCursor.getInt(contactCursor
                    .getColumnIndex("canjoin"));
        }
        contactCursor.close();
        return can_join;
    }

    /**
     * Returns the fancount of the contact row, or 0 when none exists. The column is added by
     * onUpgrade for databases created at an older version.
     */
    public int getFanCount(String jid) {
        int count = 0;
        String selectQuery = "SELECT fancount FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            count = contactCursor.getInt(contactCursor
                    .getColumnIndex("fancount"));
        }
        contactCursor.close();
        return count;
    }

    /**
     * Only a stored value of exactly 1 yields true. 0, 2, NULL read as 0, or a missing row all
     * yield false. getChatAvailable returns the raw integer instead.
     */
    public boolean isChatAvailable(String jid) {
        boolean is_chat_available = false;
        String selectQuery = "SELECT ischatavailable FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            if (1 == contactCursor.getInt(contactCursor
                    .getColumnIndex("ischatavailable"))) {
                is_chat_available = true;
            }
        }
        contactCursor.close();
        return is_chat_available;

    }

    /**
     * Resets every message of one chat whose download column is 2 by setting its download value
     * through MessageTable.downloadOnly(0). All matching rows go into one batch, so the provider
     * receives a single applyBatch call.
     */
    public void resetDownloads(String jid) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Message.CONTENT_URI,
                new String[]{"_id", "message_id", "jid"},
                "jid=? AND download = 2",
                new String[]{jid}, null);
        // Each matched row becomes its own update on the row URI (CONTENT_URI plus _id). An empty
        // cursor leaves the list empty, and the batch then changes nothing.
        while (cursor.moveToNext()) {
            Uri uri = ContentUris.withAppendedId(
                    ProviderContract.Message.CONTENT_URI, cursor.getInt(cursor
                            .getColumnIndex("_id")));
            ContentValues contentValues = MessageTable.downloadOnly(0);
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(contentValues).build());
        }
        cursor.close();
        // Any failure of the batch is swallowed, so the caller cannot tell whether the reset
        // happened.
        try {
            context.getContentResolver().applyBatch(
                    "com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Copies every contact row for one jid into PickerConfig objects. Each column goes into a
     * setter whose name does not match it, so callers must read the same mapping back: _id into
     * maxCount, jid into title, banternickname into message, contactno into label, nickname into
     * hint, hasapp into width, status into code, canjoin into spacing, contacttype into height,
     * isadmin into margin, ischatavailable into padding, supportteam into textSize, opponentteam
     * into color, share_info into gravity.
     */
    public List<PickerConfig> getContacts(String phone) {
        List<PickerConfig> contactsList = new ArrayList<PickerConfig>();
        String selectQuery = "SELECT * FROM contact WHERE jid = ?";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(phone)});

        while (contactCursor.moveToNext()) {
            // A row whose mapping throws is dropped from the list and reading continues with the
            // next row.
            try {
                PickerConfig contact = new PickerConfig();
                contact.setMaxCount(contactCursor.getInt(contactCursor
                        .getColumnIndex("_id")));
                contact.setTitle(contactCursor.getString(contactCursor
                        .getColumnIndex("jid")));
                contact.setMessage(contactCursor.getString(contactCursor
                        .getColumnIndex("banternickname")));
                contact.setLabel(contactCursor.getString(contactCursor
                        .getColumnIndex("contactno")));
                contact.setHint(contactCursor.getString(contactCursor
                        .getColumnIndex("nickname")));
                contact.setWidth(contactCursor.getInt(contactCursor
                        .getColumnIndex("hasapp")));
                contact.setCode(contactCursor.getString(contactCursor
                        .getColumnIndex("status")));
                contact.setSpacing(contactCursor.getInt(contactCursor
                        .getColumnIndex("canjoin")));
                contact.setHeight(contactCursor.getInt(contactCursor
                        .getColumnIndex("contacttype")));
                contact.setMargin(contactCursor.getInt(contactCursor
                        .getColumnIndex("isadmin")));
                contact.setPadding(contactCursor.getInt(contactCursor
                        .getColumnIndex("ischatavailable")));
                contact.setTextSize(contactCursor.getInt(contactCursor
                        .getColumnIndex("supportteam")));
                contact.setColor(contactCursor.getInt(contactCursor
                        .getColumnIndex("opponentteam")));
                contact.setGravity(contactCursor.getInt(contactCursor
                        .getColumnIndex("share_info")));
                contactsList.add(contact);
            } catch (Exception e) {
            }
        }
        contactCursor.close();
        return contactsList;
    }

    /**
     * Lists the downloaded media messages (download 1, type 5, 6, 7 or 8) of one chat as
     * CountryLabel objects: message_id as name, caption as symbol, and a playable location as
     * code.
     */
    public List<CountryLabel> getMediaMessages(String phone) {
        List<CountryLabel> messagesList = new ArrayList<CountryLabel>();
        String selectQuery = "SELECT * FROM message WHERE jid = ?"
                + " AND download == 1 AND ( type == 5 OR type == 7 OR type == 6 OR type == 8)";
        Cursor messageCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(phone)});
        while (messageCursor.moveToNext()) {
            try {
                CountryLabel message = new CountryLabel();
                message.setName(messageCursor.getString(messageCursor
                        .getColumnIndex("message_id")));
                message.setSymbol(messageCursor.getString(messageCursor
                        .getColumnIndex("message_caption")));
                // Picks the location per row. For example, a media_url of a local path that still
                // exists is kept. A path whose file has been deleted, an empty string, or NULL all
                // fall back to message_live_url.
                String localUrl = messageCursor.getString(messageCursor
                        .getColumnIndex("media_url"));
                if (localUrl != null && !localUrl.equals("")) {
                    File file = new File(localUrl);
                    if (!file.exists()) {
                        localUrl = messageCursor.getString(messageCursor
                                .getColumnIndex("message_live_url"));
                    }
                } else {
                    localUrl = messageCursor.getString(messageCursor
                            .getColumnIndex("message_live_url"));
                }
                message.setCode(localUrl);
                messagesList.add(message);
            } catch (Exception e) {
            }
        }
        messageCursor.close();
        return messagesList;
    }

    /**
     * Lists the active members (userstatus 1) of a room, leaving out the current user. The user's
     * jid is built from the stored username plus the chat domain suffix, so it matches only if
     * roomuser stores full jids in that form.
     */
    public List<CountryInfo> getRoomUsers(String roomid) {
        List<CountryInfo> usersList = new ArrayList<CountryInfo>();

        String selectQuery = "SELECT * FROM roomuser WHERE roomid = ?"
                + " AND userjid <> ?"
                + " AND userstatus = 1";

        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(roomid),
                        AppPreferences.getUsername(context) + "@chat.service.example"});

        while (contactCursor.moveToNext()) {
            try {
                // Each member starts unselected. userjid goes into name and the room nickname into
                // sortName.
                CountryInfo country = new CountryInfo();
                country.setSelected(false);
                country.setName(contactCursor.getString(contactCursor
                        .getColumnIndex("userjid")));
                country.setSortName(contactCursor.getString(contactCursor
                        .getColumnIndex("nickname")));
                usersList.add(country);
            } catch (Exception e) {
            }
        }
        contactCursor.close();
        return usersList;
    }

    /**
     * Runs the same filter as getRoomUsers and counts with getCount, so both methods agree unless
     * a row fails to map there.
     */
    public int getRoomUserCount(String roomid) {

        String selectQuery = "SELECT * FROM roomuser WHERE roomid = ?"
                + " AND userjid <> ?"
                + " AND userstatus = 1";
        Cursor countCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(roomid),
                        AppPreferences.getUsername(context) + "@chat.service.example"});
        int count = countCursor.getCount();
        countCursor.close();
        return count;
    }

    /**
     * Removes all messages of one chat and then rewrites that chat's conversation row with the
     * values from ConversationTable.latestMessage("", now, false, 6). The conversation row itself
     * is not deleted, so it stays in any list that reads that table.
     */
    public void deleteContact(String contactNo) {
        context.getContentResolver().delete(
                ProviderContract.Message.CONTENT_URI,
                "jid=?",
                new String[]{contactNo});
        context.getContentResolver().update(
                ProviderContract.Conversation.CONTENT_URI,
                ConversationTable.latestMessage("", System.currentTimeMillis(),
                        false, 6), "name=?",
                new String[]{contactNo});
    }

    /**
     * Looks the team name up through the provider's MyTeam URI. If several rows share the teamid,
     * the last one read wins. Returns null when there is no row or the query throws.
     */
    public String getTeamName(int teamId) {
        String teamname = null;
        try {
            Cursor cursor = context.getContentResolver().query(
                    ProviderContract.MyTeam.CONTENT_URI,
                    new String[]{"teamname"},
                    "teamid=?",
                    new String[]{String.valueOf(teamId)}, null);

            while (cursor.moveToNext()) {
                teamname = cursor.getString(cursor
                        .getColumnIndex("teamname"));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return teamname;
    }

    /**
     * Resolves a chat jid to a name from the device address book in two steps: find the stored
     * phone number for the jid, then ask the contacts provider's PhoneLookup for a display name.
     * It returns null if READ_CONTACTS is not granted, if XmppManager.contactSyncing is set, if no
     * number is stored, if no address book entry matches, or on any exception.
     */
    public String getContactName(String contactno) {
        String name = null;

        if ((ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                && !XmppManager.contactSyncing) {
            try {
                Cursor cursor = context.getContentResolver().query(
                        ProviderContract.Contact.CONTENT_URI,
                        new String[]{"contactno"},
                        "jid=?",
                        new String[]{String.valueOf(contactno)}, null);

                String phone_number = null;

                if (cursor != null) {
                    // Stops at the first row with a non-null contactno. Rows holding NULL are
                    // skipped, so a later row can still supply the number.
                    while (cursor.moveToNext()) {
                        phone_number = cursor
                                .getString(cursor
                                        .getColumnIndex("contactno"));
                        if (phone_number != null) {
                            break;
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                // An empty number is skipped, because a phone filter lookup on an empty path
                // cannot name a contact.
                if (phone_number != null && !phone_number.equals("")) {
                    // PhoneLookup.CONTENT_FILTER_URI matches by phone number, so formatting
                    // differences such as a missing country code can still find the entry.
                    // Uri.encode keeps characters such as + and spaces from breaking the path.
                    Cursor c = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number)),
                            new String[]{PhoneLookup.DISPLAY_NAME},
                            null,
                            null,
                            null);
                    if (c != null) {
                        // Only the first matching address book entry is used, and its cursor is
                        // closed before returning.
                        if (c.moveToFirst()) {
                            name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                            c.close();
                            if (name != null) {
                                return name;
                            }
                        } else {
                            // The empty-result cursor is closed here too, so no path leaves c
                            // open.
                            if (!c.isClosed()) {
                                c.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Lists the chat rooms the user belongs to for one team, joining roomuser with the contact row
     * whose jid equals the room id. Only rooms whose contact row has ischatavailable 1 are
     * included.
     */
    public List<CountryInfo> getRoomsForTeam(int teamid, String jid) {
        List<CountryInfo> roomsList = new ArrayList<CountryInfo>();

        // teamid is appended to the SQL text rather than bound, which is only possible because it
        // is an int. The double space in "JOIN  contact" has no effect on the query.
        String selectQuery = "SELECT "
                + "room.roomid,"
                + "contact.nickname,"
                + "contact.isadmin"
                + " FROM roomuser AS room"
                + " JOIN  contact AS contact"
                + " ON room.roomid = contact.jid"
                + " WHERE "
                + "room.userteam = "
                + teamid
                + " AND contact.ischatavailable = 1 AND room.userjid = ?";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});

        while (contactCursor.moveToNext()) {
            try {
                // roomid goes into dialCode, the room contact's nickname into code, and isadmin ==
                // 1 into selected. A row whose mapping throws is skipped.
                CountryInfo country = new CountryInfo();
                country.setDialCode(contactCursor.getString(contactCursor
                        .getColumnIndex("roomid")));
                country.setCode(contactCursor.getString(contactCursor
                        .getColumnIndex("nickname")));
                country.setSelected(contactCursor.getInt(contactCursor
                        .getColumnIndex("isadmin")) == 1 ? true
                        : false);
                roomsList.add(country);
            } catch (Exception e) {
            }
        }
        contactCursor.close();
        return roomsList;
    }

    /**
     * Empties eight tables but keeps myteam rows, only marking every team checked again
     * (multicheck = 1). These statements run directly on the database, not through the content
     * resolver.
     */
    public void clearAllData() {
        this.getWritableDatabase().execSQL("delete from contact");
        this.getWritableDatabase().execSQL("delete from message");
        this.getWritableDatabase().execSQL("delete from contactrequest");
        this.getWritableDatabase().execSQL("delete from conversation");
        this.getWritableDatabase().execSQL("delete from blockcontact");
        this.getWritableDatabase().execSQL("delete from messagestatus");
        this.getWritableDatabase().execSQL("delete from profilestatus");
        this.getWritableDatabase().execSQL("delete from roomuser");
        this.getWritableDatabase().execSQL("UPDATE myteam SET multicheck = 1 ");
    }

    /**
     * Sets the status of a message, found by message_id, through MessageTable.messageStatus.
     * moveToFirst means only the first row with that id is updated if ids repeat. No matching row
     * means an empty batch and no change.
     */
    public void updateMessageStatus(String messageId, int messageStatus) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Message.CONTENT_URI,
                new String[]{"_id", "message_id", "jid"},
                "message_id=?",
                new String[]{messageId}, null);
        if (cursor.moveToFirst()) {
            Uri uri = ContentUris.withAppendedId(
                    ProviderContract.Message.CONTENT_URI, cursor.getInt(cursor
                            .getColumnIndex("_id")));
            ContentValues contentValues = MessageTable
                    .messageStatus(messageStatus);
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(contentValues).build());
        }
        cursor.close();
        // Exceptions from applyBatch are ignored, so callers cannot detect a failed update.
        try {
            context.getContentResolver().applyBatch(
                    "com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Same lookup-then-batch as updateMessageStatus, but the values come from
     * MessageTable.statusAndMedia, which takes both the status and the message string.
     */
    public void updateMessageStatusAndText(String messageId, int messageStatus,
                                           String message) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Message.CONTENT_URI,
                new String[]{"_id", "message_id", "jid"},
                "message_id=?",
                new String[]{messageId}, null);
        if (cursor.moveToFirst()) {
            Uri uri = ContentUris.withAppendedId(
                    ProviderContract.Message.CONTENT_URI, cursor.getInt(cursor
                            .getColumnIndex("_id")));
            ContentValues contentValues = MessageTable.statusAndMedia(
                    messageStatus, message);
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(contentValues).build());
        }
        cursor.close();
        try {
            context.getContentResolver().applyBatch(
                    "com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Same lookup-then-batch pattern, storing the two URL strings through MessageTable.liveUrls.
     * Only the first row with messageId changes.
     */
    public void updateMessageFields(String messageId, String message,
                                    String thumb_url) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Message.CONTENT_URI,
                new String[]{"_id", "message_id", "jid"},
                "message_id=?",
                new String[]{messageId}, null);
        if (cursor.moveToFirst()) {
            Uri uri = ContentUris.withAppendedId(
                    ProviderContract.Message.CONTENT_URI, cursor.getInt(cursor
                            .getColumnIndex("_id")));
            ContentValues contentValues = MessageTable.liveUrls(message,
                    thumb_url);
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(contentValues).build());
        }
        cursor.close();
        try {
            context.getContentResolver().applyBatch(
                    "com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
        }
    }


    /**
     * Reads message_status from the cursor's current row, so the caller must have moved the cursor
     * onto a row and selected that column. Status 7 gives true. A null cursor gives false.
     */
    public boolean isMessageFailed(Cursor cursor) {
        if (cursor != null) {
            int messageStatus = cursor.getInt(cursor.getColumnIndex("message_status"));
            if (7 == messageStatus) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True only when one provider contact row matches both the jid and the number with country
     * code. hasContact and hasContactByCc each test one of the two columns. Any exception gives
     * false.
     */
    public boolean isContactPresent(String jid, String contactwithcc) {

        try {
            Cursor cursor = context.getContentResolver().query(
                    ProviderContract.Contact.CONTENT_URI,
                    new String[]{"_id", "jid"},
                    "jid=? AND contactwithcc=?",
                    new String[]{jid, contactwithcc}, null);

            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks for a message with this id in one chat and of one chattype. The int type is appended
     * to the SQL text, while jid and msg_id are bound. Errors are logged and reported as false.
     */
    public boolean messageExists(String jid, String msg_id, int type) {
        boolean exists = false;
        try {
            String selectQuery = "SELECT * FROM message WHERE jid = ?"
                    + " AND message_id = ? AND chattype = "
                    + type;
            Cursor messageCursor = getReadableDatabase()
                    .rawQuery(selectQuery, new String[]{String.valueOf(jid), String.valueOf(msg_id)});
            if (messageCursor != null) {
                if (messageCursor.getCount() > 0) {
                    exists = true;
                }
                messageCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Returns the userstatus of one user in one room, or 0 when the pair has no row. The argument
     * order is roomid then jid, the reverse of getRoomUserTeam.
     */
    public int getRoomUserStatus(String roomid, String jid) {
        int can_join = 0;
        String selectQuery = "SELECT userstatus FROM roomuser WHERE roomid=? AND userjid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(roomid), String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            can_join = contactCursor.getInt(contactCursor
                    .getColumnIndex("userstatus"));
        }
        contactCursor.close();
        return can_join;
    }

    /**
     * Same lookup as getTeamName, reading teamlogo instead. The last matching row wins, and null
     * is returned on no row or on an error.
     */
    public String getTeamLogo(int teamId) {
        String teamlogo = null;
        try {
            Cursor cursor = context.getContentResolver().query(
                    ProviderContract.MyTeam.CONTENT_URI,
                    new String[]{"teamlogo"},
                    "teamid=?",
                    new String[]{String.valueOf(teamId)}, null);

            while (cursor.moveToNext()) {
                teamlogo = cursor.getString(cursor
                        .getColumnIndex("teamlogo"));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return teamlogo;
    }

    /**
     * Same two-step address book lookup as getContactName, but it does not check
     * XmppManager.contactSyncing, so it runs during a contact sync as well.
     */
    public String getContactDisplayName(String contactno) {
        if ((ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            try {
                Cursor cursor = context.getContentResolver().query(
                        ProviderContract.Contact.CONTENT_URI,
                        new String[]{"contactno"},
                        "jid=?",
                        new String[]{String.valueOf(contactno)}, null);

                String phone_number = null;

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        phone_number = cursor
                                .getString(cursor
                                        .getColumnIndex("contactno"));
                        if (phone_number != null) {
                            break;
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                if (phone_number != null && !phone_number.equals("")) {
                    Cursor c = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number)),
                            new String[]{PhoneLookup.DISPLAY_NAME},
                            null,
                            null,
                            null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            String displayName = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                            c.close();
                            if (displayName != null) {
                                return displayName;
                            }
                        } else {
                            if (!c.isClosed()) {
                                c.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Empties only the blockcontact table. The blocked and blockedtime columns in contact are left
     * unchanged.
     */
    public void clearBlockedContacts() {
        this.getWritableDatabase().execSQL("delete from blockcontact");
    }

    /**
     * Sets one message's download value through MessageTable.downloadOnly. resetDownloads uses the
     * same helper with 0 across a whole chat. Only the first row with messageId changes.
     */
    public void updateMessageDownload(String messageId, int download) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Message.CONTENT_URI,
                new String[]{"_id", "message_id", "jid"},
                "message_id=?",
                new String[]{messageId}, null);
        if (cursor.moveToFirst()) {
            Uri uri = ContentUris.withAppendedId(
                    ProviderContract.Message.CONTENT_URI, cursor.getInt(cursor
                            .getColumnIndex("_id")));
            ContentValues contentValues = MessageTable.downloadOnly(download);
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(contentValues).build());
        }
        cursor.close();
        try {
            context.getContentResolver().applyBatch(
                    "com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Like updateMessageDownload, but MessageTable.downloadAndMedia also stores the given string
     * with the download value.
     */
    public void updateMessageDownloadAndText(String messageId, int download,
                                             String message) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Message.CONTENT_URI,
                new String[]{"_id", "message_id", "jid"},
                "message_id=?",
                new String[]{messageId}, null);
        if (cursor.moveToFirst()) {
            Uri uri = ContentUris.withAppendedId(
                    ProviderContract.Message.CONTENT_URI, cursor.getInt(cursor
                            .getColumnIndex("_id")));
            ContentValues contentValues = MessageTable.downloadAndMedia(download,
                    message);
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(contentValues).build());
        }
        cursor.close();
        try {
            context.getContentResolver().applyBatch(
                    "com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Reads download from the cursor's current row, which the caller must position. Only 1 counts
     * as downloaded, the same value getMediaMessages filters on. A null cursor gives false.
     */
    public boolean isDownloaded(Cursor cursor) {
        if (cursor != null) {
            int download = cursor.getInt(cursor
                    .getColumnIndex("download"));
            if (1 == download) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True when every team in the category is checked, found by comparing two row counts. For
     * example, 5 rows in category 2 with 5 having multicheck 1 gives true, and 5 against 4 gives
     * false. An empty or unknown category gives 0 == 0, which is true.
     */
    public Boolean isTeamCategoryComplete(int catId) {

        // Both queries embed catId in quotes, so SQLite compares it as text against the column.
        // This works while categoryid has INTEGER affinity, because the quoted number is then
        // converted before comparing.
        Cursor categoryCursor = this.getReadableDatabase().rawQuery(
                "SELECT * FROM myteam WHERE categoryid = '" + catId + "'", null);

        Cursor checkedCusor = this.getReadableDatabase().rawQuery(
                "SELECT * FROM myteam WHERE categoryid = '" + catId + "' AND multicheck == '1'",
                null);

        boolean complete = categoryCursor.getCount() == checkedCusor.getCount();
        categoryCursor.close();
        checkedCusor.close();
        return complete;
    }

    /**
     * Only the address book step of getContactName, using a phone number the caller already has.
     * There is no permission check or catch here, so any exception from the contacts query reaches
     * the caller.
     */
    public String getContactNameByPhone(String phone_number) {
        if (phone_number != null && !phone_number.equals("")) {
            Cursor c = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number)),
                    new String[]{PhoneLookup.DISPLAY_NAME},
                    null,
                    null,
                    null);
            if (c != null) {
                if (c.moveToFirst()) {
                    String name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    c.close();
                    if (name != null) {
                        return name;
                    }
                } else {
                    if (!c.isClosed()) {
                        c.close();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Deletes the contact rows with contacttype 1 and hasapp 1, running straight on the database
     * rather than through the provider.
     */
    public void deleteNonAppContacts() {
        this.getWritableDatabase().execSQL("delete from contact WHERE contacttype = 1 AND hasapp = 1");
    }

    /**
     * Finds the conversation whose name equals jid and applies
     * ConversationTable.messageStatusValues to its first matching row. The query and the batch
     * share one try, so any failure, including a missing row, ends quietly with no change.
     */
    public void updateConversationField(String jid, int updatemessageStatus) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            Cursor cursor = context.getContentResolver().query(
                    ProviderContract.Conversation.CONTENT_URI,
                    new String[]{"_id"},
                    "name=?",
                    new String[]{jid}, null);
            if (cursor.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(
                        ProviderContract.Conversation.CONTENT_URI, cursor
                                .getInt(cursor
                                        .getColumnIndex("_id")));
                ContentValues contentValues = ConversationTable
                        .messageStatusValues(updatemessageStatus);
                operations.add(ContentProviderOperation.newUpdate(uri)
                        .withValues(contentValues).build());
            }
            cursor.close();
            context.getContentResolver().applyBatch(
                    "com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Stores a new string through MessageTable.mediaUrl on the first message row with messageId,
     * using the same lookup-then-batch pattern as the other message updates.
     */
    public void updateMessageText(String messageId, String message) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(
                ProviderContract.Message.CONTENT_URI,
                new String[]{"_id", "message_id", "jid"},
                "message_id=?",
                new String[]{messageId}, null);
        if (cursor.moveToFirst()) {
            Uri uri = ContentUris.withAppendedId(
                    ProviderContract.Message.CONTENT_URI, cursor.getInt(cursor
                            .getColumnIndex("_id")));
            ContentValues contentValues = MessageTable.mediaUrl(message);
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(contentValues).build());
        }
        cursor.close();
        try {
            context.getContentResolver().applyBatch(
                    "com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the userteam of a user in a room, or 0 when there is no row. The arguments are jid
     * first, then roomid.
     */
    public int getRoomUserTeam(String jid, String roomid) {
        int teamid = 0;

        String selectQuery = "SELECT userteam FROM roomuser WHERE userjid=? AND roomid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(
                selectQuery, new String[]{String.valueOf(jid), String.valueOf(roomid)});
        while (contactCursor.moveToNext()) {
            teamid = contactCursor.getInt(contactCursor
                    .getColumnIndex("userteam"));
        }
        contactCursor.close();
        return teamid;
    }

    /**
     * Returns null when the chat has no messages, when all of its messages are type 13, or on an
     * error. The time sort is descending, so the first qualifying row holds the latest timestamp.
     */
    public Long getLastMessageTime(String jid) {
        Long lastMessageTime = null;
        try {
            String selectQuery = "SELECT * FROM message WHERE jid = ? ORDER BY time DESC";
            Cursor messageCursor = getReadableDatabase()
                    .rawQuery(selectQuery, new String[]{String.valueOf(jid)});
            if (messageCursor != null && messageCursor.getCount() > 0) {
                // time of the first row whose type is not 13
                while (messageCursor.moveToNext()) {
                    int type = messageCursor.getInt(messageCursor.getColumnIndex("type"));
                    if (type != 13) {
                        lastMessageTime = messageCursor.getLong(messageCursor.getColumnIndex("time"));
                        messageCursor.getString(messageCursor.getColumnIndex("message"));
                        break;
                    }
                }
            }
            if (messageCursor != null) {
                messageCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastMessageTime;
    }

    /**
     * Reads the myteam rows for one team id into TeamItem objects: _id into rank, teamid into
     * points, teamname into name, teamlogo into code. Every item starts collapsed.
     */
    public List<TeamItem> getMyTeams(int teamId) {
        List<TeamItem> teamList = new ArrayList<TeamItem>();
        String selectQuery = "SELECT * FROM myteam WHERE teamid = '" + teamId
                + "'";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                null);

        TeamItem team;
        while (contactCursor.moveToNext()) {
            try {
                team = new TeamItem();
                team.setRank(contactCursor.getInt(contactCursor
                        .getColumnIndex("_id")));
                team.setPoints(contactCursor.getInt(contactCursor
                        .getColumnIndex("teamid")));
                team.setName(contactCursor.getString(contactCursor
                        .getColumnIndex("teamname")));
                team.setCode(contactCursor.getString(contactCursor
                        .getColumnIndex("teamlogo")));
                team.setExpanded(false);
                teamList.add(team);
            } catch (Exception e) {
            }
        }
        contactCursor.close();
        return teamList;
    }

    /**
     * True when at least one contact has contacttype 1 and ismycontact 1. Errors give false.
     */
    public boolean hasMyContacts() {

        try {
            String selectQuery = "SELECT * FROM contact WHERE contacttype = 1 AND ismycontact = 1";
            Cursor cursor = this.getReadableDatabase()
                    .rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * COUNT always returns exactly one row, even for a category with no teams, so calling
     * moveToNext and then getInt(0) without checking is valid. For example, a category with 3 of 7
     * teams checked returns 3.
     */
    public int getCheckedTeamCount(int catId) {

        Cursor checkedCusor = this
                .getReadableDatabase()
                .rawQuery(
                        "SELECT COUNT(multicheck) FROM myteam WHERE categoryid = '"
                                + catId
                                + "' AND multicheck = 1 ", null);

        checkedCusor.moveToNext();
        int count = checkedCusor.getInt(0);
        checkedCusor.close();
        return count;
    }

    /**
     * Same join and mapping as getRoomsForTeam, but limited to one room id for one user, with no
     * team or chat-availability filter. It normally returns zero or one item.
     */
    public List<CountryInfo> getRoomsForUser(String roomid, String jid) {
        List<CountryInfo> roomsList = new ArrayList<CountryInfo>();

        String selectQuery = "SELECT "
                + "room.roomid,"
                + "contact.nickname,"
                + "contact.isadmin"
                + " FROM roomuser AS room"
                + " JOIN  contact AS contact"
                + " ON room.roomid = contact.jid"
                + " WHERE "
                + "room.roomid = ? AND room.userjid = ?";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(roomid), String.valueOf(jid)});

        while (contactCursor.moveToNext()) {
            try {
                CountryInfo country = new CountryInfo();
                country.setDialCode(contactCursor.getString(contactCursor
                        .getColumnIndex("roomid")));
                country.setCode(contactCursor.getString(contactCursor
                        .getColumnIndex("nickname")));
                country.setSelected(contactCursor.getInt(contactCursor
                        .getColumnIndex("isadmin")) == 1 ? true
                        : false);
                roomsList.add(country);
            } catch (Exception e) {
            }
        }
        contactCursor.close();
        return roomsList;

    }

    /**
     * True when any contact with contacttype 1 and hasapp 1 has blocked 0. A query failure is
     * logged and reported as false.
     */
    public boolean hasAppContactsNotBlocked() {

        try {
            String selectQuery = "SELECT * FROM contact WHERE contacttype = 1 AND hasapp = 1 AND blocked = 0";
            Cursor cursor = this.getReadableDatabase()
                    .rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * exceptjids is pasted into the NOT IN list as it is, so the caller must pass ready SQL
     * literals. For example, passing 'a@x','b@x' gives true only if another app contact of type 1
     * exists besides those two.
     */
    public boolean hasAppContactsExcept(String exceptjids) {

        try {
            String selectQuery = "SELECT * FROM contact WHERE contacttype = 1 AND hasapp = 1"
                    + " AND jid NOT IN (" + exceptjids + ")";
            Cursor cursor = this.getReadableDatabase()
                    .rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Counts the rows of the blockcontact table with getCount. This table is separate from the
     * blocked column that getBlocked reads.
     */
    public int getBlockedContactCount() {
        int blockedcount = 0;
        String selectQuery = "SELECT _id FROM blockcontact";
        Cursor messageCursor = this.getReadableDatabase().rawQuery(selectQuery,
                null);
        blockedcount = messageCursor.getCount();
        messageCursor.close();
        return blockedcount;
    }

    /**
     * Checks through the provider whether any contact row has this jid. The cursor is closed on
     * both branches, and an exception gives false.
     */
    public boolean hasContact(String jid) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    ProviderContract.Contact.CONTENT_URI,
                    new String[]{"_id", "jid"},
                    "jid=?",
                    new String[]{jid}, null);

            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the saved profile status texts, newest first, by descending _id. insertProfileStatus
     * keeps the texts unique.
     */
    public ArrayList<String> getProfileStatuses() {
        ArrayList<String> statuses = new ArrayList<String>();
        String selectQuery = "SELECT * FROM profilestatus ORDER BY _id DESC";
        Cursor messageCursor = this.getReadableDatabase().rawQuery(selectQuery,
                null);
        while (messageCursor.moveToNext()) {
            String status = messageCursor
                    .getString(messageCursor
                            .getColumnIndex("status"));
            try {
                statuses.add(status);
            } catch (Exception e) {
            }
        }
        messageCursor.close();
        return statuses;
    }

    /**
     * Checks through the provider whether any contact has this number with country code, whatever
     * its jid.
     */
    public boolean hasContactByCc(String contactwithcc) {

        try {
            Cursor cursor = context.getContentResolver().query(
                    ProviderContract.Contact.CONTENT_URI,
                    new String[]{"_id"},
                    "contactwithcc=?",
                    new String[]{contactwithcc}, null);

            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts messages of type 8 with message_status 4. The query returns one aggregate row, so
     * moveToFirst always succeeds and the ORDER BY has no effect on the count.
     */
    public int getPendingVideoCount() {

        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT count(*) FROM message WHERE message_status = 4 AND type = 8 ORDER BY _id ASC", null);

        cursor.moveToFirst();
        int unread = cursor.getInt(0);
        cursor.close();

        return unread;
    }

    /**
     * Checks through the provider whether a message id is already stored in any chat.
     * messageExists narrows the same check to one chat and chattype.
     */
    public boolean messageIdExists(String messageId) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    ProviderContract.Message.CONTENT_URI,
                    new String[]{"_id", "message_id"},
                    "message_id=?",
                    new String[]{messageId}, null);

            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects the messages with status 0, 4, 5 or 7 in insertion order (_id ascending), so they
     * can be handled oldest first. Each row is copied into a MatchInfo whose setters do not match
     * the columns; for example jid goes into matchId, message into homeTeam and type into round.
     */
    public ArrayList<MatchInfo> getPendingMessages() {

        ArrayList<MatchInfo> messageList = new ArrayList<MatchInfo>();

        String selectQuery = "SELECT * FROM message WHERE message_status = 0"
                + " OR message_status = 4"
                + " OR message_status = 5"
                + " OR message_status = 7"
                + " ORDER BY _id ASC";

        Cursor messageCursor = this.getReadableDatabase().rawQuery(selectQuery,
                null);

        MatchInfo matchInfo;
        while (messageCursor.moveToNext()) {
            try {

                matchInfo = new MatchInfo();
                matchInfo.setMatchId(messageCursor.getString(messageCursor
                        .getColumnIndex("jid")));
                matchInfo.setHomeTeam(messageCursor.getString(messageCursor
                        .getColumnIndex("message")));
                matchInfo.setRound(messageCursor.getInt(messageCursor
                        .getColumnIndex("type")));
                matchInfo.setVenue(messageCursor.getString(messageCursor
                        .getColumnIndex("message_live_url")));
                matchInfo.setAwayTeam(messageCursor.getString(messageCursor
                        .getColumnIndex("message_id")));
                // media_url is copied into both time and league, so either getter returns the
                // local path.
                matchInfo.setTime(messageCursor.getString(messageCursor
                        .getColumnIndex("media_url")));
                matchInfo.setHomeScore(messageCursor.getInt(messageCursor
                        .getColumnIndex("message_status")));
                matchInfo.setTimestamp(messageCursor.getLong(messageCursor
                        .getColumnIndex("time")));
                matchInfo.setStatus(messageCursor.getString(messageCursor
                        .getColumnIndex("message_caption")));
                matchInfo.setAwayScore(messageCursor.getInt(messageCursor
                        .getColumnIndex("chattype")));
                matchInfo.setReferee(messageCursor.getString(messageCursor
                        .getColumnIndex("banternickname")));
                matchInfo.setLatitude(messageCursor.getDouble(messageCursor
                        .getColumnIndex("latitude")));
                matchInfo.setLongitude(messageCursor.getDouble(messageCursor
                        .getColumnIndex("longitude")));
                matchInfo.setCity(messageCursor.getString(messageCursor
                        .getColumnIndex("address")));
                matchInfo.setLeague(messageCursor.getString(messageCursor
                        .getColumnIndex("media_url")));
                matchInfo.setSeason(messageCursor.getString(messageCursor
                        .getColumnIndex("reply_messageid")));
                matchInfo.setAttendance(messageCursor.getInt(messageCursor
                        .getColumnIndex("reply_messagetype")));
                matchInfo.setCountry(messageCursor.getString(messageCursor
                        .getColumnIndex("reply_sender")));
                matchInfo.setStadium(messageCursor.getString(messageCursor
                        .getColumnIndex("reply_message")));
                matchInfo.setDate(messageCursor.getString(messageCursor
                        .getColumnIndex("message_thumb_live_url")));
                matchInfo.setDuration(messageCursor.getInt(messageCursor
                        .getColumnIndex("relatedteam")));

                // A row that fails to map is left out, and the rest of the list is still returned.
                messageList.add(matchInfo);
            } catch (Exception e) {
            }
        }
        messageCursor.close();
        return messageList;
    }

    /**
     * Adds a status text only if the provider finds no row with exactly the same text, so repeated
     * saves of "At the match" keep one row. The existence check goes through the provider, but the
     * insert is written directly to the database.
     */
    public void insertProfileStatus(String status) {
        Cursor statusCursor = context.getContentResolver().query(
                ProviderContract.ProfileStatus.CONTENT_URI,
                new String[]{"status"},
                "status=?",
                new String[]{status}, null);
        if (statusCursor.getCount() <= 0) {
            this.getWritableDatabase().insert(
                    "profilestatus", null,
                    ProfileStatusTable.statusValues(status));
        }
        statusCursor.close();
    }

    /**
     * True when the myteam table has at least one row, checked or not.
     */
    public Boolean hasTeams() {
        Cursor cusor = this.getReadableDatabase().rawQuery("SELECT * FROM myteam",
                null);
        boolean hasTeams = cusor.getCount() > 0;
        cusor.close();
        return hasTeams;
    }

    /**
     * Maps every row with this message_id into MatchInfo the same way as getPendingMessages, but
     * fills fewer fields. League, season, attendance, country, stadium and duration stay unset
     * here.
     */
    public ArrayList<MatchInfo> getMessagesByMessageId(String messageId) {

        ArrayList<MatchInfo> messageList = new ArrayList<MatchInfo>();
        String selectQuery = "SELECT * FROM message WHERE message_id = ?";

        Cursor messageCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(messageId)});

        MatchInfo matchInfo;
        while (messageCursor.moveToNext()) {
            try {

                matchInfo = new MatchInfo();
                matchInfo.setMatchId(messageCursor.getString(messageCursor
                        .getColumnIndex("jid")));
                matchInfo.setHomeTeam(messageCursor.getString(messageCursor
                        .getColumnIndex("message")));
                matchInfo.setRound(messageCursor.getInt(messageCursor
                        .getColumnIndex("type")));
                matchInfo.setVenue(messageCursor.getString(messageCursor
                        .getColumnIndex("message_live_url")));
                matchInfo.setAwayTeam(messageCursor.getString(messageCursor
                        .getColumnIndex("message_id")));
                matchInfo.setTime(messageCursor.getString(messageCursor
                        .getColumnIndex("media_url")));
                matchInfo.setHomeScore(messageCursor.getInt(messageCursor
                        .getColumnIndex("message_status")));
                matchInfo.setTimestamp(messageCursor.getLong(messageCursor
                        .getColumnIndex("time")));
                matchInfo.setStatus(messageCursor.getString(messageCursor
                        .getColumnIndex("message_caption")));
                matchInfo.setAwayScore(messageCursor.getInt(messageCursor
                        .getColumnIndex("chattype")));
                matchInfo.setReferee(messageCursor.getString(messageCursor
                        .getColumnIndex("banternickname")));
                matchInfo.setLatitude(messageCursor.getDouble(messageCursor
                        .getColumnIndex("latitude")));
                matchInfo.setLongitude(messageCursor.getDouble(messageCursor
                        .getColumnIndex("longitude")));
                matchInfo.setCity(messageCursor.getString(messageCursor
                        .getColumnIndex("address")));
                matchInfo.setDate(messageCursor.getString(messageCursor
                        .getColumnIndex("message_thumb_live_url")));

                messageList.add(matchInfo);
            } catch (Exception e) {
            }
        }
        messageCursor.close();
        return messageList;
    }

    /**
     * Returns the status column of the contact with this jid, read through the provider. The last
     * row wins, and null is returned when there is no row or on an error.
     */
    public String getContactStatus(String contactno) {
        String status = null;
        try {
            Cursor cursor = context.getContentResolver().query(
                    ProviderContract.Contact.CONTENT_URI,
                    new String[]{"status"},
                    "jid=?",
                    new String[]{String.valueOf(contactno)}, null);

            while (cursor.moveToNext()) {
                status = cursor.getString(cursor
                        .getColumnIndex("status"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Collects the teamid of every myteam row with multicheck 1, across all categories and in
     * table order.
     */
    public ArrayList<Integer> getCheckedTeamIds() {
        ArrayList<Integer> teamIds = new ArrayList<Integer>();
        String selectQuery = "SELECT * FROM myteam WHERE multicheck == '1'";
        Cursor messageCursor = this.getReadableDatabase().rawQuery(selectQuery,
                null);
        while (messageCursor.moveToNext()) {
            int id = 0;
            try {
                id = messageCursor.getInt(messageCursor
                        .getColumnIndex("teamid"));
                teamIds.add(id);
            } catch (Exception e) {
            }
        }
        messageCursor.close();
        return teamIds;
    }

    /**
     * Returns 0 both for a message with status 0 and for an unknown message id, so callers cannot
     * tell the two apart from this result.
     */
    public int getMessageStatus(String messageId) {
        int mesageStatus = 0;

        String selectQuery = "SELECT message_status FROM message WHERE message_id=? LIMIT 1";

        Cursor contactCursor = getReadableDatabase().rawQuery(
                selectQuery, new String[]{String.valueOf(messageId)});
        while (contactCursor.moveToNext()) {
            mesageStatus = contactCursor.getInt(contactCursor
                    .getColumnIndex("message_status"));
        }
        contactCursor.close();
        return mesageStatus;
    }

    /**
     * Compares the total team count with the checked count, as isTeamCategoryComplete does but
     * across all categories. An empty myteam table gives 0 == 0, which is true.
     */
    public Boolean allTeamsChecked() {

        Cursor categoryCursor = this.getReadableDatabase().rawQuery(
                "SELECT * FROM myteam", null);

        Cursor checkedCusor = this.getReadableDatabase().rawQuery(
                "SELECT * FROM myteam WHERE multicheck == '1'", null);

        boolean allChecked = categoryCursor.getCount() == checkedCusor.getCount();
        categoryCursor.close();
        checkedCusor.close();
        return allChecked;

    }

    /**
     * Returns the profilephoto value of the contact, or 0 when there is no row.
     */
    public int getProfilePhoto(String jid) {
        int ispropic = 0;
        String selectQuery = "SELECT profilephoto FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            ispropic = contactCursor.getInt(contactCursor
                    .getColumnIndex("profilephoto"));
        }
        contactCursor.close();
        return ispropic;
    }

    /**
     * Builds a JSON array of objects of the form {"mobile": number} from the contacts with
     * contacttype 1. DISTINCT applies to the number and email pair, so one number stored with two
     * different emails appears twice.
     */
    public JSONArray getMobileContacts() {
        JSONArray contacts = new JSONArray();
        String selectQuery = "SELECT DISTINCT contactwithcc,email FROM contact WHERE contacttype = 1";
        Cursor contactcursor = this.getReadableDatabase().rawQuery(selectQuery,
                null);

        while (contactcursor.moveToNext()) {
            try {
                String contactWithCc = contactcursor.getString(contactcursor
                        .getColumnIndex("contactwithcc"));
                JSONObject contact = new JSONObject();
                contact.put("mobile", contactWithCc);

                // org.json removes a key when its value is put as null, so rows with a NULL
                // contactwithcc have no "mobile" key and are left out here.
                if (contact.has("mobile")) {
                    contacts.put(contact);
                }
            } catch (Exception e) {
            }
        }
        contactcursor.close();
        return contacts;
    }

    /**
     * Adds up the unread column over all conversations and returns the sum as a double. SUM over
     * an empty table is NULL rather than a number.
     */
    public double getTotalUnread() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT SUM(unread) FROM conversation", null);

        cursor.moveToFirst();
        double unread = cursor.getDouble(0);
        cursor.close();
        return unread;
    }

    /**
     * Reads the profilestatus column of the contact row. This is separate from the profilestatus
     * table used by getProfileStatuses.
     */
    public int getProfileStatus(String jid) {
        int status = 0;
        String selectQuery = "SELECT profilestatus FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            status = contactCursor.getInt(contactCursor
                    .getColumnIndex("profilestatus"));
        }
        contactCursor.close();
        return status;
    }

    /**
     * Counts group conversations (chattype 2) that have unread messages. Each conversation counts
     * once however many unread messages it holds; for example, three groups with 1, 4 and 0 unread
     * give 2.
     */
    public int getUnreadGroupCount() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT count(unread) FROM conversation WHERE unread > '0'"
                        + "  AND chattype = 2",
                null);

        cursor.moveToFirst();
        int unread = cursor.getInt(0);
        cursor.close();

        return unread;
    }

    /**
     * Counts the messages of one chat whose type is 2, 4, 6, 8, 10 or 12. The types are quoted, so
     * they are compared as text unless the column's affinity converts them.
     */
    public int getMessageCountForChat(String jid) {
        String selectQuery = "SELECT * FROM message WHERE jid=?"
                + " AND ( type= '2' OR type= '4' OR type= '6' OR type= '8' OR type= '10' OR type= '12' )";

        Cursor msgcursor = getReadableDatabase()
                .rawQuery(selectQuery, new String[]{String.valueOf(jid)});

        int count = msgcursor.getCount();
        msgcursor.close();
        return count;
    }

    /**
     * Runs only when the database file does not exist yet. It creates all ten tables at the
     * current schema, so columns added in onUpgrade must also exist in these table helpers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ContactTable.createTable(db);
        MessageTable.createTable(db);
        ContactRequestTable.createTable(db);
        ConversationTable.createTable(db);
        ProfileStatusTable.createTable(db);
        MyTeamTable.createTable(db);
        RoomUserTable.createTable(db);
        MessageStatusTable.createTable(db);
        BlockContactTable.createTable(db);
        MasterTeamCategoryTable.createTable(db);
    }

    /**
     * Brings an older database file up to the version given in the constructor. ALTER TABLE ADD
     * COLUMN fails if the column already exists, so each block must run only for files that lack
     * its columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A file from version 1 or 2 gets the contactwithcc column, the master team category table
        // and the two myteam columns. multicheck defaults to 1, so teams that already exist start
        // checked.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE contact ADD COLUMN contactwithcc TEXT");
            MasterTeamCategoryTable.createTable(db);
            db.execSQL("ALTER TABLE myteam ADD COLUMN categoryid INTEGER");
            db.execSQL("ALTER TABLE myteam ADD COLUMN multicheck INTEGER DEFAULT 1");
        }
        if (newVersion >= 3) {
            db.execSQL("ALTER TABLE contact ADD COLUMN fancount INTEGER DEFAULT 0");
        }
    }

    /**
     * Counts the conversations of chattype 1 or 4 that have unread messages. Together with
     * getUnreadGroupCount, this splits unread conversations by chattype.
     */
    public int getUnreadCountFiltered() {
        Cursor cursor = getReadableDatabase()
                .rawQuery(
                        "SELECT count(unread) FROM conversation WHERE unread > '0' "
                                + " AND (chattype = 4 OR chattype = 1)", null);

        cursor.moveToFirst();
        int unread = cursor.getInt(0);
        cursor.close();

        return unread;
    }

    /**
     * Returns the blocked value for jid, or 0 with no row. There is no LIMIT here, so if jid
     * repeats, the last row read wins.
     */
    public int getBlocked(String jid) {
        int blocked = 0;
        String selectQuery = "SELECT blocked FROM contact WHERE jid=?";
        Cursor contactCursor = getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            blocked = contactCursor.getInt(contactCursor
                    .getColumnIndex("blocked"));
        }
        contactCursor.close();
        return blocked;
    }

    /**
     * Returns blockedtime as a long for the contact, or 0 when there is no row. If jid repeats,
     * the last row wins.
     */
    public long getBlockedTime(String jid) {
        long blocked = 0;
        String selectQuery = "SELECT blockedtime FROM contact WHERE jid=?";
        Cursor contactCursor = getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            blocked = contactCursor.getLong(contactCursor
                    .getColumnIndex("blockedtime"));
        }
        contactCursor.close();
        return blocked;
    }

    /**
     * Deletes every message through the provider and resets every conversation with the same
     * values deleteContact uses, keeping the conversation rows.
     */
    public void clearMessagesAndConversations() {
        context.getContentResolver().delete(
                ProviderContract.Message.CONTENT_URI, null, null);
        context.getContentResolver().update(
                ProviderContract.Conversation.CONTENT_URI,
                ConversationTable.latestMessage("", System.currentTimeMillis(),
                        false, 6), null, null);
    }

    /**
     * Returns unblockedtime as a long for the contact, or 0 when there is no row.
     */
    public long getUnblockedTime(String jid) {
        long unblocked = 0;
        String selectQuery = "SELECT unblockedtime FROM contact WHERE jid=?";
        Cursor contactCursor = getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            unblocked = contactCursor.getLong(contactCursor
                    .getColumnIndex("unblockedtime"));
        }
        contactCursor.close();
        return unblocked;
    }

    /**
     * Deletes all conversations and all messages through the provider, so, unlike
     * clearMessagesAndConversations, no conversation rows are left.
     */
    public void clearRooms() {
        context.getContentResolver().delete(
                ProviderContract.Conversation.CONTENT_URI, null, null);
        context.getContentResolver().delete(
                ProviderContract.Message.CONTENT_URI, null, null);
    }

    /**
     * Returns the mute value for jid, or 0 when there is no row. If jid repeats, the last row
     * wins.
     */
    public int getMute(String jid) {
        int mute = 0;
        String selectQuery = "SELECT mute FROM contact WHERE jid=?";
        Cursor contactCursor = getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            mute = contactCursor.getInt(contactCursor
                    .getColumnIndex("mute"));
        }
        contactCursor.close();
        return mute;
    }

    /**
     * Returns the contacttype of the contact, or 0 when there is no row. Several other queries
     * here filter on contacttype 1.
     */
    public int getContactType(String jid) {
        int type = 0;
        String selectQuery = "SELECT contacttype FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            type = contactCursor.getInt(contactCursor
                    .getColumnIndex("contacttype"));
        }
        contactCursor.close();
        return type;
    }

    /**
     * Returns the nickname of the contact row, or null when there is no row or the column holds
     * NULL.
     */
    public String getNickname(String jid) {
        String nickname = null;
        String selectQuery = "SELECT nickname FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            nickname = contactCursor.getString(contactCursor
                    .getColumnIndex("nickname"));

        }
        contactCursor.close();
        return nickname;
    }

    /**
     * Returns share_info for the contact, or 0 when there is no row. getContacts copies the same
     * column into gravity.
     */
    public int getShareInfo(String jid) {
        int shareinfo = 0;
        String selectQuery = "SELECT share_info FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            shareinfo = contactCursor.getInt(contactCursor
                    .getColumnIndex("share_info"));
        }
        contactCursor.close();
        return shareinfo;
    }

    /**
     * Returns the stored avatar string of the contact, or null.
     */
    public String getAvatar(String jid) {
        String avatar = null;
        String selectQuery = "SELECT avatar FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            avatar = contactCursor.getString(contactCursor
                    .getColumnIndex("avatar"));
        }
        contactCursor.close();
        return avatar;
    }

    /**
     * Looks the nickname up by userjid alone, so when the user sits in several rooms it comes from
     * whichever row SQLite returns first.
     */
    public String getRoomUserNickname(String jid) {
        String nickname = null;
        String selectQuery = "SELECT nickname FROM roomuser WHERE userjid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            nickname = contactCursor.getString(contactCursor
                    .getColumnIndex("nickname"));

        }
        contactCursor.close();
        return nickname;
    }

    /**
     * Returns the raw isadmin integer of the contact row, or 0. The room queries instead turn this
     * column into a boolean with == 1.
     */
    public int isAdmin(String jid) {
        int admin = 0;
        String selectQuery = "SELECT isadmin FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            admin = contactCursor.getInt(contactCursor
                    .getColumnIndex("isadmin"));
        }
        contactCursor.close();
        return admin;
    }

    /**
     * Integer form of isChatAvailable. It returns the stored value as it is, or 0 when no row
     * exists.
     */
    public int getChatAvailable(String jid) {
        int chat_avail = 0;
        String selectQuery = "SELECT ischatavailable FROM contact WHERE jid=? LIMIT 1";
        Cursor contactCursor = this.getReadableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(jid)});
        while (contactCursor.moveToNext()) {
            chat_avail = contactCursor.getInt(contactCursor
                    .getColumnIndex("ischatavailable"));
        }
        contactCursor.close();
        return chat_avail;
    }

    private static final String TAG = "c";
    /**
     * The shared helper built by getInstance. It lives for the whole process, and nothing here
     * closes it.
     */
    private static DatabaseHelper instance;
    /**
     * Used for content resolver queries and updates, for the stored username, and for permission
     * checks. Through getInstance this is the application context.
     */
    private Context context;

}
