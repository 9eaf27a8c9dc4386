/*
 * Reacts to changes in the device address book by reading the last row of the contacts table and
 * normalising each of that contact's phone numbers to an international form. It then inserts or
 * updates the number through ContactProviderBatch. Next it uploads the whole stored mobile contact
 * list to the "synccontacts" API, and for each account the server returns it adds a roster entry
 * and writes or refreshes a local profile. Roster entries that no longer resolve to a local
 * display name are then rejected and given mode 0. That work needs READ_CONTACTS and a non-empty
 * contacts table, while the blocked-user sync at the end runs on both paths unless an earlier step
 * throws.
 */
package com.dorvatec.footballfan.service;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.xmpp.RosterManager;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.jivesoftware.smack.RosterEntry;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Callbacks arrive on the Handler given to the constructor, so all the database and network work
 * below runs on that handler's thread.
 */
public class ContactsObserver extends ContentObserver {
    private Context context;
    /**
     * XmppManager singleton, used both for the API request and for adding roster items and
     * contacts.
     */
    private XmppManager dataStore;
    /**
     * Roster wrapper taken from dataStore once; the pruning loop at the end reads and rejects
     * entries through it.
     */
    private RosterManager rosterHelper;

    /**
     * Resolves the XMPP singleton and its roster a single time; every later onChange call reuses
     * both.
     */
    ContactsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
        dataStore = XmppManager.getInstance(this.context);
        rosterHelper = dataStore.getRoster();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Changes caused by this observer itself are ignored, so only external edits start a
        // resync.
        if (selfChange) {
            return;
        }
        try {

            // Without READ_CONTACTS the contact import, server sync and roster pruning are all
            // skipped, but syncBlockedUsers below still runs.
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                ContentResolver cr = context.getContentResolver();
                // Queries every contact with no sort order; only the row the cursor lands on after
                // moveToLast is imported.
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                try {


                // A null cursor counts as zero rows, which skips the import, the server sync and
                // the roster pruning alike.
                if ((cur != null ? cur.getCount() : 0) > 0) {

                    // Only the last row is imported, not the whole table, so a change to any other
                    // contact is not re-read here.
                    cur.moveToLast();
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String num = null;
                    // HAS_PHONE_NUMBER is read as text and parsed; a contact without a number goes
                    // straight to the server sync.
                    if (Integer.parseInt(cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // One row per phone number of that contact, so a contact with two numbers
                        // runs the loop twice and num ends up holding the last one.
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);

                        if (pCur != null) {
                            try {
                            while (pCur.moveToNext()) {
                                String name = pCur.getString(pCur.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String phoneNo = pCur.getString(pCur.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Strips formatting so only digits and a possible leading "+"
                                // remain, e.g. "(012) 345-678" becomes "012345678".
                                num = phoneNo.replace("-", "")
                                        .replace(" ", "")
                                        .replace("(", "")
                                        .replace(")", "")
                                        .trim();

                                String cc = "+" + AppPreferences.getCountryCode(context);
                                String fmc = null;
                                // Builds the international form fmc. A leading "+" is kept, "00"
                                // is turned into "+", a single leading "0" is replaced by the
                                // stored country code, and anything else gets the country code
                                // prefixed. With country code 91, both "012345678" and "12345678"
                                // give "+9112345678".
                                if (num.startsWith("+")) {
                                    fmc = num;
                                } else if (num.startsWith("00")) {
                                    fmc = "+" + num.substring(2);
                                } else if (num.startsWith("0")) {
                                    String msisdn = num.substring(1);
                                    fmc = cc + msisdn;
                                } else {
                                    fmc = cc + num;
                                }


                                // fmc is the lookup key. A new number is inserted with an id built
                                // from the normalised num, while a known one only has its name
                                // refreshed.
                                if (!new DatabaseHelper(context).hasContactByCc(fmc)) {
                                    ContactProviderBatch.insertContactProfile(context
                                            , num + "@chat.service.example"
                                            , name
                                            , ""
                                            , 0
                                            , 1
                                            , 1
                                            , 2
                                            , (num)
                                            , 1
                                            , 0
                                            , 0
                                            , null
                                            , 1
                                            , 0
                                            , 0
                                            , null
                                            , 1
                                            , fmc
                                            , 0);

                                } else {
                                    ContactProviderBatch.updateContactByCc(context, name, 1, fmc);
                                }
                            }
                            } finally {
                                // Closed even when an insert or update throws, before the outer
                                // cursor is released.
                                pCur.close();
                            }
                        }

                    }
                    // Closed early on purpose; the finally block below checks isClosed, so the
                    // cursor is not closed twice.
                    cur.close();

                    try {
                        JSONObject obj = new JSONObject();
                        // Uploads every stored mobile contact, not only the one imported above,
                        // together with the account's username.
                        obj.put("Contact", DatabaseHelper.getInstance(context).getMobileContacts());
                        obj.put("username", AppPreferences.getUsername(context));
                        XmppManager manager = XmppManager.getInstance(context);
                        JSONObject response = manager.sendApiRequest("synccontacts", obj);
                        // A missing or false success flag leaves local data untouched, and the
                        // roster pruning below still runs.
                        if (response.optBoolean("success")) {
                            // delete all non application contacts
                            DatabaseHelper.getInstance(context).deleteNonAppContacts();
                            // Each element is read for jid, name, nickname, mobile, mobilewithcc,
                            // status, banternickname and avatar.
                            JSONArray array = response.optJSONArray("responseData");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.optJSONObject(i);
                                String jid = data.optString("jid");
                                String nickname = data.optString("name");
                                String mobilewithcc = data.optString("mobilewithcc");
                                String mobile = data.optString("mobile");
                                // Entries without a country-coded number are skipped, because that
                                // value is the key for the later update and delete calls.
                                if (mobilewithcc == null || mobilewithcc.equals("")) {
                                    continue;
                                }

                                // Treated as new only when neither the jid nor the jid-and-number
                                // pair is stored; otherwise the existing record is updated.
                                if (!new DatabaseHelper(context).hasContact(jid) && !new DatabaseHelper(context).isContactPresent(jid, mobilewithcc)) {


                                    // Roster failures are only logged, so the local profile is
                                    // still written.
                                    try {
                                        dataStore.addRosterItem(jid, data.optString("nickname"));
                                        dataStore.addContact(jid, data.optString("nickname"), true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                    // The display name comes from DatabaseHelper after addContact
                                    // has run, not from the payload's name field.
                                    ContactProviderBatch.insertContactProfile(context,
                                            jid,
                                            DatabaseHelper.getInstance(context).getContactDisplayName(jid),
                                            data.optString("status"),
                                            1,
                                            1,
                                            1,
                                            2,
                                            mobile,
                                            1,
                                            0,
                                            0,
                                            data.optString("banternickname"),
                                            1,
                                            0,
                                            0,
                                            data.optString("avatar"),
                                            1,
                                            mobilewithcc,
                                            0);

                                    ContactProviderBatch.updateContactStatus(context, DatabaseHelper.getInstance(context).getContactNameByPhone(mobile), mobilewithcc);
                                    ContactProviderBatch.deleteContact(context, mobilewithcc);

                                } else {

                                    try {
                                        dataStore.addRosterItem(jid, data.optString("nickname"));
                                        dataStore.addContact(jid, data.optString("nickname"), true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    ContactProviderBatch.updateContactRecord(context,
                                            jid,
                                            DatabaseHelper.getInstance(context).getContactDisplayName(jid),
                                            data.optString("status"),
                                            1,
                                            data.optString("banternickname"),
                                            1,
                                            data.optString("avatar"),
                                            mobilewithcc);
                                    // Mode 1 is the counterpart of the mode 0 that the pruning
                                    // loop below sets on rejected entries.
                                    ContactProviderBatch.updateContactMode(context, jid, 1);
                                    ContactProviderBatch.updateContactStatus(context, DatabaseHelper.getInstance(context).getContactDisplayName(jid), mobilewithcc);
                                    ContactProviderBatch.deleteContact(context, mobilewithcc);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // reject roster entries that are not in the local contacts
                    try {
                        Collection<RosterEntry> rContact = rosterHelper.getRoster().getEntries();
                        for (RosterEntry entry : rContact) {
                            // A roster user with no local display name is rejected. Its bare jid
                            // then gets mode 0, so "user@host/phone" updates "user@host".
                            if (DatabaseHelper.getInstance(context).getContactDisplayName(entry.getUser()) == null) {
                                rosterHelper.rejectSubscription(entry.getUser());
                                ContactProviderBatch.updateContactMode(context, entry.getUser().split("/")[0], 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                } finally {
                    // Covers the paths that skip the early close, such as an exception thrown
                    // before it.
                    if (cur != null && !cur.isClosed()) {
                        cur.close();
                    }
                }
            }
            // Runs whether or not permission was granted or any contacts were found.
            dataStore.syncBlockedUsers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
