package com.dorvatec.footballfan.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorvatec.footballfan.database.BlockContactTable;
import com.dorvatec.footballfan.database.ContactTable;
import com.dorvatec.footballfan.database.ConversationTable;
import com.dorvatec.footballfan.database.MessageStatusTable;
import com.dorvatec.footballfan.database.MyTeamTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.database.RoomUserTable;

import java.util.ArrayList;

/**
 * Writes to the local tables through the content provider, so cursors open on them are notified.
 * The operations of one call go to the provider as one batch, which it applies in a single
 * transaction. Values always travel as selection arguments, never inside the SQL text.
 */
public class ContactProviderBatch {

    // *** contact ***//

    /**
     * Inserts a whole contact row. Callers check first that the jid is not stored yet, because
     * nothing in the table keeps jids unique.
     */
    public static void insertContactProfile(Context context, String jid, String nickname,
                                            String status, int hasApp, int contactType,
                                            int isChatAvailable, int isAdmin, String contactNo,
                                            int canJoin, int myTeam, int opponentTeam,
                                            String banterNickname, int shareInfo, int blocked,
                                            int mute, String avatar, int isMyContact,
                                            String contactWithCc, int fanCount) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(ProviderContract.Contact.CONTENT_URI)
                .withValues(ContactTable.fullContact(jid, nickname, status, hasApp, contactType,
                        isChatAvailable, isAdmin, contactNo, canJoin, myTeam, opponentTeam,
                        banterNickname, shareInfo, blocked, mute, avatar, isMyContact,
                        contactWithCc, fanCount))
                .build());
        applyBatch(context, operations);
    }

    /**
     * Drops the phone-book row (hasapp 0) kept for a number, once the app user with that number
     * has a row of its own.
     */
    public static void deleteContact(Context context, String contactWithCc) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(ProviderContract.Contact.CONTENT_URI)
                .withSelection("contactwithcc=? AND hasapp=0", new String[]{contactWithCc})
                .build());
        applyBatch(context, operations);
    }

    /**
     * Refreshes the profile columns of a contact; team, block, mute, type and admin columns keep
     * their values.
     */
    public static void updateContactRecord(Context context, String jid, String nickname,
                                           String status, int hasApp, String banterNickname,
                                           int shareInfo, String avatar, String contactWithCc) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.contactSummary(jid, nickname, status, hasApp, banterNickname,
                        shareInfo, avatar, contactWithCc),
                "jid=?", jid);
    }

    /**
     * Sets the nickname of every row stored for this number, e.g. to the name in the phone book.
     */
    public static void updateContactStatus(Context context, String nickname, String contactWithCc) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.nicknameValues(nickname), "contactwithcc=?", contactWithCc);
    }

    public static void updateContactByCc(Context context, String nickname, int shareInfo,
                                         String contactWithCc) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.nicknameShareInfo(nickname, shareInfo), "contactwithcc=?", contactWithCc);
    }

    /**
     * Presence update: only the text status and the avatar change.
     */
    public static void updateContactInfo(Context context, String jid, String status, String avatar) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.statusAvatar(status, avatar), "jid=?", jid);
    }

    public static void updateContactDetails(Context context, String jid, String status,
                                            int profilePhoto, int profileStatus, int lastSeen,
                                            int readReceipt, String avatar) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.presenceValues(status, profilePhoto, profileStatus, lastSeen,
                        readReceipt, avatar),
                "jid=?", jid);
    }

    /**
     * blocked is 1 or 0; both times are written on every call.
     */
    public static void updateContactTimes(Context context, String jid, int blocked,
                                          long blockedTime, long unblockedTime) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.blockValues(blocked, blockedTime, unblockedTime), "jid=?", jid);
    }

    /**
     * "ischatavailable" of a room: 1 while the room is open, 2 once it is closed.
     */
    public static void updateContactBit(Context context, String jid, int isChatAvailable) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.chatAvailable(isChatAvailable), "jid=?", jid);
    }

    /**
     * "share_info": 1 when the contact's details may be shown.
     */
    public static void updateContactEnabled(Context context, String jid, int shareInfo) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.shareInfo(shareInfo), "jid=?", jid);
    }

    /**
     * "mute": 1 silences the contact's notifications, 0 turns them back on.
     */
    public static void updateContactFlag(Context context, String jid, int mute) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.muteValues(mute), "jid=?", jid);
    }

    /**
     * "canjoin" of a room: 1 when the user may join it again, 2 when not.
     */
    public static void updateContactLevel(Context context, String jid, int canJoin) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.canJoin(canJoin), "jid=?", jid);
    }

    /**
     * "ismycontact": 1 when the jid is in the phone book, 0 when it is not.
     */
    public static void updateContactMode(Context context, String jid, int isMyContact) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.myContact(isMyContact), "jid=?", jid);
    }

    public static void updateFanCount(Context context, String jid, int fanCount) {
        update(context, ProviderContract.Contact.CONTENT_URI,
                ContactTable.fanCount(fanCount), "jid=?", jid);
    }

    /**
     * Writes the two teams of a room to its contact row and to its conversation, where the jid is
     * kept in "name".
     */
    public static void updateFanStats(Context context, String jid, int myTeam, int opponentTeam) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newUpdate(ProviderContract.Contact.CONTENT_URI)
                .withValues(ContactTable.teamValues(myTeam, opponentTeam))
                .withSelection("jid=?", new String[]{jid})
                .build());
        operations.add(ContentProviderOperation.newUpdate(ProviderContract.Conversation.CONTENT_URI)
                .withValues(ConversationTable.teamValues(myTeam, opponentTeam))
                .withSelection("name=?", new String[]{jid})
                .build());
        applyBatch(context, operations);
    }

    /**
     * A room's new name (its subject) goes to the contact row and to the conversation alike.
     */
    public static void updateTeamName(Context context, String jid, String name) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newUpdate(ProviderContract.Contact.CONTENT_URI)
                .withValues(ContactTable.nicknameValues(name))
                .withSelection("jid=?", new String[]{jid})
                .build());
        operations.add(ContentProviderOperation.newUpdate(ProviderContract.Conversation.CONTENT_URI)
                .withValues(ConversationTable.nicknameValues(name))
                .withSelection("name=?", new String[]{jid})
                .build());
        applyBatch(context, operations);
    }

    // *** myteam ***//

    public static void updateTeamInfo(Context context, String teamId, String teamLogo) {
        update(context, ProviderContract.MyTeam.CONTENT_URI,
                MyTeamTable.teamLogo(teamLogo), "teamid=?", teamId);
    }

    // *** roomuser ***//

    /**
     * Updates the member row of userJid in the room when there is one, and inserts it otherwise.
     */
    public static void upsertRoomUser(Context context, String roomId, String nickname,
                                      String userJid, int teamId, int profilePhoto,
                                      int profileStatus, int lastSeen, int readReceipt,
                                      String status, String avatar, boolean isAdmin, String email,
                                      String contactNo, int userStatus) {
        ContentValues values = RoomUserTable.roomUser(roomId, nickname, userJid, teamId,
                profilePhoto, profileStatus, lastSeen, readReceipt, status, avatar, isAdmin, email,
                contactNo, userStatus);
        String selection = "roomid=? AND userjid=?";
        String[] selectionArgs = new String[]{roomId, userJid};

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (exists(context, ProviderContract.RoomUser.CONTENT_URI, selection, selectionArgs)) {
            operations.add(ContentProviderOperation.newUpdate(ProviderContract.RoomUser.CONTENT_URI)
                    .withValues(values)
                    .withSelection(selection, selectionArgs)
                    .build());
        } else {
            operations.add(ContentProviderOperation.newInsert(ProviderContract.RoomUser.CONTENT_URI)
                    .withValues(values)
                    .build());
        }
        applyBatch(context, operations);
    }

    /**
     * "userstatus" of one member: 1 active, 2 inactive, 3 blocked.
     */
    public static void updateRoomUserFlag(Context context, String roomId, String userJid,
                                          int userStatus) {
        update(context, ProviderContract.RoomUser.CONTENT_URI,
                RoomUserTable.userStatus(userStatus), "roomid=? AND userjid=?", roomId, userJid);
    }

    /**
     * Presence of the user in every room it belongs to.
     */
    public static void updateRoomUserDetails(Context context, String userJid, String status,
                                             int profilePhoto, int profileStatus, int lastSeen,
                                             int readReceipt, String avatar) {
        update(context, ProviderContract.RoomUser.CONTENT_URI,
                RoomUserTable.userPresence(status, profilePhoto, profileStatus, lastSeen,
                        readReceipt, avatar),
                "userjid=?", userJid);
    }

    /**
     * Removes all members of a closed room.
     */
    public static void deleteRoom(Context context, String roomId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(ProviderContract.RoomUser.CONTENT_URI)
                .withSelection("roomid=?", new String[]{roomId})
                .build());
        applyBatch(context, operations);
    }

    public static void deleteRoomUser(Context context, String roomId, String userJid) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(ProviderContract.RoomUser.CONTENT_URI)
                .withSelection("roomid=? AND userjid=?", new String[]{roomId, userJid})
                .build());
        applyBatch(context, operations);
    }

    // *** blockcontact ***//

    /**
     * Records that jid is blocked in the room roomJid; a one-to-one block passes the contact's
     * jid as both. An existing row for the pair gets the new type and room name.
     */
    public static void upsertRoomMember(Context context, String roomJid, String jid,
                                        int contactType, String roomName) {
        String selection = "jid=? AND roomjid=?";
        String[] selectionArgs = new String[]{jid, roomJid};

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (exists(context, ProviderContract.BlockContact.CONTENT_URI, selection, selectionArgs)) {
            operations.add(ContentProviderOperation.newUpdate(ProviderContract.BlockContact.CONTENT_URI)
                    .withValues(BlockContactTable.createContactTypeValues(contactType, roomName))
                    .withSelection(selection, selectionArgs)
                    .build());
        } else {
            operations.add(ContentProviderOperation.newInsert(ProviderContract.BlockContact.CONTENT_URI)
                    .withValues(BlockContactTable.createBlockContactValues(jid, contactType,
                            roomJid, roomName))
                    .build());
        }
        applyBatch(context, operations);
    }

    /**
     * Unblock: drops the row that upsertRoomMember wrote for the same room, jid and type.
     */
    public static void removeRoomMember(Context context, String roomJid, String jid,
                                        int contactType) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(ProviderContract.BlockContact.CONTENT_URI)
                .withSelection("roomjid=? AND jid=? AND contacttype=?",
                        new String[]{roomJid, jid, String.valueOf(contactType)})
                .build());
        applyBatch(context, operations);
    }

    // *** messagestatus ***//

    /**
     * Adds the per-recipient status row of a sent message, unless that recipient already has one.
     */
    public static void insertMessageIfAbsent(Context context, String jid, String messageId,
                                             int messageStatus) {
        if (exists(context, ProviderContract.MessageStatus.CONTENT_URI,
                "messageid=? AND jid=?", new String[]{messageId, jid})) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(ProviderContract.MessageStatus.CONTENT_URI)
                .withValues(MessageStatusTable.messageStatusWithIds(messageId, jid, messageStatus))
                .build());
        applyBatch(context, operations);
    }

    /**
     * Sets the status of the message for all of its recipients.
     */
    public static void updateMessageStatus(Context context, String messageId, int messageStatus) {
        update(context, ProviderContract.MessageStatus.CONTENT_URI,
                MessageStatusTable.messageStatus(messageStatus), "messageid=?", messageId);
    }

    // *** helpers ***//

    private static void update(Context context, Uri uri, ContentValues values, String selection,
                               String... selectionArgs) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newUpdate(uri)
                .withValues(values)
                .withSelection(selection, selectionArgs)
                .build());
        applyBatch(context, operations);
    }

    private static boolean exists(Context context, Uri uri, String selection,
                                  String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection,
                selectionArgs, null);
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * A failed batch is logged and leaves the tables as they were.
     */
    private static void applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        try {
            context.getContentResolver().applyBatch("com.dorvatec.footballfan.provider", operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
