/*
 * Content provider that exposes ten SQLite tables through one authority, each addressable as a
 * whole table or as a single row by numeric id. Every call maps its URI to a table through the
 * UriMatcher built in the constructor, then runs the matching SQLiteDatabase operation on the
 * helper set in onCreate. Deletes, inserts and updates notify the content resolver, so cursors
 * from query, which are registered on their URI, can refresh. Each switch throws
 * IllegalArgumentException for an unmatched URI. applyBatch wraps a list of operations in one
 * database transaction.
 */
package com.dorvatec.footballfan.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;

import java.util.ArrayList;

public class DatabaseContentProvider extends ContentProvider {
    /**
     * Maps URIs to integer codes: odd codes are whole tables, and the next even code is the same
     * table with a numeric id appended; for example, message is 5 and message/42 is 6.
     */
    private final UriMatcher uriMatcher;
    /**
     * Set in onCreate; every operation gets its database from here.
     */
    private DatabaseHelper dbHelper;

    public DatabaseContentProvider() {
        // NO_MATCH makes match() return -1 for unregistered URIs, which lands in each switch's
        // default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches only digits, so an item URI carries a numeric id that the item
        // cases can bind or parse.
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "contact", 1);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "contact/#", 2);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "contactrequest", 3);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "contactrequest/#", 4);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "message", 5);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "message/#", 6);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "conversation", 7);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "conversation/#", 8);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "myteam", 9);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "myteam/#", 10);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "roomuser", 11);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "roomuser/#", 12);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "messagestatus", 13);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "messagestatus/#", 14);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "blockcontact", 15);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "blockcontact/#", 16);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "profilestatus", 17);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "profilestatus/#", 18);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "masterteamcategory", 19);
        uriMatcher.addURI("com.dorvatec.footballfan.provider", "masterteamcategory/#", 20);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        // super.applyBatch runs each operation, in order, through this provider's insert, update
        // or delete.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // Success is marked only after every operation has been applied. An exception skips
            // this line, so endTransaction rolls the whole batch back.
            database.setTransactionSuccessful();
            return results;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return null;
        } finally {
            // endTransaction always runs, and it commits only if setTransactionSuccessful was
            // reached.
            database.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;
        // Only whole-table codes are accepted, so every matching row in that table is removed; an
        // item URI such as contact/7 falls to default and throws.
        switch (uriMatcher.match(uri)) {
            case 1: {  // delete from all "contact"
                table = "contact";
                break;
            }
            case 3: {   // delete from all "contactrequest"
                table = "contactrequest";
                break;
            }
            case 5: {   // delete from all "message"
                table = "message";
                break;
            }
            case 7: {   // delete from all "conversation"
                table = "conversation";
                break;
            }
            case 9: {   // delete from all "myteam"
                table = "myteam";
                break;
            }
            case 11: {   // delete from all "roomuser"
                table = "roomuser";
                break;
            }
            case 13: {   // delete from all "messagestatus"
                table = "messagestatus";
                break;
            }
            case 15: {   // delete from all "blockcontact"
                table = "blockcontact";
                break;
            }
            case 17: {   // delete from all "profilestatus"
                table = "profilestatus";
                break;
            }
            case 19: {   // delete from all "masterteamcategory"
                table = "masterteamcategory";
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The table is chosen before the database is opened, so an unknown URI throws without
        // touching it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection deletes every row, and SQLite's count of removed rows is returned
        // unchanged.
        int count = db.delete(table, selection, selectionArgs);
        // Observers of the given URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Answers from the URI alone without opening the database, and throws for anything the matcher
     * doesn't know.
     */
    @Override
    public String getType(Uri uri) {
        // Return a string that identifies the MIME type
        // for a Content Provider URI
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.contact";
            case 2:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.contact";
            case 3:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.contactrequest";
            case 4:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.contactrequest";
            case 5:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.message";
            case 6:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.message";
            case 7:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.conversation";
            case 8:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.conversation";
            case 9:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.myteam";
            case 10:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.myteam";
            case 11:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.roomuser";
            case 12:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.roomuser";
            case 13:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.messagestatus";
            case 14:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.messagestatus";
            case 15:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.blockcontact";
            case 16:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.blockcontact";
            case 17:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.profilestatus";
            case 18:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.profilestatus";
            case 19:
                return "vnd.android.cursor.dir/vnd.com.mstr.footballfan.provider.masterteamcategory";
            case 20:
                return "vnd.android.cursor.item/vnd.com.mstr.footballfan.provider.masterteamcategory";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Adds one row through a whole-table URI and returns the item URI for it; row URIs are not
     * accepted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Unlike delete and update, this opens the writable database before the URI is checked.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        Uri content;
        // Each accepted code selects the table and the contract URI that the new row's id is
        // appended to.
        switch (uriMatcher.match(uri)) {
            case 1: {//insert into contact
                table = "contact";
                content = ProviderContract.Contact.CONTENT_URI;
                break;
            }
            case 3: {//insert into contactrequest
                table = "contactrequest";
                content = ProviderContract.ContactRequest.CONTENT_URI;
                break;
            }
            case 5: {//insert into message
                table = "message";
                content = ProviderContract.Message.CONTENT_URI;
                break;
            }
            case 7: {//insert into conversation
                table = "conversation";
                content = ProviderContract.Conversation.CONTENT_URI;
                break;
            }
            case 9: {//insert into myteam
                table = "myteam";
                content = ProviderContract.MyTeam.CONTENT_URI;
                break;
            }
            case 11: {//insert into roomuser
                table = "roomuser";
                content = ProviderContract.RoomUser.CONTENT_URI;
                break;
            }

            case 13: {//insert into messagestatus
                table = "messagestatus";
                content = ProviderContract.MessageStatus.CONTENT_URI;
                break;
            }

            case 15: {//insert into blockcontact
                table = "blockcontact";
                content = ProviderContract.BlockContact.CONTENT_URI;
                break;
            }
            case 17: {//insert into profilestatus
                table = "profilestatus";
                content = ProviderContract.ProfileStatus.CONTENT_URI;
                break;
            }
            case 19: {//insert into masterteamcategory
                table = "masterteamcategory";
                content = ProviderContract.MasterTeamCategory.CONTENT_URI;
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // With a null nullColumnHack, an empty ContentValues makes SQLite reject the insert;
        // insert returns -1 on any failure, and that case reaches the throw below.
        long row = db.insert(table, null, values);
        if (row > 0) {
            // The result is the contract URI plus the new rowid; for example, row 15 in message
            // gives the message contract URI with /15 appended. That item URI, not the one passed
            // in, is what observers are told about.
            Uri uri_ = ContentUris.withAppendedId(content, row);
            getContext().getContentResolver().notifyChange(uri_, null);
            return uri_;
        }
        // Failure surfaces as SQLException rather than as a null return.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // The platform calls onCreate before any other provider method, so dbHelper is set before
        // query, insert, update, delete or applyBatch use it; returning true reports that the
        // provider loaded.
        dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * Returns a cursor the caller must close. The default sort order applies only when sortOrder
     * is null; an empty string is kept as given.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        String table;
        // Item cases replace any caller selection and selectionArgs with an _id match on the URI's
        // last segment; for example, conversation/42 becomes _id=? with {"42"}, and the caller's
        // own filter is discarded.
        switch (uriMatcher.match(uri)) {
            case 1: {//all from contact
                table = "contact";
                // COLLATE LOCALIZED orders nicknames by the device locale's rules, and like every
                // default below it applies only when the caller gives no order.
                sortOrder = (sortOrder == null) ? "nickname COLLATE LOCALIZED ASC" : sortOrder;
                break;
            }

            case 2: {//only certain person
                table = "contact";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "nickname COLLATE LOCALIZED ASC" : sortOrder;
                break;
            }
            case 3: {//all from contactrequest
                table = "contactrequest";
                // Most tables default to newest id first; messages default to oldest first.
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 4: {//only certain contactrequest
                table = "contactrequest";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 5: {//Select all from message
                table = "message";
                sortOrder = (sortOrder == null) ? "_id ASC" : sortOrder;
                break;
            }

            case 6: {//Select CertaIn from message
                table = "message";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "_id ASC" : sortOrder;
                break;
            }

            case 7: {//Selects all from conversation
                table = "conversation";
                // Conversations default to the time column, latest first, rather than to _id.
                sortOrder = (sortOrder == null) ? "time DESC" : sortOrder;
                break;
            }

            case 8: {//Select CertaIn conversation
                table = "conversation";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "time DESC" : sortOrder;
                break;
            }

            case 9: {//Select All from myteam
                table = "myteam";
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 10: {//Select CertaIn myteam
                table = "myteam";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 11: {//Select All from roomuser
                table = "roomuser";
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 12: {//Select CertaIn roomuser
                table = "roomuser";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 13: {//Select All from messagestatus
                table = "messagestatus";
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 14: {//Select CertaIn messagestatus
                table = "messagestatus";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 15: {//Select All from blockcontact
                table = "blockcontact";
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 16: {//Select CertaIn blockcontact
                table = "blockcontact";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }
            case 17: {//Select All from profilestatus
                table = "profilestatus";
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 18: {//Select CertaIn profilestatus
                table = "profilestatus";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }
            case 19: {//Select All from masterteamcategory
                table = "masterteamcategory";
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }

            case 20: {//Select CertaIn masterteamcategory
                table = "masterteamcategory";
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                sortOrder = (sortOrder == null) ? "_id DESC" : sortOrder;
                break;
            }
            default:
                // Any unmatched URI ends here, including one whose id segment is not numeric.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reads use the readable database; a null projection returns every column, and no grouping
        // is applied.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Registering the URI lets observers of this cursor hear the notifyChange calls that
        // writes make, so they can re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns the number of rows SQLite changed, which is 0 when the id or the selection matches
     * nothing.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table;
        // contact is accepted only as a whole table and message only as a single row; the other
        // eight tables take both forms, and anything else throws.
        switch (uriMatcher.match(uri)) {
            case 1: {//Updates contact
                table = "contact";
                break;
            }
            case 3: {//Updates contactrequest
                table = "contactrequest";
                break;
            }
            case 4: {//Updates certain contactrequest
                table = "contactrequest";
                // Item updates AND the row id onto any caller selection instead of replacing it;
                // for example, contactrequest/9 with selection "seen=0" becomes "(_id = 9) AND
                // (seen=0)", and with no selection it is just "_id = 9".
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            case 6: {//Updata certain message
                table = "message";
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            case 7: {//UpdatEs conversation
                table = "conversation";
                break;
            }
            case 8: {//Updates certAin conversation
                table = "conversation";
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            case 9: {//Updates myteam
                table = "myteam";
                break;
            }
            case 10: {//Updates myteam
                table = "myteam";
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            case 11: {//Updates roomuser
                table = "roomuser";
                break;
            }
            case 12: {//Updates certain roomuser
                table = "roomuser";
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            case 13: {//Updates messagestatus
                table = "messagestatus";
                break;
            }
            case 14: {//Updates certain messagestatus
                table = "messagestatus";
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            case 15: {//Updates blockcontact
                table = "blockcontact";
                break;
            }
            case 16: {//Updates certain blockcontact
                table = "blockcontact";
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            case 17: {//Updates profilestatus
                table = "profilestatus";
                break;
            }
            case 18: {//Updates certain profilestatus
                table = "profilestatus";
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            case 19: {//Updates masterteamcategory
                table = "masterteamcategory";
                break;
            }
            case 20: {//Updates masterteamcategory
                table = "masterteamcategory";
                selection = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                        selection);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // A null selection on a whole-table URI updates every row; selectionArgs bind only to ?
        // placeholders in the caller's part, since the id is written into the SQL as a literal.
        final int count = db.update(table, values, selection, selectionArgs);
        // As in delete, the URI passed in is notified whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
