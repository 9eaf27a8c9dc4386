package com.dorvatec.footballfan;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test side: the phone's contacts provider, which Robolectric lacks. Contacts are added as an app
 * adds them (a raw contact with a name row and a phone row); it answers the queries the app makes
 * (contacts, phones of a contact, phone lookup by number) and notifies the contacts URI on a
 * change. Register it with Robolectric.setupContentProvider(PhoneBookProvider.class,
 * ContactsContract.AUTHORITY).
 */
public class PhoneBookProvider extends ContentProvider {

    private final Map<Long, String[]> contacts = new LinkedHashMap<>();

    /**
     * Adds a contact with one mobile number through the resolver.
     */
    public static void add(ContentResolver resolver, String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            long id = contacts.size() + 1;
            contacts.put(id, new String[2]);
            return ContentUris.withAppendedId(uri, id);
        }
        String[] contact = contacts.get(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            contact[0] = values.getAsString(StructuredName.DISPLAY_NAME);
        } else {
            contact[1] = values.getAsString(Phone.NUMBER);
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
        return uri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            for (String[] contact : contacts.values()) {
                if (contact[1] != null && PhoneNumberUtils.compare(contact[1], uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{contact[0]});
                }
            }
            return cursor;
        }
        if (uri.equals(Phone.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            String[] contact = contacts.get(Long.parseLong(selectionArgs[0]));
            if (contact != null && contact[1] != null) {
                cursor.addRow(new Object[]{selectionArgs[0], contact[0], contact[1]});
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        for (Map.Entry<Long, String[]> contact : contacts.entrySet()) {
            cursor.addRow(new Object[]{contact.getKey(), contact.getValue()[0], contact.getValue()[1] != null ? 1 : 0});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
